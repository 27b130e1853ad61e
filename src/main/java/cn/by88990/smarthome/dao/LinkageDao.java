/*
 * Lists the current gateway's linkage rows in linkageNo order. Each row maps to a Linkage holding
 * a device number plus separate arm and disarm actions, each made of a device index, an order, a
 * value and a direction.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.Linkage;

import java.util.List;

/**
 * linkage表（表15）：传感器与设备动作的联动
 */
public class LinkageDao extends BaseDao<Linkage> {

	public LinkageDao(Context context) {
		super(context);
	}

	public List<Linkage> selAllLinkage() {
		return list("select * from linkage where gatewayId=? order by linkageNo", gatewayId());
	}

	@Override
	protected Linkage read(Cursor c) {
		Linkage l = new Linkage();
		l.setLinkageNo(i(c, "linkageNo"));
		l.setLinkageName(s(c, "linkageName"));
		l.setDeviceInfoNo(i(c, "deviceInfoNo"));
		l.setArmDeviceIndex(i(c, "armDeviceIndex"));
		// armOrder and disarmOrder are text columns read with s; the other fields are integers
		// read with i.
		l.setArmOrder(s(c, "armOrder"));
		l.setArmValue(i(c, "armValue"));
		l.setArmDirection(i(c, "armDirection"));
		l.setDisarmDeviceIndex(i(c, "disarmDeviceIndex"));
		l.setDisarmOrder(s(c, "disarmOrder"));
		l.setDisarmValue(i(c, "disarmValue"));
		l.setDisarmDirection(i(c, "disarmDirection"));
		return l;
	}
}
