/*
 * Backs a grid of ten check-box tiles for choosing a room picture, where the tile matching the
 * stored picture number shows as checked. Each tile is sized from the device resolution and takes
 * its drawable from a fixed id table. Callers pass the current number in the constructor and call
 * refresh when it changes, which redraws the grid.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.util.PhoneTool;

/**
 * 自定义情景模式选择图片适配器
 */
public class RoomChoicePicAdapter extends BaseAdapter {

	private int scenePic;// -1表示无图标，0--9对应10个图标
	/**
	 * Tile drawables in display order: picture numbers 1 to 9 first, then 0.
	 */
	private int[] ids;
	private LayoutInflater inflater;
	private int itemW, itemH;

	public RoomChoicePicAdapter(Activity activity, int scenePic) {
		this.scenePic = scenePic;
		ids = obtainScenePicIds();
		inflater = LayoutInflater.from(activity);
		// Scales the first resolution value by 100/640 and the second by 70/1136, e.g. 1080 gives
		// 168 and 1920 gives 118.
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
		// A new view is inflated on each call, so no check state carries over from an earlier
		// tile.
		View view = inflater.inflate(R.layout.scene_pic_item, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemH);
		view.setLayoutParams(lp);
		CheckBox pic_cb = (CheckBox) view.findViewById(R.id.pic_cb);
        
		pic_cb.setBackgroundResource(ids[position]);
		// Picture 0 sits last in the table, so it maps to position 9. Any other number n maps to
		// position n-1, e.g. 3 checks position 2. A value of -1 matches no position, so nothing is
		// checked.
		if (position == 9 && scenePic == 0) {
			pic_cb.setChecked(true);
		} else {
			pic_cb.setChecked(scenePic - 1 == position ? true : false);
		}
		// Stores the position as text so a click handler can read the tile index back from the
		// view.
		pic_cb.setContentDescription(position + "");
		return view;
	}

	/**
	 * 获取10个图片的资源id
	 * 
	 * @return
	 */
	private int[] obtainScenePicIds() {
		int[] ids = { R.drawable.r_1_check, R.drawable.r_2_check, R.drawable.r_3_check,
		        R.drawable.r_4_check, R.drawable.r_5_check, R.drawable.r_6_check, R.drawable.r_7_check,
		        R.drawable.r_8_check, R.drawable.r_9_check, R.drawable.r_0_check };
		 
		return ids;
	}
}
