/*
 * Holds one brand row: its own number, the device number it belongs to, the brand name and a model
 * code, all through plain accessors.
 */
package cn.by88990.smarthome.bo;

/**
 * 品牌表company的一行（表11）
 */
public class Company {

	private int companyNo;
	/**
	 * A plain int link to a device entry; nothing makes it unique, so several brand rows may share
	 * one deviceNo.
	 */
	private int deviceNo;
	private String company;
	private String modelCode;

	public int getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(int companyNo) {
		this.companyNo = companyNo;
	}

	public int getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(int deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}
}
