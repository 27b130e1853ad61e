/*
 * Looks up and deletes the current gateway's company rows. read turns each row into a Company with
 * its number, device number, company name and model code.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.Company;

import java.util.List;

/**
 * company表（表11）：红外设备的品牌和型号
 */
public class CompanyDao extends BaseDao<Company> {

	public CompanyDao(Context context) {
		super(context);
	}

	public List<Integer> selAllCompanyNos() {
		return ints("select companyNo from company where gatewayId=?", gatewayId());
	}

	/** 没有则为null */
	public Company selCompanyByDeviceInfoNo(int deviceInfoNo) {
		// The deviceInfoNo argument is matched against the deviceNo column. args puts the gateway
		// first to match the placeholder order.
		return one("select * from company where gatewayId=? and deviceNo=?", args(deviceInfoNo));
	}

	public void delCompanyByCompanyNo(int companyNo) {
		exec("delete from company where gatewayId=? and companyNo=?", gatewayId(), companyNo);
	}

	@Override
	protected Company read(Cursor c) {
		Company company = new Company();
		company.setCompanyNo(i(c, "companyNo"));
		company.setDeviceNo(i(c, "deviceNo"));
		company.setCompany(s(c, "company"));
		company.setModelCode(s(c, "modelCode"));
		return company;
	}
}
