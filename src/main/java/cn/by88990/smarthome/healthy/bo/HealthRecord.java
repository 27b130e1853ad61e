/*
 * Holds a record of either kind in one shape. Blood-pressure rows fill high, low and pulse and
 * leave weight 0. Weight rows fill weight and leave the other three 0, because HealthRecordDao's
 * queries select zeros for the missing columns.
 */
package cn.by88990.smarthome.healthy.bo;

/**
 * 成员的一条健康记录：血压计的一次测量（表19 booldPressure：高压、低压、心率）或体重秤的一次称重（表20 weightRecord）
 */
public class HealthRecord {

	/** 0 血压，1 体重 */
	private int type;
	/**
	 * Spelled as the column is spelled in HealthRecordDao's SQL.
	 */
	private int booldHigh;
	private int booldLow;
	private int pulse;
	/** kg */
	private int weight;
	/** 测量时间（毫秒） */
	private long time;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBooldHigh() {
		return booldHigh;
	}

	public void setBooldHigh(int booldHigh) {
		this.booldHigh = booldHigh;
	}

	public int getBooldLow() {
		return booldLow;
	}

	public void setBooldLow(int booldLow) {
		this.booldLow = booldLow;
	}

	public int getPulse() {
		return pulse;
	}

	public void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
