/*
 * Redirects database files to external storage. getDatabasePath maps a name to a file in a byun
 * folder under the external storage root, creating the folder and an empty file as needed. Both
 * openOrCreateDatabase overloads open that file directly and return null whenever no path could be
 * produced.
 */
package cn.by88990.smarthome.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 *  用来处理数据库文件存储在SD卡上的类
 */
public class DatabaseContext extends ContextWrapper {
    private final String TAG = "DatabaseContext";
    public DatabaseContext(Context base) {
        super(base);
    }

    /**
     * 数据库文件的路径
      */
    @Override
    public File getDatabasePath(String name) {
        // 判断SD卡是否存在
        File result = null;
        // Only the MEDIA_MOUNTED state counts as present. A read-only mount or any other state
        // makes the method return null.
        boolean sdExist = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
        if (!sdExist) {//如果不存在
            Log.e(TAG, "SD卡不存在，请加载SD卡");
        }else{//如果存在
            //获取sd卡路径
        	String dbDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            // For the name boyun.db, the file becomes <external storage root>/byun/boyun.db.
            dbDir += "/byun";//数据库所在目录
            //数据库文件位置
            String dbPath = dbDir+"/"+name;
            File dirFile = new File(dbDir);
            //判断文件夹是否存在
            if (!dirFile.exists()) {//如果不存在，则创建文件夹
                // The result of mkdirs is not checked. If the folder still does not exist,
                // createNewFile throws IOException and the method returns null.
                dirFile.mkdirs();
            }
            //判断文件是否存在
            boolean isFileCreateSuccess = false;
            File dbFile = new File(dbPath);
            // createNewFile leaves an empty file, and SQLite treats a zero-length file as a new
            // database.
            if (!dbFile.exists()) {//false-如果不存在
                try {
                    //创建该文件 true-创建成功
                    isFileCreateSuccess = dbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{//true-如果存在
                isFileCreateSuccess = true;
            }

            if (isFileCreateSuccess) {//true
                Log.e(TAG, "创建成功");
            	result = dbFile;	
            }else{//false
                Log.e(TAG, "创建失败");
            }
        }

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        Log.e(TAG, "name"+name);
        SQLiteDatabase result = null;
        // getDatabasePath runs twice. The second call finds the file from the first and returns
        // the same path. mode, factory and the error handler are not passed on, and the null
        // factory gives default cursors.
        if (getDatabasePath(name) != null) {//不为空
            result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    	}
        return result;
    	
    }
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        Log.e(TAG, "name"+name);
        SQLiteDatabase result = null;
        if (getDatabasePath(name) != null) {//不为空
            // Same path logic as the other overload. The supplied errorHandler is not handed to
            // SQLiteDatabase.
            result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    	}
        return result;

    }

}
