/*
 * Holds the contract for the accounts table: the provider authority, MIME types, content URIs and
 * column names. DBAdapter uses them to build the schema, and DBProvider uses them to match URIs
 * and pick tables.
 */
package com.syronor.sdk.db;

import android.net.Uri;

public final class SipAccount {
    /**
     * Also serves as the database file name in DBAdapter.DatabaseHelper, and is the same value
     * SipDevice uses.
     */
    public static final String AUTHORITY = "com.syronor.sdk.db";
    public static final String BASE_ITEM_TYPE = "vnd.android.cursor.item/vnd.syronor";
    public static final String BASE_DIR_TYPE = "vnd.android.cursor.dir/vnd.syronor";
    public static final String ACCOUNT_TABLE_NAME = "accounts";
    public static final String ACCOUNT_CONTENT_TYPE = BASE_DIR_TYPE + ".account";
    public static final String ACCOUNT_CONTENT_ITEM_TYPE = BASE_ITEM_TYPE + ".account";
    public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNT_TABLE_NAME);
    /**
     * Ends with a slash; DBProvider.insert appends new account row ids to it.
     */
    public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNT_TABLE_NAME + "/");
    
    public static final String FIELD_ID = "id";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_SIP_ACCOUNT = "sip_account";
    public static final String FIELD_SIP_SERVER = "sip_server";
    public static final String FIELD_PASSWORD = "passwod";
    public static final String FIELD_SIP_PROXY = "sip_proxy";
    public static final String FIELD_OUTBOUND_PROXY = "outbound_proxy";
    public static final String FIELD_DISENABLE = "enable";
    public static final String FIELD_USE_AS_DEFAULT = "use_as_default";
    public static final String FIELD_STATUS_CODE = "status_code";
    public static final String FIELD_STATUS_TEXT = "status_text";

    /**
     * Column list for showing account rows; it leaves out id and status_code.
     */
    public static final String[] LISTABLE_PROJECTION = {
        FIELD_SIP_ACCOUNT, FIELD_PASSWORD,
        FIELD_SIP_SERVER, FIELD_DISPLAY_NAME,
        FIELD_SIP_PROXY, FIELD_OUTBOUND_PROXY,
        FIELD_DISENABLE, FIELD_USE_AS_DEFAULT
    };
}
