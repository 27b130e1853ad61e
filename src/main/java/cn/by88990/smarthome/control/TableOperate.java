package cn.by88990.smarthome.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.util.BroadcastUtil;

/**
 * 表操作：写网关的表，并把destination上收到的每个结果交给onResult(action, flag, event)。
 * flag 132 is the write's result (0/250 ok, 256 timeout, other = error); after an error the table
 * is read again (the gateway's rows may differ from the local ones, e.g. a number already taken)
 * and that read ends in flag 10002 (255 done, 10 timeout).
 */
public abstract class TableOperate {

	private Context context;
	private TableManageAction tableManageAction;
	private ReadTables readTables;
	private String destination;
	private int tableNo;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context rcvContext, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			onResult(intent.getAction(), flag, event);
			if (flag == 132 && event != 0 && event != 250 && event != 256) {
				readTables.read(new int[] { tableNo }, destination, 1);
			}
		}
	};

	public TableOperate(Context context) {
		this.context = context;
		tableManageAction = new TableManageAction(context);
		readTables = new ReadTables(context);
	}

	/** 结果回调 */
	public abstract void onResult(String actionType, int flag, int result);

	/** 删除一行 */
	public void tableManage(int no, int tableNo, int op, String destination) {
		tableManage(Integer.valueOf(no), tableNo, op, destination);
	}

	/**
	 * @param obj op 0/1: the row's object; op 2: its number (Integer) or numbers (List&lt;Integer&gt;)
	 */
	public void tableManage(Object obj, int tableNo, int op, String destination) {
		this.tableNo = tableNo;
		if (!destination.equals(this.destination)) {
			release();
			BroadcastUtil.recBroadcast(receiver, context, destination);
			this.destination = destination;
		}
		tableManageAction.tableManage(obj, tableNo, op, destination);
	}

	public void unRegisterReceiver(Context context) {
		release();
	}

	public void mFinish() {
		tableManageAction.mFinish();
		readTables.mFinish();
		release();
	}

	private void release() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
		destination = null;
	}
}
