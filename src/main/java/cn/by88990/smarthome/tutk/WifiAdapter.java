/*
 * Shows an array of Wi-Fi SSID strings in a list, one text row per entry, with the array index
 * used as the item ID. Rows are inflated once and reused through a ViewHolder kept in the view's
 * tag. Each row is 88/1136 of the screen height.
 */
package cn.by88990.smarthome.tutk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.util.ScreenInfo;

/**
 * Adapter(wifi)
 */
public class WifiAdapter extends BaseAdapter {
	private LayoutInflater layoutIn;
	private String[] arySSID;
	private ScreenInfo screenInfo;
	/**
	 * init data
	 * @param arySSID
	 * @param context
	 */
	public WifiAdapter(String[] arySSID, Context context)	{

		this.arySSID = arySSID;
		this.layoutIn = LayoutInflater.from(context);		
		// The context must be an Activity, because it is cast for ScreenInfo.
		screenInfo = new ScreenInfo((Activity) context);
	}
	/**
	 * get data count
	 */
	@Override
	public int getCount() {
		return arySSID.length;
	}

	@Override
	public Object getItem(int position) {
		return arySSID[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// For a position beyond the array, convertView is returned unchanged, which may be null.
		if(position < arySSID.length)		
		{	if (convertView == null )
			{
				holder = new ViewHolder();
				convertView = layoutIn.inflate(R.layout.item_wifiset, null);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, screenInfo.getHeight()*88/1136);
				convertView.setLayoutParams(param);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.wifi);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}	
			holder.txtTitle.setText(arySSID[position]);	
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		TextView txtTitle;
	}
}
