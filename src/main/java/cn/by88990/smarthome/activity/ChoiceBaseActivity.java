/*
 * Base for the pick-one lists used while adding a device. Subclasses give the title, the adapter
 * and how a choice is written. A tap builds a Constat.deviceAddActivity intent, lets choice fill
 * it, broadcasts it and closes the screen, so the caller gets its answer by broadcast rather than
 * as an activity result.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.SkinSettingManager;

/**
 * 添加设备的选择界面：从列表选一项，以广播Constat.deviceAddActivity答复添加设备界面
 */
public abstract class ChoiceBaseActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_list);
		((TextView) findViewById(R.id.title_tv)).setText(titleId());
		ListView listview = (ListView) findViewById(R.id.listview);
		// adapter() runs once, here in onCreate; subclasses that need their list again in choice()
		// fill their fields during this call.
		listview.setAdapter(adapter());
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A new intent is built for every tap, so extras from an earlier choice never carry over.
		Intent intent = new Intent(Constat.deviceAddActivity);
		choice(intent, position);
		BroadcastUtil.sendBroadcast(this, intent);
		finish();
	}

	public void back(View v) {
		finish();
	}

	/** 标题 */
	protected abstract int titleId();

	/** 列表适配器 */
	protected abstract ListAdapter adapter();

	/** 把选中的项放入广播 */
	protected abstract void choice(Intent intent, int position);
}
