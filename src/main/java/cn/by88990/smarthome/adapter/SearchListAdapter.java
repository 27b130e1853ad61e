/*
 * Collects camera search results as maps that hold only the UID under "cameraid", and shows that
 * UID on each row. The list starts empty and is never null. AddCamera and ClearAll change it
 * without notifying, so the caller must call notifyDataSetChanged afterwards.
 */
package cn.by88990.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.by88990.smarthome.R;

/**
 * 局域网搜索到的摄像头列表，每项键"cameraid"为UID
 */
public class SearchListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> cameras = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void ClearAll() {
		cameras.clear();
	}

	/**
	 * 添加一个搜索结果，调用者只给出UID
	 */
	public void AddCamera(String name, String ip, String uid) {
		// name and ip are not stored, and a repeated uid adds a second row.
		Map<String, Object> camera = new HashMap<String, Object>();
		camera.put("cameraid", uid);
		cameras.add(camera);
	}

	/**
	 * Returns the same map as getItem, already typed for the caller.
	 */
	public Map<String, Object> getItemContent(int position) {
		return cameras.get(position);
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.choice_item, null);
			view.findViewById(R.id.check_cb).setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.name_tv)).setText((String) cameras.get(position).get("cameraid"));
		return view;
	}
}
