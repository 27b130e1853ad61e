/*
 * Edits or creates one custom infrared control, passed in as the "irdefined" extra, with the
 * "type" extra choosing between "add" and "edit". Save and learn both accept a name only when it
 * is non-empty and at most 20 bytes in GBK. Save then asks TableManageAction to insert (operation
 * 0) or update (operation 1) the row in table 25, and the delete image requests operation 2 for
 * its id. Learning sends a learn command and opens IrLearnActivity, whose result can switch the
 * screen to edit mode and record the learned code number. MyReceiver reports the gateway's
 * table-operation result and closes the screen on success.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.CustomControl;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DeviceLearningAction;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.CommunicateUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class CustomControlAddItemActivity extends Activity implements View.OnClickListener {
	private ImageView titleBack;
	private Context context;
	private ViewGroup customControlInputNameTitle;
	private Button customsave;
	private Button customstudy;
	private CustomControl customcontrol;
	private String type;
	private String irCode;
	private TextView title_tv;
	private ViewGroup customControlInputName_ll;
	private EditText customControlInputName_et;
	private ImageView right_tv;
	private int[] layouts = { R.id.background_ll };
	private final String TAG = "CustomControlAddItemActivity";
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customcontrol_inputname);
		context = CustomControlAddItemActivity.this;
		AppManager.getAppManager().addActivity(this);
		right_tv = (ImageView) findViewById(R.id.right_tv);
		right_tv.setImageResource(R.drawable.title_btn_delete);
		Intent intent = getIntent();
		customcontrol = (CustomControl) intent.getSerializableExtra("irdefined");
		type = (String) intent.getSerializableExtra("type");
		title_tv = (TextView) findViewById(R.id.title_tv);
		// type must be non-null because equals is called on it here; a value other than "add" or
		// "edit" leaves the title and delete image as the layout sets them, and save then sends
		// nothing.
		if (type.equals("edit")) {
			right_tv.setVisibility(View.VISIBLE);
			title_tv.setText(R.string.txt_edit);
		} else if (type.equals("add")) {
			right_tv.setVisibility(View.INVISIBLE);
			title_tv.setText(R.string.health_add_mumber);
		}
		// The delete image gets the listener in both modes but is hidden when adding.
		right_tv.setOnClickListener(this);
		customControlInputName_et = (EditText) findViewById(R.id.customControlInputName_et);
		myreceiver = new MyReceiver();
		BroadcastUtil.recBroadcast(myreceiver, context, Constat.customControlAddItemActivity);
		if (null != customcontrol && customcontrol.getName() != null) {
			customControlInputName_et.setText(customcontrol.getName());
			customControlInputName_et.setSelection(customControlInputName_et.getText().length());
		}
		customsave = (Button) findViewById(R.id.customsave);
		customstudy = (Button) findViewById(R.id.customstudy);
		customsave.setOnClickListener(this);
		customstudy.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(myreceiver, context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 11 carries the learning outcome: "ok" flips type to "edit", so a later save
		// uses operation 1 instead of 0, and a code number other than -1 replaces the one stored
		// on customcontrol.
		if (resultCode == 11) {
			String result = data.getStringExtra("result");
			int deviceinfraredno = data.getIntExtra("deviceinfraredno", -1);
			if (result != null && result.equals("ok")) {
				type = "edit";
			}
			if (deviceinfraredno != -1) {
				customcontrol.setDeviceinfraredno(deviceinfraredno);
			}
		}
	}

	private void learnIr() {
		String customname = customControlInputName_et.getText().toString();
		// The name is measured in GBK bytes, where each Chinese character takes two: ten Chinese
		// characters (20 bytes) pass, but eleven (22) are rejected, as are 21 ASCII letters. If
		// GBK is unavailable, the platform default charset is used instead.
		if (customname == null | customname.equals("")) {
			ToastUtil.show(context, R.string.please_input_key_name, Toast.LENGTH_SHORT);
			return;
		} else {
			int len=0;
			try {
				len=customname.getBytes("GBK").length;
			} catch (Exception e) {
				len=customname.getBytes().length;
			}
			if (len > 20) {
				ToastUtil.show(context, R.string.key_name_tolong,
						Toast.LENGTH_SHORT);
				return;
			}
		}
		customcontrol.setName(customname);
		// The buffer starts at 10 bytes but auto-expands, so deviceLearning can write a command of
		// any length; a non-zero return means no command was built.
		IoBuffer irLearnBuf = IoBuffer.allocate(10);
		irLearnBuf.setAutoExpand(true);

		int ret = new DeviceLearningAction(context).deviceLearning(customcontrol.getDeviceindex(), "999999",irLearnBuf);
		if (ret != 0) {
			ToastUtil.showToast(context, R.string.irs_learnning_error);
		} else {
			// The array is sized from position() before flip, because flip resets the position to
			// 0 and sets the limit to the written length, which get then copies out.
			byte[] irLearnOut = new byte[irLearnBuf.position()];
			irLearnBuf.flip();
			irLearnBuf.get(irLearnOut);
			CommunicateUtil.send(irLearnOut);
			Intent intent = new Intent(this, IrLearnActivity.class);
			intent.putExtra("deviceType", 555);
			intent.putExtra("deviceInfoNo", customcontrol.getDeviceindex());
			intent.putExtra("name", customcontrol.getName());
			intent.putExtra("order", "999999");
			intent.putExtra("customcontrol", customcontrol);
			intent.putExtra("type", type);
			// Request code 22 is sent, but onActivityResult checks only the result code 11.
			startActivityForResult(intent, 22);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Deletion sends a list holding only this control's id with operation 2 on table 25; the
		// outcome arrives later through MyReceiver.
		case R.id.right_tv:
			try {
				TableManageAction tableManageAction = new TableManageAction(context);
				List<Integer> aa=new ArrayList<Integer>();
				aa.add(customcontrol.getCustomcontrolid());
				tableManageAction.tableManage(aa, 25, 2,
						Constat.customControlAddItemActivity);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.customstudy:
			learnIr();
			break;
		case R.id.customsave:
			String name = customControlInputName_et.getText().toString();
			if (name == null | name.equals("")) {
				ToastUtil.show(context, "请输入遥控器名字", Toast.LENGTH_SHORT);
				return;
			}
			int len=0;
			try {
				len=name.getBytes("GBK").length;
			} catch (Exception e) {
				len=name.getBytes().length;
			}
			if(len>20){
				ToastUtil.show(context, "遥控器的名字太长，请重新输入。", Toast.LENGTH_SHORT);
				return ;
			}
			// Both branches set the name and send the whole control to table 25, differing only in
			// the operation code: 1 updates the existing row, 0 inserts the new one.
			if (type.equals("edit")) {
				customcontrol.setName(name);
				try {
					TableManageAction tableManageAction = new TableManageAction(context);
					tableManageAction.tableManage(customcontrol,
							25, 1,
							Constat.customControlAddItemActivity);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (type.equals("add")) {
				customcontrol.setName(name);
				try {
					TableManageAction tableManageAction = new TableManageAction(context);
					tableManageAction.tableManage(customcontrol,
							25, 0,
							Constat.customControlAddItemActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			// Flag 132 is the reply to a table operation. Event 0 is success and closes the
			// screen, 256 is shown as a timeout, and anything else as a failure, leaving the form
			// open for another try. Flag -3 closes the screen without a message.
			if (flag == 132) {
				Log.e(TAG, "event" + String.valueOf(event));
				LogUtil.d(TAG, "onReceive()-返回表操作结果event[" + event + "]");
				if (event == 0) {
					ToastUtil.show(context, R.string.success,
							Toast.LENGTH_SHORT);
					finish();
					return;
				} else if (event == 256) {
					ToastUtil.show(context, R.string.timeOut_error,
							Toast.LENGTH_LONG);

				} else {
					ToastUtil.show(context, context.getString(R.string.fail),
							Toast.LENGTH_LONG);
				}
			} else if (flag == -3) {
				finish();
			}
		}
	}

	private MyReceiver myreceiver;
}
