/*
 * Stores and reads door-lock user records in the SQLite table lock_user, tagging each inserted row
 * with the current gateway's UDP gateway id; most queries and one delete then filter on that id.
 * Every method holds DBHelder.LOCK while it opens a database from the shared helper and closes it
 * before returning, so calls from different threads run one after another and no connection stays
 * open between calls. Reads join lock_user with lock_user_member_bind and member to attach
 * family-member details to lock users, or list a lock device's bound and unbound members. Writes
 * insert one row or a batch, and delete by lock user id or all at once.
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
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;

import java.util.ArrayList;
import java.util.List;

public class LockUserDao {

	private String TAG = "LockUserDao";
	/**
	 * Built once per DAO; each method opens its own database from it and closes it in the same
	 * call.
	 */
	private DBHelder helper;

	public LockUserDao(Context context) {
		this.helper = new DBHelder(context);
	}

	/**
	 * Inserts every given user inside one transaction, so an exception part way through discards
	 * the whole batch; errors are printed and swallowed, and the caller gets no result.
	 */
	public void insLockUsers(List<LockUserBo> lockUsers) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			try {
				// Tries up to three times to open a writable database, sleeping 200 ms after each
				// failure; the first success leaves the loop.
				for (int i = 0; i < 3; i++) {
					try {
						db = helper.getWritableDatabase();
						break;
					} catch (Exception e) {
						try{
							Thread.sleep(200L);
						}catch(Exception e2){}
						e.printStackTrace();
					}
				}
				db.beginTransaction();
				ContentValues cv = null;
				for (LockUserBo lockUserBo : lockUsers) {
					cv = new ContentValues();
					cv.put("deviceNo", lockUserBo.getDeviceNo());
					cv.put("lock_user_id", lockUserBo.getLockUserId());
					cv.put("create_time", lockUserBo.getCreateTime());
					cv.put("user_type", lockUserBo.getUserType());
					cv.put("phone_id", lockUserBo.getPhoneId());
					cv.put("user_add_auth", lockUserBo.getUserAddAuth());
					cv.put("user_set_auth", lockUserBo.getUserSetAuth());
					cv.put("end_time", lockUserBo.getEndTime());
					cv.put("remain_time",lockUserBo.getRemainTime());
					// The gateway id is read from the application's current gateway for each row,
					// so all rows in the batch carry the gateway that is current at insert time.
					cv.put("gatewayId", BoYunApplication.getInstance().getGateway().getUdpGatewayId());
					db.insert("lock_user", null, cv);
					
				}
				// Marking the transaction successful before ending it is what commits the inserts;
				// without the mark, endTransaction rolls them back.
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (db != null) {
					// Still in a transaction only when an exception skipped the endTransaction
					// above; ending it here without the success mark rolls the batch back before
					// the database is closed.
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
			}
		}
	}

	/**
	 * 添加一条门锁信息
	 * 
	 * @return 0 成功 -1 失败
	 */
	public int insLockUserBo(LockUserBo lockUserBo) throws Exception {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			long result = 0;
			ContentValues cv = new ContentValues();
			cv.put("deviceNo", lockUserBo.getDeviceNo());
			cv.put("lock_user_id", lockUserBo.getLockUserId());
			cv.put("create_time", lockUserBo.getCreateTime());
			cv.put("user_type", lockUserBo.getUserType());
			cv.put("phone_id", lockUserBo.getPhoneId());
			cv.put("user_add_auth", lockUserBo.getUserAddAuth());
			cv.put("user_set_auth", lockUserBo.getUserSetAuth());
			cv.put("end_time", lockUserBo.getEndTime());
			cv.put("remain_time",lockUserBo.getRemainTime());
			cv.put("gatewayId", BoYunApplication.getInstance().getGateway().getUdpGatewayId());
			// SQLiteDatabase.insert returns the new row id, or -1 on error, so any negative result
			// maps to -1 and any row id maps to 0.
			if ((result = db.insert("lock_user", null, cv)) < 0) {
				result=-1;
				Log.e(TAG, "insLockMemberBo()-添加门锁失败");
			} else {
				result=0;
				Log.i(TAG, "insLockMemberBo()-添加门锁成功");
			}
			db.close();
			return (int) result;
		}
	}

	/**
	 * 删除一个门锁用户
	 */
	public void delLockUserBoById(int lockMemberId) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// Matches on lock user id and the current gateway only, not on deviceNo, so a user
				// with this id is removed from every lock of that gateway.
				db.execSQL("delete from lock_user where lock_user_id = ? and gatewayId=?", new Object[] {
								lockMemberId,
								BoYunApplication.getInstance().getGateway().getUdpGatewayId() });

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
	 * Deletes every lock_user row with no gateway or device condition; exceptions are printed and
	 * the database is still closed.
	 */
	public void delAllLockUserBo(){
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from lock_user ", new Object[0]);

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
	 * 查找全部门锁用户
	 */
	public List<LockUserBo> selAllLockUser(int deviceNo) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			List<LockUserBo> lockUserBoList = new ArrayList<LockUserBo>();
			LockUserBo lockUserBo = null;
			try {
				db = helper.getReadableDatabase();
				// Both joins are left joins, so lock users with no binding are still returned,
				// with null member and bindNo columns. A binding matches on gateway and
				// lockerIndex equal to lock_user_id, and a member matches on gateway and memberNo
				// equal to the binding's memberIndex.
				Cursor cursor = db.rawQuery(" select lock_user.lock_user_id as lock_user_id , lock_user_member_bind.bindNo as bindNo, member.memberNo as memberNo, member.name as name, member.sex as sex, member.imgNo as imgNo, member.height as height, "
						+ "member.birthYear as birthYear, member.birthMonth as birthMonth, member.birthDay as birthDay from lock_user"
						+ " left join lock_user_member_bind on lock_user.gatewayId=lock_user_member_bind.gatewayId and lock_user.lock_user_id=lock_user_member_bind.lockerIndex"
						+ " left  join member on member.gatewayId=lock_user_member_bind.gatewayId  and   member.memberNo=lock_user_member_bind.memberIndex"
						+ "   where lock_user.deviceNo=" + deviceNo
						+ " and lock_user.gatewayId=?", new String[] { BoYunApplication.getInstance().getGateway().getUdpGatewayId() });
				while (cursor.moveToNext()) {
					lockUserBo = new LockUserBo();
					lockUserBo.setLockUserId(cursor.getInt(cursor.getColumnIndex("lock_user_id")));
					// The device number comes from the argument, not from a column, because the
					// query selects no deviceNo.
					lockUserBo.setDeviceNo(deviceNo);
					lockUserBo.setFamilyMemberNo(cursor.getInt(cursor.getColumnIndex("memberNo")));
					lockUserBo.setFamilyMemberName(cursor.getString(cursor.getColumnIndex("name")));
					lockUserBo.setFamilyMemberImgNo(cursor.getInt(cursor.getColumnIndex("imgNo")));
					lockUserBo.setFamilyMemberHeight(cursor.getInt(cursor.getColumnIndex("height")));
					lockUserBo.setFamilyMemberSex(cursor.getInt(cursor.getColumnIndex("sex")));
					lockUserBo.setBindNo(cursor.getInt(cursor.getColumnIndex("bindNo")));
					// The birthday is built without zero padding. For example, year 1990, month 5
					// and day 3 give "1990-5-3".
					String birthday = cursor.getInt(cursor.getColumnIndex("birthYear")) + "-"
							+ cursor.getInt(cursor.getColumnIndex("birthMonth")) + "-"
							+ cursor.getInt(cursor.getColumnIndex("birthDay"));
					lockUserBo.setFamilyMemberBirthday(birthday);
					lockUserBoList.add(lockUserBo);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			// Always returns a list, never null; after an exception it holds only the rows read
			// before the failure.
			return lockUserBoList;
		}
	}

	/**
	 * Lists the current gateway's members that have no binding on the given lock device, filling
	 * only number, name and image.
	 */
	public List<Member> selAllUnbindHomeMembers(int deviceNo) {
		synchronized (DBHelder.LOCK) {
			List<Member> members = new ArrayList<Member>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				// The subquery keeps only this device's bindings, and the left join plus "a.bindNo
				// is null" keeps members that matched none of them.
				cursor = db.rawQuery(" select  member.memberNo as memberNo, member.name as name, member.imgNo as imgNo from member "
						+ " left join ( select * from lock_user_member_bind where deviceNo="
						+ deviceNo
						+ " ) a on member.gatewayId=a.gatewayId and member.memberNo=a.memberIndex  where a.bindNo is null and "
						+ " member.gatewayId='" + BoYunApplication.getInstance().getGateway().getUdpGatewayId() + "'",
						null);
				while (cursor.moveToNext()) {
					Member member = new Member();
					member.setMemberNo(cursor.getInt(cursor.getColumnIndex("memberNo")));
					member.setImgNo(cursor.getInt(cursor.getColumnIndex("imgNo")));
					member.setName(cursor.getString(cursor.getColumnIndex("name")));
					members.add(member);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return members;
		}
	}

	/**
	 * Lists the members bound to the given lock device on the current gateway, each returned as a
	 * LockUserBo carrying the member's details.
	 */
	public List<LockUserBo> selAllbindHomeMembers(int deviceNo) {
		synchronized (DBHelder.LOCK) {
			List<LockUserBo> lockUsrs = new ArrayList<LockUserBo>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			LockUserBo lockUserBo = null;
			try {
				db = helper.getReadableDatabase();
				// memberIndex>0 drops bindings with no member index, and the inner join drops
				// bindings whose member row is missing.
				cursor = db.rawQuery(" select  member.memberNo as memberNo, member.name as name, member.imgNo as imgNo,"
						+ " member.height as height, member.birthYear as birthYear, member.birthMonth as birthMonth, member.birthDay as birthDay, member.sex as sex,"
						+ " a.bindNo as bindNo, a.lockerIndex as lockerIndex from "
						+ "  ( select * from lock_user_member_bind where memberIndex>0 and  deviceNo="
						+ deviceNo
						+ " and gatewayId='"
						+ BoYunApplication.getInstance().getGateway().getUdpGatewayId()
						+ "' ) a inner join member  on member.gatewayId=a.gatewayId and member.memberNo=a.memberIndex ",
						null);
				while (cursor.moveToNext()) {
					lockUserBo = new LockUserBo();
					lockUserBo.setFamilyMemberName(cursor.getString(cursor.getColumnIndex("name")));
					lockUserBo.setFamilyMemberImgNo(cursor.getInt(cursor.getColumnIndex("imgNo")));
					// The lock user id is taken from the binding's lockerIndex, since lock_user
					// itself is not queried here.
					lockUserBo.setLockUserId(cursor.getInt(cursor.getColumnIndex("lockerIndex")));
					lockUserBo.setFamilyMemberHeight(cursor.getInt(cursor.getColumnIndex("height")));
					lockUserBo.setBindNo(cursor.getInt(cursor.getColumnIndex("bindNo")));
					lockUserBo.setFamilyMemberSex(cursor.getInt(cursor.getColumnIndex("sex")));
					int year = cursor.getInt(cursor.getColumnIndex("birthYear"));
					int mn = cursor.getInt(cursor.getColumnIndex("birthMonth"));
					// Month and day are zero-padded to two digits. For example, 5 becomes "05" and
					// 12 stays "12", giving "1990-05-03".
					String month = (mn < 10) ? ("0" + mn) : ("" + mn);
					int dy = cursor.getInt(cursor.getColumnIndex("birthDay"));
					String day = (dy < 10) ? ("0" + dy) : ("" + dy);
					lockUserBo.setFamilyMemberBirthday(year + "-" + month + "-" + day);
					lockUsrs.add(lockUserBo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return lockUsrs;
		}
	}

	/**
	 * Returns the ids of this device's lock users whose type is in userTypes, in ascending id
	 * order; each result has only its lock user id set.
	 */
	public List<LockUserBo> selAllUsers(int deviceNo, int[] userTypes) {
		synchronized (DBHelder.LOCK) {
			List<LockUserBo> lockUsrs = new ArrayList<LockUserBo>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			LockUserBo lockUserBo = null;
			StringBuilder sb = new StringBuilder();
			// Joins the types with commas for the IN clause. For example, {1, 2} becomes "1,2",
			// giving "user_type in (1,2)".
			for (int i = 0; i < userTypes.length; i++) {
				if (i == 0) {
					sb.append(userTypes[i]);
				} else
					sb.append("," + userTypes[i]);
			}
			String userTypeStr = sb.toString();
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(" select  * from lock_user "
						+ "  where lock_user.deviceNo="
						+ deviceNo
						+ " and gatewayId='"
						+ BoYunApplication.getInstance().getGateway().getUdpGatewayId()
						+ "' and user_type in (" + userTypeStr
						+ ") order by lock_user.lock_user_id asc  ", null);
				while (cursor.moveToNext()) {
					lockUserBo = new LockUserBo();
					lockUserBo.setLockUserId(cursor.getInt(cursor.getColumnIndex("lock_user_id")));
					lockUsrs.add(lockUserBo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return lockUsrs;
		}
	}


	/**
	 * Loads one lock user by device and lock user id for the current gateway, and returns null
	 * when the first query finds no row.
	 */
	public LockUserBo selLockUserById(int deviceNo, int lockerIndex, int userType) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			LockUserBo lockUserBo = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(" select  * from lock_user "
						+ "  where lock_user.deviceNo=" + deviceNo
						+ " and lock_user.lock_user_id="+lockerIndex
						+ " and gatewayId='"
						+ BoYunApplication.getInstance().getGateway().getUdpGatewayId() + "'",
						null);
				if (cursor.moveToFirst()) {
					lockUserBo = new LockUserBo();
					lockUserBo.setLockUserId(lockerIndex);
					lockUserBo.setDeviceNo(deviceNo);
					lockUserBo.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
					lockUserBo.setPhoneId(cursor.getString(cursor.getColumnIndex("phone_id")));
					lockUserBo.setUserAddAuth(cursor.getInt(cursor.getColumnIndex("user_add_auth")));
					lockUserBo.setUserSetAuth(cursor.getInt(cursor.getColumnIndex("user_set_auth")));
					lockUserBo.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
					lockUserBo.setRemainTime(cursor.getInt(cursor.getColumnIndex("remain_time")));
				}
				// The first cursor is closed and cleared here, so the finally block closes only
				// the second cursor, and only when it was opened.
				cursor.close();
				cursor=null;
				// For user type 2, the name defaults to "" and is taken from the binding row only
				// when it is non-empty; bindNo also comes from that row.
				if(userType==2){
					lockUserBo.setFamilyMemberName("");
					cursor = db.rawQuery(" select  * from lock_user_member_bind "
							+ "  where lock_user_member_bind.deviceNo=" + deviceNo
							+ " and lock_user_member_bind.lockerIndex="+lockerIndex
							+ " and gatewayId='"
							+ BoYunApplication.getInstance().getGateway().getUdpGatewayId() + "'",
							null);
					// Only the first matching binding row is read, if one exists.
					if(cursor.moveToFirst()){
						String name=cursor.getString(cursor.getColumnIndex("name"));
						if(name!=null&&!"".equals(name)){
							lockUserBo.setFamilyMemberName(name);
						}
						lockUserBo.setBindNo(cursor.getInt(cursor.getColumnIndex("bindNo")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return lockUserBo;
		}
	}
	
	/**
	 * Returns the first row of this device with a non-empty phone_id on the current gateway, or
	 * null if there is none. A NULL phone_id also fails the != '' test, and with no ORDER BY,
	 * which row counts as first is not fixed.
	 */
	public LockUserBo selLockUserByPhone(int deviceNo) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			LockUserBo lockUserBo = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(" select  * from lock_user "
						+ "  where lock_user.deviceNo=" + deviceNo
						+ " and lock_user.phone_id !=''  and gatewayId='"
						+ BoYunApplication.getInstance().getGateway().getUdpGatewayId() + "'",
						null);
				if (cursor.moveToFirst()) {
					lockUserBo = new LockUserBo();
					lockUserBo.setLockUserId(cursor.getInt(cursor.getColumnIndex("lock_user_id")));
					lockUserBo.setDeviceNo(deviceNo);
					lockUserBo.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
					lockUserBo.setPhoneId(cursor.getString(cursor.getColumnIndex("phone_id")));
					lockUserBo.setUserAddAuth(cursor.getInt(cursor.getColumnIndex("user_add_auth")));
					lockUserBo.setUserSetAuth(cursor.getInt(cursor.getColumnIndex("user_set_auth")));
					lockUserBo.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
					lockUserBo.setRemainTime(cursor.getInt(cursor.getColumnIndex("remain_time")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return lockUserBo;
		}
	}
	
}
