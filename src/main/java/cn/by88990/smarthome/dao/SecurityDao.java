/*
 * Adds a sensor arm-state write and a room filter for the current gateway's cameras to the camera
 * DAO.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;

import cn.by88990.smarthome.bo.OCamera;

import java.util.List;

/**
 * 安防：当前网关的摄像头，传感器的布防状态
 */
public class SecurityDao extends CameraDao {

	public SecurityDao(Context context) {
		super(context);
	}

	/** 记下传感器节点的布防状态(sensorArmStatus：0 布防，1 撤防) */
	public void updArmStatus(String extAddr, int armStatus) {
		ContentValues cv = new ContentValues();
		cv.put("extAddr", extAddr);
		cv.put("gatewayId", gatewayId());
		cv.put("armStatus", armStatus);
		// The where clause matches gateway and extAddr, so each sensor has one row; both keys are
		// also put into the values so a newly written row carries them.
		upsert("sensorArmStatus", cv, "gatewayId=? and extAddr=?", gatewayId(), extAddr);
	}

	/** @param roomNo -1 为所有房间 */
	public List<OCamera> selAllCamera(int roomNo) {
		// -1 means all rooms; any other value filters by roomNo, and a number no camera has gives
		// an empty list.
		if (roomNo == -1) {
			return list("select * from camera where gatewayId=? order by cameraNo", gatewayId());
		}
		return list("select * from camera where gatewayId=? and roomNo=? order by cameraNo", args(roomNo));
	}
}
