/*
 * Keeps the list of time-zone cities in the timezone_city table and serves it back in two shapes.
 * insTimeZoneCitys replaces the whole table in one transaction. searchByContinent groups every row
 * into five lists in a fixed continent order. selTimeZoneCityById looks up a single city. Every
 * method works under the shared DBHelder.LOCK and closes the database it opened.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.by88990.smarthome.bo.TimeZoneCity;
import cn.by88990.smarthome.db.DBHelder;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneDao {
	private DBHelder helder;
	private static final String TAG = "AlarmDao";

	public TimeZoneDao(Context context) {// 构造函数
		helder = new DBHelder(context);
	}

	/**
	 * 保存所有时区城市（先清空原有数据）
	 * 
	 * @param list
	 */
	public void insTimeZoneCitys(List<TimeZoneCity> list) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = helder.getWritableDatabase();
			// The delete and all inserts commit together when setTransactionSuccessful is called,
			// so the table is emptied and refilled as one step.
			db.beginTransaction();
			db.execSQL("delete from timezone_city ", new Object[] {});
			// Reused for each city; all five keys are overwritten on every pass, so no value leaks
			// from one row to the next.
			ContentValues cv = new ContentValues();
			for (TimeZoneCity tz : list) {
				cv.put("cityNo", tz.getCityNo());
				cv.put("cityNameEn", tz.getCityNameEn());
				cv.put("cityNameCh", tz.getCityNameCh());
				cv.put("continent", tz.getContinent());
				cv.put("timeZone", tz.getTimeZone());
				db.insert("timezone_city", null, cv);
			}
			if (db != null) {
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 按照洲名查询其手下所有城市
	 * 
	 * @return
	 */
	public List<List<TimeZoneCity>> searchByContinent() {
		// The lists are built before the lock and returned even if the query fails, so a failure
		// yields empty or partly filled lists.
		List<List<TimeZoneCity>> results = new ArrayList<List<TimeZoneCity>>();
		List<TimeZoneCity> africa = new ArrayList<TimeZoneCity>();
		List<TimeZoneCity> america = new ArrayList<TimeZoneCity>();
		List<TimeZoneCity> asia = new ArrayList<TimeZoneCity>();
		List<TimeZoneCity> europe = new ArrayList<TimeZoneCity>();
		List<TimeZoneCity> oceania = new ArrayList<TimeZoneCity>();
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helder.getReadableDatabase();
				String sql = "select * from timezone_city ";
				c = db.rawQuery(sql, null);
				while (c.moveToNext()) {
					int cityNo = c.getInt(c.getColumnIndex("cityNo"));
					// Text is trimmed before matching. A null in any of these columns throws here;
					// the catch logs it and the rows read so far are kept.
					String cityNameEn = c.getString(
							c.getColumnIndex("cityNameEn")).trim();
					String cityNameCh = c.getString(
							c.getColumnIndex("cityNameCh")).trim();
					String continent = c
							.getString(c.getColumnIndex("continent")).trim();
					String timeZone = c.getString(c.getColumnIndex("timeZone"))
							.trim();
					TimeZoneCity timeZoneCity = new TimeZoneCity();
					timeZoneCity.setCityNo(cityNo);
					timeZoneCity.setCityNameCh(cityNameCh);
					timeZoneCity.setCityNameEn(cityNameEn);
					timeZoneCity.setContinent(continent);
					timeZoneCity.setTimeZone(timeZone);
					// Matching is exact and lowercase, so a continent such as "Asia" or
					// "antarctica" fits no branch and that city is left out of every list.
					if ("africa".equals(continent))
						africa.add(timeZoneCity);
					else if ("america".equals(continent))
						america.add(timeZoneCity);
					else if ("asia".equals(continent))
						asia.add(timeZoneCity);
					else if ("europe".equals(continent))
						europe.add(timeZoneCity);
					else if ("oceania".equals(continent))
						oceania.add(timeZoneCity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
		}
		// Index order is fixed: 0 africa, 1 america, 2 asia, 3 europe, 4 oceania; callers rely on
		// position, not on any label.
		results.add(africa);
		results.add(america);
		results.add(asia);
		results.add(europe);
		results.add(oceania);
		return results;
	}

	/**
	 * 根据id获取城市
	 * 
	 * @param cityNo
	 * @return
	 */
	public TimeZoneCity selTimeZoneCityById(int cityNo) {
		TimeZoneCity city = null;
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helder.getReadableDatabase();
				String sql = "select * from timezone_city where cityNo=? ";
				cursor = db.rawQuery(sql,
						new String[] { cityNo + "" });
				// Only the first row is used; null is returned when the city number is absent or
				// the query throws. Values are not trimmed here, unlike in searchByContinent.
				if (cursor.moveToFirst()) {
					city = new TimeZoneCity();
					city.setCityNo(cursor.getInt(cursor
							.getColumnIndex("cityNo")));
					city.setCityNameEn(cursor.getString(cursor
							.getColumnIndex("cityNameEn")));
					city.setCityNameCh(cursor.getString(cursor
							.getColumnIndex("cityNameCh")));
					city.setTimeZone(cursor.getString(cursor
							.getColumnIndex("timeZone")));
					city.setContinent(cursor.getString(cursor
							.getColumnIndex("continent")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
		}
		return city;
	}

}
