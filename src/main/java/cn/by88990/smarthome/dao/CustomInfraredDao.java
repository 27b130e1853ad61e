/*
 * Stores and reads custom remote-control entries in the customname table, scoped to the gateway id
 * that the application reports as current. Every method takes the shared DBHelder.LOCK and opens a
 * database from the helper. It runs one statement or loop and closes that database before
 * returning, so calls from different threads run one at a time. Rows map to CustomControl through
 * the same five columns in each reader. The two insert overloads differ in whether they store the
 * caller's id. Deletion works by device number rather than by control id.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.CustomControl;
import cn.by88990.smarthome.db.DBHelder;

import java.util.ArrayList;
import java.util.List;

/**
 * customname表DAO
 * 
 */
public class CustomInfraredDao {
	/**
	 * Opens a fresh connection for each call; nothing here keeps a database open between methods.
	 */
	private DBHelder helper;
	private String TAG = "CustomInfraredDao";

	public CustomInfraredDao(Context context) {// 构造函数
		helper = new DBHelder(context);
	}

	/**
	 * 根据datadevce 中的自定义id查询遥控信息
	 * 
	 * @param id
	 * @return
	 */
	public CustomControl selectCustomControl(int id) {
		// The lock is a static shared with the other DAOs, so a slow query here blocks their
		// database work too.
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			CustomControl customControl = null;
			try {
				// The id is an int appended straight into the SQL, and the gateway id is bound;
				// only the first matching row is mapped.
				c = db.rawQuery("select * from customname where "
						+ " gatewayId=? and id = "
						+ id,
						new String[] { BoYunApplication.getInstance()
								.getGateway().getUdpGatewayId() });
				if (c.getCount() > 0) {
					c.moveToFirst();
					customControl = new CustomControl();
					customControl.setCustomcontrolid(c.getInt(c
							.getColumnIndex("id")));
					customControl.setDeviceinfraredno(c.getInt(c
							.getColumnIndex("deviceInfraredNo")));
					customControl.setIrdeviceindex(c.getInt(c
							.getColumnIndex("irdeviceindex")));
					customControl.setDeviceindex(c.getInt(c
							.getColumnIndex("deviceInfoNo")));
					customControl.setName(c.getString(c.getColumnIndex("name")));
				}
				// Returns null when no row matches. The finally block still closes the cursor and
				// database before the return takes effect.
				return customControl;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}
			// Reached only after an exception was caught, in which case customControl is whatever
			// was built before the failure, usually null.
			return customControl;
		}
	}

	/**
	 * 查询所有自定义id
	 * 
	 * @return
	 */
	public List<Integer> selectallcustomid(int deviceno) {
		synchronized (DBHelder.LOCK) {
			// An empty list comes back when nothing matches or the query throws, so callers cannot
			// tell the two apart.
			List<Integer> aa = new ArrayList<Integer>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("select id from customname where "
						+ " gatewayId=? and deviceInfoNo =?",
						new String[] {
								BoYunApplication.getInstance().getGateway()
										.getUdpGatewayId(),
								String.valueOf(deviceno) });
				int id = 0;
				while (c.moveToNext()) {

					id = c.getInt(c.getColumnIndex("id"));
					aa.add(id);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}

			return aa;

		}
	}

	/**
	 * 查询所有自定义遥控
	 * 
	 * @return
	 */
	public List<CustomControl> selectallcustom(int deviceno) {
		synchronized (DBHelder.LOCK) {
			// Every matching row for the device and current gateway becomes one CustomControl, in
			// the order SQLite returns them.
			List<CustomControl> list = new ArrayList<CustomControl>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("select * from customname where "
						+ " gatewayId=? and deviceInfoNo =?",
						new String[] {
								BoYunApplication.getInstance().getGateway()
										.getUdpGatewayId(),
								String.valueOf(deviceno) });
				CustomControl customControl;
				while (c.moveToNext()) {
					customControl = new CustomControl();
					customControl.setCustomcontrolid(c.getInt(c
							.getColumnIndex("id")));
					customControl.setDeviceinfraredno(c.getInt(c
							.getColumnIndex("deviceInfraredNo")));
					customControl.setIrdeviceindex(c.getInt(c
							.getColumnIndex("irdeviceindex")));
					customControl.setDeviceindex(c.getInt(c
							.getColumnIndex("deviceInfoNo")));
					customControl.setName(c.getString(c.getColumnIndex("name")));
					list.add(customControl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}

			return list;

		}
	}

	/**
	 * 更新遥控
	 * 
	 * @param customcontrol
	 * @throws Exception
	 */
	public int updateCustomInfrared(CustomControl customcontrol)
			throws Exception {
		// Returns 0 whenever update reports a count of zero or more, so an id with no row also
		// yields 0; 1 is returned only for a negative count.
		synchronized (DBHelder.LOCK) {
			long row = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			int id = customcontrol.getCustomcontrolid();
			int deviceInfraredNo = customcontrol.getDeviceinfraredno();
			int deviceindex = customcontrol.getDeviceindex();
			int irdeviceindex = customcontrol.getIrdeviceindex();
			cv.put("deviceInfraredNo", deviceInfraredNo);
			cv.put("name", customcontrol.getName());
			cv.put("irdeviceindex", irdeviceindex);
			cv.put("deviceInfoNo", deviceindex);
			// gatewayId is rewritten to the current gateway, which moves the row under that
			// gateway even if it was stored under another.
			cv.put("gatewayId", BoYunApplication.getInstance().getGateway()
					.getUdpGatewayId());

			Log.d("insert DeviceInfrared", customcontrol.toString());
			// 更新
			String where = "id=? ";
			String[] whereValue = { String.valueOf(id) };
			// The where clause matches on id alone, not on gateway, so a row with this id is
			// updated whatever gateway it was stored under.
			long r = db.update("customname", cv, where, whereValue);
			if (r < 0) {
				row = 1L;
				Log.e(TAG, "insDeviceInfrared(),添加DeviceInfrared失败");
			} else {
				row = 0;
				Log.i(TAG, "insDeviceInfrared(),添加DeviceInfrared成功");
			}
			db.close();
			return (int) row;
		}
	}

	/**
	 * 获取所自定义
	 * 
	 * @return
	 */
	public List<Integer> selAllcustoms() {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = null;
			List<Integer> list = new ArrayList<Integer>();
			try {
				db = helper.getReadableDatabase();
				// Ids come back ascending because of order by id; an empty list means no rows or a
				// caught failure.
				Cursor cursor = db.rawQuery("select id from customname where "
						+ "gatewayId=? " + " order by id",
						new String[] { BoYunApplication.getInstance()
								.getGateway().getUdpGatewayId() });
				while (cursor.moveToNext()) {
					int i = cursor.getInt(cursor.getColumnIndex("id"));
					list.add(i);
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
			return list;
		}
	}

	/**
	 * 添加遥控
	 * 
	 * @param customcontrols
	 * @throws Exception
	 */
	public void insCustomInfrared(List<CustomControl> customcontrols)
			throws Exception {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// One ContentValues is reused; each pass puts the same six keys, so each insert
			// carries only the current element's values.
			ContentValues cv = new ContentValues();

			for (CustomControl customcontrol : customcontrols) {
				// 添加
				int deviceInfraredNo = customcontrol.getDeviceinfraredno();
				int deviceindex = customcontrol.getDeviceindex();
				int customnameid = customcontrol.getCustomcontrolid();
				int irdeviceindex = customcontrol.getIrdeviceindex();
				// The caller's id is stored explicitly here, unlike the single-item overload
				// below.
				cv.put("id", customnameid);
				cv.put("irdeviceindex", irdeviceindex);
				cv.put("deviceInfraredNo", deviceInfraredNo);
				cv.put("name", customcontrol.getName());
				cv.put("deviceInfoNo", deviceindex);
				cv.put("gatewayId", BoYunApplication.getInstance().getGateway()
						.getUdpGatewayId());
				Log.d("insert DeviceInfrared", customcontrol.toString());
				// The insert result is ignored, so a failed row does not stop the loop or reach
				// the caller.
				db.insert("customname", null, cv);
			}
			db.close();
		}
	}

	/**
	 * 添加遥控
	 * 
	 * @param customcontrol
	 * @throws Exception
	 */
	public int insCustomInfrared(CustomControl customcontrol) throws Exception {
		synchronized (DBHelder.LOCK) {
			long row = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			int deviceInfraredNo = customcontrol.getDeviceinfraredno();
			int deviceindex = customcontrol.getDeviceindex();
			// No id is put, so the id column is left to whatever the table does when it is
			// omitted.
			cv.put("irdeviceindex", customcontrol.getIrdeviceindex());
			cv.put("deviceInfraredNo", deviceInfraredNo);
			cv.put("name", customcontrol.getName());
			cv.put("deviceInfoNo", deviceindex);
			cv.put("gatewayId", BoYunApplication.getInstance().getGateway()
					.getUdpGatewayId());
			Log.d("insert DeviceInfrared", customcontrol.toString());
			long r = db.insert("customname", null, cv);
			// SQLiteDatabase.insert returns -1 on error, which maps to 1 here; any row id maps to
			// 0.
			if (r < 0) {
				row = 1L;
				Log.e(TAG, "insDeviceInfrared(),添加DeviceInfrared失败");
			} else {
				row = 0;
				Log.i(TAG, "insDeviceInfrared(),添加DeviceInfrared成功");
			}
			db.close();
			return (int) row;

		}
	}

	/**
	 * 删除遥控
	 * 
	 * @param customcontrol
	 */
	public void delCustomInfrared(CustomControl customcontrol) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// Removes every row of this device under the current gateway, not just the control
				// whose id the argument holds.
				db.execSQL(
						"delete from customname where deviceInfoNo = ? and gatewayId = ?",
						new Object[] {
								customcontrol.getDeviceindex(),
								BoYunApplication.getInstance().getGateway()
										.getUdpGatewayId() });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

}
