package cn.by88990.smarthome.activity;

/**
 * 门口机界面：名称和房间号（摄像头表类型4），经默认 SIP 帐号呼叫；与室内机同一界面，按摄像头类型显示。
 */
public class DoorDeviceActivity extends DoorDeviceHomeActivity {
}
