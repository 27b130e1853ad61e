/*
 * Exposes the accounts and devices tables through a ContentProvider under one authority. Each
 * operation maps the URI with URI_MATCHER to one of four codes and picks the table. For an item
 * URI it adds an id condition to the caller's selection before calling SQLite through a helper
 * created in onCreate. After a write it notifies observers, and it sends a broadcast with the row
 * id for account item changes and for every insert. Unrecognised URIs throw
 * IllegalArgumentException.
 */
package com.syronor.sdk.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;
import android.util.Log;

public class DBProvider extends ContentProvider {
    private static final String DEBUG_TAG = "DBProvider";
    private static final String UNKNWON_URI = "Unknow Uri:";
    /**
     * Created in onCreate; the database itself opens on the first getReadableDatabase or
     * getWritableDatabase call from a query or write.
     */
    private DBAdapter.DatabaseHelper mDatabaseHelper;
	private static final int ACCOUNTS = 1;
	private static final int ACCOUNTS_ID = 2;
	private static final int DEVICES = 3;
	private static final int DEVICES_ID = 4;
	
	/**
	 * NO_MATCH is returned for any URI not registered below, and each switch sends that value to
	 * its default branch.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		URI_MATCHER.addURI(SipAccount.AUTHORITY, SipAccount.ACCOUNT_TABLE_NAME, ACCOUNTS);
		// The # wildcard matches only a numeric last segment, so ContentUris.parseId on
		// ACCOUNTS_ID and DEVICES_ID URIs is given digits.
		URI_MATCHER.addURI(SipAccount.AUTHORITY, SipAccount.ACCOUNT_TABLE_NAME+"/#", ACCOUNTS_ID);
        // Both contract classes use the same authority string, so only the table name in the path
        // tells accounts from devices.
        URI_MATCHER.addURI(SipDevice.AUTHORITY, SipDevice.DEVICE_TABLE_NAME, DEVICES);
        URI_MATCHER.addURI(SipDevice.AUTHORITY, SipDevice.DEVICE_TABLE_NAME + "/#", DEVICES_ID);
	}

	/**
	 * Returns the number of deleted rows. A null selection on a directory URI removes every row of
	 * that table, since SQLiteDatabase.delete treats a null where clause that way.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] whereArgs) {
		int count = 0;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int matchType = 0;
		String table = null;
		Uri notifyUri = null;
		String where = null;
		matchType = URI_MATCHER.match(uri);
		notifyUri = uri;
		switch (matchType) {
	        case ACCOUNTS:
	            table = SipAccount.ACCOUNT_TABLE_NAME;
	            where = selection;
		        count = db.delete(table, where, whereArgs);
	            break;
	        case ACCOUNTS_ID:
	            table = SipAccount.ACCOUNT_TABLE_NAME;
	            // The id is written into the SQL text as a number and joined with the caller's
	            // selection. For example, accounts/5 with selection "enable = 1" gives "(id = 5)
	            // AND (enable = 1)", and with no selection it is just "id = 5". whereArgs bind
	            // only the placeholders in the caller's part.
	            long accountId = ContentUris.parseId(uri);
	            where = DatabaseUtilsCompat.concatenateWhere(SipAccount.FIELD_ID + " = " + accountId, selection);
	            count = db.delete(table, where, whereArgs);
	        	break;
            case DEVICES:
                table = SipDevice.DEVICE_TABLE_NAME;
                where = selection;
                count = db.delete(table, where, whereArgs);
                break;
            case DEVICES_ID:
                table = SipDevice.DEVICE_TABLE_NAME;
                long deviceId = ContentUris.parseId(uri);
                where = DatabaseUtilsCompat.concatenateWhere(SipDevice.FIELD_ID + " = " + deviceId, selection);
                count = db.delete(table, where, whereArgs);
                break;
	        default:
	        	throw new IllegalArgumentException(UNKNWON_URI + uri);
		}
		// Observers of the URI as given are told even when count is 0.
		getContext().getContentResolver().notifyChange(notifyUri, null);
		
		// Only an account item delete broadcasts: for ACCOUNTS_ID the parsed id is non-negative
		// and passes the check below, while the other cases keep -1.
		long changedId = -1;
		if (matchType == ACCOUNTS_ID) {
			changedId = ContentUris.parseId(uri);
		}
		if (changedId >= 0) {
			broadcastAccountChanged(changedId);
		}
		return count;
	}

	/**
	 * Directory URIs map to the vnd.android.cursor.dir type and item URIs to the
	 * vnd.android.cursor.item type of their table.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
	    switch (URI_MATCHER.match(uri)) {
        case ACCOUNTS:
        	type = SipAccount.ACCOUNT_CONTENT_TYPE;
        	break;
        case ACCOUNTS_ID:
        	type = SipAccount.ACCOUNT_CONTENT_ITEM_TYPE;
        	break;
        case DEVICES:
            type = SipDevice.DEVICE_CONTENT_TYPE;
            break;
        case DEVICES_ID:
            type = SipDevice.DEVICE_CONTENT_ITEM_TYPE;
            break;
        default:
        	throw new IllegalArgumentException(UNKNWON_URI + uri);
	    }
		return type;
	}

	/**
	 * An item URI is accepted like a directory URI and its id segment is not used; SQLite assigns
	 * the new row an AUTOINCREMENT id.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        String table = null;
        ContentValues values;
        Uri returnUri = null, retUri = null;
        int dataType = URI_MATCHER.match(uri);
        
        switch (dataType) {
            case ACCOUNTS:
            case ACCOUNTS_ID:
                table = SipAccount.ACCOUNT_TABLE_NAME;
                returnUri = SipAccount.ACCOUNT_ID_URI_BASE;
                break;
            case DEVICES:
            case DEVICES_ID:
                table = SipDevice.DEVICE_TABLE_NAME;
                returnUri = SipDevice.DEVICE_ID_URI_BASE;
                break;
            default:
                break;
        }
        if (table == null) {
            throw new IllegalArgumentException(UNKNWON_URI + uri);
        }

        // The caller's ContentValues is copied into a new object, and null becomes an empty set
        // instead of being passed on.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        long rowId = db.insert(table, null, values);

        // SQLiteDatabase.insert returns -1 on failure, such as a left-out NOT NULL column, instead
        // of throwing; this turns that into an SQLException.
        if(rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // The new row's URI is the table's id base with the row id appended; row 7 in accounts
        // gives an accounts item URI whose last segment is 7.
        retUri = ContentUris.withAppendedId(returnUri, rowId);
        getContext().getContentResolver().notifyChange(retUri, null);
        // Runs after inserts into either table, carrying the new row id.
        broadcastAccountChanged(rowId);
        return retUri;
	}

	/**
	 * Only builds the helper, with no disk work; returning true tells the system the provider
	 * loaded.
	 */
	@Override
	public boolean onCreate() {
		mDatabaseHelper = new DBAdapter.DatabaseHelper(getContext());
        Log.e(DEBUG_TAG, " onCreate called.");
	    return true;
	}

