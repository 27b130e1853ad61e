package cn.by88990.smarthome.util;

import java.util.HashMap;

/**
 * 处理读表结果
 */
public class DealResultUtil {

	/** 版本表（14）一行的长度：表号(1字节) + 版本号(2字节，低位在前) */
	public static final int VERSION_ROW_LEN = 3;

	/**
	 * 从版本表的数据（各行首尾相接）中取出wanted里的表的版本号
	 * 
	 * @param wanted 要取的表号（键）
	 * @param versionBuf 版本表的行
	 * @return 表号 → 网关上的版本号；buf里没有的表不在其中
	 */
	public static HashMap<Integer, Integer> progressVersionBuf(HashMap<Integer, Integer> wanted, byte[] versionBuf) {
		if (versionBuf == null) {
			return null;
		}
		HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
		for (int off = 0; off + VERSION_ROW_LEN <= versionBuf.length; off += VERSION_ROW_LEN) {
			int tableNo = versionBuf[off] & 0xff;
			if (wanted.containsKey(tableNo)) {
				result.put(tableNo, StringUtil.byte2Int2(versionBuf, off + 1));
			}
		}
		return result;
	}
}
