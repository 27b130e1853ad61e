/*
 * Keeps one row of app settings per gateway in the settings table: values builds the columns from
 * a SoftwareSettings for writes, and read maps a row back. Unlike the other DAOs, the gateway id
 * comes from the argument or the settings object, not from the current gateway.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.SoftwareSettings;

/**
 * settings表：每个网关一行软件设置
 */
public class SoftwareSettingDao extends BaseDao<SoftwareSettings> {

	public SoftwareSettingDao(Context context) {
		super(context);
	}

	public SoftwareSettings selSoftwareSettingByGatewayId(String gatewayId) {
		return one("select * from settings where gatewayId=?", gatewayId);
	}

	public void insSoftwareSetting(SoftwareSettings settings) {
		// This insert does not look for an existing row; updSoftwareSetting is the call that
		// matches on gatewayId.
		insert("settings", values(settings));
	}

	public void updSoftwareSetting(SoftwareSettings settings) {
		upsert("settings", values(settings), "gatewayId=?", settings.getGatewayId());
	}

	/**
	 * Every flag column is written, so an update overwrites all of them from the object, not only
	 * the ones that changed.
	 */
	private ContentValues values(SoftwareSettings s) {
		ContentValues cv = new ContentValues();
		cv.put("gatewayId", s.getGatewayId());
		cv.put("isStartRoot", s.getIsStartRoot());
		cv.put("isRunningExit", s.getIsRunningExit());
		cv.put("isAlarmVoice", s.getIsAlarmVoice());
		cv.put("isVibrate", s.getIsVibrate());
		cv.put("isnotification", s.getIsnotification());
		cv.put("isspread", s.getIsspread());
		return cv;
	}

	@Override
	protected SoftwareSettings read(Cursor c) {
		SoftwareSettings s = new SoftwareSettings();
		s.setGatewayId(s(c, "gatewayId"));
		s.setIsStartRoot(i(c, "isStartRoot"));
		s.setIsRunningExit(i(c, "isRunningExit"));
		s.setIsAlarmVoice(i(c, "isAlarmVoice"));
		s.setIsVibrate(i(c, "isVibrate"));
		s.setIsnotification(i(c, "isnotification"));
		s.setIsspread(i(c, "isspread"));
		return s;
	}
}
