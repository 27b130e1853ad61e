/*
 * Sends create, modify and delete room requests through MinaService as "floorAndRoom"
 * table-management packets with operation codes 0, 1 and 2. Each method returns the room when the
 * send returns 0 and null after a toast otherwise. createRoom instead returns a room numbered -1
 * when the room limit is reached, so callers must check both null and -1.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.util.Log;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.List;

public class RoomAction extends BoYunAction{
	
	private String TAG="ZCLAction";
	/**
	 * At 30 rooms, as counted by selRoomNum, createRoom refuses and sends nothing.
	 */
	private final int MaxRoomCount=30;
	private Context context;
	public RoomAction(Context context){
		super();
		this.context=context;
	}
	
	/** 创建房间 */
	public Room createRoom(String roomName, int floorIndex, byte[] currentCmd) throws Exception{
		RoomDao roomDao=new RoomDao(context);
		Room room=new Room();
		if(roomDao.selRoomNum() < MaxRoomCount) {
			List<Integer> roomNoList = roomDao.selAllRoomNos();
			// Chosen from the numbers already in use, so a new room does not reuse one.
			int roomNo = StringUtil.getAvailableIndex(roomNoList);
			room.setRoomNo(roomNo);
			room.setName(roomName);
			room.setFloorIndex(floorIndex);
			
			TableManagementReq tableManagementReq=new TableManagementReq();
			byte[] buf = tableManagementReq.getTableManagementReq(0, room, "floorAndRoom");
			if(MinaService.send(buf)!=0){
				Log.e(TAG, "createRoom-添加房间-发送请求失败");
				ToastUtil.showToast(context, R.string.sendCmd_fail);
				room = null;
			};
		}else {
			Log.e(TAG, "创建的房间数量达到最大值");
			String sFinal1 = String.format(context.getResources().getString(
					R.string.room_max_error),
					"" + MaxRoomCount);
			ToastUtil.showToast(context, sFinal1);
			// Marks the limit case, unlike null, which marks a failed send.
			room.setRoomNo(-1);
		}
		return room;
	}
	
	/** 修改房间 */
	public Room modifyRoom(Room room, String roomName, int floorIndex) throws Exception{
		// The passed room is changed before sending, so on failure the caller's object already
		// holds the new name and floor even though null is returned.
		room.setName(roomName);
		room.setFloorIndex(floorIndex);
		
		TableManagementReq tableManagementReq=new TableManagementReq();
		byte[] buf = tableManagementReq.getTableManagementReq(1, room, "floorAndRoom");
		
		if(MinaService.send(buf)!=0){
			Log.e(TAG, "modifyRoom-修改房间-发送请求失败");
			ToastUtil.showToast(context, "发送请求失败");
			room = null;
		}else Log.e(TAG, "modifyRoom-修改房间-发送请求成功");
		
		return room;
	}
	
	/** 删除房间 */
	public Room removeRoom(Room room) throws Exception{
		TableManagementReq tableManagementReq=new TableManagementReq();
		// Deletion sends only the room number, not the whole room.
		byte[] buf = tableManagementReq.getTableManagementReq(2, room.getRoomNo(), "floorAndRoom");
	
		if(MinaService.send(buf)!=0){
			Log.e(TAG, "removeRoom-删除房间-发送请求失败");
			ToastUtil.showToast(context, "发送请求失败");
			room = null;
		}
		
		return room;
	}
}
