/*
 * Parses raw device join frames whose 8-byte address starts at offset 6. The first deviceJoinIn
 * overload fills the caller's DeviceJoinInReq and classifies the frame by operate type against the
 * device table, returning 0, 1, 2 or -1. The second builds a DeviceJoinIn record and compares it
 * with the stored join row for the address. Depending on that row, it may set status 1 on devices
 * through updOffline or append the address to deviceAddress. It writes an "ae" reply into aeCmdOut
 * through getAECmd when a new device is accepted.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceJoinIn;
import cn.by88990.smarthome.bo.DeviceJoinInReq;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceJoinInDao;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.req.BaseReq;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class DeviceJoinInAction {
	private String TAG = "DeviceJoinInAction";
	private Context context;

	public DeviceJoinInAction(Context context) {
		this.context = context;
	}

	public static void startDeviceJoinIn() {
	}

	public DeviceJoinInReq deviceJoinIn() throws Exception {
		LogUtil.d(TAG, "start deviceJoinIn()");
		LogUtil.d(TAG, "end deviceJoinIn()");
		return null;
	}

	/**
	 * 
	 * @param inputBuf
	 *            入网请求数据
	 * @param deviceJoinInReq
	 *            要返回给应用程序的入网数据
	 * @param deviceInfoList
	 * @return 0=需要应用程序操作 1=不需要应用程序操作 2=没有查询到设备 -1=操作类型错误
	 * @throws Exception
	 */
	public int deviceJoinIn(byte[] inputBuf, DeviceJoinInReq deviceJoinInReq,
			List<DeviceInfo> deviceInfoList) throws Exception {

		LogUtil.d(TAG, "start deviceJoinIn");
		// djir is the caller's object; everything set on it is this method's output.
		DeviceJoinInReq djir = deviceJoinInReq;
		String extAddr = "";// 装置地址
		int appDeviceId = 0;// app识别的装置号

		// 装置地址
		extAddr = StringUtil.bytesToHexString(inputBuf, 6, 8);
		djir.setExtAddr(extAddr);
		// 装置号
		appDeviceId = StringUtil.byte2Int2(inputBuf, 14);
		djir.setAppDeviceId(appDeviceId);
		// 端点数量
		djir.setEndpointNum(inputBuf[16] & 0xFF);
		// 操作类型
		djir.setOperateType(inputBuf[17] & 0xFF);

		// 设备为传感器的时候,增加实际设备号
		int toteLen = StringUtil.byte2Int(inputBuf, 2);
		if (toteLen > 18 && DeviceTool.isSensor(appDeviceId)) {
			// 装置类型
			int deviceType = StringUtil.byte2Int2(inputBuf, 18);
			djir.setDeviceType(deviceType);
			djir.setEndpointNum(1);
		}

		if (djir.getOperateType() == 0) {
			DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
			List<DeviceInfo> deviceInfos = deviceInfoDao
					.selDeviceByAddress(extAddr);
			// An unknown address returns 2 with djir already filled from the frame.
			if (deviceInfos == null || deviceInfos.size() <= 0) {
				LogUtil.e(TAG, "新设备入网-没有查询到地址" + extAddr
						+ "，按返回时只能重新读表才能弹出设备入网界面！");
				LogUtil.d(TAG, "deviceJoinInReq=" + djir);
				LogUtil.d(TAG, "end deviceJoinIn");
				return 2;
			} else {
				LogUtil.d(TAG, "新设备入网-查询到地址" + extAddr + "的设备，将保存到数据库");
				// appDeviceId is replaced by the stored row's value, but the sensor test for the
				// endpoint count still uses the frame's appDeviceId.
				DeviceInfo deviceInfo = deviceInfos.get(0);

				// 装置号
				djir.setAppDeviceId(deviceInfo.getAppDeviceId());

				// 端点数量
				djir.setEndpointNum(toteLen > 18 && DeviceTool.isSensor(appDeviceId) ? 1
						: inputBuf[16] & 0xFF);

				// 装置地址
				djir.setExtAddr(extAddr);

				// 操作类型
				djir.setOperateType(0);
			}
		} else if (djir.getOperateType() == 1) {
			// 已入网的设备掉线之后重新入网
			DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
			// Every row sharing the address gets status 1 through updOffline; djir keeps only what
			// was parsed from the frame.
			List<DeviceInfo> deviceInfoList1 = deviceInfoDao
					.selDeviceByAddress(djir.getExtAddr());

			DeviceStatusDao deviceStatusDao = new DeviceStatusDao(context);
			for (DeviceInfo deviceInfo : deviceInfoList1) {
				// 设备信息表设备掉线状态更新
				deviceStatusDao.updOffline(deviceInfo.getDeviceInfoNo(),
						1);
			}
			LogUtil.d(TAG, "end deviceJoinIn");
			return 1;
		} else {
			LogUtil.e(TAG, "操作类型错误 OperateType=" + djir.getOperateType());
			LogUtil.d(TAG, "end deviceJoinIn");
			return -1;
		}
		LogUtil.d(TAG, "deviceJoinInReq=" + djir);
		LogUtil.d(TAG, "end deviceJoinIn");
		return 0;
	}

	/**
	 * 
	 * @param deviceAddress
	 *            : 掉线的设备地址集合
	 * @return 0=需要应用程序回复AE命令 1=不需要应用程序回复AE命令 -1=错误
	 * @throws Exception
	 */
	public int deviceJoinIn(byte[] inputBuf, IoBuffer aeCmdOut,
			StringBuffer deviceAddress) throws Exception {

		LogUtil.d(TAG, "start deviceJoinIn");
		DeviceJoinIn deviceJoinIn = new DeviceJoinIn();
		// 装置地址
		deviceJoinIn.setExtAddr(StringUtil.bytesToHexString(inputBuf, 6, 8));
		// 设备类型
		deviceJoinIn.setCapabilities(inputBuf[14] & 0xFF);
		// 通讯号码
		deviceJoinIn.setDeviceJoinInNo((inputBuf[15] & 0xFF)
				| ((inputBuf[16] << 8) & 0xFF00));
		// 激活标志
		deviceJoinIn.setActiveType(inputBuf[17] & 0xFF);

		// 如果入网请求中的设备的激活标志为1,则为已经得到控制权的设备,不需要服务器控制,直接返回
		DeviceJoinIn dji = new DeviceJoinIn();

		DeviceJoinInDao deviceJoinInDao = new DeviceJoinInDao(context);
		dji = deviceJoinInDao.selDeviceJoinIn(deviceJoinIn.getExtAddr());

		if (dji != null) {
			DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
			// A stored active type of 2 deletes the device rows for the address and replies with
			// AE, keeping the join row.
			if (dji.getActiveType() == 2) {
				// 新设备的申请入网
				// 删除设备信息
				LogUtil.i(TAG, "新设备申请入网");
				deviceInfoDao.delDeviceByExtAddr(deviceJoinIn.getExtAddr());
				getAECmd(inputBuf, aeCmdOut);
				return 0;
			} else if (dji.getActiveType() == 3) {
				// 已入网的设备掉线之后重新入网
				LogUtil.i(TAG, "已入网的设备掉线之后重新入网");
				// 把设备的信息插入到已掉线设备的缓存中
				deviceAddress.append(deviceJoinIn.getExtAddr());
				// 根据设备地址查询DeviceInfo表裡面對應的設備
				List<DeviceInfo> deviceInfoList = deviceInfoDao
						.selDeviceByAddress(deviceJoinIn.getExtAddr());
				// The address has already been appended with no separator, so several calls
				// sharing one buffer run addresses together.
				if (deviceInfoList != null && !deviceInfoList.isEmpty()) {
					DeviceStatusDao deviceStatusDao = new DeviceStatusDao(
							context);
					// 更新设备状态
					for (DeviceInfo d : deviceInfoList) {
						deviceStatusDao.updOffline(d.getDeviceInfoNo(),
								1);
					}
					// Returns 1 once rows were found and updated; no AE reply is built on this
					// path.
					return 1;
				} else {
					// 理论上不应该在设备信息表裡面找不到对应设备信息的情况
					LogUtil.e(TAG, "重新上线的设备在设备信息表里面找不到. ExtAddr= "
							+ deviceJoinIn.getExtAddr());
					return -1;
				}
			}
		} else {
			// With no stored row, only active type 2 is accepted, and the AE reply is written only
			// when insDeviceJoinIn returns 0.
			if (deviceJoinIn.getActiveType() != 2) {
				LogUtil.e(TAG, "申请入网的设备的激活标志错误 ActiveType= "
						+ deviceJoinIn.getActiveType());
				return -1;
			} else {
				int row = deviceJoinInDao.insDeviceJoinIn(deviceJoinIn);
				if (row == 0) {
					getAECmd(inputBuf, aeCmdOut);
				}
			}
		}
		// A stored row whose active type is neither 2 nor 3 also ends here, returning 0 without an
		// AE reply.
		LogUtil.d(TAG, "end dealDjCmd");
		return 0;
	}

	/**
	 * Writes the BaseReq header with len set to the default length plus 9, then one zero byte,
	 * then the 8 address bytes copied from offset 6 of the frame, starting at aeCmdOut's current
	 * position.
	 */
	public void getAECmd(byte[] inputBuf, IoBuffer aeCmdOut) {
		BaseReq baseReq = new BaseReq();
		// 命令内容-命令格式:cmd hd timeout len content
		// --命令ae
		baseReq.setCmd("ae");
		// --报文长度len
		baseReq.setLen(baseReq.getDefaultLen() + 1 + 8);
		// --超时时间timeout
		baseReq.setTimeOut(0);
		aeCmdOut.put(baseReq.getReq());
		aeCmdOut.put((byte) 0);
		aeCmdOut.put(inputBuf, 6, 8);
	}
}
