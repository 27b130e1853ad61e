/*
 * Keeps one static stack of activities behind a single, eagerly created instance; activities add
 * themselves and are removed when finished. Removal and finishing both go through
 * finishActivity(Activity), which the by-class and all-activities variants call for each entry.
 */
package cn.by88990.smarthome.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理：记录打开的界面，按实例或按类关闭
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	/** 添加界面（已在栈中则不重复添加） */
	public void addActivity(Activity activity) {
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** 移出指定界面，还没关闭的就关闭（界面在onDestroy里调用时只移出） */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// Skips finish() for an activity that is already finishing or destroyed, so calling
			// this from onDestroy only removes it from the stack.
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
			}
		}
	}

	/** 结束指定类的所有界面 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes entries from the stack. Only the
		// exact class matches, not its subclasses.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/** 结束所有界面 */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
		activityStack.clear();
	}
}
