/*
 * Merges two record tables into the single HealthRecord shape. Each query selects six columns in
 * the same order, with a literal type tag and zeros for the columns its table lacks, and read maps
 * them by position. selRecords chooses one query or a union of both, sorted by time.
 */
package cn.by88990.smarthome.healthy.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.dao.BaseDao;
import cn.by88990.smarthome.healthy.bo.HealthRecord;

import java.util.List;

/**
 * 成员的健康记录：booldPressure（表19）和 weightRecord（表20），网关的表读来的行
 */
public class HealthRecordDao extends BaseDao<HealthRecord> {
	/**
	 * This column order is the contract with read: type, high, low, pulse, weight, time.
	 */
	private static final String PRESSURE = "select 0 type, booldHigh, booldLow, pulse, 0 weightData, time from booldPressure where gatewayId=? and memberNo=?";
	/**
	 * The unnamed zero columns are fine here: read uses indexes, and under union all only the
	 * first query's column names count.
	 */
	private static final String WEIGHT = "select 1 type, 0, 0, 0, weightData, time from weightRecord where gatewayId=? and memberNo=?";

	public HealthRecordDao(Context context) {
		super(context);
	}

	/** type 0 血压，1 体重，-1 两种；按时间先后 */
	public List<HealthRecord> selRecords(int memberNo, int type) {
		String member = String.valueOf(memberNo);
		if (type == 0 || type == 1) {
			return list((type == 0 ? PRESSURE : WEIGHT) + " order by time", gatewayId(), member);
		}
		// Any type other than 0 or 1 lands here, -1 and also, say, 5. The union has four
		// placeholders, so the gateway and member are passed twice, and order by sorts the
		// combined rows.
		return list(PRESSURE + " union all " + WEIGHT + " order by time", gatewayId(), member, gatewayId(), member);
	}

	@Override
	protected HealthRecord read(Cursor c) {
		HealthRecord r = new HealthRecord();
		// Reads by index because the union's columns carry the pressure query's names.
		r.setType(c.getInt(0));
		r.setBooldHigh(c.getInt(1));
		r.setBooldLow(c.getInt(2));
		r.setPulse(c.getInt(3));
		r.setWeight(c.getInt(4));
		r.setTime(c.getLong(5));
		return r;
	}
}
