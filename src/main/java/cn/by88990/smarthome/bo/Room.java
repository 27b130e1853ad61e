/*
 * Holds one room row: its number, name, floor index and picture choice, Serializable so it can be
 * passed whole.
 */
package cn.by88990.smarthome.bo;

import java.io.Serializable;

/**
 * 房间表floorAndRoom的一行
 */
public class Room implements Serializable {

	private static final long serialVersionUID = 1L;

	/** floorAndRoomNo */
	private int roomNo;
	private String name;
	/**
	 * Floor index kept as a plain int with no link to any floor object.
	 */
	private int floorIndex;
	/** 房间图片0-9 */
	private int bak;

	public int getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFloorIndex() {
		return floorIndex;
	}

	public void setFloorIndex(int floorIndex) {
		this.floorIndex = floorIndex;
	}

	public int getBak() {
		return bak;
	}

	/**
	 * The field's rule allows 0-9, but nothing checks it; a value of 10 is stored as is.
	 */
	public void setBak(int bak) {
		this.bak = bak;
	}
}
