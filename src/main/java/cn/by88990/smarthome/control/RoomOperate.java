/*
 * Writes one room row to the gateway's table 4 through TableOperate and maps its results for the
 * IOPerate listener. Before an add or a change, it counts the rooms already saved locally on the
 * same floor and refuses the write when the limit is reached. A delete skips that count and sends
 * only the room number. Results arrive in onResult under flag 132, and 250 is passed on as 0.
 */
package cn.by88990.smarthome.control;

import android.content.Context;

import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.util.LogUtil;

/**
 * 房间的表操作（表4 floorAndRoom）：添加(0)、修改(1)、删除(2)房间。
 * The result goes to the IOPerate: 0 done, 263 the room's floor already holds FLOOR_MAX other rooms
 * (nothing is sent), 256 timeout, other = the gateway's result.
 */
public class RoomOperate extends TableOperate {
	private static final String TAG = "RoomOperate";
	/** 每层最多的房间数 */
	public static final int FLOOR_MAX = 10;
	private Context context;
	private IOPerate ioPerate;

	public RoomOperate(Context context) {
		super(context);
		this.context = context;
	}

	public void setOnResultListener(IOPerate ioPerate) {
		this.ioPerate = ioPerate;
	}

	public void roomTableOperate(Room room, int op) {
		LogUtil.d(TAG, "roomTableOperate()-roomNo[" + room.getRoomNo() + "],op[" + op + "]");
		if (op != 2) {
			// Rooms with the same roomNo are left out, so changing a room counts only its
			// neighbours. For example, with 10 other rooms on floor 2, adding one gives others =
			// 10 and it is refused, while changing one of them gives 9 and it goes ahead.
			int others = 0;
			for (Room r : new RoomDao(context).selAllRoom()) {
				if (r.getFloorIndex() == room.getFloorIndex() && r.getRoomNo() != room.getRoomNo()) {
					others++;
				}
			}
			if (others >= FLOOR_MAX) {
				// Passes through the same onResult path as a gateway reply. Calling it directly
				// does not go through TableOperate's receiver, so no table re-read follows.
				onResult(TAG, 132, 263);
				return;
			}
		}
		tableManage(op == 2 ? Integer.valueOf(room.getRoomNo()) : room, 4, op, TAG);
	}

	@Override
	public void onResult(String actionType, int flag, int result) {
		if (flag == 132 && ioPerate != null) {
			ioPerate.onResult(result == 250 ? 0 : result);
		}
	}
}
