/*
 * Owns the SQLite schema for the accounts and devices tables and gives callers an open/close
 * handle on it. The nested DatabaseHelper names the database after SipAccount.AUTHORITY at schema
 * version 10 and creates both tables the first time a connection is requested. DBProvider builds
 * its own instance of the same helper, so both reach the same database file. open triggers that
 * creation by asking for a writable connection.
 */
package com.syronor.sdk.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
    private static final String DEBUG_TAG = "DBAdapter";
    private DatabaseHelper mDatabaseHelper;
    private final Context mContext;
    /**
     * Set by open and cleared by close; isOpen returns it without asking the helper, so it
     * reflects only these two calls.
     */
    private boolean opened = false;
    
	public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database
         * instead of onCreate.
         */
        private static final int DATABASE_VERSION = 10;
        /**
         * Device rows need a display name and a URI; leaving either out fails the NOT NULL check,
         * which DBProvider.insert reports as an SQLException.
         */
        private static final String TABLE_SURVEILLANCE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + SipDevice.DEVICE_TABLE_NAME + " ("
                + SipDevice.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SipDevice.FIELD_DISPLAY_NAME + " TEXT NOT NULL,"
                + SipDevice.FIELD_DEVICE_URI + " TEXT NOT NULL,"
                + SipDevice.FIELD_DEVICE_TYPE + " TEXT);";

        /**
         * Only sip_account is NOT NULL here; SQLite stores the BOOLEAN columns as integers.
         */
        private static final String TABLE_ACCOUNT_CREATE = "CREATE TABLE IF NOT EXISTS "
                + SipAccount.ACCOUNT_TABLE_NAME + " ("
                + SipAccount.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SipAccount.FIELD_DISPLAY_NAME + " TEXT,"
                + SipAccount.FIELD_SIP_ACCOUNT + " TEXT NOT NULL,"
                + SipAccount.FIELD_SIP_SERVER + " TEXT,"
                + SipAccount.FIELD_PASSWORD + " TEXT,"
                + SipAccount.FIELD_SIP_PROXY + " TEXT,"
                + SipAccount.FIELD_OUTBOUND_PROXY + " BOOLEAN,"
                + SipAccount.FIELD_DISENABLE + " BOOLEAN,"
                + SipAccount.FIELD_USE_AS_DEFAULT + " BOOLEAN,"
                + SipAccount.FIELD_STATUS_CODE + " INTEGER);";

        /**
         * The file name SipAccount.AUTHORITY is the same one DBProvider's helper opens.
         */
        public DatabaseHelper(Context context) {
            // passing null for the CursorFactory results in the default cursor factory
            super(context, SipAccount.AUTHORITY, null, DATABASE_VERSION);
        }

        @Override
		public void onCreate(SQLiteDatabase db) {
        	// Runs once, when the database file does not exist yet; IF NOT EXISTS keeps each
        	// statement from failing if its table is already present.
        	db.execSQL(TABLE_ACCOUNT_CREATE);
            db.execSQL(TABLE_SURVEILLANCE_CREATE);
		}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
		
	}
	
	public DBAdapter(Context ctx){
        mContext = ctx;
        mDatabaseHelper = new DatabaseHelper(ctx);
	}
	
    /**
     * The connection returned by getWritableDatabase is not kept; the call is made to open the
     * file and run onCreate on first use. Returns this so it can be chained after the constructor.
     */
    public DBAdapter open() throws SQLException {
        mDatabaseHelper.getWritableDatabase();
        opened = true;
        return this;
    }
	
	/**
	 * Closes any connection the helper holds; a later open reopens it.
	 */
	public void close() {
		mDatabaseHelper.close();
        opened = false;
	}

	public boolean isOpen() {
	    return opened;
	}

    private static void addColumn(SQLiteDatabase db, String tableName, String newColumn, String attrib) {
	    db.execSQL("ALTER TABLE " + tableName + " ADD " + newColumn + " " + attrib);
	}
}
