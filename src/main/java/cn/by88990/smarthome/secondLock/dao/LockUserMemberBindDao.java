/*
 * Stores, reads and removes rows of the SQLite table lock_user_member_bind through DBHelder, and
 * every query and write is scoped to the gateway id of the application's current gateway. Each
 * method holds the shared DBHelder.LOCK monitor for its whole body, so these calls never overlap
 * with one another. Each opens its own database handle and closes it when done. Writers copy the
 * five fields of a LockUserMemberBindBo plus gatewayId into ContentValues, and readers rebuild
 * LockUserMemberBindBo objects from cursor rows. The int results use 0 for success and a nonzero
 * code for failure.
 */
package cn.by88990.smarthome.secondLock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.secondLock.bo.LockUserMemberBindBo;

import java.util.ArrayList;
import java.util.List;

public class LockUserMemberBindDao {
	private String TAG = LockUserMemberBindDao.class.getSimpleName();
	private DBHelder helper;

	public LockUserMemberBindDao(Context context) {
		this.helper = new DBHelder(context);
	}

	/**
	 * 插入执行事务
	 */
	public void insLockUserMemberBinds(List<LockUserMemberBindBo> lockUserMemberBinds) {
		// Inserts every item of the list inside one transaction, so the rows are kept together or,
		// after any exception, not at all. Nothing is returned; a failure only prints a stack
		// trace.
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			try {
				// 重试3次
				for (int i = 0; i < 3; i++) {
					// Makes up to three attempts to open a writable database, sleeping 200 ms
					// after each failure, and leaves the loop on the first handle obtained.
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
				db.beginTransaction();
				// One ContentValues object is reused for all rows. Every iteration puts the same
				// six keys, so each insert sees only the current item's values.
				ContentValues cv = new ContentValues();

				for (LockUserMemberBindBo lockUserMemberBindBo : lockUserMemberBinds) {
					cv.put("bindNo", lockUserMemberBindBo.getBindNo());
					cv.put("memberIndex", lockUserMemberBindBo.getMemberIndex());
					cv.put("lockerIndex", lockUserMemberBindBo.getLockerIndex());
					cv.put("deviceNo", lockUserMemberBindBo.getDeviceNo());
					cv.put("name", lockUserMemberBindBo.getName());
					// gatewayId is read for each row from the current gateway, so every row
					// carries the gateway that is selected at call time.
					cv.put("gatewayId", BoYunApplication.getInstance().getGateway().getUdpGatewayId());

					db.insert("lock_user_member_bind", null, cv);
				}

				// 设置事务的成功处理
				db.setTransactionSuccessful();

				// 提交事务处理
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					// inTransaction is still true here only when an exception skipped the commit
					// above; ending the transaction then discards the inserts made so far.
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
			}
		}
	}

	/**
	 * Writes one binding as an upsert: the row with this bindNo under the current gateway is
	 * updated, and only when that touches no row is an insert tried. Returns 0 when either step
	 * wrote and -1 when the update matched nothing and the insert also failed. Example: bindNo 7
	 * already stored for this gateway makes update return 1, the insert is skipped and the result
	 * is 0.
	 */
	public int insLockUserMemberBindBo(LockUserMemberBindBo lockUserMemberBindBo) {
		synchronized (DBHelder.LOCK) {
			long backInt = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("bindNo", lockUserMemberBindBo.getBindNo());
			cv.put("memberIndex", lockUserMemberBindBo.getMemberIndex());
			cv.put("lockerIndex", lockUserMemberBindBo.getLockerIndex());
			cv.put("deviceNo", lockUserMemberBindBo.getDeviceNo());
			cv.put("name", lockUserMemberBindBo.getName());
			cv.put("gatewayId", BoYunApplication.getInstance().getGateway().getUdpGatewayId());

			// 写表成功时 TableManageAction 已存了这一行：有则改
			if (db.update("lock_user_member_bind", cv, "bindNo=? and gatewayId=?",
					new String[] { lockUserMemberBindBo.getBindNo() + "", cv.getAsString("gatewayId") }) == 0
					&& db.insert("lock_user_member_bind", null, cv) < 0) {
				backInt = -1;
				Log.e(TAG, "insLockUserMemberBindBo()-添加门锁失败");
			} else {
				backInt = 0;
				Log.i(TAG, "insLockUserMemberBindBo()-添加门锁成功");
			}
			db.close();
			return (int) backInt;
		}
	}

