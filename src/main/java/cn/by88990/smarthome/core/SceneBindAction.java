/*
 * Writes a scene (table 5) and then each of its bind rows (table 6) to the gateway, one row per
 * "tm". Each flag-132 result from tableOperate sends the next row from the rows queue, or ends the
 * run on failure. bind must be called to fill the queue; the callbacks then drive it to the end.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.bo.SceneBind;
import cn.by88990.smarthome.control.TableOperate;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景绑定：把情景（表5）和绑定的设备动作（表6）写进网关，一行一个"tm"，依次进行。
 * When all rows are written, flag 143 goes to destination with event 0; when a row fails, 143 with
 * that row's result and the rows after it are not written.
 */
public class SceneBindAction {
	private static final String TAG = "SceneBindAction";
	private Context context;
	private TableOperate tableOperate;
	private String destination;
	private Scene scene;
	private boolean isNew;
	/**
	 * Queue of rows still to write: the scene first, then the binds; emptied on finish or mFinish.
	 */
	private List<Object> rows = new ArrayList<Object>();

	public SceneBindAction(Context context) {
		this.context = context;
		tableOperate = new TableOperate(context) {
			@Override
			public void onResult(String actionType, int flag, int result) {
				if (flag == 132) {
					// 250 counts as success, the same as 0.
					if (result == 0 || result == 250) {
						next();
					} else {
						finish(result);
					}
				}
			}
		};
	}

	/**
	 * @param isNew 新情景（添加）或已有的情景（修改）
	 * @param binds 要添加的设备动作
	 */
	public void bind(Scene scene, boolean isNew, List<SceneBind> binds, String destination) {
		LogUtil.d(TAG, "bind()-sceneNo[" + scene.getSceneNo() + "],binds[" + binds.size() + "]");
		this.scene = scene;
		this.isNew = isNew;
		this.destination = destination;
		rows.clear();
		rows.add(scene);
		rows.addAll(binds);
		next();
	}

	private void next() {
		if (rows.isEmpty()) {
			finish(0);
			return;
		}
		Object row = rows.remove(0);
		// Only the scene row of an existing scene is modified (op 1); each bind row is added (op
		// 0), and so is the scene when isNew.
		int op = row == scene && !isNew ? 1 : 0;
		tableOperate.tableManage(row, row instanceof Scene ? 5 : 6, op, TAG);
	}

	private void finish(int event) {
		// Clearing the queue means a late result finds nothing left to send.
		rows.clear();
		BroadcastUtil.sendBroadcast(context, event, 143, destination);
	}

	public void mFinish() {
		rows.clear();
		tableOperate.mFinish();
	}
}
