/*
 * Records and fetches infrared learning commands per device under the current gateway. A lookup
 * returns only the newest record for a device, while delDeviceLearning clears the gateway's whole
 * set.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.DeviceLearning;

/**
 * deviceLearning表：发给设备的红外学习命令（createTime为"yyyy-MM-dd HH:mm:ss"文本）
 */
public class DeviceLearningDao extends BaseDao<DeviceLearning> {

	public DeviceLearningDao(Context context) {
		super(context);
	}

	/** 该设备最近的学习记录，没有则为null */
	public DeviceLearning selDeviceLearningByDeviceIndex(int deviceIndex) {
		// Fixed-width "yyyy-MM-dd HH:mm:ss" text sorts the same way as the times it holds, so
		// descending order plus the limit that one appends gives the newest row.
		return one("select * from deviceLearning where gatewayId=? and deviceIndex=? order by createTime desc",
				args(deviceIndex));
	}

	public void insDeviceLearning(DeviceLearning deviceLearning) {
		ContentValues cv = new ContentValues();
		cv.put("deviceIndex", deviceLearning.getDeviceIndex());
		cv.put("orderId", deviceLearning.getOrderId());
		cv.put("createTime", deviceLearning.getCreateTime());
		cv.put("gatewayId", gatewayId());
		insert("deviceLearning", cv);
	}

	public void delDeviceLearning() {
		// Clears the records of every device under the current gateway, not just one device.
		exec("delete from deviceLearning where gatewayId=?", gatewayId());
	}

	@Override
	protected DeviceLearning read(Cursor c) {
		DeviceLearning d = new DeviceLearning();
		d.setDeviceIndex(i(c, "deviceIndex"));
		d.setOrderId(s(c, "orderId"));
		d.setCreateTime(s(c, "createTime"));
		return d;
	}
}
