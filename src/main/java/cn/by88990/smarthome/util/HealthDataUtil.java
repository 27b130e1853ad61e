package cn.by88990.smarthome.util;

import cn.by88990.smarthome.R;

/**
 * 家庭成员的头像：成员的 imgNo（1 起）对应的图片
 */
public class HealthDataUtil {
	private static final int[] LIST_ICONS = { R.drawable.member_icon1, R.drawable.member_icon2, R.drawable.member_icon3,
			R.drawable.member_icon4 };
	private static final int[] SELECTED_ICONS = { R.drawable.member_icon1_selected, R.drawable.member_icon2_selected,
			R.drawable.member_icon3_selected, R.drawable.member_icon4_selected };

	/** 列表中的头像 */
	public static int getMemberListIcon(int imgNo) {
		return LIST_ICONS[index(imgNo)];
	}

	/** 列表中选中的头像 */
	public static int getMemberSelectedListIcon(int imgNo) {
		return SELECTED_ICONS[index(imgNo)];
	}

	/** 编辑成员时的大头像 */
	public static int getMemberBigIcon(int imgNo) {
		return LIST_ICONS[index(imgNo)];
	}

	/** 健康菜单上方的小头像 */
	public static int getMemberSmallIcon(int imgNo) {
		return LIST_ICONS[index(imgNo)];
	}

	/** 没有的编号用第一个头像 */
	private static int index(int imgNo) {
		return imgNo >= 1 && imgNo <= LIST_ICONS.length ? imgNo - 1 : 0;
	}
}
