package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for xUtils' view injector (com.lidroid.xutils.ViewUtils): sets each {@link ViewInject}
 * field of the activity's class to its view, and makes each {@link OnClick} method the click
 * listener of its views (the method takes the clicked View).
 */
public class ViewUtils {

	public static void inject(final Activity activity) {
		try {
			for (Field field : activity.getClass().getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(inject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (final Method method : activity.getClass().getDeclaredMethods()) {
			OnClick click = method.getAnnotation(OnClick.class);
			if (click == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : click.value()) {
				activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							method.invoke(activity, v);
						} catch (InvocationTargetException e) {
							throw new RuntimeException(e.getCause());
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				});
			}
		}
	}
}
