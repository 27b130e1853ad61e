/*
 * Holds the contract for the devices table, with the same authority and MIME bases as SipAccount,
 * so one DBProvider serves both tables.
 */
package com.syronor.sdk.db;

import android.net.Uri;

public final class SipDevice {
    public static final String AUTHORITY = "com.syronor.sdk.db";
    public static final String BASE_ITEM_TYPE = "vnd.android.cursor.item/vnd.syronor";
    public static final String BASE_DIR_TYPE = "vnd.android.cursor.dir/vnd.syronor";
    public static final String DEVICE_TABLE_NAME = "devices";
    public static final String DEVICE_CONTENT_TYPE = BASE_DIR_TYPE + ".device";
    public static final String DEVICE_CONTENT_ITEM_TYPE = BASE_ITEM_TYPE + ".device";
    public static final Uri DEVICE_URI = Uri.parse("content://" + AUTHORITY + "/" + DEVICE_TABLE_NAME);
    /**
     * DBProvider.insert appends new device row ids to this base.
     */
    public static final Uri DEVICE_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + DEVICE_TABLE_NAME + "/");
    
    public static final String FIELD_ID = "id";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_DEVICE_URI = "device_uri";
    public static final String FIELD_DEVICE_TYPE = "device_type";

    /**
     * Leaves out id, so a cursor built with this projection carries no row id column.
     */
    public static final String[] LISTABLE_PROJECTION = {
        FIELD_DISPLAY_NAME, FIELD_DEVICE_URI, FIELD_DEVICE_TYPE
    };
}
