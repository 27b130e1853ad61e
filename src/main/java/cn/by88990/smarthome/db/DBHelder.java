/*
 * Defines and maintains the app's local SQLite schema through Android's SQLiteOpenHelper. Each
 * table is a CREATE TABLE IF NOT EXISTS string constant. onCreate runs them all, and onUpgrade
 * drops a fixed subset of tables and then reruns onCreate. Callers get one process-wide helper
 * from getInstance and then open the database with getReadDb or getWriteDb, which retry the
 * framework's open call before giving up with null. The framework picks between onCreate and
 * onUpgrade by comparing the version stored in the file with DATABASE_VERSION, and it does this on
 * the first open rather than at construction. Most tables have a gatewayId text column, so rows
 * for several gateways sit side by side in the one file.
 */
package cn.by88990.smarthome.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Raising DATABASE_VERSION only rebuilds the tables named in onUpgrade's drop list. A column added
 * to any other table's string reaches only installs that create the database fresh, because IF NOT
 * EXISTS leaves an existing table as it is.
 */
public class DBHelder extends SQLiteOpenHelper
{
	private static String TAG = "DBHelder";
	/**
	 * Set once, by the first getInstance call. The constructor is public, so code that calls new
	 * DBHelder directly gets a separate helper that getInstance neither returns nor counts.
	 */
	private static DBHelder mInstance;
	public static String LOCK = "lock";

    /**
     * Only getInstance changes this value. It rises by one on every call and is never reset in
     * this class.
     */
    private static int connectCount = 0;

	/**
	 * 数据库名
	 */
	private static final String DATABASE_NAME = "boyun.db";

	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 28;
	/** 创建设备表：[设备'入网'表] ，表名：deviceJoinIn */
	private final static String TABLE_deviceJoinIn = "create table if not exists deviceJoinIn (deviceJoinInNo integer ,"
			+ "extAddr text"
			+ "  ,capabilities integer ,activeType integer, endpointNum integer, actualNum integer, gatewayId text"
            +",deviceVersion integer );";

	/** 创建设备表：[设备'信息'表]，表名：deviceInfo */
	private final static String TABLE_deviceInfo = "create table  if not exists deviceInfo (deviceInfoNo integer ,"
			+ "extAddr text"
			+ "  ,endPoint integer ,deviceName text "
			+ " ,appDeviceId integer ,deviceType integer ,roomNo integer ,minRange integer ,maxRange integer ,standardIrNo integer, inClusters text,gatewayId text"
            +",outClusters text"
			+ " );";

	/** 创建设备表：[楼层与房间总表]，表名：floorAndRoom */
	private final static String TABLE_FLOOR_AND_ROOM = "create table if not exists floorAndRoom (floorAndRoomNo integer  "
			+ ",type integer ,bak integer ,name text " + " ,gatewayId text" + ",floorIndex integer );";

	/** 创建设备表：[情景表]，表名：scene */
	private final static String TABLE_SCENE = "create table if not exists scene (sceneNo integer  ,sceneName text "
			+ " ,roomNo integer ,onOffFlag integer ,sceneId integer ,groupId integer, picId integer ,gatewayId text,bak integer );";

	/** 创建设备表：[情景绑定表]，表名：sceneBind */
	private final static String TABLE_SCENE_BUND = "create table if not exists  sceneBind (sceneBindNo integer"
			+ " ,sceneIndex integer ,deviceIndex integer ,controlCommand text "
            + " ,value integer ,direction integer, gatewayId text,delayTime integer );";

	/** 创建设备表：[遥控器绑定表]，表名：remoteBind */
	private final static String TABLE_REMOTE_BUND = "create table if not exists remoteBind ("
			+ "remoteBindNo integer  ,deviceIndex integer"
			+ " ,keyNo integer ,keyAction integer ,bindDeviceIndex integer"
			+ " ,controlCommand text ,value integer" + ",direction integer " +",gatewayId text,bak integer );";

