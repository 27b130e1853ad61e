/*
 * Reads and deletes the current gateway's camera rows through two mappers. This class's read
 * builds an OCamera from camera columns alone. The inner tutkDao maps the same rows, joined to
 * floorAndRoom for a room name, into DBTutkCamera. Both go through BaseDao's locked
 * open-query-close helpers.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.tutk.bo.DBTutkCamera;

import java.util.List;

/**
 * camera表（表10）：当前网关的摄像头
 */
public class CameraDao extends BaseDao<OCamera> {

	/** 摄像头连房间名 */
	private BaseDao<DBTutkCamera> tutkDao;

	public CameraDao(Context context) {
		super(context);
		// The anonymous subclass reuses BaseDao's query plumbing for a second row type. Its read
		// expects a roomname column, so only queries that alias one, like selAllTCamera, suit it.
		tutkDao = new BaseDao<DBTutkCamera>(context) {
			@Override
			protected DBTutkCamera read(Cursor c) {
				DBTutkCamera t = new DBTutkCamera();
				t.setIndex(l(c, "cameraNo"));
				t.setName(s(c, "name"));
				t.setUid(s(c, "uid"));
				t.setUser(s(c, "user"));
				t.setPassword(s(c, "password"));
				t.setRoomname(s(c, "roomname"));
				t.setEvent_notification(i(c, "event_notification"));
				t.setChannel(i(c, "camera_channel"));
				t.setBytsSnapshot(c.getBlob(c.getColumnIndex("snapshot")));
				t.setShowTipsForFormatSDCard(i(c, "ask_format_sdcard"));
				t.setState(i(c, "state"));
				t.setType(i(c, "type"));
				return t;
			}
		};
	}

	public List<Integer> selAllCameraNos() {
		return ints("select cameraNo from camera where gatewayId=?", gatewayId());
	}

	public List<DBTutkCamera> selAllTCamera() {
		// The left join keeps cameras whose roomNo matches no room, with roomname null. Aliasing
		// floorAndRoom.name avoids a clash with the name column that camera.* already brings.
		return tutkDao.list("select camera.*, floorAndRoom.name as roomname from camera left join floorAndRoom"
				+ " on floorAndRoom.gatewayId=camera.gatewayId and floorAndRoom.floorAndRoomNo=camera.roomNo"
				+ " where camera.gatewayId=? order by camera.cameraNo", gatewayId());
	}

	/** 没有则为null */
	public OCamera selCameraByCameraNo(int cameraNo) {
		return one("select * from camera where gatewayId=? and cameraNo=?", args(cameraNo));
	}

	/** 没有则为null */
	public OCamera selCameraByUid(String uid) {
		return one("select * from camera where gatewayId=? and uid=?", gatewayId(), uid);
	}

	public void delCameraByCameraNo(int cameraNo) {
		// cameraNo binds as an Integer through exec's Object varargs.
		exec("delete from camera where gatewayId=? and cameraNo=?", gatewayId(), cameraNo);
	}

	@Override
	protected OCamera read(Cursor c) {
		OCamera camera = new OCamera();
		camera.setIndex(i(c, "cameraNo"));
		camera.setUrl(s(c, "url"));
		camera.setIp(s(c, "ip"));
		camera.setPort(i(c, "port"));
		camera.setType(i(c, "type"));
		camera.setUid(s(c, "uid"));
		camera.setUser(s(c, "user"));
		camera.setPassword(s(c, "password"));
		camera.setRoomNo(i(c, "roomNo"));
		camera.setName(s(c, "name"));
		camera.setState(i(c, "state"));
		return camera;
	}
}
