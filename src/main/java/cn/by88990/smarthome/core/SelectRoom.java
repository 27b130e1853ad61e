/*
 * Shows the rooms in a popup under an anchor and reports the pick. The last picked roomNo is kept
 * across shows, passed to the adapter and compared on the next click, so picking it again calls
 * oldChoice and picking any other calls onChoice.
 */
package cn.by88990.smarthome.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.ChoiceRoomAdapter;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.dao.RoomDao;

/**
 * 选择房间：在anchor下弹出房间列表，点中原来的房间调oldChoice，点中别的房间调onChoice。
 */
public abstract class SelectRoom {
	private Activity activity;
	/**
	 * -1 before any pick, so the first pick goes to onChoice.
	 */
	private int roomNo = -1;

	public SelectRoom(Activity activity) {
		this.activity = activity;
	}

	/** 又选了原来的房间 */
	public abstract void oldChoice(int roomNo);

	/** 选了另一个房间 */
	public abstract void onChoice(int roomNo);

	public void showSelectRoomPopup(LinearLayout anchor) {
		ListView room_lv = new ListView(activity);
		room_lv.setBackgroundColor(Color.WHITE);
		room_lv.setAdapter(new ChoiceRoomAdapter(activity, new RoomDao(activity).selAllRoom(), roomNo));
		// The popup is as wide as the anchor and focusable.
		final PopupWindow popup = new PopupWindow(room_lv, anchor.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tra_bg));
		room_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				// Each row view must carry its Room under the tag R.id.tag_room.
				int no = ((Room) view.getTag(R.id.tag_room)).getRoomNo();
				if (no == roomNo) {
					oldChoice(no);
				} else {
					// Stored before onChoice so the next popup marks the new room.
					roomNo = no;
					onChoice(no);
				}
			}
		});
		popup.showAsDropDown(anchor);
	}
}
