package cn.by88990.smarthome.backgroundmusic;

/**
 * 单区背景音乐主机（类型272）的遥控：界面和按键同双区（TwoBgMusicPlayActivity按类型分开的按键号、
 * "打开并播放"键都是单区的），设备在extra "deviceitem"里
 */
public class BgMusicPlayActivity extends TwoBgMusicPlayActivity {
}
