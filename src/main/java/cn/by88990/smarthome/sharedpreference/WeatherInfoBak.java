/*
 * Declares WeatherInfoBak as an empty public class with no members.
 */
package cn.by88990.smarthome.sharedpreference;

public class WeatherInfoBak {
	
}
