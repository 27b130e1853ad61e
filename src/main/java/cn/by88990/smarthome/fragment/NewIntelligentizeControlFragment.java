/*
 * Shows the current gateway's rooms in a grid, reloading them on every resume and reusing one
 * adapter, and opens the device control screen for a tapped room. The rooms field holds the last
 * loaded list, so a tap position maps to the same Room the grid shows.
 */
package cn.by88990.smarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.DeviceControlActivity;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.adapter.RoomDeviceAdapter;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.dao.RoomDao;

import java.util.List;

/**
 * 智能控制界面（主页第 1 个界面）：网关的房间，点一个房间打开它的设备控制界面。
 * MainActivity 再次显示本界面时直接调用 onResume 刷新。
 */
public class NewIntelligentizeControlFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private GridView room_gv;
	private RoomDeviceAdapter roomDeviceAdapter;
	private List<Room> rooms;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.control_tab, container, false);
		((TextView) view.findViewById(R.id.title_content)).setText(R.string.intelligent_control);
		// INVISIBLE rather than GONE hides the left button but keeps its space in the title
		// layout.
		view.findViewById(R.id.leftMenu).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.rightMenu).setOnClickListener(this);
		room_gv = (GridView) view.findViewById(R.id.room_gv);
		room_gv.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so rooms changed elsewhere appear when this page shows again.
		rooms = new RoomDao(getActivity()).selAllRoom();
		if (roomDeviceAdapter == null) {
			roomDeviceAdapter = new RoomDeviceAdapter(getActivity(), rooms);
			room_gv.setAdapter(roomDeviceAdapter);
		} else {
			roomDeviceAdapter.refresh(rooms);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), DeviceControlActivity.class);
		// The Room itself is put into the intent as an extra, so the control screen gets the room
		// object rather than only its number.
		intent.putExtra("room", rooms.get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The right title button passes 1 here, while HealthFragment passes 2 for its right
		// button.
		if (getActivity() != null) {
			((MainActivity) getActivity()).showLeftOrRightMenu(1);
		}
	}
}