	/**
	 * Returns a cursor over one table. Item URIs limit it to one id through a bound argument
	 * instead of text in the SQL.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String groupBy = null, having = null;
		int matchType = 0;
		Uri notifyUri = null;
		
		matchType = URI_MATCHER.match(uri);
		notifyUri = uri;
        switch (matchType) {
        case ACCOUNTS:
            qb.setTables(SipAccount.ACCOUNT_TABLE_NAME);
            // A sort order from the caller is kept; otherwise accounts come back ordered by
            // sip_account ascending.
            if (sortOrder == null) {
                sortOrder = SipAccount.FIELD_SIP_ACCOUNT + " ASC";
            }
            break;
        case ACCOUNTS_ID:
            qb.setTables(SipAccount.ACCOUNT_TABLE_NAME);
            // SQLiteQueryBuilder puts this fragment ahead of the caller's selection, so the id
            // must be the first bound argument. For accounts/5 with selectionArgs ["1"], the
            // arguments become ["5", "1"].
            qb.appendWhere(SipAccount.FIELD_ID + "=?");
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[] {uri.getLastPathSegment()},
                    selectionArgs == null ? new String[0] : selectionArgs);
            break;
        case DEVICES:
            qb.setTables(SipDevice.DEVICE_TABLE_NAME);
            if (sortOrder == null) {
                sortOrder = SipDevice.FIELD_DISPLAY_NAME + " ASC";
            }
            break;
        case DEVICES_ID:
            qb.setTables(SipDevice.DEVICE_TABLE_NAME);
            qb.appendWhere(SipDevice.FIELD_ID + "=?");
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[] {uri.getLastPathSegment()},
                    selectionArgs == null ? new String[0] : selectionArgs);
            break;
        default:
            throw new IllegalArgumentException(UNKNWON_URI + uri);
        }
        
        // Directory and item queries both read through getReadableDatabase, which also creates the
        // schema on first use.
        db = mDatabaseHelper.getReadableDatabase();
        cursor = qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
        // The cursor is registered for the request URI, so notifyChange calls from the write
        // methods can reach whoever holds it.
        cursor.setNotificationUri(getContext().getContentResolver(), notifyUri);
        return cursor;
	}

	/**
	 * Returns the number of changed rows. Item URIs join the id condition with the caller's
	 * selection as delete does, and an account item update broadcasts its id even when no row
	 * matched.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int matchType = 0;
		String table = null;
		Uri notifyUri = null;
		String where = null;
		long changedId = -1;
		
		matchType = URI_MATCHER.match(uri);
		notifyUri = uri;
		switch (matchType) {
	        case ACCOUNTS:
	            table = SipAccount.ACCOUNT_TABLE_NAME;
	            where = selection;
		        count = db.update(table, values, where, selectionArgs);
	            break;
	        case ACCOUNTS_ID:
	            table = SipAccount.ACCOUNT_TABLE_NAME;
	            long accountId = ContentUris.parseId(uri);
	            where = DatabaseUtilsCompat.concatenateWhere(SipAccount.FIELD_ID + " = " + accountId, selection);
	            count = db.update(table, values, where, selectionArgs);
	        	break;
            case DEVICES:
                table = SipDevice.DEVICE_TABLE_NAME;
                where = selection;
                count = db.update(table, values, where, selectionArgs);
                break;
            case DEVICES_ID:
                table = SipDevice.DEVICE_TABLE_NAME;
                long deviceId = ContentUris.parseId(uri);
                where = DatabaseUtilsCompat.concatenateWhere(SipDevice.FIELD_ID + " = " + deviceId, selection);
                count = db.update(table, values, where, selectionArgs);
                break;
	        default:
	        	throw new IllegalArgumentException(UNKNWON_URI + uri);
		}
		// Notifies the URI as given, as delete does.
		getContext().getContentResolver().notifyChange(uri, null);
		
		if (matchType == ACCOUNTS_ID) changedId = ContentUris.parseId(uri);
	    if (changedId >= 0) {
	    	broadcastAccountChanged(changedId);
	    }
		return count;
	}

	/**
	 * Sends a broadcast with action com.syronor.service.ACTION_ACCOUNT_CHANGED and the row id as a
	 * long extra named "id".
	 */
	private void broadcastAccountChanged(long id) {
	    // announce the changed row id
	    final Intent mIntent = new Intent("com.syronor.service.ACTION_ACCOUNT_CHANGED");
	    mIntent.putExtra("id", id);
	    getContext().sendBroadcast(mIntent);
	}       
}
