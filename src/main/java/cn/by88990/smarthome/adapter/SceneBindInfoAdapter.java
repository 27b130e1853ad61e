/*
 * Lists the devices bound to a scene, showing each name and putting the data a removal needs into
 * the remove control's contentDescription. setData swaps the list and redraws, and a null list
 * counts as empty.
 */
package cn.by88990.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.SceneBindInfo;

import java.util.List;

/**
 * 情景绑定的设备：名称和移除按钮；移除按钮的contentDescription为"设备编号|设备名称|绑定编号"，
 * 点击调用界面的removeDeviceFromScene
 */
public class SceneBindInfoAdapter extends BaseAdapter {
	private Context context;
	private List<SceneBindInfo> infos;

	public SceneBindInfoAdapter(Context context, List<SceneBindInfo> infos) {
		this.context = context;
		this.infos = infos;
	}

	public void setData(List<SceneBindInfo> infos) {
		this.infos = infos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.scene_bindinfo_item, null);
		}
		SceneBindInfo info = infos.get(position);
		((TextView) view.findViewById(R.id.name_tv)).setText(info.getDeviceName());
		// Example: device 7 named Lamp with binding number 3 gives "7|Lamp|3".
		view.findViewById(R.id.remove_tv).setContentDescription(
				info.getDeviceInfoNo() + "|" + info.getDeviceName() + "|" + info.getSceneBindNo());
		return view;
	}
}
