/*
 * Edits a scene's name and picture and adds devices to it, each with an on or off order. onCreate
 * takes the scene from the intent or starts a new one, and onResume rebuilds the rows of addable
 * devices. save() validates the name, gives a new scene its numbers, and turns every checked row
 * into a SceneBind with its own free bind number. It then hands the scene and binds to
 * SceneBindAction. The result comes back on Constat.sceneEdit_action as flag 143, which the
 * receiver turns into a toast and, on success, closes the screen.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.RoomChoicePicAdapter;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.bo.SceneBind;
import cn.by88990.smarthome.bo.SceneBindInfo;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.SceneAction;
import cn.by88990.smarthome.core.SceneBindAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.SceneBindDao;
import cn.by88990.smarthome.dao.SceneDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加（没有scene）或编辑（scene）情景：名称、图片，加入设备及其动作（开或关）；已加入的设备在SceneBindInfoActivity里看和移除。
 */
public class SceneEditActivity extends Activity {
	private static final String TAG = "SceneEditActivity";
	private Context context;
	private boolean isNew;
	private Scene scene;
	/**
	 * Stays 0 for a new scene until a picture is tapped; an edit starts from the scene's picId.
	 */
	private int picId;
	private RoomChoicePicAdapter picAdapter;
	private SceneBindAction sceneBindAction;
	private Dialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_edit);
		context = this;
		BroadcastUtil.recBroadcast(receiver, context, Constat.sceneEdit_action);
		scene = (Scene) getIntent().getSerializableExtra("scene");
		isNew = scene == null;
		if (isNew) {
			scene = new Scene();
		} else {
			((EditText) findViewById(R.id.sceneName_et)).setText(scene.getSceneName());
			picId = scene.getPicId();
		}
		((TextView) findViewById(R.id.title_tv)).setText(isNew ? R.string.scene_add : R.string.scene_edit);
		// Hidden for a new scene, whose sceneNo is only assigned in save().
		findViewById(R.id.bind_tv).setVisibility(isNew ? View.GONE : View.VISIBLE);
		GridView pic_gv = (GridView) findViewById(R.id.pic_gv);
		picAdapter = new RoomChoicePicAdapter(this, picId);
		pic_gv.setAdapter(picAdapter);
		pic_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第10格是0号图片
				picId = position == 9 ? 0 : position + 1;
				picAdapter.refresh(picId);
			}
		});
		findViewById(R.id.right_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		sceneBindAction = new SceneBindAction(context);
		progDialog = MyDialog.getMyDialog(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
		// Runs on every resume, so devices removed in SceneBindInfoActivity come back as
		// candidates.
		showDevices();
	}

	/** 可以加入的设备：能加入情景、还没加入本情景的设备，每行一个“加入”和一个“开”勾选 */
	private void showDevices() {
		// Empty for a new scene, so every device that can join a scene is listed.
		Set<Integer> bound = new HashSet<Integer>();
		if (!isNew) {
			for (SceneBindInfo info : new SceneBindDao(context).selSceneBindInfosBySceneNo(scene.getSceneNo())) {
				bound.add(info.getDeviceInfoNo());
			}
		}
		LinearLayout device_ll = (LinearLayout) findViewById(R.id.device_ll);
		// Clears the old rows so repeated resumes do not duplicate them.
		device_ll.removeAllViews();
		for (DeviceInfo deviceInfo : new DeviceInfoDao(context).selAllDeviceInfoForRemote()) {
			if (SceneAction.isAddScene(deviceInfo.getAppDeviceId()) && !bound.contains(deviceInfo.getDeviceInfoNo())) {
				View row = LayoutInflater.from(context).inflate(R.layout.scene_device_item, device_ll, false);
				((TextView) row.findViewById(R.id.name_tv)).setText(deviceInfo.getDeviceName());
				// The device travels on the row's tag; save() reads it back from there instead of
				// keeping a parallel list.
				row.setTag(R.id.tag_device, deviceInfo);
				device_ll.addView(row);
			}
		}
	}

	/** 看和移除已加入的设备 */
	public void showBindInfo(View v) {
		startActivity(new Intent(context, SceneBindInfoActivity.class).putExtra("sceneNo", scene.getSceneNo()));
	}

	private void save() {
		String name = ((EditText) findViewById(R.id.sceneName_et)).getText().toString().trim();
		if (name.length() == 0) {
			ToastUtil.showToast(context, R.string.device_name_null_error);
			return;
		}
		List<Integer> sceneNos = new ArrayList<Integer>();
		for (Scene s : new SceneDao(context).selAllSceneByUser()) {
			// Same rule as room names: a new scene may not reuse any name, while an edit skips its
			// own sceneNo.
			if (name.equals(s.getSceneName()) && (isNew || s.getSceneNo() != scene.getSceneNo())) {
				ToastUtil.showToast(context, R.string.name_repeat_error);
				return;
			}
			// Collects the user's scene numbers so a free one can be picked below.
			sceneNos.add(s.getSceneNo());
		}
		if (isNew) {
			// 情景号、情景调用的组号和情景号取同一个空号
			int no = StringUtil.getAvailableIndex(sceneNos);
			scene.setSceneNo(no);
			scene.setSceneId(no);
			scene.setGroupId(no);
		}
		scene.setSceneName(name);
		scene.setPicId(picId);
		// Bind numbers across all scenes, so a new bind number does not clash with any scene's
		// binds.
		List<Integer> bindNos = new SceneBindDao(context).selAllSceneBindNos();
		List<SceneBind> binds = new ArrayList<SceneBind>();
		LinearLayout device_ll = (LinearLayout) findViewById(R.id.device_ll);
		for (int i = 0; i < device_ll.getChildCount(); i++) {
			View row = device_ll.getChildAt(i);
			if (((CheckBox) row.findViewById(R.id.add_cb)).isChecked()) {
				DeviceInfo deviceInfo = (DeviceInfo) row.getTag(R.id.tag_device);
				SceneBind bind = new SceneBind();
				bind.setSceneBindNo(StringUtil.getAvailableIndex(bindNos));
				// Adding the number just used makes the next checked row get a different free
				// number.
				bindNos.add(bind.getSceneBindNo());
				bind.setSceneIndex(scene.getSceneNo());
				bind.setDeviceIndex(deviceInfo.getDeviceInfoNo());
				// A checked "on" box gives the device type's on order; unchecked gives its off
				// order.
				bind.setOrder(DeviceTool.getSwitchOrder(deviceInfo.getDeviceType(),
						((CheckBox) row.findViewById(R.id.on_cb)).isChecked()));
				binds.add(bind);
			}
		}
		LogUtil.d(TAG, "save()-sceneNo[" + scene.getSceneNo() + "],isNew[" + isNew + "],binds[" + binds.size() + "]");
		MyDialog.show(context, progDialog);
		// Rows whose "add" box is unchecked are ignored. The reply comes back as flag 143 on
		// sceneEdit_action.
		sceneBindAction.bind(scene, isNew, binds, Constat.sceneEdit_action);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.i(TAG, "onReceive()-flag[" + flag + "],event[" + event + "]");
			if (flag == 143) {
				MyDialog.dismiss(progDialog);
				if (event == 0) {
					ToastUtil.showToast(context, R.string.success);
					finish();
				} else if (event == 256) {
					ToastUtil.showToast(context, R.string.timeOut_error);
				} else {
					ToastUtil.showToast(context, context.getString(R.string.fail) + "[" + event + "]");
				}
			} else if (flag == -3) {
				finish();
			}
		}
	};

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		// Releases SceneBindAction so its reply cannot reach a destroyed screen.
		sceneBindAction.mFinish();
		MyDialog.dismiss(progDialog);
	}
}
