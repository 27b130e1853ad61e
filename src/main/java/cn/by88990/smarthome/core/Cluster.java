package cn.by88990.smarthome.core;

/**
 * ZCL 群集号，两个字节，低位在前（"dc"帧和绑定信息里都是这个顺序）
 */
public class Cluster {
	/** 开关 0x0006 */
	public static final byte[] C_ON_OFF_CLUSTER = { 0x06, 0x00 };
	/** 调光 0x0008 */
	public static final byte[] C_LEVEL_CONTROL_CLUSTER = { 0x08, 0x00 };
	/** 颜色 0x0300 */
	public static final byte[] C_COLOUR_CONTROL_CLUSTER = { 0x00, 0x03 };
	/** 窗帘、开窗器 0x0102 */
	public static final byte[] C_NewCurtain_CLUSTER = { 0x02, 0x01 };
	/** 门锁 0x0101 */
	public static final byte[] C_LOCK_CLUSTER = { 0x01, 0x01 };
	/** 场景 0x0005 */
	public static final byte[] C_SCENES_CLUSTER = { 0x05, 0x00 };
	/** 安防(IAS ACE) 0x0501：布防、撤防 */
	public static final byte[] C_IAS_ACE_CLUSTER = { 0x01, 0x05 };
	/** 背景音乐 0xFC00（厂商自定义） */
	public static final byte[] C_BG_MUSIC_CLUSTER = { 0x00, (byte) 0xFC };
}
