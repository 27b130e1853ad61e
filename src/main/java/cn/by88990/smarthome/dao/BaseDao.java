/*
 * Shared data access for the app's SQLite tables: each helper takes DBHelder.LOCK, opens a
 * database from its own DBHelder, runs one statement, and closes the database before releasing the
 * lock. Subclasses pass SQL with ? placeholders to list, one, ints, exec, insert, update or
 * upsert, and override read to map a cursor row to their type. Most queries filter on the current
 * gateway. Because args builds the argument array with that gateway first, the gateway placeholder
 * must come first in the SQL.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO的公共部分：每次操作打开数据库、持有DBHelder.LOCK、用完关闭；SQL的值都用参数传入。
 * 子类用read把一行转成对象。
 */
public abstract class BaseDao<T> {

	/**
	 * Log tag taken from the runtime subclass's simple name, so log lines show which DAO failed.
	 */
	protected final String TAG = getClass().getSimpleName();
	/**
	 * One helper per DAO instance; every operation opens and closes its database through it.
	 */
	protected DBHelder helper;

	public BaseDao(Context context) {
		helper = new DBHelder(context);
	}

	/** 当前网关，各表的行按网关分开；没有当前网关时查不到行 */
	protected static String gatewayId() {
		Gateway gateway = BoYunApplication.getInstance().getGateway();
		return gateway == null ? "" : gateway.getUdpGatewayId();
	}

	/** 一行转成对象 */
	protected T read(Cursor c) {
		return null;
	}

	/**
	 * Maps each row with read. A failure is logged, not thrown, and returns whatever rows were
	 * mapped before it, possibly none. The cursor and database are closed on every path.
	 */
	protected List<T> list(String sql, String... args) {
		synchronized (DBHelder.LOCK) {
			List<T> list = new ArrayList<T>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery(sql, args);
				while (c.moveToNext()) {
					list.add(read(c));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "list()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}
			return list;
		}
	}

	/** 第一行，没有则为null */
	protected T one(String sql, String... args) {
		// Appends " limit 1", so sql must end where a limit clause is legal, for example after its
		// order by. A failed query also gives null here, because list swallows the error.
		List<T> list = list(sql + " limit 1", args);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 第一列的整数 */
	protected List<Integer> ints(String sql, String... args) {
		synchronized (DBHelder.LOCK) {
			List<Integer> list = new ArrayList<Integer>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery(sql, args);
				while (c.moveToNext()) {
					list.add(c.getInt(0));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "ints()-" + e);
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
	 * Failures are logged and swallowed, so the caller gets no signal. The args bind in
	 * placeholder order and may be Integer or String.
	 */
	protected void exec(String sql, Object... args) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.execSQL(sql, args);
			} catch (Exception e) {
				LogUtil.e(TAG, "exec()-" + e);
			} finally {
				db.close();
			}
		}
	}

	/** @return 插入的行号，失败为-1 */
	protected long insert(String table, ContentValues cv) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				return db.insert(table, null, cv);
			} finally {
				db.close();
			}
		}
	}

	/** @return 改动的行数 */
	protected int update(String table, ContentValues cv, String where, String... args) {
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				return db.update(table, cv, where, args);
			} catch (Exception e) {
				LogUtil.e(TAG, "update()-" + e);
				// An exception counts as zero rows changed, which upsert then treats as "no row
				// matched" and follows with an insert.
				return 0;
			} finally {
				db.close();
			}
		}
	}

	/** 有则改，无则插入（这些表没有主键） */
	protected void upsert(String table, ContentValues cv, String where, String... args) {
		// Holding the lock across both calls keeps another thread that uses the lock from
		// inserting the same row between the update and the insert. The synchronized blocks inside
		// update and insert re-enter the same monitor. On insert, only the columns in cv are set.
		synchronized (DBHelder.LOCK) {
			if (update(table, cv, where, args) == 0) {
				insert(table, cv);
			}
		}
	}

	/** "?,?,?"，与values一起用在in (...)里 */
	protected static String marks(int n) {
		// For example, marks(3) gives "?,?,?", and n of 0 appends nothing.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/** 当前网关和这些整数，作为查询参数 */
	protected static String[] args(int... values) {
		// For example, args(7, 3) gives {current gateway, "7", "3"}, so the gateway placeholder in
		// the SQL must come before the ones for values.
		String[] args = new String[values.length + 1];
		args[0] = gatewayId();
		for (int i = 0; i < values.length; i++) {
			args[i + 1] = String.valueOf(values[i]);
		}
		return args;
	}

	/**
	 * The column must be in the result set, since getColumnIndex returns -1 for a name it does not
	 * have.
	 */
	protected static int i(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	protected static long l(Cursor c, String column) {
		return c.getLong(c.getColumnIndex(column));
	}

	protected static String s(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}
}
