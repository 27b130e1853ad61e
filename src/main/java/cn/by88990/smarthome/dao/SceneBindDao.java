/*
 * Queries the sceneBind table, where each row binds one device action (controlCommand and value)
 * to a scene, always limited to the current gateway. Plain rows go through read into SceneBind.
 * The join with deviceInfo goes through a second, anonymous DAO whose read builds SceneBindInfo,
 * because each BaseDao maps rows to exactly one type.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.SceneBind;
import cn.by88990.smarthome.bo.SceneBindInfo;

import java.util.List;

/**
 * sceneBind表（表6）：情景绑定的设备动作
 */
public class SceneBindDao extends BaseDao<SceneBind> {

	/** 情景绑定连设备名称 */
	private BaseDao<SceneBindInfo> infoDao;

	public SceneBindDao(Context context) {
		super(context);
		// The inner DAO shares the context and differs only in how it maps a cursor row; it reads
		// just the three columns the join query selects.
		infoDao = new BaseDao<SceneBindInfo>(context) {
			@Override
			protected SceneBindInfo read(Cursor c) {
				SceneBindInfo info = new SceneBindInfo();
				info.setSceneBindNo(i(c, "sceneBindNo"));
				info.setDeviceInfoNo(i(c, "deviceIndex"));
				info.setDeviceName(s(c, "deviceName"));
				return info;
			}
		};
	}

	/** 情景中命令为order的绑定 */
	public List<SceneBind> selAllSceneBindBySceneNo(int sceneNo, String order) {
		// Only bindings whose controlCommand equals order match, so one scene can hold separate
		// bindings for different commands.
		return list("select * from sceneBind where gatewayId=? and sceneIndex=? and controlCommand=?", gatewayId(),
				String.valueOf(sceneNo), order);
	}

	/** 没有则为null */
	public SceneBind selSceneBindBySceneNoAndDeviceNo(int sceneNo, int deviceInfoNo, String order) {
		return one("select * from sceneBind where gatewayId=? and sceneIndex=? and deviceIndex=? and controlCommand=?",
				gatewayId(), String.valueOf(sceneNo), String.valueOf(deviceInfoNo), order);
	}

	/** 情景绑定的设备及其名称 */
	public List<SceneBindInfo> selSceneBindInfosBySceneNo(int sceneNo) {
		// A left join keeps bindings whose device row is missing; for those rows the joined
		// deviceName column is null.
		return infoDao.list("select sceneBind.sceneBindNo, sceneBind.deviceIndex, deviceInfo.deviceName from sceneBind"
				+ " left join deviceInfo on deviceInfo.gatewayId=sceneBind.gatewayId and deviceInfo.deviceInfoNo=sceneBind.deviceIndex"
				+ " where sceneBind.gatewayId=? and sceneBind.sceneIndex=? order by sceneBind.sceneBindNo", args(sceneNo));
	}

	/** 所有绑定的编号，新绑定从中找空号 */
	public List<Integer> selAllSceneBindNos() {
		return ints("select sceneBindNo from sceneBind where gatewayId=?", gatewayId());
	}

	public void delSceneByDeviceIfoNo(int deviceInfoNo) {
		// Removes the device's bindings from every scene of this gateway, not from one scene.
		exec("delete from sceneBind where gatewayId=? and deviceIndex=?", gatewayId(), deviceInfoNo);
	}

	@Override
	protected SceneBind read(Cursor c) {
		SceneBind b = new SceneBind();
		b.setSceneBindNo(i(c, "sceneBindNo"));
		b.setSceneIndex(i(c, "sceneIndex"));
		b.setDeviceIndex(i(c, "deviceIndex"));
		b.setOrder(s(c, "controlCommand"));
		b.setValue(i(c, "value"));
		return b;
	}
}
