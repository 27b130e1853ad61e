/*
 * Loads the city and time zone list from the timeZoneCity.txt asset, read as UTF-8 line by line.
 * Each line with "---" separators becomes one TimeZoneCity, and the Chinese name is set to empty.
 * Any exception stops the reading, and the cities parsed up to that point are returned.
 */
package cn.by88990.smarthome.util;

import android.content.Context;
import android.content.res.AssetManager;

import cn.by88990.smarthome.bo.TimeZoneCity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TimeZoneUtil {

	
	/**
	 * 从assets中的timeZoneCity.txt读取时区城市list
	 */
	public static List<TimeZoneCity> initTimeZoneCity(Context context) {
		List<TimeZoneCity> list=new ArrayList<TimeZoneCity>();
		
		InputStream in = null;
		try {
			AssetManager am = context.getAssets();
				in = am.open("timeZoneCity.txt");

			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String str;

			while ((str = br.readLine()) != null) {
				String[] str2 = str.split("---");
				// A line without "---" splits to length 1 and is skipped. A line with only two or
				// three fields throws on indexing, which ends the loop and leaves a partial list.
				if ((str2.length)!=1) {
					TimeZoneCity timeZoneCity=new TimeZoneCity();
					int cityNo=Integer.parseInt(str2[0].trim());
					String cityNameEn=str2[1].trim();
					String continent=str2[2].trim();
					String timeZone=str2[3].trim();
					timeZoneCity.setCityNameEn(cityNameEn);
					timeZoneCity.setCityNameCh("");
					timeZoneCity.setCityNo(cityNo );
					timeZoneCity.setContinent(continent);
					timeZoneCity.setTimeZone(timeZone);
					list.add(timeZoneCity);
				}
			}
		} catch (Exception e) {
		} finally {
			// Closing the underlying stream is enough here, because the reader only wraps it.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		
		
		
		return list;
	}
	
}
