/*
 * Supplies a fixed two-entry list of camera type names from string resources. Each row is an
 * account_item as wide as the screen, and refrrsh reloads the strings and redraws.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.util.PhoneTool;

/**
 * 摄像头类型适配器
 */
public class CameratypeAdapter extends BaseAdapter {

	private int itemW, itemH;
	private LayoutInflater inflater;
	private String[] content;
	private Resources res;

	/**
	 * 构造适配器
	 */
	public CameratypeAdapter(
			Activity activity) {
		res = activity.getResources();
		content = obtainData(res);
		this.inflater = LayoutInflater.from(activity);
		int[] r = PhoneTool.obtainResolution(activity);
		itemW = r[0];
		// Height is scaled from a 1136-pixel reference: a 1920-pixel screen gives 1920*89/1136 =
		// 150.
		itemH = r[1] * 89 / 1136;
	}

	@Override
	public int getCount() {
		return content.length;
	}

	public void refrrsh() {
		content=obtainData(res);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return content[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			// A new row is inflated only when none is recycled; the Holder in the tag avoids
			// repeated view lookups.
			view = inflater.inflate(R.layout.account_item, null);
			view.setLayoutParams(new AbsListView.LayoutParams(itemW, itemH));
			holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.name_tv.setText(content[position]);
		return view;
	}

	/**
	 * 获取数据
	 */
	private String[] obtainData(Resources res) {
		String data[] = { res.getString(R.string.yuncamera),
				res.getString(R.string.kacamera) };
		return data;
	}

	class Holder {
		TextView name_tv;
	}
	

}
