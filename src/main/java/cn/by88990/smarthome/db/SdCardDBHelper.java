package cn.by88990.smarthome.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 离线所需数据库表工具
 */
public class SdCardDBHelper extends SQLiteOpenHelper {
    public static final String TAG = "SdCardDBHelper";
    public static String DATABASE_NAME = "boyun.db";
    /**
     * Public and not final, so the value it holds when the constructor runs is the version handed
     * to SQLiteOpenHelper.
     */
    public static int DATABASE_VERSION = 10;

    public SdCardDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG,"开始创建数据库表");
        // A failing CREATE is caught and logged here, so onCreate returns normally and the
        // framework goes on to record the version even without the table.
        try {

            //健康记录表
            String str_sql2 = "create table if not exists userHealthRecord ("
                    + " id integer primary key autoincrement, "
                    + " memberNo integer" + "," +
                    " type integer " + "," +
                    " weight integer" + ", " +
                    " booldHigh integer" + ", " +
                    " booldLow integer" + "," +
                    " pulse integer" + ", " +
                    " operTime long" + "," +
                    " operTimeShow text" + "," +
                    " gatewayId text" + ", isAuto integer" + ", historyTime long"
                    + ");";
            db.execSQL(str_sql2);

            Log.e(TAG, "创建离线所需数据库表成功");
        }catch (SQLException se){
            se.printStackTrace();
            Log.e(TAG, "创建离线所需数据库表失败");

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("log","oldVersion"+String.valueOf(oldVersion)+"newVersion"+String.valueOf(newVersion));
        // No case changes the schema. Cases 20 and 22 only log, and every other version passes
        // through the switch doing nothing.
        switch (newVersion) {
            case 20:
                Log.e(TAG,String.valueOf(newVersion));
                break;
            case 22:
                Log.e(TAG,String.valueOf(newVersion));
                break;
       }
    }
    /**
     * Rebuilds tableName as (id, text). Rows are copied by those two column names, so the old
     * table must have both columns, and any other columns are dropped.
     */
    protected void upgradetablesa(SQLiteDatabase db, String tableName){
        try{
            db.beginTransaction();
            String tempTableName = tableName+ "_temp";
            String sql = "ALTER TABLE " + tableName + " RENAME TO "+ tempTableName;

            db.execSQL(sql);

            String str_sql2 = "CREATE TABLE " + tableName + " ( id INTEGER PRIMARY KEY AUTOINCREMENT,text text"
                    +");";
            db.execSQL(str_sql2);
            String loadsql = "INSERT INTO "+tableName+" SELECT id,text FROM "+tempTableName;

           db.execSQL(loadsql);
            String droptable = "DROP TABLE IF EXISTS " + tempTableName;
            db.execSQL(droptable);
            // Reached only if every statement succeeded. On an exception, endTransaction in
            // finally rolls back the rename, leaving the table as it was.
            db.setTransactionSuccessful();
        }catch (SQLException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds tableName with an extra test column. SELECT *,'' appends an empty string to each
     * row, so the old table must have exactly two columns, id then text.
     */
    protected void upgradeTables(SQLiteDatabase db,String tableName){
        try{
            db.beginTransaction();
            String tempTableName = tableName+ "_temp";
            String sql = "ALTER TABLE " + tableName + " RENAME TO "+ tempTableName;
            db.execSQL(sql);

            String str_sql2 = "CREATE TABLE " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT,text text ,test text"
                    +");";
            db.execSQL(str_sql2);
            // Example: an old row (1, 'a') becomes (1, 'a', ''). An old table with three columns
            // would give four values and make this insert fail, which rolls everything back.
            String loadsql = "INSERT INTO "+tableName+" SELECT *,'' FROM "+tempTableName;
           db.execSQL(loadsql);
            String droptable = "DROP TABLE IF EXISTS " + tempTableName;
            db.execSQL(droptable);
            db.setTransactionSuccessful();
        }catch (SQLException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }
    }

    protected String[] getColumnNames(SQLiteDatabase db, String tableName){
        String[] columnNames = null;
        Cursor c = null;
        try {
            c = db.rawQuery("PRAGMA table_info(" + tableName + ")",null);
            if (null != c) {
                int columnIndex = c.getColumnIndex("name");
                if(-1 != columnIndex)
                {
                    int index = 0;
                    // getCount equals the number of columns, so the loop fills the array exactly,
                    // with no gaps.
                    columnNames = new String[c.getCount()];
                    for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                    {
                        columnNames[index] = c.getString(columnIndex);
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Closed in finally so the cursor is released even when reading a row throws.
            if (c != null) c.close();
        }
        return columnNames;
    }

}
