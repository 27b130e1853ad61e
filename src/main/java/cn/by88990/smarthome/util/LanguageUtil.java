package cn.by88990.smarthome.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import cn.by88990.smarthome.constat.Constat;

import java.util.Locale;

/**
 * 语言：ChangeLanguageActivity把选中的语言存在首选项Constat.SaveWeather的"language"中
 * （"0"系统默认，"1"简体中文，"2"英文，"3"越南语），应用启动时在这里使用
 */
public class LanguageUtil {

	public static boolean isZh(Activity activity) {
		return PhoneTool.isZh(activity);
	}

	/** 应用启动时使用保存的语言；"0"或没有保存时用系统的语言 */
	public static void initLanguage(Context context) {
		String lgtype = context.getSharedPreferences(Constat.SaveWeather, Context.MODE_PRIVATE).getString("language", "0");
		Locale locale;
		if ("1".equals(lgtype)) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if ("2".equals(lgtype)) {
			locale = Locale.ENGLISH;
		} else if ("3".equals(lgtype)) {
			locale = new Locale("vi");
		} else {
			return;
		}
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
