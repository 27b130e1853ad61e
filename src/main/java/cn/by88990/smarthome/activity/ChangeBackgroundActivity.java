/*
 * Lists the skins as a grid of coloured cells and stores the tapped index under SKIN_TYPE in the
 * SKIN_PREF preferences. The grid adapter reads that same preference on every getView call. After
 * a tap, the commit, the skin refresh of this screen and notifyDataSetChanged together move the
 * "chosen" label to the new cell. Other screens pick up the choice when their onResume calls
 * initSkins.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.util.SkinSettingManager;

/**
 * 更换背景：列出SkinSettingManager的皮肤，点中的编号存入首选项，各界面在onResume时使用
 */
public class ChangeBackgroundActivity extends Activity implements AdapterView.OnItemClickListener {

	private SharedPreferences preferences;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.changebackground_layout);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.change_background);
		preferences = getSharedPreferences(SkinSettingManager.SKIN_PREF, Context.MODE_PRIVATE);
		// 每格是一个皮肤的颜色，选中的格标出
		adapter = new ArrayAdapter<String>(this, R.layout.menu_item, R.id.name_tv,
				getResources().getStringArray(R.array.skins)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// The cell position indexes SKINS directly, so the skins string array and SKINS
				// must have the same length and order.
				view.setBackgroundResource(SkinSettingManager.SKINS[position]);
				// Re-reads the stored index for each cell; with nothing stored yet, cell 0 is
				// marked as chosen.
				view.setSelected(position == preferences.getInt(SkinSettingManager.SKIN_TYPE, 0));
				view.setText(view.isSelected() ? getString(R.string.skin_chosen, getItem(position)) : getItem(position));
				return view;
			}
		};
		GridView skin_gv = (GridView) findViewById(R.id.skin_gv);
		skin_gv.setAdapter(adapter);
		skin_gv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// commit saves the index before the refresh below, and the adapter's next getView calls
		// read it to move the chosen mark.
		preferences.edit().putInt(SkinSettingManager.SKIN_TYPE, position).commit();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
		adapter.notifyDataSetChanged();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
