package cn.by88990.smarthome.dao;

import android.content.Context;

import cn.by88990.smarthome.bo.Crontab;

/**
 * crontab表：定时任务
 */
public class CrontabDao extends BaseDao<Crontab> {

	public CrontabDao(Context context) {
		super(context);
	}

	/** 删除该设备的定时 */
	public void delCrontabByeviceIfoNo(int deviceInfoNo) {
		exec("delete from crontab where gatewayId=? and deviceIndex=?", gatewayId(), deviceInfoNo);
	}
}