	/** 创建设备表：[设备红外表]，表名：deviceInfrared */
	private final static String TABLE_DEVICE_INFRARED = "create table if not exists deviceInfrared (deviceInfraredNo integer "
			+ " ,deviceIndex integer ,controlCommand text"
			+ " ,deviceAddress text ,length integer"
            + " ,gatewayId text"
			+ ",ir blob );";

	/** 创建设备表：[定时任务]，表名：crontab */
	private final static String TABLE_CRONTAB = "create table if not exists crontab (crontabNo integer "
			+ " ,name text ,deviceIndex integer ,controlCommand text"
			+ " ,value integer ,direction integer ,"
			+ "year integer ,month integer ,day integer ,hour integer ,minute integer ,second integer"
            + " ,gatewayId text"
			+ ",week integer );";

	/** 创建设备表,表名：camera */
    private final static String TABLE_CAMERA = "create table if not exists camera (cameraNo integer  ,url text" + " ,ip text"
            + " ,port integer ,type integer"
						+ " ,uid text"
                        + " ,user text"
                        + " ,password text"
                        + ", roomNo integer"
                        + ", name text"
                        + ", gatewayId text"
                        + ", event_notification INTEGER"
                        + ", ask_format_sdcard INTEGER"
                        + ", camera_channel INTEGER"
                        + ", snapshot BLOB"
                        + ", sync INTEGER"
                        + " ,state integer );";
	
	
	/** 创建设备表,表名：company */
	private final static String TABLE_COMPANY = "create table if not exists company (companyNo integer  "
			+ ",deviceNo integer ,company text" + " ,gatewayId text" + ",modelCode text );";

	/** 创建设备表,表名：sceneInfrared */
	private final static String TABLE_SCENE_INFRARED = "create table if not exists sceneInfrared (sceneInfraredNo integer "
			+ " ,groupId integer ,senceId integer ,reservedField integer ,irIndex integer"
            + " ,gatewayId text"
			+ ",delay integer );";

	/** 创建设备表,表名：remoteInfrared */
	private final static String TABLE_REMOTE_INFRARED = "create table  if not exists remoteInfrared (remoteInfraredNo integer "
			+ " ,deviceAddress text ,key integer ,action integer ,bak integer"
            + " ,gatewayId text"
			+ ",irIndex integer );";

	/** 创建设备表: [设备状态]，表名：deviceStatus */
	private final static String TABLE_DEVICE_STATUS = "create table if not exists deviceStatus (deviceInfoNo integer "
			+ " ,status integer, saturation integer ,hue integer, offline integer,linkQuality integer, gatewayId text"
            + ",batteryValue integer );";

	/** 创建设备表: [设备版本]，表名：version */
	private final static String TABLE_VERSION = "create table if not exists version (tableNo integer,gatewayId text,tableVersion integer);";

	/**
	 *  创建设备表: [学习的红外指令]，表名：deviceLearning.<br/>
	 *  记录用户进行设备学习时，给设备发送的控制指令。
	 */
	private final static String TABLE_DEVICE_LEARNING = "create table  if not exists deviceLearning (deviceIndex integer "
			+ " ,orderId text, gatewayId text,createTime long );";

    /** 创建设备表: [网关表]，表名：gateway */
    private final static String TABLE_GATEWAY = "create table if not exists  gateway (gatewayNo integer"
            + " ,versionID integer ,hardwVersion integer ,softwareVersion integer, staticServerPort integer"
            + " ,staticServerIP text ,domainServerPort integer ,domainName text"
            + " ,localStaticIP text ,localGateway text ,localNetMask text"
            + " ,DHCPmode integer ,userName text"
            + " ,password text ,model text"
            + " ,myName text, udpGatewayId text,  udpPassword text,  udpIp text,  udpPort integer,  iRemember integer ,iAutoLogin integer ,zigbeeNetTime integer, lastLoginFlag integer, time long, queryAllGatewayFlag integer"
            + " ,areaId integer ,timeZone integer ,timeZoneSet integer ,cc2530Version integer );";

