package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.bo.DeviceInfrared;
import cn.by88990.smarthome.dao.DeviceInfraredDao;
import cn.by88990.smarthome.req.BaseReq;
import cn.by88990.smarthome.req.IrControlReq;
import cn.by88990.smarthome.req.RemoveDeviceReq;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 组装发给网关的命令帧：头"hd"、长度(2字节，高位在前)、命令码、超时(1字节)，然后是命令体。
 * Bodies (offsets in the whole frame):
 * <ul>
 * <li>qg 查询主机: [7..38] gateway id, ASCII, zero-padded. Reply [6] 0 = found (only that gateway answers).</li>
 * <li>cl 登录: [7] 0 = by gateway id, 1 = by user name (server); [8..39] the id or name (UTF-8,
 * zero-padded); [40..55] password. Reply [6] result (0 ok, 14 wrong password), [7..12] 6 bytes,
 * [13..24] the gateway id as 12 bytes.</li>
 * <li>hb 心跳: [7] callback id. Reply [6] 0 = still logged in, else log in again.</li>
 * <li>rt 读表: [7] callback id, [8] count, [9..] table numbers; replies in ReadTables.</li>
 * <li>tm 表管理: see req.TableManagementReq.</li>
 * <li>ms 修改网关: [7] callback id, [8] type (1 server IP, 2 server domain: req.ModifyServer*Req; 3 name;
 * 4 time zone), then the type's fields. Reply [6] callback id, [7] result (0 ok), [8] type.</li>
 * <li>cp 修改密码: [7] callback id, [8] type, [9..24] old password, [25..40] new password (zero-padded).
 * Reply [6] callback id, [7] result (0 ok, else the old password is wrong).</li>
 * <li>us 网关升级: see getGatewayUpdateCmd. Replies [6] callback id, [7] 0 = going on (else failed),
 * [8] progress; 100 = done.</li>
 * </ul>
 */
public class CmdManage {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static int callbackId;

	/** 下一个回调号(1..255)，回复带回它，用来认领自己的回复 */
	public static synchronized int getCallbackId() {
		callbackId = callbackId % 255 + 1;
		return callbackId;
	}

	/** 局域网登录网关 */
	public static byte[] getLoginCmd(String gatewayId, String pwd) {
		return login(0, gatewayId, pwd);
	}

	/** 通过服务器用用户名登录 */
	public static byte[] getTcpLoginCmd(String user, String pwd) {
		return login(1, user, pwd);
	}

	private static byte[] login(int type, String name, String pwd) {
		byte[] body = new byte[1 + 32 + 16];
		body[0] = (byte) type;
		put(body, 1, name, 32);
		put(body, 33, pwd, 16);
		return frame("cl", body);
	}

	/** 查询指定网关 */
	public static byte[] getQueryAssignGatewayCmd(String gatewayId) {
		byte[] body = new byte[32];
		put(body, 0, gatewayId, 32);
		return frame("qg", body);
	}

	/** 心跳 */
	public static byte[] getHeartbeatCmd() {
		return frame("hb", new byte[] { (byte) getCallbackId() });
	}

	/** 读表 */
	public static byte[] getReadTablesCmd(int callbackId, int[] tableNos) {
		byte[] body = new byte[2 + tableNos.length];
		body[0] = (byte) callbackId;
		body[1] = (byte) tableNos.length;
		for (int i = 0; i < tableNos.length; i++) {
			body[2 + i] = (byte) tableNos[i];
		}
		return frame("rt", body);
	}

	/** 删除设备：移除扩展地址下的节点(req.RemoveDeviceReq)，回复[7]结果、[8..15]地址 */
	public static byte[] getRemoveDeviceCmd(String extAddr) {
		RemoveDeviceReq removeDeviceReq = new RemoveDeviceReq();
		removeDeviceReq.setDeviceAddress(extAddr);
		return removeDeviceReq.getReq();
	}

