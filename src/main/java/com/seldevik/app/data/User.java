/*
 * Mutable holder of twenty String fields. It is filled either through setters after the
 * no-argument constructor or all at once by the positional constructor. toString turns it into
 * JSON object text with one key per field and writes "" for any field left null, so the output
 * always has all twenty keys.
 */
package com.seldevik.app.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息，字段名与服务器和本地数据库的字段名相同
 */
public class User {
	/**
	 * Every field is a String, numeric-looking ones included, so callers parse values themselves.
	 */
	private String unid;
	private String username;
	private String xingming;
	private String xingbie;
	private String dianfen;
	private String nicheng;
	private String touxiang;
	private String jifen;
	private String shouji;
	private String dizhi;
	private String shengri;
	private String erweima;
	private String zhiye;
	private String sheng;
	private String shi;
	private String quxian;
	private String jiamengdian;
	private String adminid;
	private String tuijianren;
	private String vip;

	/**
	 * Leaves every field null; toString still writes each key, with "".
	 */
	public User() {
	}

	/**
	 * Arguments are assigned in field order. They are all Strings, so swapping two of them still
	 * compiles and stores values under the wrong field.
	 */
	public User(String unid, String username, String xingming, String xingbie, String dianfen,
			String nicheng, String touxiang, String jifen, String shouji, String dizhi, String shengri,
			String erweima, String zhiye, String sheng, String shi, String quxian, String jiamengdian,
			String adminid, String tuijianren, String vip) {
		this.unid = unid;
		this.username = username;
		this.xingming = xingming;
		this.xingbie = xingbie;
		this.dianfen = dianfen;
		this.nicheng = nicheng;
		this.touxiang = touxiang;
		this.jifen = jifen;
		this.shouji = shouji;
		this.dizhi = dizhi;
		this.shengri = shengri;
		this.erweima = erweima;
		this.zhiye = zhiye;
		this.sheng = sheng;
		this.shi = shi;
		this.quxian = quxian;
		this.jiamengdian = jiamengdian;
		this.adminid = adminid;
		this.tuijianren = tuijianren;
		this.vip = vip;
	}

	/**
	 * Getters and setters below read and write the field directly, with no checks; null is stored
	 * and returned as given.
	 */
	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getXingming() {
		return xingming;
	}

	public void setXingming(String xingming) {
		this.xingming = xingming;
	}

	public String getXingbie() {
		return xingbie;
	}

	public void setXingbie(String xingbie) {
		this.xingbie = xingbie;
	}

	public String getDianfen() {
		return dianfen;
	}

	public void setDianfen(String dianfen) {
		this.dianfen = dianfen;
	}

	public String getNicheng() {
		return nicheng;
	}

	public void setNicheng(String nicheng) {
		this.nicheng = nicheng;
	}

	public String getTouxiang() {
		return touxiang;
	}

	public void setTouxiang(String touxiang) {
		this.touxiang = touxiang;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getShouji() {
		return shouji;
	}

	public void setShouji(String shouji) {
		this.shouji = shouji;
	}

	public String getDizhi() {
		return dizhi;
	}

	public void setDizhi(String dizhi) {
		this.dizhi = dizhi;
	}

	public String getShengri() {
		return shengri;
	}

	public void setShengri(String shengri) {
		this.shengri = shengri;
	}

	public String getErweima() {
		return erweima;
	}

	public void setErweima(String erweima) {
		this.erweima = erweima;
	}

	public String getZhiye() {
		return zhiye;
	}

	public void setZhiye(String zhiye) {
		this.zhiye = zhiye;
	}

	public String getSheng() {
		return sheng;
	}

	public void setSheng(String sheng) {
		this.sheng = sheng;
	}

	public String getShi() {
		return shi;
	}

	public void setShi(String shi) {
		this.shi = shi;
	}

	public String getQuxian() {
		return quxian;
	}

	public void setQuxian(String quxian) {
		this.quxian = quxian;
	}

	public String getJiamengdian() {
		return jiamengdian;
	}

	public void setJiamengdian(String jiamengdian) {
		this.jiamengdian = jiamengdian;
	}

	public String getAdminid() {
		return adminid;
	}

	public void setAdminid(String adminid) {
		this.adminid = adminid;
	}

	public String getTuijianren() {
		return tuijianren;
	}

	public void setTuijianren(String tuijianren) {
		this.tuijianren = tuijianren;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	/**
	 * JSON 文本，键为字段名，null 记为 ""
	 */
	@Override
	public String toString() {
		// Each value goes through a null check because JSONObject.put with a null value removes
		// the key instead of storing it; without the check, a null field would be missing from the
		// output.
		JSONObject json = new JSONObject();
		try {
			json.put("unid", unid == null ? "" : unid);
			json.put("username", username == null ? "" : username);
			json.put("xingming", xingming == null ? "" : xingming);
			json.put("xingbie", xingbie == null ? "" : xingbie);
			json.put("dianfen", dianfen == null ? "" : dianfen);
			json.put("nicheng", nicheng == null ? "" : nicheng);
			json.put("touxiang", touxiang == null ? "" : touxiang);
			json.put("jifen", jifen == null ? "" : jifen);
			json.put("shouji", shouji == null ? "" : shouji);
			json.put("dizhi", dizhi == null ? "" : dizhi);
			json.put("shengri", shengri == null ? "" : shengri);
			json.put("erweima", erweima == null ? "" : erweima);
			json.put("zhiye", zhiye == null ? "" : zhiye);
			json.put("sheng", sheng == null ? "" : sheng);
			json.put("shi", shi == null ? "" : shi);
			json.put("quxian", quxian == null ? "" : quxian);
			json.put("jiamengdian", jiamengdian == null ? "" : jiamengdian);
			json.put("adminid", adminid == null ? "" : adminid);
			json.put("tuijianren", tuijianren == null ? "" : tuijianren);
			json.put("vip", vip == null ? "" : vip);
		} catch (JSONException e) {
			// On a put failure the exception is printed, and the keys already added are still
			// returned.
			e.printStackTrace();
		}
		// Example: new User() with only unid set to "7" gives text where unid is "7" and the other
		// nineteen keys are "".
		return json.toString();
	}
}
