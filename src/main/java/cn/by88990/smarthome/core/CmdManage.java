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
