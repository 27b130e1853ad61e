/*
 * Serializable holder for one reminder row, which lets it be passed as an Intent extra.
 * HealthremindDao writes every field except id and reads all six back.
 */
package cn.by88990.smarthome.healthy.bo;

import java.io.Serializable;

/**
 * 健康提醒表healthremind的一行
 */
public class HealthRemind implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set when the row is read. HealthremindDao's update and delete match rows on it alone.
	 */
	private int id;
	private int type;
	private String sports;
	private String name;
	/** HH:mm */
	private String alarmTime;
	/** 星期，逗号分隔 */
	private String alarmRepeat;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSports() {
		return sports;
	}

	public void setSports(String sports) {
		this.sports = sports;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getAlarmRepeat() {
		return alarmRepeat;
	}

	public void setAlarmRepeat(String alarmRepeat) {
		this.alarmRepeat = alarmRepeat;
	}
}