	/** 创建设备表: [设备联动表]，表名：linkage */
	private final static String TABLE_LINKAGE = "create table  if not exists linkage (linkageNo integer"
			+ " ,linkageName text  ,deviceInfoNo integer ,bak integer"
			+ " ,linkageFactor integer ,linkageValue integer"
			+ " ,armDeviceIndex integer ,armOrder text  ,armValue integer ,armDirection integer "
			+ ",disarmDeviceIndex integer ,disarmOrder text "
			+ " ,disarmValue integer ,alarmTime   integer ,disalarmTime integer, gatewayId text,disarmDirection integer );";

	/** 创建设备表: [报警表]，表名：alarm */
	private final static String TABLE_ALARM = "create table if not exists alarm (alarmNo integer  ,deviceInfoNo integer"
			+ " ,alarmStatus integer ,zoneStaues integer ,time long"
			+ " ,disarmFlag integer"
			+ " ,gatewayId text"
			+ ",bak integer );";

	/** 创建设备表: [布/撤防表]，表名：iaszone */
	private final static String TABLE_IASZONE = "create table if not exists iaszone (iaszoneNo integer  ,linkageFlag integer"
			+ " ,gatewayId text" + ",bak integer );";


    /** 创建设备表：[节能表], 表名：energysave */
    private final static String TABLE_ENERGYSAVE = "create table if not exists energysave ("
            +"deviceNo integer  ,notice integer"
            + ",gatewayId text"
            + ",onTime datetime);";

    //摄像头相片和视频表
	private final static String TABLE_CAMERA_VID_PIC = "create table if not exists cameravidpic"
            +"(id integer primary key autoincrement,"
            + " did text not null, filepath text not null, createtime text not null, gatewayId text,"
            + "type text not null "
            + ");";

	//报警日志表
	private final static String TABLE_ALARM_LOG = "create table if not exists alarmlog"
            +"(id integer primary key autoincrement,"
            + " did text not null, content text not null, gatewayId text,"
            + "createtime text not null "
            + ");";

	//红外摄像头云台表，保存位置信息。
	private final static String TABLE_PRESENT = "create table if not exists present"
            +"(id integer primary key autoincrement,"
            + "did text not null, "
            + "position text not null, "
            + "gatewayId text, "
            + "filepath text not null "
            + ");";

		/**
		 *  设备通道与监视窗口的对应表。
		 */
		private final static String TABLE_CHANNEL_TO_MONITOR = "create table if not exists device_channel_to_monitor"
						+ "(_id integer primary key autoincrement,"
						+ "dev_uid text not null, "
						+ "dev_uuid text , "
						+ "dev_channel_index integer ,"
						+ "monitor_index integer ,"
						+ "monitor_page integer ,"
						+ "gatewayId text"
						+ ");";


    /**
     * memberNo is a plain integer here and in booldPressure, weightRecord and userHealthRecord,
     * not a declared key. SQLite therefore accepts duplicate or missing numbers, and any
     * uniqueness must come from the code that writes the rows.
     */
    private final static String TABLE_MEMBER = "create table if not exists member (memberNo integer   ,name text ,height integer ,birthYear integer ,"
            + "birthMonth integer ,birthDay integer ,imgNo integer"
            + ", role integer,gatewayId text,sex integer);";

    /**
     * The time column is declared long, which SQLite gives NUMERIC affinity. A millisecond count
     * such as 1234567890123 is still stored exactly, as an integer.
     */
    private final static String TABLE_BOOLD_PRESSURE = "create table if not exists booldPressure (bloodPressureNo integer   ," +
            "memberNo integer ,booldHigh integer ,booldLow integer ,pulse integer ,gatewayId text,time long );";

