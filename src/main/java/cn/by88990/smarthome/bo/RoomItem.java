/*
 * Holds what a room list shows: room number, room name and floor number, Serializable so a list of
 * them can be passed whole.
 */
package cn.by88990.smarthome.bo;

import java.io.Serializable;

/**
 * 房间列表的一项
 */
public class RoomItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int roomNo;
	/**
	 * A copied name, not a link to a Room; it goes stale if the room is renamed later.
	 */
	private String roomName;
	private int floorNo;

	public int getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getFloorNo() {
		return floorNo;
	}

	public void setFloorNo(int floorNo) {
		this.floorNo = floorNo;
	}
}
