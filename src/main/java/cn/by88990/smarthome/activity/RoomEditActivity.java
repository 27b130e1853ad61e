/*
 * Loads the room to edit or prepares a new one. It then validates the name, checking it is
 * non-empty and not used by another room, and parses the floor. For a new room it assigns a free
 * number, then passes the room to RoomOperate as an add (0) or update (1). The result comes back
 * asynchronously through onResult from IOPerate, which closes the screen on 0. The picture is
 * stored in room's bak field and is picked from a popup grid.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.RoompopChoicePicAdapter;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.bo.RoomItem;
import cn.by88990.smarthome.control.IOPerate;
import cn.by88990.smarthome.control.RoomOperate;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 添加（没有roomItem）或编辑（roomItem）房间：名称、楼层、图片。
 */
public class RoomEditActivity extends Activity implements IOPerate {
	private static final String TAG = "RoomEditActivity";
	private Context context;
	/**
	 * Also forced to true when a roomItem is given but its room is no longer in the database, so
	 * that case becomes an add.
	 */
	private boolean isNew;
	private Room room;
	private RoomOperate roomOperate;
	private Dialog progDialog;
	private EditText name_et, floor_et;
	private PopupWindow picPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_edit);
		context = this;
		RoomItem roomItem = (RoomItem) getIntent().getSerializableExtra("roomItem");
		isNew = roomItem == null;
		room = isNew ? null : new RoomDao(context).selRoomByRoomNo(roomItem.getRoomNo());
		if (room == null) {
			isNew = true;
			room = new Room();
			// New rooms start on floor 1.
			room.setFloorIndex(1);
		}
		((TextView) findViewById(R.id.title_tv)).setText(isNew ? R.string.room_add : R.string.room_edit);
		name_et = (EditText) findViewById(R.id.roomName_et);
		name_et.setText(room.getName());
		floor_et = (EditText) findViewById(R.id.floor_et);
		floor_et.setText(String.valueOf(room.getFloorIndex()));
		showPic();
		findViewById(R.id.right_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		roomOperate = new RoomOperate(context);
		roomOperate.setOnResultListener(this);
		progDialog = MyDialog.getMyDialog(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	/** 选择图片：弹出10张图片 */
	public void choicePic(View v) {
		GridView pic_gv = new GridView(context);
		pic_gv.setNumColumns(5);
		pic_gv.setBackgroundResource(R.color.white);
		// The adapter receives the current picture number so it can mark it.
		pic_gv.setAdapter(new RoompopChoicePicAdapter(this, room.getBak()));
		pic_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第10格是0号图片
				room.setBak(position == 9 ? 0 : position + 1);
				showPic();
				picPopup.dismiss();
			}
		});
		// A new popup is built on every call; the field keeps the latest one so onDestroy can
		// dismiss it.
		picPopup = new PopupWindow(pic_gv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		picPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	private void showPic() {
		((ImageView) findViewById(R.id.pic_iv)).setImageResource(getResources().getIdentifier("r_" + room.getBak() + "_pb",
				"drawable", getPackageName()));
	}

	private void save() {
		String name = name_et.getText().toString().trim();
		if (name.length() == 0) {
			ToastUtil.showToast(context, R.string.device_name_null_error);
			return;
		}
		RoomDao roomDao = new RoomDao(context);
		for (Room r : roomDao.selAllRoom()) {
			// A new room may not reuse any name. An existing room skips its own row by roomNo, so
			// saving it with an unchanged name is allowed.
			if (name.equals(r.getName()) && (isNew || r.getRoomNo() != room.getRoomNo())) {
				ToastUtil.showToast(context, R.string.name_repeat_error);
				return;
			}
		}
		String floor = floor_et.getText().toString().trim();
		room.setName(name);
		// An empty floor field saves floor 1.
		room.setFloorIndex(floor.length() == 0 ? 1 : Integer.parseInt(floor));
		if (isNew) {
			// Only new rooms get a number, taken as a free index among existing room numbers;
			// edits keep theirs.
			room.setRoomNo(StringUtil.getAvailableIndex(roomDao.selAllRoomNos()));
		}
		LogUtil.d(TAG, "save()-roomNo[" + room.getRoomNo() + "],isNew[" + isNew + "]");
		MyDialog.show(context, progDialog);
		// 0 adds and 1 updates. The dialog stays up until onResult dismisses it.
		roomOperate.roomTableOperate(room, isNew ? 0 : 1);
	}

	@Override
	public void onResult(int result) {
		LogUtil.i(TAG, "onResult()-result[" + result + "]");
		MyDialog.dismiss(progDialog);
		if (result == 0) {
			ToastUtil.showToast(context, R.string.success);
			finish();
		} else if (result == 263) {
			ToastUtil.showToast(context, String.format(getString(R.string.floor_max_error), RoomOperate.FLOOR_MAX));
		} else if (result == 256) {
			ToastUtil.showToast(context, R.string.timeOut_error);
		} else {
			ToastUtil.showToast(context, getString(R.string.fail) + "[" + result + "]");
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases RoomOperate so no result is delivered after the screen is gone.
		roomOperate.mFinish();
		MyDialog.dismiss(progDialog);
		if (picPopup != null) {
			picPopup.dismiss();
		}
	}
}
