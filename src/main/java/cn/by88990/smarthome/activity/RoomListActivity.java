/*
 * Shows the stored rooms in a list and lets the user add, edit or delete them. Each resume
 * reapplies the skin and reloads all rooms from RoomDao in an AsyncTask, so changes made in
 * RoomEditActivity show up on return. A tap opens RoomEditActivity with the tapped room, and a
 * long press opens a delete confirmation. Confirming checks the network, counts the room's devices
 * off the UI thread and refuses while any remain; otherwise it asks RoomOperate to delete the
 * room. A zero result reported back through onResult reloads the list.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.RoomAdapter;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.bo.RoomItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.control.IOPerate;
import cn.by88990.smarthome.control.RoomOperate;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.ui.PopupCommon;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.NetUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.List;

public class RoomListActivity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, IOPerate {

	private static final String TAG="RoomListActivity";

	private Context context;

	private RoomDao roomDao;
	
	/**
	 * Room taken from the last tapped or long-pressed row; DeleteFloorDialog.confirm reads this
	 * field later, so it must be set before the popup is shown.
	 */
	private RoomItem roomItem;

	private RoomAdapter roomAdapter;

	private DeleteFloorDialog deleteFloorDialog;
	
	private Dialog progDialog;
	
	//涉及到换肤的部分，要用到的类
	private LinearLayout[] layout;

	/**
	 * Ids of the containers that SkinSettingManager repaints; the arrays built in onResume are
	 * sized from this list.
	 */
	private int[] layouts = { R.id.background_ll };

	private SkinSettingManager mSettingManager;

	private RoomOperate roomOperate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_common_list);
		context = this;
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity and not only while it is visible.
		BroadcastUtil.recBroadcast(receiver, context,Constat.roommanage_action);
		initObj();
		initBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so a skin chosen on another screen is applied on return;
		// mSettingManager ends up holding the manager for the last id.
		layout = new LinearLayout[layouts.length];
		for(int i=0;i<layouts.length;i++){
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		BoYunApplication.getInstance().setActivityFlag(108);
		// Reloading on each resume is what makes rooms added or edited in RoomEditActivity appear
		// without any explicit callback.
		new RefreshListTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter stores the RoomItem as a view tag under R.id.tag_room; that tag, not the
		// position, identifies the row.
		roomItem = (RoomItem) view.getTag(R.id.tag_room);
		LogUtil.d(TAG, "onItemClick()-roomItem="+roomItem);
		// Closes any open delete popup before leaving this screen.
		deleteFloorDialog.dismiss();
		Intent intent = new Intent(context, RoomEditActivity.class);
		intent.putExtra("roomItem", roomItem);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		deleteFloorDialog.dismiss();
		roomItem = (RoomItem) view.getTag(R.id.tag_room);
		LogUtil.d(TAG, "onItemLongClick()-roomItem="+roomItem);
		String title = context.getString(R.string.delete);
		// The confirmation template takes the room name as its one format argument.
		String message = String.format(
				context.getString(R.string.room_delete_confirm),
				roomItem.getRoomName());
		deleteFloorDialog.showPopup(title, message);
		return true;
	}

	public void back(View v) {
		finish();
	}
	
	@Override
	public void onResult(int result) {
		LogUtil.i(TAG, "onResult()-result["+result+"]");
		// Only a zero result reloads the list; any other value is just logged.
		if(result==0){
			new RefreshListTask()
			.execute();
		}
	}
	

	private void initObj() {
		roomDao = new RoomDao(context);
		deleteFloorDialog = new DeleteFloorDialog(this);
		progDialog = MyDialog.getMyDialog(context);
		roomOperate = new RoomOperate(context);
		// Registering this activity is how RoomOperate results reach onResult.
		roomOperate.setOnResultListener(this);
	}

	private void initBar() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.room);
		TextView right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setBackgroundResource(R.drawable.add);
		right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtil.d(TAG, "initBar()");
				Intent intent = new Intent(context, RoomEditActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		if(roomOperate!=null){
			roomOperate.unRegisterReceiver(context);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		MyDialog.dismiss(progDialog);
		progDialog = null;
		if(roomOperate!=null){
			roomOperate.mFinish();
			roomOperate = null;
		}
		
		if (deleteFloorDialog != null) {
			deleteFloorDialog.dismiss();
			deleteFloorDialog = null;
		}
		roomDao=null;
		roomItem = null;
	}

	private class RefreshListTask extends AsyncTask<Void, Void, List<RoomItem>>{

		@Override
		protected List<RoomItem> doInBackground(Void... params) {
			// Runs on a worker thread so the database read does not block the UI.
			return roomDao.selAllRoomItem();
		}

		@Override
		protected void onPostExecute(List<RoomItem> result) {
			// The first load wires up the ListView and creates the adapter; later loads only hand
			// the new list to the existing adapter.
			if (roomAdapter == null) {
				ListView room_lv = (ListView) findViewById(R.id.listview);
				int[] r = PhoneTool.obtainResolution(context);
				// Scales an 18-pixel gap against a 1136 reference with integer division, e.g.
				// r[1]=1920 gives 18*1920/1136 = 30.
				int dividerHeight = 18 * r[1] / 1136;
				room_lv.setDividerHeight(dividerHeight);
				room_lv.setOnItemClickListener(RoomListActivity.this);
				room_lv.setOnItemLongClickListener(RoomListActivity.this);
				roomAdapter = new RoomAdapter(RoomListActivity.this, result);
				room_lv.setAdapter(roomAdapter);
			} else {
				roomAdapter.resfreshList(result);
			}
		}
		
	}

	private class DeleteFloorDialog extends PopupCommon {

		public DeleteFloorDialog(Activity context) {
			super(context);
		}

		@Override
		public void cancle() {
			deleteFloorDialog.dismiss();
		}

		@Override
		public void confirm() {
			// Without a selected room there is nothing to delete, so the tap does nothing.
			if(roomItem!=null){
				// A return of -1 from checkNet stops the delete with a network error toast.
				if(NetUtil.checkNet(context)==-1){
					ToastUtil.show(context, R.string.network_error, 1);
				}else{
					new AsyncTask<Void, Void, Integer>(){
						protected Integer doInBackground(Void... params) {
							int number = 0;
							DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
							// Counts the devices still assigned to this room; a null or empty list
							// leaves the count at 0.
							List<DeviceInfo> deviceInfos = deviceInfoDao.selAllDevicesByRoomNo(roomItem.getRoomNo());
							if(deviceInfos!= null && deviceInfos.size()>0){
								number = deviceInfos.size();
								deviceInfos.clear();
							}
							return number;
						}
						
						protected void onPostExecute(Integer result) {
							// A room that still has devices is kept and the user is told its name;
							// the popup stays open.
							if(result>0){
								//当前房间下，还存在设备，不允许删除
								String str = context.getResources().getString(R.string.room_has_device);
								String sFinal = String.format(str, roomItem.getRoomName());
								ToastUtil.show(context, sFinal, 1);
							}else{
								deleteFloorDialog.dismiss();
								Room room = new Room();
								room.setRoomNo(roomItem.getRoomNo());
								room.setName(roomItem.getRoomName());
								room.setFloorIndex(roomItem.getFloorNo());
								// The Room is rebuilt from the list item's number, name and floor;
								// the outcome comes back through onResult.
								roomOperate.roomTableOperate(room, 2);
							}
						}
						
					}
					.execute();
				}
			}
		}

	}
	

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.i(TAG, "onReceive()-报警信息界面收到广播flag["+flag+"],event["+event+"]");
			// Only a flag of -3 has an effect here, and it closes the screen; other flags are only
			// logged.
			if(flag==-3){
				finish();
			}
		}
	};
}
