/*
 * Reads and writes reminder rows. values() builds the column set shared by insert and update.
 * Insert adds gatewayId and returns the new id. Update rewrites those five columns on the row with
 * the given id and leaves gatewayId untouched. Lists are scoped to the current gateway and sorted
 * by id.
 */
package cn.by88990.smarthome.healthy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.dao.BaseDao;
import cn.by88990.smarthome.healthy.bo.HealthRemind;

import java.util.List;

/**
 * healthremind表：当前网关的健康提醒
 */
public class HealthremindDao extends BaseDao<HealthRemind> {

	public HealthremindDao(Context context) {
		super(context);
	}

	public List<HealthRemind> selAllHealthremind() {
		return list("select * from healthremind where gatewayId=? order by id", gatewayId());
	}

	/** @return 新提醒的 id */
	public long insHealthremind(HealthRemind remind) {
		ContentValues cv = values(remind);
		cv.put("gatewayId", gatewayId());
		return insert("healthremind", cv);
	}

	public void updHealthremind(HealthRemind remind) {
		// Matches on id alone, without gatewayId, so the remind must carry an id from insert or
		// from a read.
		update("healthremind", values(remind), "id=?", String.valueOf(remind.getId()));
	}

	public void delHealthremind(int id) {
		// Also deletes by id alone, whatever gateway the row belongs to.
		exec("delete from healthremind where id=?", id);
	}

	/**
	 * Leaves out id and gatewayId, so update never changes either of them.
	 */
	private ContentValues values(HealthRemind r) {
		ContentValues cv = new ContentValues();
		cv.put("type", r.getType());
		cv.put("sports", r.getSports());
		cv.put("name", r.getName());
		cv.put("alarmTime", r.getAlarmTime());
		cv.put("alarmRepeat", r.getAlarmRepeat());
		return cv;
	}

	@Override
	protected HealthRemind read(Cursor c) {
		HealthRemind r = new HealthRemind();
		r.setId(i(c, "id"));
		r.setType(i(c, "type"));
		r.setSports(s(c, "sports"));
		r.setName(s(c, "name"));
		r.setAlarmTime(s(c, "alarmTime"));
		r.setAlarmRepeat(s(c, "alarmRepeat"));
		return r;
	}
}
