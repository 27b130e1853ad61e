/*
 * Shows rooms as a checklist in which a row is checked when its room number equals the stored
 * roomNo, and tags each row with its Room under R.id.tag_room. A click handler reads that tag and
 * calls refreshList(int), which moves the checkmark and redraws.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.Room;

import java.util.List;

/**
 * 选择房间列表：当前房间打勾，行的R.id.tag_room为该房间
 */
public class ChoiceRoomAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Room> rooms;
	private int roomNo;

	public ChoiceRoomAdapter(Activity activity, List<Room> rooms, int roomNo) {
		this.inflater = LayoutInflater.from(activity);
		this.rooms = rooms;
		this.roomNo = roomNo;
	}

	/**
	 * 改变选中的房间
	 */
	public void refreshList(int roomNo) {
		this.roomNo = roomNo;
		notifyDataSetChanged();
	}

	public void refreshList(List<Room> rooms, int roomNo) {
		this.rooms = rooms;
		// Delegates so that swapping the list and changing the selection cause a single redraw.
		refreshList(roomNo);
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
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
			view = inflater.inflate(R.layout.choice_item, null);
		}
		// The check compares room numbers, not positions. Two rooms that share a number would both
		// be checked, and a roomNo that matches no room leaves every row unchecked.
		Room room = rooms.get(position);
		((TextView) view.findViewById(R.id.name_tv)).setText(room.getName());
		((CheckBox) view.findViewById(R.id.check_cb)).setChecked(room.getRoomNo() == roomNo);
		view.setTag(R.id.tag_room, room);
		return view;
	}
}
