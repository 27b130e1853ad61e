/*
 * Stores camera records and the bindings of device channels to monitor slots in SQLite, opened
 * through a DBHelder. Every row written carries, and every query filters by, the UDP gateway id of
 * the gateway currently held by BoYunApplication, so each gateway sees only its own cameras and
 * bindings. Each method that touches the database holds DBHelder.LOCK while it opens the database,
 * runs its statement or query, and closes the database, so calls from several threads run one at a
 * time and no connection is kept between calls. Camera rows live in the "camera" table and map to
 * and from OCamera through the same ten columns; bindings live in "device_channel_to_monitor".
 * Most read methods catch and print exceptions and return whatever they had collected, an empty
 * list or null, instead of throwing.
 */
package cn.by88990.smarthome.tutk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.tutk.bo.Chaanel_to_Monitor_Info;

import java.util.ArrayList;
import java.util.List;

public class ChannelToMonitorDao
{
	/**
	 * Opens the database for every call; one helper is created per DAO in the constructor.
	 */
	private DBHelder	helper;
	
	private String		tabname	=	"device_channel_to_monitor";
	
	/**
	 * Log tag for the success and failure messages below.
	 */
	private String		TAG		=	"ChannelToMonitorDao";
	
	public ChannelToMonitorDao(Context c)
	{
		helper = new DBHelder(c);
	}
	
	/**
	 * 添加摄像机
	 * @param caList
	 */
	public void insCameras(List<OCamera> caList)
	{
		// The ContentValues is reused across the loop; every camera puts the same eleven keys, so
		// each put replaces the earlier camera's value and nothing carries over between rows.
		synchronized (DBHelder.LOCK)
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			// One transaction covers the whole batch, so all inserts are committed together; an
			// empty list commits nothing.
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			for (OCamera ca : caList)
			{
				cv.put("cameraNo", ca.getIndex());
				cv.put("url", ca.getUrl());
				cv.put("ip", ca.getIp());
				cv.put("port", ca.getPort());
				cv.put("type", ca.getType());
				cv.put("uid", ca.getUid());
				cv.put("user", ca.getUser());
				cv.put("password", ca.getPassword());
				cv.put("roomNo", ca.getRoomNo());
				cv.put("name", ca.getName());
				// 网关ID
				cv.put("gatewayId", BoYunApplication.getInstance().getGateway().getUdpGatewayId());
				// SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing,
				// so one bad camera does not stop the rest of the batch.
				db.insert("camera", null, cv);
			}
			// Marking the transaction successful before endTransaction is what commits it; without
			// this call endTransaction rolls every insert back.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		
	}
	
