/*
 * Edits a background music host's name, zone type and room, then sends the record to the gateway
 * and waits for a reply broadcast. onCreate loads the DeviceInfo by the number in the passed
 * DeviceItem, and preselects the radio button from its type and the room row from its room number.
 * Picking a room changes deviceInfo at once, but nothing is sent until save, which shows a
 * progress dialog and calls tableManage. The receiver closes the dialog on a flag 132 reply and
 * finishes on success; onDestroy dismisses the dialog, stops the action and unregisters the
 * receiver.
 */
package cn.by88990.smarthome.backgroundmusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.ChoiceRoomAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 设置背景音乐主机（设备列表传来extra "deviceItem"）：名称、单区（类型272）或双区（273）、房间，写到网关的
 * 设备表（表3），成功后退出。双区主机的每个区是它的一个端点，各自设置。
 */
public class BgMusicSetActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "BgMusicSetActivity";
	private Context context;
	private DeviceInfo deviceInfo;
	private EditText deviceName_et;
	private RadioButton twozone_rb;
	private ChoiceRoomAdapter choiceRoomAdapter;
	private Dialog progDialog;
	private TableManageAction tableManageAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.bgmusic_set);
		context = this;
		DeviceItem deviceItem = (DeviceItem) getIntent().getSerializableExtra("deviceItem");
		// The device must exist in the local table; a null result would fail at the next use of
		// deviceInfo.
		deviceInfo = new DeviceInfoDao(context).selectDeviceInfoByDeviceInfoNo(deviceItem.getDeviceNo());
		((TextView) findViewById(R.id.title_tv)).setText(R.string.bgmusic_set);
		findViewById(R.id.right_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		deviceName_et = (EditText) findViewById(R.id.deviceName_et);
		deviceName_et.setText(deviceInfo.getDeviceName());
		twozone_rb = (RadioButton) findViewById(R.id.twozone_rb);
		((RadioButton) findViewById(deviceInfo.getDeviceType() == 273 ? R.id.twozone_rb : R.id.onezone_rb)).setChecked(true);
		choiceRoomAdapter = new ChoiceRoomAdapter(this, new RoomDao(context).selAllRoom(), deviceInfo.getRoomNo());
		ListView room_lv = (ListView) findViewById(R.id.room_lv);
		room_lv.setAdapter(choiceRoomAdapter);
		room_lv.setOnItemClickListener(this);
		progDialog = MyDialog.getMyDialog(context);
		tableManageAction = new TableManageAction(context);
		BroadcastUtil.recBroadcast(receiver, context, TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the Room that ChoiceRoomAdapter put on the row, then moves the checkmark to that
		// room number.
		Room room = (Room) view.getTag(R.id.tag_room);
		deviceInfo.setRoomNo(room.getRoomNo());
		choiceRoomAdapter.refreshList(room.getRoomNo());
	}

	/** 保存：名称不能为空 */
	private void save() {
		// The name is trimmed, so a name made only of spaces counts as empty.
		String name = deviceName_et.getText().toString().trim();
		if (name.length() == 0) {
			ToastUtil.showToast(context, R.string.device_name_null_error);
			return;
		}
		deviceInfo.setDeviceName(name);
		// The radio state decides the type: two-zone checked gives 273, otherwise 272.
		deviceInfo.setDeviceType(twozone_rb.isChecked() ? 273 : 272);
		MyDialog.show(context, progDialog);
		tableManageAction.tableManage(deviceInfo, 3, 1, TAG);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.i(TAG, "onReceive()-flag[" + flag + "],event[" + event + "]");
			// Any other flag is only logged.
			if (flag == 132) {
				MyDialog.dismiss(progDialog);
				// Events 0 and 250 both count as success. 256 shows the timeout message and
				// anything else the generic failure, and in both cases the screen stays open for
				// another try.
				if (event == 0 || event == 250) {
					ToastUtil.showToast(context, R.string.update_success);
					finish();
				} else {
					ToastUtil.showToast(context, event == 256 ? R.string.timeOut_error : R.string.fail);
				}
			}
		}
	};

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the stack. Because it is already being destroyed,
		// finishActivity does not call finish again.
		AppManager.getAppManager().finishActivity(this);
		MyDialog.dismiss(progDialog);
		tableManageAction.mFinish();
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
}
