/*
 * Public data holder pairing one camera channel, found by UUID and UID, with a monitor window
 * index. The constructor sets every field.
 */
package cn.by88990.smarthome.tutk.bo;

/**
 * 摄像头通道与监视窗口的对应（表device_channel_to_monitor）
 */
public class Chaanel_to_Monitor_Info {

	public String UUID;
	public String DevNickName;
	public String UID;
	public int ChannelIndex;
	public String ChannelName;
	public int MonitorIndex;

	public Chaanel_to_Monitor_Info(String uuid, String devNickName, String uid, int channelIndex,
			String channelName, int monitorIndex) {
		UUID = uuid;
		DevNickName = devNickName;
		UID = uid;
		ChannelIndex = channelIndex;
		ChannelName = channelName;
		MonitorIndex = monitorIndex;
	}
}
