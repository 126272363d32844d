/*
 * Stores user records in a single SQLite table whose rows are keyed by a unique unid text column.
 * Every method lazily opens a writable database and caches the handle in db, so all methods share
 * one connection. close() drops that handle and the next call reopens it; findByUnid calls close()
 * itself after each lookup. The add, update(User), findAll and findByUnid methods map each User
 * field to the same-named column. A version change, or calling upgrade(), drops and recreates the
 * table, so all stored rows are lost.
 */
package com.seldevik.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldevik.app.data.User;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "db_userinfo.db";
	/**
	 * Raising this version makes SQLiteOpenHelper call onUpgrade, which discards existing data.
	 */
	private static final int DB_VERSION = 1;
	
	private static final String TB_NAME = "tb_userinfo";
	
	public static final String UNID = "unid";
	public static final String USERNAME = "username";
	public static final String XINGMING = "xingming";
	public static final String XINGBIE = "xingbie";
	public static final String SHENGRI = "shengri";
	public static final String ZHIYE = "zhiye";
	public static final String SHOUJI = "shouji";
	public static final String DIZHI = "dizhi";
	public static final String NICHENG = "nicheng";
	public static final String JIFEN = "jifen";
	public static final String DIANFEN = "dianfen";
	public static final String TOUXIANG = "touxiang";
	public static final String SHENG = "sheng";
	public static final String SHI = "shi";
	public static final String QUXIAN = "quxian";
	public static final String VIP = "vip";
	public static final String ERWEIMA = "erweima";
	public static final String JIAMENGDIAN = "jiamengdian";
	public static final String TUIJIANREN = "tuijianren";
	public static final String ADMINID = "adminid";
	
	
	/**
	 * Besides the autoincrement id, unid is unique. Inserting a second row with the same unid is
	 * rejected, and SQLiteDatabase.insert reports that by returning -1 rather than throwing. jifen
	 * is the only integer column; all the others are text.
	 */
	private static final String SQL_CREATE_TB = "create table " + 
			TB_NAME + " (" +
			"id integer primary key autoincrement," + 
			UNID + " text unique," +
			USERNAME + " text," + 
			XINGMING + " text," +
			XINGBIE + " text," +
			DIANFEN + " text," + 
			NICHENG + " text," + 
			TOUXIANG + " text," + 
			JIFEN + " integer," + 
			SHOUJI + " text," +
			DIZHI + " text," + 
			SHENGRI + " text," +
			ADMINID + " text," +
			JIAMENGDIAN + " text," + 
			ERWEIMA + " text," + 
			TUIJIANREN +  " text," + 
			ZHIYE + " text," + 
			SHENG + " text," + 
			SHI + " text," + 
			QUXIAN + " text," + 
			VIP + " text)";

	/**
	 * Shared handle for all queries. It is set by onCreate or by the first lazy
	 * getWritableDatabase call, and it is null again after close().
	 */
	private SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeping the handle passed in during creation lets later calls reuse it instead of
		// opening the database again.
		this.db = db;
		try{
			this.db.execSQL(SQL_CREATE_TB);
		}catch(SQLiteException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
		onCreate(db);
	}

	/**
	 * Empties the table by dropping and recreating it, whatever the schema version.
	 */
	public void upgrade(){
		if(db == null){
			db = this.getWritableDatabase();
		}
		try{
			db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		onCreate(db);
	}
	
	/**
	 * Keys in values must be the column name constants above; the insert result is not returned to
	 * the caller.
	 */
	public void insert(ContentValues values){
		if(db == null){
			db = this.getWritableDatabase();
		}
		try{
			db.insert(TB_NAME, null, values);
		}catch(SQLiteException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an open cursor over every row, which the caller must close. The result is null if
	 * the query threw.
	 */
	public Cursor queryAll(){
		if(db == null){
			db = this.getWritableDatabase();
		}
		Cursor c = null;
		try{
			c = db.query(TB_NAME, null, null, null, null, null, null);
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		return c;
	}
	
	public Cursor query(String unid){
		if(db == null){
			db = this.getWritableDatabase();
		}
		Cursor c = null;
		try{
			// unid is bound as a selection argument rather than concatenated into the SQL.
			c = db.query(TB_NAME, null, UNID + "=?", new String[]{unid}, null, null, null);
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * A values set without a UNID key returns -1 without touching the database. Otherwise the row
	 * is matched on the string form of that value, so an Integer 5 matches "5". The count of
	 * changed rows is returned: 0 when nothing matches or the update threw.
	 */
	public int update(ContentValues values){
		if(!values.containsKey(UNID)){
			return -1;
		}
		if(db == null){
			db = this.getWritableDatabase();
		}
		int ret = 0;
		try{
			ret = db.update(TB_NAME, values, UNID + "=?", new String[]{values.get(UNID) + ""});
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public void add(User userInfo){
		if(db == null){
			db = this.getWritableDatabase();
		}
		try{
			ContentValues values = new ContentValues();
			values.put(UNID, userInfo.getUnid());
			values.put(USERNAME, userInfo.getUsername());
			values.put(XINGMING, userInfo.getXingming());
			values.put(XINGBIE, userInfo.getXingbie());
			values.put(DIANFEN, userInfo.getDianfen());
			values.put(NICHENG, userInfo.getNicheng());
			values.put(TOUXIANG, userInfo.getTouxiang());
			values.put(JIFEN, userInfo.getJifen());
			values.put(SHOUJI, userInfo.getShouji());
			values.put(DIZHI, userInfo.getDizhi());
			values.put(SHENGRI, userInfo.getShengri());
			values.put(ERWEIMA, userInfo.getErweima());
			values.put(ZHIYE, userInfo.getZhiye());
			values.put(SHENG, userInfo.getSheng());
			values.put(SHI, userInfo.getShi());
			values.put(QUXIAN, userInfo.getQuxian());
			values.put(JIAMENGDIAN, userInfo.getJiamengdian());
			values.put(ADMINID, userInfo.getAdminid());
			values.put(TUIJIANREN, userInfo.getTuijianren());
			values.put(VIP, userInfo.getVip());
			db.insert(TB_NAME, null, values);
		}catch(SQLiteException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The list is empty when the table has no rows. It stays null only when the query threw or
	 * gave no cursor.
	 */
	public List<User> findAll(){
		if(db == null){
			db = this.getWritableDatabase();
		}
		List<User> userList = null;
		try{
			Cursor c = db.query(TB_NAME, null, null, null, null, null, null);
			if(c != null){
				userList = new ArrayList<User>();
				User userInfo = null;
				while(c.moveToNext()){
					userInfo = new User();
					userInfo.setUnid(c.getString(c.getColumnIndex(UNID)));
					userInfo.setUsername(c.getString(c.getColumnIndex(USERNAME)));
					userInfo.setXingming(c.getString(c.getColumnIndex(XINGMING)));
					userInfo.setXingbie(c.getString(c.getColumnIndex(XINGBIE)));
					userInfo.setDianfen(c.getString(c.getColumnIndex(DIANFEN)));
					userInfo.setNicheng(c.getString(c.getColumnIndex(NICHENG)));
					userInfo.setTouxiang(c.getString(c.getColumnIndex(TOUXIANG)));
					// The integer jifen column is read back as text through getString.
					userInfo.setJifen(c.getString(c.getColumnIndex(JIFEN)));
					userInfo.setShouji(c.getString(c.getColumnIndex(SHOUJI)));
					userInfo.setDizhi(c.getString(c.getColumnIndex(DIZHI)));
					userInfo.setShengri(c.getString(c.getColumnIndex(SHENGRI)));
					userInfo.setErweima(c.getString(c.getColumnIndex(ERWEIMA)));
					userInfo.setZhiye(c.getString(c.getColumnIndex(ZHIYE)));
					userInfo.setSheng(c.getString(c.getColumnIndex(SHENG)));
					userInfo.setShi(c.getString(c.getColumnIndex(SHI)));
					userInfo.setQuxian(c.getString(c.getColumnIndex(QUXIAN)));
					userInfo.setJiamengdian(c.getString(c.getColumnIndex(JIAMENGDIAN)));
					userInfo.setAdminid(c.getString(c.getColumnIndex(ADMINID)));
					userInfo.setTuijianren(c.getString(c.getColumnIndex(TUIJIANREN)));
					userInfo.setVip(c.getString(c.getColumnIndex(VIP)));
					userList.add(userInfo);
				}
				c.close();
			}
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		return userList;
	}
	
	public User findByUnid(String unid){
		if(unid == ""){
			return null;
		}
		if(db == null){
			db = this.getWritableDatabase();
		}
		User userInfo = null;
		try{
			Cursor c = db.query(TB_NAME, null, UNID + "=?", new String[]{unid}, null, null, null);
			// Only the first matching row is mapped; the unique unid column allows at most one.
			// With no match the method returns null.
			if(c != null && c.moveToFirst()){
				userInfo = new User();
				userInfo.setUnid(c.getString(c.getColumnIndex(UNID)));
				userInfo.setUsername(c.getString(c.getColumnIndex(USERNAME)));
				userInfo.setXingming(c.getString(c.getColumnIndex(XINGMING)));
				userInfo.setXingbie(c.getString(c.getColumnIndex(XINGBIE)));
				userInfo.setDianfen(c.getString(c.getColumnIndex(DIANFEN)));
				userInfo.setNicheng(c.getString(c.getColumnIndex(NICHENG)));
				userInfo.setTouxiang(c.getString(c.getColumnIndex(TOUXIANG)));
				userInfo.setJifen(c.getString(c.getColumnIndex(JIFEN)));
				userInfo.setShouji(c.getString(c.getColumnIndex(SHOUJI)));
				userInfo.setDizhi(c.getString(c.getColumnIndex(DIZHI)));
				userInfo.setShengri(c.getString(c.getColumnIndex(SHENGRI)));
				userInfo.setErweima(c.getString(c.getColumnIndex(ERWEIMA)));
				userInfo.setZhiye(c.getString(c.getColumnIndex(ZHIYE)));
				userInfo.setSheng(c.getString(c.getColumnIndex(SHENG)));
				userInfo.setShi(c.getString(c.getColumnIndex(SHI)));
				userInfo.setQuxian(c.getString(c.getColumnIndex(QUXIAN)));
				userInfo.setJiamengdian(c.getString(c.getColumnIndex(JIAMENGDIAN)));
				userInfo.setAdminid(c.getString(c.getColumnIndex(ADMINID)));
				userInfo.setTuijianren(c.getString(c.getColumnIndex(TUIJIANREN)));
				userInfo.setVip(c.getString(c.getColumnIndex(VIP)));
			}
			if(c != null){
				c.close();
			}
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		// The shared handle is closed after each lookup, so the next call on this helper reopens
		// the database.
		close();
		return userInfo;
	}
	
	/**
	 * Writes every field, including unid itself, into the row whose unid matches. Returns the
	 * number of rows changed, which is 0 if none matches or the update threw.
	 */
	public int update(User userInfo){
		if(db == null){
			db = this.getWritableDatabase();
		}
		int ret = 0;
		ContentValues values = new ContentValues();
		values.put(UNID, userInfo.getUnid());
		values.put(USERNAME, userInfo.getUsername());
		values.put(XINGMING, userInfo.getXingming());
		values.put(XINGBIE, userInfo.getXingbie());
		values.put(DIANFEN, userInfo.getDianfen());
		values.put(NICHENG, userInfo.getNicheng());
		values.put(TOUXIANG, userInfo.getTouxiang());
		values.put(JIFEN, userInfo.getJifen());
		values.put(SHOUJI, userInfo.getShouji());
		values.put(DIZHI, userInfo.getDizhi());
		values.put(SHENGRI, userInfo.getShengri());
		values.put(ERWEIMA, userInfo.getErweima());
		values.put(ZHIYE, userInfo.getZhiye());
		values.put(SHENG, userInfo.getSheng());
		values.put(SHI, userInfo.getShi());
		values.put(QUXIAN, userInfo.getQuxian());
		values.put(JIAMENGDIAN, userInfo.getJiamengdian());
		values.put(ADMINID, userInfo.getAdminid());
		values.put(TUIJIANREN, userInfo.getTuijianren());
		values.put(VIP, userInfo.getVip());
		try{
			ret = db.update(TB_NAME, values, UNID + "=?", new String[]{userInfo.getUnid() + ""});
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public void delete(String unid){
		if(db == null){
			db = this.getWritableDatabase();
		}
		try{
			// Because unid is unique, at most one row is removed. A missing unid silently removes
			// nothing.
			db.delete(TB_NAME, UNID + "=?", new String[]{unid});
		}catch(SQLiteException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void close(){
		// Closes only the cached handle and nulls it, so a later lazy open starts fresh.
		if(db != null){
			db.close();
			// 关闭后置空，下次使用时重新打开
			db = null;
		}
	}
}
