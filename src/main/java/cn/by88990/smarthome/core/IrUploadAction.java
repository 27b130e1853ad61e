/*
 * Stores an infrared code uploaded by the gateway after learning, against the device whose
 * learning record is pending. It decodes the code index, device address, endpoint, length and code
 * bytes from the frame, then finds the device and its learning record. It accepts the code only if
 * that record is at most 15 seconds old, and then inserts or updates the DeviceInfrared row. The
 * method returns 0 when stored, 0x07 when no learning record exists, 0x01 when the record is too
 * old, and -1 on any exception.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.util.Log;

import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceInfrared;
import cn.by88990.smarthome.bo.DeviceLearning;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceInfraredDao;
import cn.by88990.smarthome.dao.DeviceLearningDao;
import cn.by88990.smarthome.util.DateUtil;
import cn.by88990.smarthome.util.StringUtil;

/**
 * 
 * 类说明： 红外上传处理过程
 */
public class IrUploadAction {

	private Context context;
	private String TAG = "IrUploadAction";

	public IrUploadAction(Context context) {
		this.context = context;
	}

	/**
	 * 控制指令处理
	 * 
	 * @param inputBuf
	 *            接收命令
	 * @return 0 返回 成功
	 */
	public int irUpload(byte[] inputBuf) {
		Log.d(TAG, "start irUpload");
		DeviceLearningDao deviceLearningDao = new DeviceLearningDao(context);
		int result = 0;
		// Frame layout read below: bytes 7-8 hold the little-endian code index, 9-16 the device
		// address read as hex, 17 the endpoint and 18-19 the little-endian length, with the code
		// starting at 20. For example, bytes 0x02,0x01 give 0x0102 = 258; the 0xff00 mask drops
		// the sign bits of the shifted byte.
		try {
			// 设备红外码序号
			int deviceIrIndex = inputBuf[7] & 0xff | inputBuf[8] << 8 & 0xff00;
			// 设备地址
			String deviceAddress = StringUtil.bytesToHexString(inputBuf, 9, 8);
			// 终端ID
			int endpoint = inputBuf[17] & 0xff;
			// 红外码长度
			int Len = inputBuf[18] & 0xff | inputBuf[19] << 8 & 0xff00;
			// 红外码
			byte[] Ir = new byte[Len];
			// A frame shorter than 20 + Len throws here, which the catch turns into -1.
			System.arraycopy(inputBuf, 20, Ir, 0, Len);
			String time = DateUtil.getNowStr();
			DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
			// If no device matches, the getDeviceInfoNo call below throws and the method returns
			// -1.
			DeviceInfo deviceInfo = deviceInfoDao
					.selDeviceByAddressAndEndPoint(deviceAddress, endpoint);
			DeviceLearning deviceLearning = deviceLearningDao
					.selDeviceLearningByDeviceIndex(deviceInfo.getDeviceInfoNo());
			// 红外设备与红外转发器同址同端点：取其中有学习记录的那个
			for (DeviceInfo d : deviceInfoDao.selDeviceByAddress(deviceAddress)) {
				// Only replaces the device while no learning record has been found yet, so the
				// first device at this address and endpoint that has a record wins.
				if (deviceLearning == null && d.getEndPoint() == endpoint) {
					deviceInfo = d;
					deviceLearning = deviceLearningDao.selDeviceLearningByDeviceIndex(d.getDeviceInfoNo());
				}
			}
			if (deviceLearning == null) {
				Log.e(TAG,
						"通过设备编号查询不到红外学习记录，deviceInfoNo["
								+ deviceInfo.getDeviceInfoNo()
								+ "]");
				// Returns without deleting learning records, unlike the other failure paths.
				result = 0x07;
			} else if (DateUtil.dateStrToMillisecond(time)
					- DateUtil.dateStrToMillisecond(deviceLearning
							.getCreateTime()) <= 1000 * 15) {
				// 学习记录的创建时间与当前时间的差值小于等于15秒，则认为是对应关系，保存到数据库
				DeviceInfraredDao deviceInfraredDao = new DeviceInfraredDao(
						context);
				DeviceInfrared deviceInfrared = deviceInfraredDao
						.selectDeviceInfoByDeviceInfoNo(
								deviceLearning.getDeviceIndex(),
								deviceLearning.getOrderId());
				// No code exists yet for this device and order, so a new row is inserted;
				// otherwise the existing row keeps its number and only its length and bytes are
				// updated.
				if (deviceInfrared == null) {
					DeviceInfrared newDeviceInfrared = new DeviceInfrared();
					newDeviceInfrared.setDeviceInfraredNo(deviceIrIndex);
					newDeviceInfrared.setDeviceIndex(deviceLearning.getDeviceIndex());
					newDeviceInfrared.setDeviceAddress(deviceAddress);
					newDeviceInfrared.setOrder(deviceLearning.getOrderId());
					newDeviceInfrared.setLength(Len);
					newDeviceInfrared.setIr(Ir);

					deviceInfraredDao
							.insDeviceInfrared(newDeviceInfrared);
					deviceLearningDao.delDeviceLearning();
				} else {
					deviceInfraredDao.updDeviceInfrared(
							deviceInfrared.getDeviceInfraredNo(), Len,
							Ir);
					deviceLearningDao.delDeviceLearning();
				}
			} else {
				// A record older than 15 s is discarded, e.g. one created 20 s ago gives 0x01,
				// while one created 10 s ago is stored.
				deviceLearningDao.delDeviceLearning();
				result = 0x01;
			}
		} catch (Exception e) {
			// Learning records are cleared on any failure as well, so a stale record cannot match
			// a later upload.
			deviceLearningDao.delDeviceLearning();
			Log.e(TAG, e.getMessage(), e);
			result = -1;
		}
		return result;
	}

}
