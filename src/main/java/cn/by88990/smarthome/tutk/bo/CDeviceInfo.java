/*
 * Public data holder for one camera in the monitor list. The constructor fills the stored fields.
 * `Online`, `connect_count`, `Mode` and `ShowTipsForFormatSDCard` start as false or 0 until set.
 * The camera editor changes the UUID, name, UID and password in place.
 */
package cn.by88990.smarthome.tutk.bo;

import android.graphics.Bitmap;

/**
 * 监控列表里的一台摄像头及其连接状态
 */
public class CDeviceInfo {

	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;
	public boolean Online;
	public boolean ShowTipsForFormatSDCard;
	public int connect_count;
	/** 连接方式，取自MyCamera.getSessionMode() */
	public int Mode;

	public CDeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAccount,
			String viewPassword, String status, int eventNotification, int channelIndex, Bitmap snapshot) {
		DBID = dbId;
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channelIndex;
		Snapshot = snapshot;
	}
}
