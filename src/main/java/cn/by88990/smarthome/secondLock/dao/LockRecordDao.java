/*
 * Stores and reads smart-lock opening records in the lock_record table, tagging each row with the
 * UDP id of the gateway the application currently holds. Every method synchronizes on the shared
 * DBHelder.LOCK monitor, opens its own database handle from the helper and closes it before
 * returning, so calls from different threads run one at a time. Counts and listings are scoped to
 * that current gateway and a device number, and can be narrowed to one lock user, while the bulk
 * delete clears rows of every gateway. Most errors are printed and swallowed rather than thrown.
 */
package cn.by88990.smarthome.secondLock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.secondLock.bo.LockRecordBo;

import java.util.ArrayList;
import java.util.List;

public class LockRecordDao {

	private String TAG = "LockRecordDao";

	/**
	 * Source of database handles; each method opens a fresh handle through it and closes it
	 * itself.
	 */
	private DBHelder helper;

	public LockRecordDao(Context context) {
		helper = new DBHelder(context);
	}

	/**
	 * 增加智能锁开锁记录
	 */
	public void insLockRecords(List<LockRecordBo> lockRecords) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			int tryCount = 0;
			// Up to three attempts to open a writable database, pausing 200 ms after each failure
			// while still holding the lock.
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
				// One ContentValues is reused, but each pass overwrites all six keys, so no value
				// from the previous record leaks into the next row.
				for (LockRecordBo lockRecordBo : lockRecords) {
					cv.put("lock_record_index",
							lockRecordBo.getLockRecordIndex());
					cv.put("lock_user_id", lockRecordBo.getLockUserId());
					cv.put("open_way", lockRecordBo.getOpenWay());
					cv.put("open_time", lockRecordBo.getOpenTime());
					cv.put("deviceNo", lockRecordBo.getDeviceNo());
					// The gateway id comes from the application's current gateway, not from the
					// record.
					cv.put("gatewayId", BoYunApplication.getInstance()
							.getGateway().getUdpGatewayId());
					db.insert("lock_record", null, cv);
				}
				// Marking success before endTransaction commits every insert at once; if anything
				// in the loop throws, the commit is skipped and the finally block's endTransaction
				// rolls the batch back.
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// True only when the try block failed before reaching its own endTransaction call.
				if (db != null && db.inTransaction())
					db.endTransaction();
				if (db != null)
					db.close();
			}
		}
	}

	public void delAllLockRecord() {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// Deletes rows of all gateways, not only the current one.
				db.execSQL("delete from lock_record ", new Object[] {});
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	public int selLockRecordCount(int deviceNo, int lockerIndex) {
		synchronized (DBHelder.LOCK) {
			int num = 0;
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try {
				// A lockerIndex of -1 counts every lock user of the device; any other value also
				// filters on lock_user_id, e.g. (5, 2) counts rows with deviceNo "5" and
				// lock_user_id "2" for the current gateway.
				if (lockerIndex == -1) {
					c = db.rawQuery(
							"select count(*) from lock_record where gatewayId=? and deviceNo=? ",
							new String[] {
									BoYunApplication.getInstance().getGateway()
											.getUdpGatewayId(),
									deviceNo + "" });
				} else {
					c = db.rawQuery(
							"select count(*) from lock_record where gatewayId=? and deviceNo=? and lock_user_id=? ",
							new String[] {
									BoYunApplication.getInstance().getGateway()
											.getUdpGatewayId(),
									deviceNo + "", lockerIndex + "" });
				}
				// count(*) yields exactly one row, so num is left at 0 only when the query throws.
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
	 * Returns records newest first by open_time, or an empty list when nothing matches or the
	 * query fails; the numbers are concatenated into the SQL text while the gateway id is bound as
	 * a parameter.
	 */
	public List<LockRecordBo> selAllRecord(int  deviceNo, int lockerIndex) {

		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			List<LockRecordBo> lockRecordList = new ArrayList<LockRecordBo>();
			try {
				db = helper.getReadableDatabase();
				Cursor cursor;
				if (lockerIndex == -1) {
					cursor = db.rawQuery(
							" select lock_record.lock_user_id as lock_user_id , lock_record.open_way as open_way,"
									+ " lock_record.open_time as open_time, lock_record.deviceNo as deviceNo from "
									+ "lock_record where lock_record.deviceNo="
									+ deviceNo
									+ " and gatewayId=?"
									+ " order by lock_record.open_time desc",
							new String[] { BoYunApplication.getInstance()
									.getGateway().getUdpGatewayId() });
				} else {
					cursor = db.rawQuery(
							" select lock_record.lock_user_id as lock_user_id , lock_record.open_way as open_way,"
									+ " lock_record.open_time as open_time, lock_record.deviceNo as deviceNo from "
									+ "lock_record where lock_record.deviceNo="
									+ deviceNo
									+ " and lock_user_id="
									+ lockerIndex
									+ " and gatewayId=?"
									+ " order by lock_record.open_time desc",
							new String[] { BoYunApplication.getInstance()
									.getGateway().getUdpGatewayId() });
				}

				// Each result fills only the user id, open time and open way of a new record.
				while (cursor.moveToNext()) {
					LockRecordBo lockRecordBo = new LockRecordBo();
					lockRecordBo.setLockUserId(cursor.getInt(cursor
							.getColumnIndex("lock_user_id")));
					lockRecordBo.setOpenTime(cursor.getLong(cursor
							.getColumnIndex("open_time")));
					lockRecordBo.setOpenWay(cursor.getInt(cursor
							.getColumnIndex("open_way")));
					lockRecordList.add(lockRecordBo);
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return lockRecordList;
		}
	}
}
