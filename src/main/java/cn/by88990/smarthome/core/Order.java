/*
 * Holds command codes as string constants and has no state or methods. Most codes are six-digit
 * strings. Each GROUP_ constant shares its last four digits with the constant of the same name
 * without the prefix, for example MOVE_TO_HUE_CMD "010009" and GROUP_MOVE_TO_HUE_CMD "020009". The
 * Single_ constants are written in a different form.
 */
package cn.by88990.smarthome.core;

public class Order {
	/**
	 * These are plain strings, so leading zeros are part of each code and would be lost if a code
	 * were turned into a number.
	 */
	public static final String MOVE_TO_LEVEL_CMD = "010001";
	public static final String GROUP_MOVE_TO_LEVEL_CMD = "020001";
	
	public static final String LOCK_CMD = "020002";
	public static final String UNLOCK_CMD = "020003";
	public static final String SCENE_CMD = "020000";
	
	
	public static final String ON_CMD="010007";
	public static final String OFF_CMD="010008";
	public static final String STOP_MOVE_CMD="010006";
	public static final String MOVE_TO_HUE_CMD="010009";
	public static final String GROUP_MOVE_TO_HUE_CMD="020009";
	public static final String MOVE_TO_SATURATION_CMD="010010";
	public static final String GROUP_MOVE_TO_SATURATION_CMD="020010";
	public static final String MOVE_TO_HUE_SATURATION_CMD="010011";
	public static final String GROUP_MOVE_TO_HUE_SATURATION_CMD="020011";
	
	public static final String TOGGLE_CMD="010012";
	public static final String REDUCE_EVERY_SECOND_CMD="010005";
	public static final String ADD_EVERY_SECOND_CMD="010004";
	public static final String ADD_CMD="010013";
	public static final String REDUCE_CMD="010014";
	public static final String MOVE_HUE_CMD="010015";
	public static final String GROUP_MOVE_HUE_CMD="020015";
	public static final String MOVE_SATURARATION_CMD="010016";
	public static final String GROUP_MOVE_SATURARATION_CMD="020016";
	
	//新发的窗帘控制指令
	public static final String NEW_CURTAIN_OPEN_CMD="010017";
	public static final String NEW_CURTAIN_CLOSE_CMD="010018";
	public static final String NEW_CURTAIN_STOP_CMD="010019";
	/**
	 * Unlike the rest, these three are text such as "0x00" rather than six-digit codes, and Java
	 * does not treat them as numbers.
	 */
	public static final String Single_ON_CMD="0x00";
	public static final String Single_OFF_CMD="0x01";
	public static final String Single_STOP_CMD="0x02";
	
	/**
	 * Window actions appear twice: here as 0300xx codes and again as the LINK_WINDOW_CONTROL_
	 * codes, which use different values.
	 */
	public static final String WINDOW_CONTROL_OPEN="030001";
	public static final String WINDOW_CONTROL_CLOSE="030002";
	public static final String WINDOW_CONTROL_STOP="030003";
	
	//联动开关窗户
	public static final String LINK_WINDOW_CONTROL_OPEN="010024";
	public static final String LINK_WINDOW_CONTROL_CLOSE="010025";
	public static final String LINK_WINDOW_CONTROL_STOP="010026";
	
	//智能魔手设备
	public static final String AUTO_MAGIC_HAND_OPEN="030101";
	public static final String AUTO_MAGIC_HAND_CLOSE="030102";
	public static final String AUTO_MAGIC_HAND_STOP="030103";
	
	//联动开关智能魔手设备
	public static final String LINK_AUTO_MAGIC_HAND_OPEN="010021";
	public static final String LINK_AUTO_MAGIC_HAND_CLOSE="010022";
	public static final String LINK_AUTO_MAGIC_HAND_STOP="010023";
	
	//灯泡灯带控制命令
	//设备类型查询
	public static final String BG_DEVICEID_QUERY="040001";
	//灯泡灯带所有控制
	public static final String BG_CONTROL="040002";
	
}
