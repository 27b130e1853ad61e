/*
 * Reads and deletes the current gateway's remote and lock key bindings. Each row ties one device's
 * key number and key action to a command, with its value, for the device in bindDeviceIndex.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.RemoteBind;

import java.util.List;

/**
 * remoteBind表（表7）：遥控器、门锁按键绑定的设备动作
 */
public class RemoteBindDao extends BaseDao<RemoteBind> {

	public RemoteBindDao(Context context) {
		super(context);
	}

	/** 该设备（遥控器、门锁）的所有绑定 */
	public List<RemoteBind> selAllRemoteBind(int deviceInfoNo) {
		// Ordered by remoteBindNo, so a device's bindings come back in number order.
		return list("select * from remoteBind where gatewayId=? and deviceIndex=? order by remoteBindNo", args(deviceInfoNo));
	}

	/** 所有绑定的编号 */
	public List<Integer> selAllRemoteBindNos() {
		// Covers every device under the current gateway, not one remote.
		return ints("select remoteBindNo from remoteBind where gatewayId=?", gatewayId());
	}

	public void delRemoteBindByRemoteBindNo(int remoteBindNo) {
		exec("delete from remoteBind where gatewayId=? and remoteBindNo=?", gatewayId(), remoteBindNo);
	}

	/** 删除该设备自己的绑定和绑定到它的动作 */
	public void delRemoteBindByDeviceInfoNo(int deviceInfoNo) {
		// deviceInfoNo is bound twice, once for each placeholder after the gateway.
		exec("delete from remoteBind where gatewayId=? and (deviceIndex=? or bindDeviceIndex=?)", gatewayId(),
				deviceInfoNo, deviceInfoNo);
	}

	@Override
	protected RemoteBind read(Cursor c) {
		RemoteBind b = new RemoteBind();
		b.setRemoteBindNo(i(c, "remoteBindNo"));
		b.setDeviceIndex(i(c, "deviceIndex"));
		b.setBindDeviceIndex(i(c, "bindDeviceIndex"));
		b.setKeyNo(i(c, "keyNo"));
		b.setKeyAction(i(c, "keyAction"));
		b.setOrder(s(c, "controlCommand"));
		b.setValue(i(c, "value"));
		return b;
	}
}
