/*
 * Keeps lock settings snapshots in the lock_set table, covering the setting and user-info
 * versions, door modes, lock and bolt status, battery, and binding state, each row tagged with the
 * current gateway's UDP id. As with the record table, every method synchronizes on DBHelder.LOCK
 * and opens and closes its own database handle. Inserts run as one transaction per batch, lookups
 * and counts are limited to the current gateway and a device number, and the bulk delete empties
 * the whole table. Failures are printed; lookups then return 0 or null.
 */
package cn.by88990.smarthome.secondLock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.secondLock.bo.LockSetBo;

import java.util.List;

public class LockSetDao {

	private String TAG = "LockSetDao";

	/**
	 * Source of database handles; each method opens and closes its own handle through it.
	 */
	private DBHelder helper;

	public LockSetDao(Context context) {
		helper = new DBHelder(context);
	}

	/**
	 * 增加智能锁设置
	 */
	public void insLockSet(List<LockSetBo> lockSets) {

		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			int tryCount = 0;
			// Up to three attempts to open a writable database, sleeping 200 ms after each failure
			// while the lock stays held.
			for (; tryCount < 3; tryCount++) {
				try {
					db = helper.getWritableDatabase();
					break;
				} catch (Exception e) {
					try {
						Thread.sleep(200);
					} catch (Exception e1) {
					}
					e.printStackTrace();
				}
			}

			try {
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				// The shared ContentValues has all twelve keys rewritten on every pass, so each
				// row carries only the current object's values plus the current gateway id.
				for (LockSetBo lockSetBo : lockSets) {
					cv.put("lock_set_index", lockSetBo.getLockSetIndex());
					cv.put("deviceNo", lockSetBo.getDeviceNo());
					cv.put("lock_setting_version",
							lockSetBo.getLockSettingVersion());
					cv.put("lock_userinfo_version",
							lockSetBo.getLockUserinfoVersion());
					cv.put("open_door_model", lockSetBo.getOpenDoorModel());
					cv.put("close_door_model", lockSetBo.getCloseDoorModel());
					cv.put("door_lock_status", lockSetBo.getDoorLockStatus());
					cv.put("door_bolt_status", lockSetBo.getDoorBoltStatus());
					cv.put("batteryPer", lockSetBo.getBatteryPer());
					cv.put("bind_status", lockSetBo.getBindStatus());
					cv.put("bind_info", lockSetBo.getBindInfo());
					cv.put("gatewayId", BoYunApplication.getInstance()
					.getGateway().getUdpGatewayId());
					// insert is called without a conflict strategy; on a constraint failure
					// SQLiteDatabase.insert returns -1 instead of throwing, so the batch still
					// commits.
					db.insert("lock_set", null, cv);
				}
				// Commits all rows together; if the loop throws, this is skipped and the finally
				// block's endTransaction rolls back.
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// True only when the try block failed before its own endTransaction call.
				if (db != null && db.inTransaction())
					db.endTransaction();
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 删除所有智能锁设置
	 */
	public void delAllLockSet() {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// Empties the table for every gateway, not just the current one.
				db.execSQL("delete from lock_set ", new Object[] {});
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 查询智能锁设置数据库的行数
	 */
	public int selLockRecordCount(int deviceNo, int lockerIndex) {

		// A lockerIndex of -1 skips the lock_set_index condition. Returns 0 when the query fails.
		synchronized (DBHelder.LOCK) {
			int num = 0;
			// The handle is opened outside the try, so a failure to open propagates to the caller
			// instead of yielding 0.
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try {
				if (lockerIndex == -1) {
					c = db.rawQuery(
							"select count(*) from lock_set where gatewayId=? and deviceNo=? ",
							new String[] {
									BoYunApplication.getInstance().getGateway()
											.getUdpGatewayId(),
									deviceNo + "" });
				} else {
					c = db.rawQuery(
							"select count(*) from lock_set where gatewayId=? and deviceNo=? and lock_set_index=? ",
							new String[] {
									BoYunApplication.getInstance().getGateway()
											.getUdpGatewayId(),
									deviceNo + "", lockerIndex + "" });
				}
				// count(*) always returns one row, so this branch is taken whenever the query
				// succeeds.
				if (c.moveToFirst()) {
					num = c.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}
			return num;
		}
	}

	/**
	 * 根据deviceNo查询锁device
	 */
	public LockSetBo selLockSetByDeviceNo(int deviceNo) {
		// Returns null when no row matches the device for the current gateway or the query fails;
		// if several rows match, only the first is read.
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			LockSetBo lockSet = null;
			try {
				db = helper.getReadableDatabase();
				Cursor cursor = db
						.rawQuery(" select  lock_set.lock_set_index as lock_set_index , lock_set.deviceNo as deviceNo, lock_set.lock_setting_version as lock_setting_version, lock_set.lock_userinfo_version as lock_userinfo_version,"
								+ " lock_set.open_door_model as open_door_model, lock_set.close_door_model as close_door_model,"
								+ " lock_set.door_lock_status as door_lock_status, lock_set.door_bolt_status as door_bolt_status, lock_set.batteryPer as batteryPer, lock_set.bind_status as bind_status, lock_set.bind_info as bind_info from "
								+ "lock_set where lock_set.deviceNo="
								+ deviceNo
								+ " and gatewayId=?",
								new String[] { BoYunApplication.getInstance().getGateway()
										.getUdpGatewayId() });
				if (cursor.moveToFirst()) {
					lockSet = new LockSetBo();
					lockSet.setLockSetIndex(cursor.getInt(cursor
							.getColumnIndex("lock_set_index")));
					// The device number comes from the argument, which the WHERE clause guarantees
					// equals the row's deviceNo.
					lockSet.setDeviceNo(deviceNo);
					lockSet.setLockSettingVersion(cursor.getInt(cursor
							.getColumnIndex("lock_setting_version")));
					lockSet.setLockUserinfoVersion(cursor.getInt(cursor
							.getColumnIndex("lock_userinfo_version")));
					lockSet.setOpenDoorModel(cursor.getInt(cursor
							.getColumnIndex("open_door_model")));
					lockSet.setCloseDoorModel(cursor.getInt(cursor
							.getColumnIndex("close_door_model")));
					lockSet.setDoorLockStatus(cursor.getInt(cursor
							.getColumnIndex("door_lock_status")));
					lockSet.setDoorBoltStatus(cursor.getInt(cursor
							.getColumnIndex("door_bolt_status")));
					
					lockSet.setBatteryPer(cursor.getInt(cursor
							.getColumnIndex("batteryPer")));
					
					lockSet.setBindStatus(cursor.getInt(cursor.getColumnIndex("bind_status")));
					
					// bind_info is the only text column read; every other field is read as an int.
					lockSet.setBindInfo(cursor.getString(cursor.getColumnIndex("bind_info")));
					
				}
				try {
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The handle is closed even when the query or cursor reading threw, and whatever
				// lockSet holds at that point is returned.
				if (db != null) {
					db.close();
				}
			}
			return lockSet;
		}
	}
}
