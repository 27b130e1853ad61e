/*
 * Keeps the current gateway's family members in the member table. Lookups and changes match on
 * gatewayId plus memberNo. insMember writes through an upsert, so an existing row with that number
 * is overwritten rather than duplicated. read maps columns by name back into a Member. The two
 * delMember overloads share one delete statement, either for the current gateway or for a given
 * one.
 */
package cn.by88990.smarthome.healthy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.dao.BaseDao;
import cn.by88990.smarthome.healthy.bo.Member;

import java.util.List;

/**
 * member表：当前网关的家庭成员
 */
public class MemberDao extends BaseDao<Member> {

	public MemberDao(Context context) {
		super(context);
	}

	public List<Member> selAllMember() {
		return list("select * from member where gatewayId=? order by memberNo", gatewayId());
	}

	public Member selMemberByMemberNo(int memberNo) {
		// args(memberNo) has to fill both placeholders, gateway first and member number second.
		return one("select * from member where gatewayId=? and memberNo=?", args(memberNo));
	}

	public List<Integer> selAllMemberNos() {
		return ints("select memberNo from member where gatewayId=?", gatewayId());
	}

	/**
	 * Counts by loading every number, so an empty table gives 0.
	 */
	public int selMemberNum() {
		return selAllMemberNos().size();
	}

	/** 写表成功时 TableManageAction 已存了这一行：有则改 */
	public void insMember(Member member) {
		ContentValues cv = values(member);
		cv.put("gatewayId", gatewayId());
		// The where clause decides between changing and adding a row. memberNo is also in the
		// values, so an added row keeps that number.
		upsert("member", cv, "gatewayId=? and memberNo=?", args(member.getMemberNo()));
	}

	public void updMember(Member member) {
		// Only changes a matching row. The values carry no gatewayId, so the row keeps its
		// gateway; insMember is the path that can also create rows.
		update("member", values(member), "gatewayId=? and memberNo=?", args(member.getMemberNo()));
	}

	public void delMember(int memberNo) {
		delMember(memberNo, gatewayId());
	}

	/**
	 * Takes an explicit gateway, so rows of a gateway other than the current one can be removed.
	 */
	public void delMember(int memberNo, String gatewayId) {
		exec("delete from member where gatewayId=? and memberNo=?", gatewayId, memberNo);
	}

	/**
	 * Every column except gatewayId. isSelected is left out because it is UI state only.
	 */
	private ContentValues values(Member m) {
		ContentValues cv = new ContentValues();
		cv.put("memberNo", m.getMemberNo());
		cv.put("name", m.getName());
		cv.put("height", m.getHeight());
		cv.put("birthYear", m.getBirthYear());
		cv.put("birthMonth", m.getBirthMonth());
		cv.put("birthDay", m.getBirthDay());
		cv.put("imgNo", m.getImgNo());
		cv.put("role", m.getRole());
		cv.put("sex", m.getSex());
		return cv;
	}

	@Override
	protected Member read(Cursor c) {
		Member m = new Member();
		m.setMemberNo(i(c, "memberNo"));
		m.setName(s(c, "name"));
		m.setHeight(i(c, "height"));
		m.setBirthYear(i(c, "birthYear"));
		m.setBirthMonth(i(c, "birthMonth"));
		m.setBirthDay(i(c, "birthDay"));
		m.setImgNo(i(c, "imgNo"));
		m.setRole(i(c, "role"));
		m.setSex(i(c, "sex"));
		return m;
	}
}