	/**
	 * Deletes by bindNo together with the current gateway, so a row with the same bindNo under
	 * another gateway stays. Nothing is returned.
	 */
	public void delLockUserMemberBindBoById(int bindNo) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db
						.execSQL("delete from lock_user_member_bind where bindNo = ? and gatewayId=?",
								new Object[] {
										bindNo, BoYunApplication.getInstance().getGateway().getUdpGatewayId() });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Overwrites the row matched by bindNo and the current gateway. Returns 0 when at least one
	 * row changed and 1 when none matched. An exception thrown before the update leaves the
	 * initial 1.
	 */
	public int updLockUserMemberBindBo(LockUserMemberBindBo lockUserMemberBindBo) {
		synchronized (DBHelder.LOCK) {
			int backInt = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				ContentValues cv = new ContentValues();

				cv.put("bindNo", lockUserMemberBindBo.getBindNo());
				cv.put("memberIndex", lockUserMemberBindBo.getMemberIndex());
				cv.put("lockerIndex", lockUserMemberBindBo.getLockerIndex());
				cv.put("deviceNo", lockUserMemberBindBo.getDeviceNo());
				cv.put("name", lockUserMemberBindBo.getName());
				cv.put("gatewayId", BoYunApplication.getInstance().getGateway().getUdpGatewayId());

				String where = "bindNo=? and gatewayId=?";
				String[] whereValue = { lockUserMemberBindBo.getBindNo() + "",
						BoYunApplication.getInstance().getGateway().getUdpGatewayId() };

				backInt = db.update("lock_user_member_bind", cv, where, whereValue);

				// The row count from update is mapped to a status code, so callers never see the
				// count itself.
				if (backInt <= 0) {
					Log.e(TAG, "updLockUserMemberBindBo(),门锁绑定表更新失败");
					backInt = 1;
				} else {
					Log.i(TAG, "updLockUserMemberBindBo(),门锁绑定表更新成功");
					backInt = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return backInt;
		}
	}

	/**
	 * Returns the bindNo values of the current gateway in ascending order. The list is empty when
	 * there are no rows or when the query throws.
	 */
	public List<Integer> selAllLockUserMemberNos() {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			List<Integer> no = new ArrayList<Integer>();

			try {
				db = helper.getReadableDatabase();
				Cursor cursor = db.rawQuery(
						"select bindNo from lock_user_member_bind where gatewayId=?  order by bindNo",
						new String[] { BoYunApplication.getInstance().getGateway().getUdpGatewayId() });

				while (cursor.moveToNext()) {
					no.add(cursor.getInt(cursor.getColumnIndex("bindNo")));
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();// 释放数据库资源
				}
			}
			return no;
		}
	}

	/**
	 * Looks up a binding by device and locker index under the current gateway and returns the
	 * first matching row. Returns null when nothing matches or the query fails. deviceNo and
	 * lockerIndex come from the arguments, and gatewayId is not set on the result.
	 */
	public LockUserMemberBindBo selLockUserMemberBind(int deviceNo, int lockerIndex) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			LockUserMemberBindBo lockUserMemberBindBo = null;
			try {
				cursor = db.rawQuery(
						"select * from lock_user_member_bind where gatewayId=? and deviceNo=? and lockerIndex=? ",
						new String[] { BoYunApplication.getInstance().getGateway().getUdpGatewayId(), deviceNo + "",
								lockerIndex + "" });
				if (cursor.moveToFirst()) {
					lockUserMemberBindBo = new LockUserMemberBindBo();
					lockUserMemberBindBo.setBindNo(cursor.getInt(cursor.getColumnIndex("bindNo")));
					lockUserMemberBindBo.setDeviceNo(deviceNo);
					lockUserMemberBindBo.setLockerIndex(lockerIndex);
					lockUserMemberBindBo.setMemberIndex(cursor.getInt(cursor.getColumnIndex("memberIndex")));
					lockUserMemberBindBo.setName(cursor.getString(cursor.getColumnIndex("name")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();// 释放游标
				}
				db.close();// 释放数据库资源
			}
			return lockUserMemberBindBo;
		}
	}

	/**
	 * Collects every row of the device under the current gateway whose memberIndex is 0, in the
	 * order the query returns them. The list is empty when none match.
	 */
	public List<LockUserMemberBindBo> selAllBindProvisionals(int deviceNo) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = helper.getReadableDatabase();
			List<LockUserMemberBindBo> bindBos = new ArrayList<LockUserMemberBindBo>();
			Cursor cursor = db.rawQuery(
					"select * from lock_user_member_bind where memberIndex=0 and  gatewayId=? and deviceNo=? ",
					new String[] { BoYunApplication.getInstance().getGateway().getUdpGatewayId(), deviceNo + "" });
			while (cursor.moveToNext()) {
				LockUserMemberBindBo lockUserMemberBindBo = new LockUserMemberBindBo();
				lockUserMemberBindBo.setBindNo(cursor.getInt(cursor.getColumnIndex("bindNo")));
				lockUserMemberBindBo.setDeviceNo(deviceNo);
				lockUserMemberBindBo.setLockerIndex(cursor.getInt(cursor.getColumnIndex("lockerIndex")));
				lockUserMemberBindBo.setMemberIndex(cursor.getInt(cursor.getColumnIndex("memberIndex")));
				lockUserMemberBindBo.setName(cursor.getString(cursor.getColumnIndex("name")));
				bindBos.add(lockUserMemberBindBo);
			}
			cursor.close();// 释放游标
			db.close();// 释放数据库资源
			return bindBos;
		}
	}
}
