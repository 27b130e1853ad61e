/*
 * Starts IR learning for a device. It looks up the device's address and endpoint, saves a learning
 * record with the current time, and writes an "ls" frame into the caller's buffer. It does not
 * send anything itself.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceLearning;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceLearningDao;
import cn.by88990.smarthome.req.DeviceLearningReq;
import cn.by88990.smarthome.util.DateUtil;
import cn.by88990.smarthome.util.LogUtil;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 类说明：红外学习。组"ls"帧(req.DeviceLearningReq)并记下学习记录，网关学到后上传红外码(IrUploadAction)，
 * 上传在15秒内的才对应这条记录。
 */
public class DeviceLearningAction {

	private static final String TAG = "DeviceLearningAction";
	/** 网关等待按键的时间（秒） */
	private static final int LEARN_TIMEOUT = 15;
	private Context context;

	public DeviceLearningAction(Context context) {
		this.context = context;
	}

	/**
	 * @param deviceIndex 学习红外的设备编号
	 * @param orderId 命令(6个字符)
	 * @param out 写入"ls"帧
	 * @return 0 成功，1 设备不存在
	 */
	public int deviceLearning(int deviceIndex, String orderId, IoBuffer out) {
		// When the device is unknown, it returns 1 before any record is saved or any bytes are
		// written to out.
		DeviceInfo deviceInfo = new DeviceInfoDao(context).selectDeviceInfoByDeviceInfoNo(deviceIndex);
		if (deviceInfo == null) {
			LogUtil.e(TAG, "deviceLearning()-设备不存在[" + deviceIndex + "]");
			return 1;
		}
		DeviceLearning deviceLearning = new DeviceLearning();
		deviceLearning.setDeviceIndex(deviceIndex);
		deviceLearning.setOrderId(orderId);
		// This timestamp is what later lets an IR upload be matched to this record within the 15
		// seconds.
		deviceLearning.setCreateTime(DateUtil.getNowStr());
		new DeviceLearningDao(context).insDeviceLearning(deviceLearning);
		DeviceLearningReq req = new DeviceLearningReq();
		req.setTimeOut(LEARN_TIMEOUT);
		// Each request takes a new callback id from the shared counter, which cycles through 1 to
		// 255.
		req.setCallbackId(CmdManage.getCallbackId());
		req.setDeviceAddress(deviceInfo.getExtAddr());
		req.setEndPoint(deviceInfo.getEndPoint());
		req.setDeviceInfoNo(deviceIndex);
		req.setOrderId(orderId);
		// The frame is appended at the buffer's current position, and sending it is up to the
		// caller.
		out.put(req.getReq());
		return 0;
	}
}