	/**
	 * 添加一个摄像头
	 * @param c
	 * @return
	 * @throws Exception
	 */
	public int insCamera(OCamera c) throws Exception
	{
		synchronized (DBHelder.LOCK)
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("cameraNo", c.getIndex());
			cv.put("url", c.getUrl());
			cv.put("ip", c.getIp());
			cv.put("port", c.getPort());
			cv.put("type", c.getType());
			cv.put("uid", c.getUid());
			cv.put("user", c.getUser());
			cv.put("password", c.getPassword());
			cv.put("roomNo", c.getRoomNo());
			cv.put("name", c.getName());
			// 网关ID
			cv.put("gatewayId", BoYunApplication.getInstance().getGateway().getUdpGatewayId());
			// insert returns the new row id, or -1 on failure.
			long ll = db.insert("camera", null, cv);
			long r = 0;
			// The row id is folded into a status: any id of zero or more gives 0, for example row
			// id 7 returns 0, and a failed insert gives -1.
			if (ll < 0)
			{
				r = -1;
				Log.e(TAG, "insCamera()-添加摄像头失败");
			}
			else
			{
				Log.i(TAG, "insCamera()-添加摄像头成功");
			}
			db.close();
			return (int)r;
		}		
	}
	
	/**
	 * 删除指定编号的摄像机
	 * @param no
	 */
	public void delCameraByCameraNo(int no)
	{
		synchronized (DBHelder.LOCK)		
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			try
			{
				// Deletes only the camera with this number under the current gateway; a number
				// with no row deletes nothing and raises no error.
				db.execSQL("delete from camera where cameraNo = ? and gatewayId=? ", new Object[] {no,BoYunApplication.getInstance().getGateway().getUdpGatewayId()});
			}	
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (db != null)
				{
					db.close();
				}
			}
		}
		
	}

	/**
	 * 根据uid修改摄像机
	 * 
	 * @param c
	 * @return 成功or失败：1=修改摄像头表失败，0=修改摄像头表成功
	 */
	public long updCamera(OCamera c)
	{
		synchronized (DBHelder.LOCK)
		{
			// Starts at the failure value so that an exception before the update still reports 1
			// to the caller.
			long r = 1;
			SQLiteDatabase db = helper.getWritableDatabase();

			ContentValues cv = new ContentValues();
			try
			{
				cv.put("cameraNo", c.getIndex());
				cv.put("url", c.getUrl());
				cv.put("ip", c.getIp());
				cv.put("port", c.getPort());
				cv.put("type", c.getType());
				cv.put("uid", c.getUid());
				cv.put("user", c.getUser());
				cv.put("password", c.getPassword());
				cv.put("roomNo", c.getRoomNo());
				cv.put("name", c.getName());
				// Rows are matched by uid and gateway; the uid is also among the written values,
				// so it is rewritten with the same value.
				String whereClause = "uid=? and gatewayId=?";
				String[] whereArgs = { String.valueOf(c.getUid()), BoYunApplication.getInstance().getGateway().getUdpGatewayId() };
				long ll = db.update("camera", cv, whereClause, whereArgs);
				// update returns the number of rows changed; zero matches, for an unknown uid, is
				// reported as failure (1) just like an error.
				if (ll <= 0)
				{
					r = 1;
					Log.e(TAG, "updCamera()-修改摄像头表失败");
				}
				else
				{
					r = 0;
					Log.i(TAG, "updCamera()-修改摄像头表成功");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				db.close();
			}
			
			return r;
		}
		
	}
	public void delCTMonitor(int monitor_index)
	
	{
		synchronized (DBHelder.LOCK)		
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			try
			{
				
				// Removes every binding for this monitor slot under the current gateway; the int
				// index is appended to the SQL text while the gateway id is bound as a parameter.
				db.execSQL("delete from " + "device_channel_to_monitor" + " where gatewayId=? and monitor_index = "+monitor_index, new Object[]{BoYunApplication.getInstance().getGateway().getUdpGatewayId()});								
				
			}	
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (db != null)
				{
					db.close();
				}
			}
		}
		
	}
	
	/*------monitor_channel绑定数据库操作-----------*/
	public int insCTMonitor(Chaanel_to_Monitor_Info d) throws Exception
	{
		synchronized (DBHelder.LOCK)
		{
			SQLiteDatabase db = helper.getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("dev_uid", d.UID);
			cv.put("dev_uuid", d.UUID);
			cv.put("dev_channel_index", d.ChannelIndex);
			cv.put("monitor_index", d.MonitorIndex);
			cv.put("gatewayId", BoYunApplication.getInstance().getGateway().getUdpGatewayId());
			// Returns -1 when the insert fails and 0 otherwise, the same status scheme as
			// insCamera.
			long ll = db.insert("device_channel_to_monitor", null, cv);
			long r = 0;
			if (ll < 0)
			{
				r = -1;
				Log.e(TAG, "insCamera()-添加摄像头失败");
			}
			else
			{
				Log.i(TAG, "insCamera()-添加摄像头成功");
			}
			db.close();
			return (int)r;
		}
		
	}
	
	/*----------monitor筛选monitor数据库中是否有相对应的条目-------------------*/
	public boolean selctmonitorbymonitor_index(int monitor_index)
	{
		synchronized (DBHelder.LOCK)
		{
			boolean result = false;
			SQLiteDatabase db = null;
			Cursor c = null;
			try
			{
				db = helper.getReadableDatabase();
				c = db.rawQuery("select * from " + "device_channel_to_monitor" + " where gatewayId=? and monitor_index = "+monitor_index, new String[]{BoYunApplication.getInstance().getGateway().getUdpGatewayId()});
				
				// True only if at least one binding exists for this slot under the current
				// gateway; no rows or an exception both give false.
				if (c != null && c.getCount() > 0)
				{
					result = true;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				
			}
			finally
			{
				if (c != null)
					c.close();
				db.close();
				
			}
			return result;
		}
		
		
	}
	
	public ArrayList<Chaanel_to_Monitor_Info> selCTMonitor()
	{
		synchronized (DBHelder.LOCK)
		{
			SQLiteDatabase db = null;
			ArrayList<Chaanel_to_Monitor_Info> list = new ArrayList<Chaanel_to_Monitor_Info>();
			Cursor cur = null;
			try
			{
				db = helper.getReadableDatabase();
				// Sorting by monitor_index puts the list in slot order, lowest slot first.
				cur = db.rawQuery("select * from " + "device_channel_to_monitor" + " where gatewayId=? order by monitor_index asc ", new String[]{BoYunApplication.getInstance().getGateway().getUdpGatewayId()});
				while (cur.moveToNext())
				{
					// Only dev_uid and monitor_index are read from the row; the other constructor
					// arguments are fixed literals, so the stored dev_uuid and dev_channel_index
					// are not returned here.
					Chaanel_to_Monitor_Info dCamera = new Chaanel_to_Monitor_Info("", "", cur.getString(cur.getColumnIndex("dev_uid")), 0, "ch0", cur.getInt(cur.getColumnIndex("monitor_index")));
					list.add(dCamera);
					
				}
			}
			
			catch (Exception ex)
			{
				ex.printStackTrace();
				
			}
			finally
			{
				if (cur != null)
				{
					cur.close();
				}
				db.close();
			}
			
			return list;
		}
		
	}
	
	/**
	 * 获取所有摄像头信息
	 * @return
	 */
	public List<OCamera> selAllCamera()
	{
		synchronized (DBHelder.LOCK)
		{
			SQLiteDatabase db = null;
			List<OCamera> list = new ArrayList<OCamera>();
			Cursor cur = null;
			try
			{
				db = helper.getReadableDatabase();
				// No ORDER BY, so cameras come back in whatever order SQLite returns them.
				cur = db.rawQuery("select * from camera where gatewayId=? ", new String[]{BoYunApplication.getInstance().getGateway().getUdpGatewayId()});
				while (cur.moveToNext())
				{
					OCamera dCamera = new OCamera();
					// The state column written by updataCameraStateByUser is not mapped into
					// OCamera by this or the other camera readers.
					dCamera.setIndex(cur.getInt(cur.getColumnIndex("cameraNo")));
					dCamera.setUrl(cur.getString(cur.getColumnIndex("url")));
					dCamera.setIp(cur.getString(cur.getColumnIndex("ip")));
					dCamera.setPort(cur.getInt(cur.getColumnIndex("port")));
					dCamera.setType(cur.getInt(cur.getColumnIndex("type")));
					dCamera.setUid(cur.getString(cur.getColumnIndex("uid")));
					dCamera.setUser(cur.getString(cur.getColumnIndex("user")));
					dCamera.setPassword(cur.getString(cur.getColumnIndex("password")));
					dCamera.setRoomNo(cur.getInt(cur.getColumnIndex("roomNo")));
					dCamera.setName(cur.getString(cur.getColumnIndex("name")));
					
					list.add(dCamera);
					
				}
			}
			
			catch (Exception ex)
			{
				ex.printStackTrace();
				
			}
			finally
			{
				if (cur != null)
				{
					cur.close();
				}
				db.close();
			}
			
			return list;
		}
		
	}
	
	/**
	 * 获取摄像头及其所在房间的信息
	 * @return
	 */
	public List<ArrayList<Object>> selAllCameraAndRoom()
	{
		synchronized (DBHelder.LOCK)
		{
			SQLiteDatabase db = null;
			List<ArrayList<Object>> list = new ArrayList<ArrayList<Object>>();
			Cursor cur = null;
			try
			{
				db = helper.getReadableDatabase();
				// Inner join on gateway and room number: a camera whose roomNo has no floorAndRoom
				// row under the same gateway is left out of the result.
				cur = db.rawQuery("select camera.cameraNo,camera.roomNo,camera.name as camname,floorAndRoom.name as roomname,floorAndRoom.floorAndRoomNo " +
						"from camera,floorAndRoom where camera.gatewayId = floorAndRoom.gatewayId  and  camera.roomNo = floorAndRoom.floorAndRoomNo  " +
						"and  floorAndRoom.gatewayId=?", new String[]{BoYunApplication.getInstance().getGateway().getUdpGatewayId()});
				// moveToFirst returns false on an empty result, which leaves the list empty;
				// otherwise the loop below stops when moveToNext finds no further row.
				if (cur.moveToFirst())
				{
					while (true)
					{
						int cameraNo = cur.getInt(cur.getColumnIndex("cameraNo"));
						String camname = cur.getString(cur.getColumnIndex("camname"));
						int roomNo = cur.getInt(cur.getColumnIndex("roomNo"));
						String roomname = cur.getString(cur.getColumnIndex("roomname"));
						// Each camera becomes a seven-element list whose positions are fixed: id,
						// 1, 14, camera name, room name, 255, room number.
						ArrayList<Object> objects = new ArrayList<Object>();
						// The id is offset by 10000, for example camera 3 becomes 10003.
						objects.add(cameraNo + 10000);// 设备ID
						objects.add(1);
						objects.add(14);
						objects.add(camname); // 摄像头名
						objects.add(roomname);// 房间名
						objects.add(255);
						objects.add(roomNo);
						list.add(objects);
						
						if (!cur.moveToNext())
						{
							break;
						}
						
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				
			}
			finally
			{
				if (cur != null)
				{
					cur.close();
				}
				if (db != null)
				{
					db.close();
				}
			}
			
			return list;
		}
		
	}
	
	/**
	 * 获取所有摄像头编号集合
	 * @return
	 */
	public List<Integer> selAllCameraNos()
	{
		synchronized (DBHelder.LOCK)		
		{
			SQLiteDatabase db = helper.getReadableDatabase();
			List<Integer> list = new ArrayList<Integer>();
			// Ordered by cameraNo ascending; there is no try block here, so a failing query throws
			// to the caller, and the lock is still released when the synchronized block exits.
			Cursor c = db.rawQuery("select cameraNo from camera  where gatewayId=? order by cameraNo", new String[]{BoYunApplication.getInstance().getGateway().getUdpGatewayId()});
			while (c.moveToNext())
			{
				int no = c.getInt(c.getColumnIndex("cameraNo"));
				list.add(no);
			}
			
			if (c != null)
			{
				c.close();
			}
			db.close();
			return list;
		}
		
	}
	
	/**
	 * 获取指定房间下的所有摄像头信息
	 * @param RoomNo
	 * @return
	 */
	public List<OCamera> selCameraFromRoomNo(int RoomNo)
	{
		synchronized (DBHelder.LOCK)
		{
			SQLiteDatabase db = helper.getReadableDatabase();
			List<OCamera> ocaList = new ArrayList<OCamera>();
			Cursor c = null;
			try
			{
				// The room number is bound as its decimal text, for example room 5 as "5".
				c = db.rawQuery("select * from camera where roomNo = ? and gatewayId=? ", new String[]{RoomNo+"", BoYunApplication.getInstance().getGateway().getUdpGatewayId()});
				
				// With no matching rows the loop is skipped and an empty list is returned.
				if (c.getCount() > 0)
				{
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
					{
						OCamera oCamera = new OCamera();
						oCamera.setIndex(c.getInt(c.getColumnIndex("cameraNo")));
						oCamera.setUrl(c.getString(c.getColumnIndex("url")));
						oCamera.setIp(c.getString(c.getColumnIndex("ip")));
						oCamera.setPort(c.getInt(c.getColumnIndex("port")));
						oCamera.setType(c.getInt(c.getColumnIndex("type")));
						oCamera.setUid(c.getString(c.getColumnIndex("uid")));
						oCamera.setUser(c.getString(c.getColumnIndex("user")));
						oCamera.setPassword(c.getString(c.getColumnIndex("password")));
						oCamera.setRoomNo(c.getInt(c.getColumnIndex("roomNo")));
						oCamera.setName(c.getString(c.getColumnIndex("name")));
						ocaList.add(oCamera);
					}
					
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
				db.close();
			}
			
			return ocaList;
		}		
	}
	
	/**
	 * 根据摄像头编号获取摄像头信息
	 * @param id
	 * @return
	 */
	public OCamera selCameraByCameraNo(int id)
	{
		synchronized (DBHelder.LOCK)		
		{
			SQLiteDatabase db = helper.getReadableDatabase();
			OCamera oCamera = null;
			Cursor c = null;
			try
			{
				
				c = db.rawQuery("select * from camera where cameraNo = ? and gatewayId=?", new String[]{id+"",BoYunApplication.getInstance().getGateway().getUdpGatewayId()});
				// Only the first matching row is mapped; null is returned when nothing matches or
				// the query fails.
				if (c.moveToFirst())
				{
					oCamera = new OCamera();
					oCamera.setIndex(c.getInt(c.getColumnIndex("cameraNo")));
					oCamera.setUrl(c.getString(c.getColumnIndex("url")));
					oCamera.setIp(c.getString(c.getColumnIndex("ip")));
					oCamera.setPort(c.getInt(c.getColumnIndex("port")));
					oCamera.setType(c.getInt(c.getColumnIndex("type")));
					oCamera.setUid(c.getString(c.getColumnIndex("uid")));
					oCamera.setUser(c.getString(c.getColumnIndex("user")));
					oCamera.setPassword(c.getString(c.getColumnIndex("password")));
					oCamera.setRoomNo(c.getInt(c.getColumnIndex("roomNo")));
					oCamera.setName(c.getString(c.getColumnIndex("name")));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
				db.close();
			}
			
			return oCamera;
		}
	}
	
	/**
	 * 根据uid查找摄像头
	 * @param id
	 * @return
	 */
	public OCamera selCameraByUid(String id)
	{
		OCamera oCamera = null;
		// A null uid returns null at once, without taking the lock or opening the database.
		if (id == null)
			return oCamera;
		// The uid is upper-cased before the lookup, and SQLite compares text with =
		// case-sensitively by default, so the camera is found only if its uid was stored in upper
		// case.
		id = id.toUpperCase();
		synchronized (DBHelder.LOCK)
		{
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			try
			{
				
				c = db.rawQuery("select * from camera where uid = ? and gatewayId=? ", new String[]{id+"",BoYunApplication.getInstance().getGateway().getUdpGatewayId()});
				if (c.moveToFirst())
				{
					oCamera = new OCamera();
					oCamera.setIndex(c.getInt(c.getColumnIndex("cameraNo")));
					oCamera.setUrl(c.getString(c.getColumnIndex("url")));
					oCamera.setIp(c.getString(c.getColumnIndex("ip")));
					oCamera.setPort(c.getInt(c.getColumnIndex("port")));
					oCamera.setType(c.getInt(c.getColumnIndex("type")));
					oCamera.setUid(c.getString(c.getColumnIndex("uid")));
					oCamera.setUser(c.getString(c.getColumnIndex("user")));
					oCamera.setPassword(c.getString(c.getColumnIndex("password")));
					oCamera.setRoomNo(c.getInt(c.getColumnIndex("roomNo")));
					oCamera.setName(c.getString(c.getColumnIndex("name")));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
				db.close();
			}
			
			return oCamera;
		}
	}
	
	public List<OCamera> selTypeCamera(int TypeName)
	{
		synchronized (DBHelder.LOCK)
		{
			List<OCamera> oCameras = new ArrayList<OCamera>();
			try
			{
				SQLiteDatabase db = helper.getReadableDatabase();
				// The type is bound as decimal text, for example type 2 as "2".
				Cursor c = db.rawQuery("select * from camera where type = ? and gatewayId=? ", new String[]{TypeName+"",BoYunApplication.getInstance().getGateway().getUdpGatewayId()});
				
				while (c.moveToNext())
				{
					int no = c.getInt(c.getColumnIndex("cameraNo"));
					String name = c.getString(c.getColumnIndex("name"));
					int roomno = c.getInt(c.getColumnIndex("roomNo"));
					String user = c.getString(c.getColumnIndex("user"));
					String password = c.getString(c.getColumnIndex("password"));
					String uid = c.getString(c.getColumnIndex("uid"));
					// Only number, name, room, user, password and uid are read from the row; url,
					// ip and port stay unset, and the type is copied from the argument instead.
					OCamera oCamera = new OCamera();
					oCamera.setIndex(no);
					oCamera.setPassword(password);
					oCamera.setUser(user);
					oCamera.setUid(uid);
					oCamera.setRoomNo(roomno);
					oCamera.setName(name);
					oCamera.setType(TypeName);
					oCameras.add(oCamera);
				}
				if (c != null)
				{
					c.close();
				}
				if (db != null)
				{
					db.close();
				}
			}
			catch (Exception ex)
			{
				// The exception is logged with its stack trace and the cameras gathered so far are
				// still returned.
				Log.e(TAG, "selTypeCamera()-查询摄像头失败", ex);
				
			}
			
			return oCameras;
		}
		
	}
	
	/**
	 * 根据用户名修改摄像头数据库表摄像头在线状态值
	 * @param state 状态值
	 * @param user 用户名
	 */
	public void updataCameraStateByUser(int state, String user)
	{
		synchronized (DBHelder.LOCK)
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			try
			{
				// Only cameras whose stored user equals the given user are updated; a null user
				// matches no row. The state is bound as text.
				db.execSQL(" UPDATE  camera set state=? where  user = ? and gatewayId=?", new Object[]{String.valueOf(state), user, BoYunApplication.getInstance().getGateway().getUdpGatewayId()});				
			}	
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (db != null)
				{
					db.close();
				}
			}
		}
		
	}
	
}
