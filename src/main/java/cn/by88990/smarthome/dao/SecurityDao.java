package cn.by88990.smarthome.dao;

import android.content.Context;

import cn.by88990.smarthome.bo.OCamera;

import java.util.List;

/**
 * 安防：当前网关的摄像头
 */
public class SecurityDao extends CameraDao {

	public SecurityDao(Context context) {
		super(context);
	}

	/** @param roomNo -1 为所有房间 */
	public List<OCamera> selAllCamera(int roomNo) {
		if (roomNo == -1) {
			return list("select * from camera where gatewayId=? order by cameraNo", gatewayId());
		}
		return list("select * from camera where gatewayId=? and roomNo=? order by cameraNo", args(roomNo));
	}
}
