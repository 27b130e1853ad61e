/*
 * Shows rooms as image tiles with the room name under each image, keeping one holder per recycled
 * view. The room's stored picture number chooses the image through a fixed switch. refresh swaps
 * in a new list by reference and redraws, so getCount and getView always read the latest list.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.util.PhoneTool;

import java.util.List;

/**
 * 房间的Adapter
 * 
 */
public class RoomDeviceAdapter extends BaseAdapter {

	private List<Room> rooms;
	private LayoutInflater inflater;
	private int itemW, itemH;
	private Resources res;
	private int[] screenSize;

	public RoomDeviceAdapter(Activity activity, List<Room> rooms) {
		this.rooms = rooms;
		res = activity.getResources();
		inflater = LayoutInflater.from(activity);
		screenSize = PhoneTool.getViewWandH(activity);
		// Both sides scale from the first screen dimension, so tiles keep a fixed 530:405 shape
		// whatever the height. For example, 720 gives 353 by 270.
		itemW = (screenSize[0] * 530) / 1080;
		itemH = (screenSize[0] * 405) / 1080;
	}

	public void refresh(List<Room> rooms) {
		this.rooms = rooms;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup root) {
		ViewHolder holder;
		// Layout params and view lookups run only when a new view is inflated. A recycled view
		// keeps its size and cached children through the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.roomdevicelayout, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemH);
			view.setLayoutParams(lp);
			holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
			holder.device_item_imageview = (ImageView) view.findViewById(R.id.device_item_imageview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Room room = rooms.get(position);
		// The picture number is taken from the room's bak field. It does not follow image names
		// one to one: 1 to 7 map to room_00 to room_06, 0 maps to room_07, and 8 and 9 keep their
		// own numbers.
		int roompic = room.getBak();
		switch (roompic) {
		case 0:
			holder.device_item_imageview.setImageResource(R.drawable.room_07);
			break;
		case 1:
			holder.device_item_imageview.setImageResource(R.drawable.room_00);
			break;
		case 2:
			holder.device_item_imageview.setImageResource(R.drawable.room_01);
			break;
		case 3:
			holder.device_item_imageview.setImageResource(R.drawable.room_02);
			break;
		case 4:
			holder.device_item_imageview.setImageResource(R.drawable.room_03);
			break;
		case 5:
			holder.device_item_imageview.setImageResource(R.drawable.room_04);
			break;
		case 6:
			holder.device_item_imageview.setImageResource(R.drawable.room_05);
			break;
		case 7:
			holder.device_item_imageview.setImageResource(R.drawable.room_06);
			break;
		case 8:
			holder.device_item_imageview.setImageResource(R.drawable.room_08);
			break;
		case 9:
			holder.device_item_imageview.setImageResource(R.drawable.room_09);
			break;
		// Any number outside 0 to 9 falls back to the same image as 0.
		default:
			holder.device_item_imageview.setImageResource(R.drawable.room_07);
			break;
		}
		holder.name_tv.setText(room.getName());
		return view;
	}

	/**
	 * Caches the two child views so findViewById runs once per inflated view.
	 */
	private class ViewHolder {
		private TextView name_tv;
		private ImageView device_item_imageview;
	}
}