    /**
     * weightData has INTEGER affinity: a bound 72.0 is stored as 72, while 72.5 is kept as a real
     * value rather than truncated.
     */
    private final static String TABLE_WEIGHT_RECORD = "create table if not exists weightRecord (weightNo integer," +
            "memberNo integer ,weightData integer ,gatewayId text,time long );";

	/**
	 * Unlike the number-keyed tables above, healthremind gets its id from AUTOINCREMENT. SQLite
	 * hands out increasing ids and never reuses the id of a deleted row.
	 */
	private final static String TABLE_HEALTH_REMIND = "create table if not exists healthremind "
			+"(id integer primary key autoincrement,"
			+ "type integer ,sports text "
			+ ",name text "
			+ ",alarmTime text ,gatewayId text,"
			+ "alarmRepeat text "
			+ ");";
	/**
	 * Weight and blood-pressure fields share one row shape. Nothing in the schema requires either
	 * group to be filled, so any column not written stays null.
	 */
	private final static String TABLE_WEIGHT_PRESSURE_TEMPDATE = "create table if not exists weightAndPressureTempData"
			+"(id integer primary key autoincrement,"
			+ " operTime long,deviceNo integer, "
			+ " weight integer, "
			+ " booldHigh integer, "
			+ " booldLow integer,"
			+ " type integer, "
			+ "gatewayId text,"
			+ "pulse integer "
			+ ");";

	/**
	 * SQLite has no boolean type, so each on/off preference is an integer column. The schema does
	 * not limit the table to one row per gatewayId.
	 */
	private final static String TABLE_SETTINGS = "create table if not exists settings"
			+"(id integer primary key autoincrement, "
			+ "gatewayId text,isStartRoot integer, isRunningExit integer,isAlarmVoice integer,isVibrate integer,isnotification integer,isspread integer"
			+ ");";

	/**
	 * A row pairs a gatewayId with a sceneNo. The pair is not unique in the schema, so inserting
	 * it twice yields two rows.
	 */
	private final static String TABLE_SCENENOTIFICATION = "create table if not exists scenenotification"
			+"(id integer primary key autoincrement, "
			+ "gatewayId text,sceneNo integer"
			+ ");";

	//健康设备表，保存每个网关下面的健康设备
	private final static String TABLE_HEALTHDEVICES = "create table if not exists healthDevices"
			+ " (deviceNo " + "," +
			" deviceName text " + "," +
			" extAddr text " + "," +
			" gatewayId text" + ", deviceType integer "
			+ ");";


    //健康记录表
    private final static String TABLE_HEALTHUSERRECORD = "create table if not exists userHealthRecord ("
            + " id integer primary key autoincrement, "
            + " memberNo integer " + "," +
            " type integer " + "," +
            " weight integer" + ", " +
            " booldHigh integer" + ", " +
            " booldLow integer" + "," +
            " pulse integer" + ", " +
            " operTime long" + "," +
            " operTimeShow text" + "," +
            " gatewayId text" + ", isAuto integer"
            + ", historyTime long"
            + ");";
    //序列门禁的防区状态表，布/撤防 配置表
    private final static String TABLE_SENSORARMSTATUS = "create table if not exists sensorArmStatus ("
            + " sensorArmStatusNo integer  "
            + " , extAddr text "
            + ", gatewayId text" + ", armStatus integer "
            + ");";

    /**
     * 用户添加的UI界面中，各个设备按钮的点击次数表。
     */
    private final static String TABLE_CLICKTIMESTABLE = "create table if not exists clicktimestable ("
            +" deviceInfoNo integer "
            +" , gatewayId text"
            +" , clicktimes integer "
            + ");";


    /** 自定义遥控按键表（表25），表名：customname */
    private final static String TABLE_CUSTOMNAME = "create table if not exists customname ("
            + " id integer primary key autoincrement"
            + " ,deviceInfraredNo integer ,irdeviceindex integer ,deviceInfoNo integer ,name text"
            + " ,gatewayId text );";

