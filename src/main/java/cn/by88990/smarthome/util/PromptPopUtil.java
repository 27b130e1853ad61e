package cn.by88990.smarthome.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.by88990.smarthome.R;

/**
 * 提示弹窗：局域网搜索到的摄像头列表，点一项选中，"刷新"重新搜索；等待回复时的点
 */
public class PromptPopUtil {
	private static PromptPopUtil instance;
	private PopupWindow popup;

	public static synchronized PromptPopUtil getInstance() {
		if (instance == null) {
			instance = new PromptPopUtil();
		}
		return instance;
	}

	public void showSearchPop(Activity activity, ListAdapter adapter, OnItemClickListener itemClickListener,
			View.OnClickListener refreshListener) {
		dismissPop();
		View view = LayoutInflater.from(activity).inflate(R.layout.search_pop, null);
		ListView search_lv = (ListView) view.findViewById(R.id.search_lv);
		search_lv.setAdapter(adapter);
		search_lv.setOnItemClickListener(itemClickListener);
		view.findViewById(R.id.refresh_tv).setOnClickListener(refreshListener);
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popup, activity.getResources().getDrawable(R.drawable.black_bg));
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** 等待提示：点的弹窗，回复到了由 dismissPop 关掉 */
	public void pointAnimPop(Activity activity) {
		dismissPop();
		View view = LayoutInflater.from(activity).inflate(R.layout.point_anim, null);
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popup, activity.getResources().getDrawable(R.drawable.black_bg));
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public void dismissPop() {
		PopupWindowUtil.disPopup(popup);
		popup = null;
	}
}
