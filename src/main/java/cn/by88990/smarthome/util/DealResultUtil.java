package cn.by88990.smarthome.util;

import java.util.HashMap;

/**
 * 处理读表结果
 */
public class DealResultUtil {

	/**
	 * 从版本表（14）的读表回复中取出wanted里的表的版本号。
	 * The reply (see req.TableManagementReq) holds from byte 15 one row per table: index = table
	 * number (2 bytes, low first), row length (2), version (4 bytes, low first).
	 *
	 * @param wanted 要取的表号（键）
	 * @param versionBuf 版本表的读表回复
	 * @return 表号 → 网关上的版本号；回复里没有的表不在其中
	 */
	public static HashMap<Integer, Integer> progressVersionBuf(HashMap<Integer, Integer> wanted, byte[] versionBuf) {
		if (versionBuf == null) {
			return null;
		}
		HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
		for (int off = 15; off + 8 <= versionBuf.length; off += 4 + StringUtil.byte2Int2(versionBuf, off + 2)) {
			int tableNo = StringUtil.byte2Int2(versionBuf, off);
			if (wanted.containsKey(tableNo)) {
				result.put(tableNo, StringUtil.byte2Int2(versionBuf, off + 4) | (StringUtil.byte2Int2(versionBuf, off + 6) << 16));
			}
		}
		return result;
	}
}