    /** 时区城市表（取自assets/timeZoneCity.txt，不分网关），表名：timezone_city */
    private final static String TABLE_TIMEZONE_CITY = "create table if not exists timezone_city ("
            + " cityNo integer ,cityNameEn text ,cityNameCh text ,continent text ,timeZone text );";

    /** 门锁设置表，表名：lock_set */
    private final static String TABLE_LOCK_SET = "create table if not exists lock_set ("
            + " lock_set_index integer ,deviceNo integer ,lock_setting_version integer ,lock_userinfo_version integer"
            + " ,open_door_model integer ,close_door_model integer ,door_lock_status integer ,door_bolt_status integer"
            + " ,batteryPer integer ,bind_status integer ,bind_info text ,gatewayId text );";

    /** 门锁开门记录表，表名：lock_record */
    private final static String TABLE_LOCK_RECORD = "create table if not exists lock_record ("
            + " lock_record_index integer ,lock_user_id integer ,open_way integer ,open_time long"
            + " ,deviceNo integer ,gatewayId text );";

    /** 门锁用户表，表名：lock_user */
    private final static String TABLE_LOCK_USER = "create table if not exists lock_user ("
            + " deviceNo integer ,lock_user_id integer ,create_time long ,user_type integer ,phone_id text"
            + " ,user_add_auth integer ,user_set_auth integer ,end_time long ,remain_time integer ,gatewayId text );";

    /** 门锁用户与家庭成员的绑定表，表名：lock_user_member_bind */
    private final static String TABLE_LOCK_USER_MEMBER_BIND = "create table if not exists lock_user_member_bind ("
            + " bindNo integer ,memberIndex integer ,lockerIndex integer ,deviceNo integer ,name text ,gatewayId text );";

	/** 获取对象，DbHelder帮助类 */
	public static synchronized DBHelder getInstance(Context context)
	{
			// Only the first call builds the helper, so any Context passed on later calls is
			// ignored. synchronized keeps two threads from both seeing null and each creating a
			// helper.
			if (mInstance == null)
			{
				// Construction opens nothing. The file is created or upgraded on the first
				// getReadDb or getWriteDb call.
				mInstance = new DBHelder(context);
			}
        // Counts every call, including the one that creates the helper, so three calls leave
        // connectCount at 3.
        connectCount++;
		return mInstance;
	}

