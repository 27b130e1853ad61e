/*
 * Backs a grid of ten image tiles for picking a room picture, where the tile matching the current
 * picture number gets a light grey background. Tile size comes from the device resolution, and
 * images come from a fixed id table. refresh stores a new number and redraws the grid.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.util.PhoneTool;

/**
 * 自定义情景模式选择图片适配器
 */
public class RoompopChoicePicAdapter extends BaseAdapter {

	private int scenePic;// -1表示无图标，0--9对应10个图标
	/**
	 * Images in display order: numbers 1 to 9 first, then 0 last.
	 */
	private int[] ids;
	private LayoutInflater inflater;
	private int itemW, itemH;

	public RoompopChoicePicAdapter(Activity activity, int scenePic) {
		this.scenePic = scenePic;
		ids = obtainScenePicIds();
		inflater = LayoutInflater.from(activity);
		// With 640×1136 as the base, a 1080×1920 screen gives 168 by 118.
		itemW = PhoneTool.obtainResolution(activity)[0] * 100 / 640;
		itemH = PhoneTool.obtainResolution(activity)[1] * 70 / 1136;
	}

	public void refresh(int scenePic) {
		this.scenePic = scenePic;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object getItem(int position) {
		return ids[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh view, so only the selected tile ever gets a background set,
		// and no highlight carries over.
		View view = inflater.inflate(R.layout.room_pic_item, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemH);
		view.setLayoutParams(lp);
		ImageView pic_cb = (ImageView) view.findViewById(R.id.pic_cb);
		// Number 0 is shown at position 9. Any other number n is at position n-1, e.g. 5
		// highlights position 4, and -1 highlights nothing.
		if (position == 9 && scenePic == 0) {
			pic_cb.setBackgroundColor(Color.parseColor("#E6E6E6"));

		} else {
			if (position == scenePic-1) {
				
				pic_cb.setBackgroundColor(Color.parseColor("#E6E6E6"));
			}
		}
		pic_cb.setImageResource(ids[position]);
		// The position is stored as text on the view so a click handler can recover the index.
		view.setContentDescription(position + "");
		return view;
	}

	/**
	 * 获取10个图片的资源id
	 * 
	 * @return
	 */
	private int[] obtainScenePicIds() {
		int[] ids = { R.drawable.r_1_pb, R.drawable.r_2_pb, R.drawable.r_3_pb, R.drawable.r_4_pb,
				R.drawable.r_5_pb, R.drawable.r_6_pb, R.drawable.r_7_pb, R.drawable.r_8_pb,
				R.drawable.r_9_pb, R.drawable.r_0_pb };
		return ids;
	}
}
