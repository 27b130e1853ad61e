/*
 * Lists all stored rooms and answers type 0 with the picked room's name and number. The roomNo
 * extra, 0 if absent, is passed to the adapter together with the list.
 */
package cn.by88990.smarthome.activity;

import android.content.Intent;
import android.widget.ListAdapter;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.ChoiceRoomAdapter;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.dao.RoomDao;

import java.util.List;

/**
 * 选择房间：广播type 0，roomName，roomNo
 */
public class ChoiceRoomActivity extends ChoiceBaseActivity {
	/**
	 * Kept so that choice maps a tapped position back to the same Room the adapter showed.
	 */
	private List<Room> rooms;

	@Override
	protected int titleId() {
		return R.string.room;
	}

	@Override
	protected ListAdapter adapter() {
		rooms = new RoomDao(this).selAllRoom();
		return new ChoiceRoomAdapter(this, rooms, getIntent().getIntExtra("roomNo", 0));
	}

	@Override
	protected void choice(Intent intent, int position) {
		Room room = rooms.get(position);
		intent.putExtra("type", 0);
		intent.putExtra("roomName", room.getName());
		intent.putExtra("roomNo", room.getRoomNo());
	}
}
