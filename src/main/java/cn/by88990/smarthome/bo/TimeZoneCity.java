/*
 * Holds one city in the time-zone list: its number, English and Chinese names, continent and UTC
 * offset as text.
 */
package cn.by88990.smarthome.bo;

/**
 * 时区城市表timezone_city的一行
 */
public class TimeZoneCity {

	private int cityNo;
	private String cityNameEn;
	private String cityNameCh;
	/** africa america asia europe oceania */
	private String continent;
	/** 如+08:00 */
	private String timeZone;

	public int getCityNo() {
		return cityNo;
	}

	public void setCityNo(int cityNo) {
		this.cityNo = cityNo;
	}

	public String getCityNameEn() {
		return cityNameEn;
	}

	public void setCityNameEn(String cityNameEn) {
		this.cityNameEn = cityNameEn;
	}

	public String getCityNameCh() {
		return cityNameCh;
	}

	public void setCityNameCh(String cityNameCh) {
		this.cityNameCh = cityNameCh;
	}

	public String getContinent() {
		return continent;
	}

	/**
	 * Expects one of the lower-case continent names listed on the field; any other text is stored
	 * unchecked.
	 */
	public void setContinent(String continent) {
		this.continent = continent;
	}

	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * Takes the offset as text such as +08:00; Gateway.timeZone holds the same offset as a count
	 * of 15-minute steps, so +08:00 there is 32.
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}