    public DBHelder(Context mContext)
    {
        // A null CursorFactory makes queries return the default cursor type. The name is a bare
        // file name, which the framework resolves through the Context it was given.
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

	/** 初次创建数据库时会调用 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The framework runs this inside its own transaction when the file has no stored version.
		// It is also rerun from onUpgrade, where tables that were not dropped are left untouched
		// by IF NOT EXISTS.
		Log.d(TAG, "onCreate()-创建数据库表");
		// deviceJoinIn:设备人网表
		db.execSQL(TABLE_deviceJoinIn);

		// deviceInfo:设备信息表
		db.execSQL(TABLE_deviceInfo);

		// floorAndRoom:楼层和房间表,表名：floorAndRoom
		db.execSQL(TABLE_FLOOR_AND_ROOM);

		// scene：情景表
		db.execSQL(TABLE_SCENE);

		// sceneBind：情景绑定设备表
		db.execSQL(TABLE_SCENE_BUND);

		// remoteBind：遥控器绑定表
		db.execSQL(TABLE_REMOTE_BUND);

		// 设备红外表， 表名：[deviceInfrared]
		db.execSQL(TABLE_DEVICE_INFRARED);

		//Crontab:定时表
		db.execSQL(TABLE_CRONTAB);

		//Camera:摄像头表
		db.execSQL(TABLE_CAMERA);

		//Company:品牌表
		db.execSQL(TABLE_COMPANY);
		//SenceInfrared:情景红外表
		db.execSQL(TABLE_SCENE_INFRARED);

		//RemoteInfrared:遥控器红外表
		db.execSQL(TABLE_REMOTE_INFRARED);

		//DeviceStatus:设备状态表
		db.execSQL(TABLE_DEVICE_STATUS);

		//Version:表的版本
		db.execSQL(TABLE_VERSION);

		//deviceLearning:创建设备表:[学习的红外指令]，表名：deviceLearning
		db.execSQL(TABLE_DEVICE_LEARNING);

        //Gateway:网关表
        db.execSQL(TABLE_GATEWAY);

        //linkage:联动设备表
        db.execSQL(TABLE_LINKAGE);

        //alarm:报警信息表
        db.execSQL(TABLE_ALARM);

        //iaszone:布/撤报警表
        db.execSQL(TABLE_IASZONE);

        //energysave:节能设备表格
        db.execSQL(TABLE_ENERGYSAVE);

        // did, filepath, createtime and type are NOT NULL, so an insert that leaves out any of
        // them fails with a constraint error. id is filled in by AUTOINCREMENT.
        db.execSQL(TABLE_CAMERA_VID_PIC);

		//预警日志表
		db.execSQL(TABLE_ALARM_LOG);

		//红外摄像头云台表
		db.execSQL(TABLE_PRESENT);

        // Only dev_uid is required. The channel, monitor and page columns may stay null, and this
        // table is not dropped on upgrade.
        db.execSQL(TABLE_CHANNEL_TO_MONITOR);

        // member, booldPressure and weightRecord are in onUpgrade's drop list, so their rows are
        // lost whenever the stored version is below DATABASE_VERSION.
        db.execSQL(TABLE_MEMBER);
        db.execSQL(TABLE_BOOLD_PRESSURE);
        db.execSQL(TABLE_WEIGHT_RECORD);

		// healthremind is not dropped on upgrade, so its rows and its column set carry over
		// unchanged.
		db.execSQL(TABLE_HEALTH_REMIND);

		// weightAndPressureTempData, settings and scenenotification are likewise kept across
		// upgrades.
		db.execSQL(TABLE_WEIGHT_PRESSURE_TEMPDATE);


		db.execSQL(TABLE_SETTINGS);

		db.execSQL(TABLE_SCENENOTIFICATION);

		// deviceNo is declared without a type, which gives it BLOB affinity. Values are stored
		// exactly as bound, so 5 stays an integer and "5" stays text, and the two do not compare
		// equal.
		db.execSQL(TABLE_HEALTHDEVICES);

        // userHealthRecord survives upgrades. SdCardDBHelper creates a table with the same name
        // and columns.
        db.execSQL(TABLE_HEALTHUSERRECORD);

        //SensorArmStatus:序列门禁的防区状态表，布/撤防 配置表
        db.execSQL(TABLE_SENSORARMSTATUS);

        //ClickTimesTable:用户添加的UI界面中，各个设备按钮的点击次数表
        db.execSQL(TABLE_CLICKTIMESTABLE);

        // customname, timezone_city and the four lock tables that follow are kept across upgrades.
        db.execSQL(TABLE_CUSTOMNAME);
        // timezone_city is the only table here without a gatewayId column, so its rows are shared
        // by all gateways.
        db.execSQL(TABLE_TIMEZONE_CITY);
        db.execSQL(TABLE_LOCK_SET);
        db.execSQL(TABLE_LOCK_RECORD);
        db.execSQL(TABLE_LOCK_USER);
        db.execSQL(TABLE_LOCK_USER_MEMBER_BIND);
    }


	/** 升级数据库时调用 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// oldVersion and newVersion are not read. Every upgrade drops the same tables and
		// recreates them empty, so an upgrade from 27 behaves exactly like one from 1.
		Log.d(TAG, "onUpgrade()-数据库升级");
		//采用事务处理
		db.beginTransaction();
		//删除表
        db.execSQL("DROP table IF EXISTS deviceJoinIn");
		// deviceInfo is dropped with its data. Like any table in this list, it is rebuilt from its
		// current string, so new columns reach existing installs.
		db.execSQL("DROP table IF EXISTS deviceInfo");
		db.execSQL("DROP table IF EXISTS floorAndRoom");
		db.execSQL("DROP table IF EXISTS scene");
		db.execSQL("DROP table IF EXISTS sceneBind");
		db.execSQL("DROP table IF EXISTS remoteBind");
		db.execSQL("DROP table IF EXISTS deviceInfrared");
		db.execSQL("DROP table IF EXISTS crontab");
		// camera is dropped, but cameravidpic, present and device_channel_to_monitor are not, so
		// their rows outlive the camera rows.
		db.execSQL("DROP table IF EXISTS camera");
		db.execSQL("DROP table IF EXISTS company");
		db.execSQL("DROP table IF EXISTS sceneInfrared");
		db.execSQL("DROP table IF EXISTS remoteInfrared");
		db.execSQL("DROP table IF EXISTS deviceStatus");
		db.execSQL("DROP table IF EXISTS version");
		// gateway is not in this list, so stored gateway rows survive while the tables holding
		// per-gateway device, scene and alarm rows are emptied.
		db.execSQL("DROP table IF EXISTS deviceLearning");
        db.execSQL("DROP table IF EXISTS linkage");
        db.execSQL("DROP table IF EXISTS alarm");
        db.execSQL("DROP table IF EXISTS iaszone");
        db.execSQL("DROP table IF EXISTS energysave");
        db.execSQL("DROP table IF EXISTS member");
        db.execSQL("DROP table IF EXISTS booldPressure");
        db.execSQL("DROP table IF EXISTS weightRecord");
		db.execSQL("DROP table IF EXISTS healthDevices");
        // This is the last table dropped. Every table not named above keeps its old columns after
        // onCreate runs.
        db.execSQL("DROP table IF EXISTS sensorArmStatus");

		//创建表
		onCreate(db);
		// This marks only the nested transaction. SQLiteOpenHelper's outer transaction around
		// onUpgrade still decides the final commit.
		db.setTransactionSuccessful();
		// This pairs with the beginTransaction above. The framework's outer transaction stays open
		// until onUpgrade returns.
		db.endTransaction();
	}

	/**
	 * Calls getReadableDatabase up to three times and sleeps 200 ms after each failure. The first
	 * success ends the loop, and three failures return null, so callers must check for null.
	 */
	public SQLiteDatabase getReadDb()
	{
		SQLiteDatabase db = null;
		for (int i = 0; i < 3; i++)
		{
			try
			{
				// This normally returns the same writable connection, and falls back to read-only
				// only when the file can't be opened for writing. It may also run onCreate or
				// onUpgrade, whose exceptions are retried here too.
				db = getReadableDatabase();
			}
			catch (Exception e)
			{
				try
				{
					// An interrupt ends this pause early and is swallowed, so the loop goes
					// straight on to the next attempt.
					Thread.sleep(200);
				}
				catch (InterruptedException ioe1)
				{

				}
				e.printStackTrace();
				// continue skips the break, so the loop ends early only on success.
				continue;
			}
			// Reached only when the open call returned without throwing.
			break;
		}
		// Example: fail, fail, succeed returns the database after about 400 ms of sleep. Three
		// failures leave db at its initial null.
		return db;
	}

	/**
	 * Same retry rule as getReadDb, but with getWritableDatabase. After three failed attempts,
	 * and about 600 ms of sleep, it returns null.
	 */
	public SQLiteDatabase getWriteDb()
	{
		SQLiteDatabase db = null;
		for (int i = 0; i < 3; i++)
		{
			try
			{
				// Opening for writing runs onCreate or onUpgrade on first use. A schema error
				// thrown there is caught and retried like any other open failure.
				db = getWritableDatabase();
			}
			catch (Exception e)
			{
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException ioe1)
				{

				}
				e.printStackTrace();
				continue;
			}
			break;
		}
		// Example: one failure followed by a success returns the database after a single 200 ms
		// sleep.
		return db;
	}
}
