/*
 * Holds one camera entry: how to reach it (a url, an ip and port, or a uid), a login name and
 * password, the room it sits in, a display name, a type code and a state value.
 */
package cn.by88990.smarthome.bo;

/**
 * 摄像头表camera的一行
 */
public class OCamera {

	/** cameraNo */
	private int index;
	/**
	 * url and ip with port are separate fields; nothing here derives one from another or checks
	 * that any of them is set.
	 */
	private String url;
	private String ip;
	private int port;
	/** 6 TUTK摄像头 */
	private int type;
	private String uid;
	private String user;
	private String password;
	/**
	 * Room number only; the room name is not stored here, so showing it means looking up the room.
	 */
	private int roomNo;
	private String name;
	/**
	 * Raw state value, stored unchecked.
	 */
	private int state;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
