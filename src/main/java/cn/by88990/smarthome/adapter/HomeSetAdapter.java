/*
 * Extends ArrayAdapter so the base class inflates homeset_item and fills name_tv, then getView
 * adds each row's value text and switch state. setHome updates the home row's value, and the
 * switch states are read live from the SoftwareSettings given at construction.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.SoftwareSettings;

/**
 * 家居设置的行（数组homeset_items）：0 首页（显示选中的界面），1 语言，2-7 软件设置的开关（值0为开），8 报警记录
 */
public class HomeSetAdapter extends ArrayAdapter<String> {

	/**
	 * Read on every getView call, so changes made to this object appear after the next redraw.
	 */
	private SoftwareSettings settings;
	/** 首页显示的界面名 */
	private String home;

	public HomeSetAdapter(Activity activity, SoftwareSettings settings) {
		super(activity, R.layout.homeset_item, R.id.name_tv, activity.getResources().getStringArray(R.array.homeset_items));
		this.settings = settings;
	}

	public void setHome(String home) {
		this.home = home;
		notifyDataSetChanged();
	}

	/** 开关行的值：0 开，1 关 */
	public int getSwitch(int position) {
		switch (position) {
		case 2:
			return settings.getIsAlarmVoice();
		case 3:
			return settings.getIsVibrate();
		case 4:
			return settings.getIsnotification();
		case 5:
			return settings.getIsRunningExit();
		case 6:
			return settings.getIsStartRoot();
		default:
			// Position 7 lands here. Other positions outside 2-6 would too, but getView only calls
			// this for positions 2 to 7.
			return settings.getIsspread();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView value_tv = (TextView) view.findViewById(R.id.value_tv);
		CheckBox switch_cb = (CheckBox) view.findViewById(R.id.switch_cb);
		// Every row except row 0 is blanked, because a recycled row may still carry the home text.
		value_tv.setText(position == 0 ? home : "");
		boolean isSwitch = position >= 2 && position <= 7;
		switch_cb.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
		if (isSwitch) {
			// Example: position 3 with isVibrate 0 shows checked; with 1 it shows unchecked.
			switch_cb.setChecked(getSwitch(position) == 0);
		}
		return view;
	}
}
