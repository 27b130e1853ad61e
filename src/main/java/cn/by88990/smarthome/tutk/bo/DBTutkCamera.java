/*
 * Bean for one camera row plus its room name, with plain getters and setters and no checks.
 * Nothing is derived, and values go in and out exactly as given.
 */
package cn.by88990.smarthome.tutk.bo;

/**
 * 摄像头表camera的一行加房间名
 */
public class DBTutkCamera {

	/** cameraNo */
	private long index;
	private String name;
	private String uid;
	private String user;
	private String password;
	private String roomname;
	private int event_notification;
	/** camera_channel */
	private int channel;
	/** snapshot */
	private byte[] bytsSnapshot;
	/** ask_format_sdcard */
	private int showTipsForFormatSDCard;
	private int state;
	private int type;

	/**
	 * The index is the row's camera number and tells two rows apart even when they share a UID.
	 */
	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public int getEvent_notification() {
		return event_notification;
	}

	public void setEvent_notification(int event_notification) {
		this.event_notification = event_notification;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * The same array object that was set is returned.
	 */
	public byte[] getBytsSnapshot() {
		return bytsSnapshot;
	}

	/**
	 * The array is stored by reference, not copied, so later changes by the caller show through.
	 */
	public void setBytsSnapshot(byte[] bytsSnapshot) {
		this.bytsSnapshot = bytsSnapshot;
	}

	public int getShowTipsForFormatSDCard() {
		return showTipsForFormatSDCard;
	}

	public void setShowTipsForFormatSDCard(int showTipsForFormatSDCard) {
		this.showTipsForFormatSDCard = showTipsForFormatSDCard;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
