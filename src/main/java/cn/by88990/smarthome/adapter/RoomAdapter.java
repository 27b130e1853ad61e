/*
 * Shows rooms with their name and floor on the device_item layout, formats the floor with the
 * floor_no string, and tags each row with its RoomItem under R.id.tag_room. resfreshList swaps the
 * list and redraws, and a null list counts as empty.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.RoomItem;

import java.util.List;

/**
 * 房间列表：名称和楼层，行的R.id.tag_room为该房间
 */
public class RoomAdapter extends BaseAdapter {
	private Activity activity;
	private List<RoomItem> rooms;

	public RoomAdapter(Activity activity, List<RoomItem> rooms) {
		this.activity = activity;
		this.rooms = rooms;
	}

	public void resfreshList(List<RoomItem> rooms) {
		this.rooms = rooms;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rooms == null ? 0 : rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflation happens only for new rows; both texts and the tag are rewritten on every
			// call.
			view = LayoutInflater.from(activity).inflate(R.layout.device_item, null);
		}
		RoomItem room = rooms.get(position);
		((TextView) view.findViewById(R.id.name_tv)).setText(room.getRoomName());
		((TextView) view.findViewById(R.id.room_tv)).setText(activity.getString(R.string.floor_no, room.getFloorNo()));
		view.setTag(R.id.tag_room, room);
		return view;
	}
}
