/*
 * Reads and deletes the current gateway's scenes in the scene table, mapping each row to a Scene
 * in read. A scene can be looked up by sceneNo or by sceneId, which are separate columns.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.Scene;

import java.util.List;

/**
 * scene表（表5）：当前网关的情景
 */
public class SceneDao extends BaseDao<Scene> {

	public SceneDao(Context context) {
		super(context);
	}

	public List<Scene> selAllSceneByUser() {
		return list("select * from scene where gatewayId=? order by sceneNo", gatewayId());
	}

	public Scene selSceneBySceneNo(int sceneNo) {
		return one("select * from scene where gatewayId=? and sceneNo=?", args(sceneNo));
	}

	public Scene selSceneBySceneId(int sceneId) {
		return one("select * from scene where gatewayId=? and sceneId=?", args(sceneId));
	}

	public void delSceneBySceneNo(int sceneNo) {
		// Deletes only the scene row; rows in sceneBind that point at this scene are not touched
		// here.
		exec("delete from scene where gatewayId=? and sceneNo=?", gatewayId(), sceneNo);
	}

	@Override
	protected Scene read(Cursor c) {
		Scene s = new Scene();
		s.setSceneNo(i(c, "sceneNo"));
		s.setSceneName(s(c, "sceneName"));
		s.setSceneId(i(c, "sceneId"));
		s.setGroupId(i(c, "groupId"));
		s.setPicId(i(c, "picId"));
		return s;
	}
}
