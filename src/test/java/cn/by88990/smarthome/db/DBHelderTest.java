/*
 * Calls DBHelder.onUpgrade directly on a writable database after inserting a gateway row and a
 * device row. It then counts rows to show which table keeps its rows (gateway) and which is
 * emptied (deviceInfo).
 */
package cn.by88990.smarthome.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelderTest {

    /**
     * A count(*) query always returns one row, so moveToFirst always finds it.
     */
    private static int count(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** An upgrade rebuilds the gateway's copied tables and keeps the app's own, such as the stored gateways. */
    @Test
    public void upgradeDropsGatewayTablesAndKeepsStoredGateways() {
        DBHelder helper = new DBHelder(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues gateway = new ContentValues();
        gateway.put("udpGatewayId", "0123456789ab");
        db.insert("gateway", null, gateway);
        ContentValues device = new ContentValues();
        device.put("deviceInfoNo", 1);
        device.put("gatewayId", "0123456789ab");
        db.insert("deviceInfo", null, device);

        // The upgrade runs inside a transaction, as SQLiteOpenHelper does when it calls onUpgrade.
        db.beginTransaction();
        helper.onUpgrade(db, 27, 28);
        db.setTransactionSuccessful();
        db.endTransaction();

        assertEquals(1, count(db, "gateway"));
        // The device row is gone, while the gateway row above is kept.
        assertEquals(0, count(db, "deviceInfo"));
        db.close();
    }
}
