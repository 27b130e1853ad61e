package cn.by88990.smarthome.tutk.bo;

import java.util.UUID;

import com.tutk.IOTC.Camera;

/**
 * A TUTK camera connection with its name, UID, view account and password, room, snapshot and
 * connection status. The status holds the last session or channel result (1 connecting,
 * 2 online, 3 disconnected, 4 unknown device, 5 wrong password, 6 timeout, 8 connect failed).
 * The UUID is new for each object and tells the camera's CDeviceInfo and callbacks apart.
 * MyCamera.init()/uninit() are Camera's.
 */
public class MyCamera extends Camera {

	private final String uuid = UUID.randomUUID().toString();
	private String name;
	private String uid;
	private String mAcc;
	private String password;
	private String roomname;
	private byte[] bytsSnapshot;
	private int status;

	public MyCamera(String name, String uid, String acc, String pwd) {
		this.name = name;
		this.uid = uid;
		this.mAcc = acc;
		this.password = pwd;
	}

	public String getUUID() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getUID() {
		return uid;
	}

	public String getmAcc() {
		return mAcc;
	}

	public String getPassword() {
		return password;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public byte[] getBytsSnapshot() {
		return bytsSnapshot;
	}

	public void setBytsSnapshot(byte[] bytsSnapshot) {
		this.bytsSnapshot = bytsSnapshot;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
