/*
 * Removes one ZigBee node's rows from several tables in a fixed order, with each delete scoped to
 * the current gateway. Dependent rows go first because they find their device numbers through a
 * subquery on deviceInfo.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;

/**
 * 删除一个ZigBee节点（扩展地址下的所有设备）的本地数据
 */
public class DeleteDeviceDao extends BaseDao<Object> {

	/** 扩展地址下的设备编号 */
	private static final String NOS = " in (select deviceInfoNo from deviceInfo where gatewayId=? and extAddr=?)";

	public DeleteDeviceDao(Context context) {
		super(context);
	}

	/**
	 * 删除扩展地址下的设备，以及这些设备的状态、情景绑定、遥控绑定、定时、厂商和入网记录
	 *
	 * @param extAddr
	 *            设备扩展地址
	 */
	public void deleteDeviceInfo(String extAddr) {
		// Each exec is its own locked statement, not a transaction, and exec swallows failures, so
		// a failed step does not stop the later ones. deviceInfo is deleted after the dependent
		// tables; deleting it first would make the subqueries match nothing.
		String gatewayId = gatewayId();
		exec("delete from deviceStatus where gatewayId=? and deviceInfoNo" + NOS, gatewayId, gatewayId, extAddr);
		exec("delete from sceneBind where gatewayId=? and deviceIndex" + NOS, gatewayId, gatewayId, extAddr);
		// NOS appears twice here, so five arguments are bound: the outer gateway, then gateway and
		// extAddr for each subquery.
		exec("delete from remoteBind where gatewayId=? and (deviceIndex" + NOS + " or bindDeviceIndex" + NOS + ")", gatewayId,
				gatewayId, extAddr, gatewayId, extAddr);
		exec("delete from crontab where gatewayId=? and deviceIndex" + NOS, gatewayId, gatewayId, extAddr);
		exec("delete from company where gatewayId=? and deviceNo" + NOS, gatewayId, gatewayId, extAddr);
		exec("delete from deviceInfo where gatewayId=? and extAddr=?", gatewayId, extAddr);
		exec("delete from deviceJoinIn where gatewayId=? and extAddr=?", gatewayId, extAddr);
	}
}