	/**
	 * 红外控制"ic"：发设备学到的该命令的红外码(编号)。空调的命令带"%键名"，按"%"前的部分查。
	 * @return 没有学过该命令为null
	 */
	public static byte[] getirControlCmd(Context context, int deviceInfoNo, String order) {
		DeviceInfrared deviceInfrared = new DeviceInfraredDao(context).selectDeviceInfoByDeviceInfoNo(deviceInfoNo,
				order.split("%")[0]);
		return deviceInfrared == null ? null : getirControlCmd(deviceInfrared.getDeviceInfraredNo());
	}

	/** 按红外码编号发"ic" */
	public static byte[] getirControlCmd(int deviceInfraredNo) {
		IrControlReq req = new IrControlReq();
		req.setCallbackId(getCallbackId());
		req.setDeviceIrIndex(deviceInfraredNo);
		return req.getReq();
	}

	/** 修改网关名称(ms 类型3)：[9] 长度n，[10..] 名称(UTF-8，最多32字节) */
	public static byte[] getModifyGatewayName(String name) {
		byte[] b = name.getBytes(UTF8);
		int n = Math.min(32, b.length);
		byte[] body = new byte[3 + n];
		body[0] = (byte) getCallbackId();
		body[1] = 3;
		body[2] = (byte) n;
		System.arraycopy(b, 0, body, 3, n);
		return frame("ms", body);
	}

	/** 设置时区(ms 类型4)：[9] 时区(以15分钟为单位，有符号)，[10..11] 城市号(低位在前) */
	public static byte[] getModifyTimeZone(int timeZone, int cityNo) {
		return frame("ms", new byte[] { (byte) getCallbackId(), 4, (byte) timeZone, (byte) cityNo, (byte) (cityNo >> 8) });
	}

	/** 修改网关密码 */
	public static byte[] getModifyPasswordCmd(String oldPwd, String newPwd, int type) {
		byte[] body = new byte[2 + 16 + 16];
		body[0] = (byte) getCallbackId();
		body[1] = (byte) type;
		put(body, 2, oldPwd, 16);
		put(body, 18, newPwd, 16);
		return frame("cp", body);
	}

	/**
	 * 网关升级：[7] callback id, [8] type (2 gateway firmware, 3 cc2530), [9..10] seconds to wait per
	 * try (low first), [11] tries, [12..13] firmware server port (low first), [14] n, [15..] the
	 * server's address (n bytes), then m and the path on it (m bytes).
	 */
	public static byte[] getGatewayUpdateCmd(int callbackId, int upgradeTimeVal, int upgradeTimeCount, String serverLink,
			int serverPort, int type, String serverSubPath) {
		byte[] link = serverLink.getBytes(UTF8), path = serverSubPath.getBytes(UTF8);
		byte[] body = new byte[9 + link.length + path.length];
		body[0] = (byte) callbackId;
		body[1] = (byte) type;
		body[2] = (byte) upgradeTimeVal;
		body[3] = (byte) (upgradeTimeVal >> 8);
		body[4] = (byte) upgradeTimeCount;
		body[5] = (byte) serverPort;
		body[6] = (byte) (serverPort >> 8);
		body[7] = (byte) link.length;
		System.arraycopy(link, 0, body, 8, link.length);
		body[8 + link.length] = (byte) path.length;
		System.arraycopy(path, 0, body, 9 + link.length, path.length);
		return frame("us", body);
	}

	/** 头部(BaseReq) + 命令体 */
	public static byte[] frame(String cmd, byte[] body) {
		BaseReq head = new BaseReq();
		head.setLen(head.getDefaultLen() + body.length);
		head.setCmd(cmd);
		byte[] out = Arrays.copyOf(head.getReq(), head.getLen());
		System.arraycopy(body, 0, out, head.getDefaultLen(), body.length);
		return out;
	}

	private static void put(byte[] body, int off, String s, int max) {
		byte[] b = s.getBytes(UTF8);
		System.arraycopy(b, 0, body, off, Math.min(max, b.length));
	}
}
