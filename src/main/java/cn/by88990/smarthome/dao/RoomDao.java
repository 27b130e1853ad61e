/*
 * Reads the current gateway's rooms from the floorAndRoom table and maps each row to a Room in
 * read, which every list and one query here goes through. selAllRoomItem and selRoomNum are built
 * on selAllRoom and selAllRoomNos, so they keep the same gateway filter.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.bo.RoomItem;

import java.util.ArrayList;
import java.util.List;

/**
 * floorAndRoom表：当前网关的房间
 */
public class RoomDao extends BaseDao<Room> {

	public RoomDao(Context context) {
		super(context);
	}

	public List<Room> selAllRoom() {
		// Rows are ordered by floorAndRoomNo, so callers that map a grid position back to this
		// list, such as the control fragment, get a stable order.
		return list("select * from floorAndRoom where gatewayId=? order by floorAndRoomNo", gatewayId());
	}

	public List<RoomItem> selAllRoomItem() {
		List<RoomItem> items = new ArrayList<RoomItem>();
		for (Room room : selAllRoom()) {
			RoomItem item = new RoomItem();
			item.setRoomNo(room.getRoomNo());
			item.setRoomName(room.getName());
			// The room's floorIndex becomes the item's floor number; only these three fields are
			// copied, and bak is not carried over.
			item.setFloorNo(room.getFloorIndex());
			items.add(item);
		}
		return items;
	}

	public List<Integer> selAllRoomNos() {
		return ints("select floorAndRoomNo from floorAndRoom where gatewayId=?", gatewayId());
	}

	/** 没有则为null */
	public Room selRoomByRoomNo(int roomNo) {
		return one("select * from floorAndRoom where gatewayId=? and floorAndRoomNo=?", args(roomNo));
	}

	public int selRoomNum() {
		// Counts by loading every room number rather than with a count query; a gateway with no
		// rooms gives 0.
		return selAllRoomNos().size();
	}

	@Override
	protected Room read(Cursor c) {
		Room r = new Room();
		r.setRoomNo(i(c, "floorAndRoomNo"));
		r.setName(s(c, "name"));
		r.setFloorIndex(i(c, "floorIndex"));
		r.setBak(i(c, "bak"));
		return r;
	}
}
