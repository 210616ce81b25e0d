/*
 * Keeps several small record lists in one SQLite database of eight tables: area order and images,
 * per-area electric entries, cameras, accounts, nine button names per code, body-scale accounts,
 * alarm records and recommended contacts. Each write method takes a handle from
 * getWritableDatabase, runs its statements and closes the handle before returning. Each read
 * method returns an open Cursor over a whole table and leaves the database open. Most batch
 * inserts delete the key and then insert, so they replace rows. Every query method except query()
 * first runs its table's create-if-not-exists statement.
 */
package com.bratetor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AreaSequenceDBHelper extends SQLiteOpenHelper {	
	/**
	 * Only onCreate assigns this field; the read and write methods never use it and take a local
	 * handle from getWritableDatabase instead.
	 */
	private SQLiteDatabase db;	
	/**
	 * The file name passed to the base class; all eight tables live in this one file.
	 */
	private static final String DB_NAME = "smartHomeV2";
	private static final String TBL_NAME = "AreaSequenceTBL";
	private static final String ELECTRIC_SEQUENCE_TBL_NAME = "ElectricSequenceTBL";
	private static final String CAMERA_SEQUENCE_TBL_NAME = "CameraSequenceTBL";
	private static final String ACCOUNT_TBL_NAME = "AccountTBL";
	private static final String DEVICE_BTN_NAME_TBL_NAME = "DeviceBtnNameSequenceTBL";
	private static final String FATBALANCE_ACCOUNT_TBL_NAME = "FatbalanceAccountTBL";
	private static final String ALARM_INFO_TBL_NAME = "AlarmInfoTBL";
	private static final String RECOMMNDED_TBL_NAME = "RecommendedTBL";
	
/**
 * Rows are keyed by _id; swap, updateImages and delete address rows by that key, not by the index
 * column.
 */
private static final String CREATE_TBL = " create table  if not exists [AreaSequenceTBL] ([_id] integer primary key, [index] integer not null, [images] integer not null); ";
/**
 * Has no primary key: electricInsert and electricDelete match on the pair sequence_id and area, so
 * one sequence_id can appear once in each of several areas.
 */
private static final String CREATE_ELECTRIC_SEQUENCE_TBL = "create table if not exists [ElectricSequenceTBL] ([sequence_id] integer not null,[code] integer not null,[area] integer not null);";
private static final String CREATE_ACCOUNT_TBL = "create table if not exists [AccountTBL] ([account_name] text primary key,[account_user_name] text not null,[account_user_password] text not null,[account_user_ip] text not null,[account_user_port] text not null);";
private static final String CREATE_CAMERA_SEQUENCE_TBL = "create table if not exists [CameraSequenceTBL] ([sequence_id] integer primary key,[key] text not null,[password] text not null);";
private static final String CREATE_DEVICE_BTN_NAME_SEQUENCE_TBL = "create table if not exists [DeviceBtnNameSequenceTBL] ([code] integer primary key,[name1] text not null,[name2] text not null,[name3] text not null,[name4] text not null,[name5] text not null,[name6] text not null,[name7] text not null,[name8] text not null,[name9] text not null);";
private static final String CREATE_FATBALANCE_ACCOUNT_TBL = "create table if not exists [FatbalanceAccountTBL] ([fatbalance_account_user_name] text primary key,[fatbalance_account_user_password] text not null,[fatbalance_account_user_sex] integer not null,[fatbalance_account_user_height] integer not null,[fatbalance_account_user_weight] integer not null,[fatbalance_account_user_date] text not null);";
/**
 * alarmIndex is not unique in the schema; alarmInfoInsert keeps one row per index by deleting
 * first, while deleteAlarmInfo matches on the alarmInfo text instead.
 */
private static final String CREATE_ALARM_INFO_TBL = "create table if not exists [AlarmInfoTBL] ([alarmIndex] integer not null,[alarmCode] integer not null,[alarmZone] integer not null,[alarmInfo] text not null);";
/**
 * recommnded_name is the primary key, and rcommendedInsert does no delete first, so inserting a
 * name that already exists raises an SQLException.
 */
private static final String CREATE_RECOMMENDED_TBL = "create table if not exists [RecommendedTBL] ([recommnded_name] text primary key,[recommnded_phone] text not null);";

private static final String DROP_TBL = "drop table AreaSequenceTBL;";
	
    public AreaSequenceDBHelper(Context c) {    	
        // Version 1 is passed, so onUpgrade runs only if this number is raised; tables that a file
        // lacks are created by the statements run before each read and in fatbalanceAccountInsert.
        super(c, DB_NAME, null, 1);      
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        // This runs only when the file is new.
        db.execSQL(CREATE_TBL);
        db.execSQL(CREATE_ELECTRIC_SEQUENCE_TBL);
        db.execSQL(CREATE_ACCOUNT_TBL);
        db.execSQL(CREATE_CAMERA_SEQUENCE_TBL);
        db.execSQL(CREATE_DEVICE_BTN_NAME_SEQUENCE_TBL);
        db.execSQL(CREATE_FATBALANCE_ACCOUNT_TBL);
        db.execSQL(CREATE_ALARM_INFO_TBL);
        db.execSQL(CREATE_RECOMMENDED_TBL);
    	this.db = db;
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	// Each row replaces any existing row with the same key (delete, then insert).
	public void insert(ArrayList<ContentValues> nListValues) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		// No transaction wraps the loop, so if a statement throws, rows handled before it stay
		// written.
		for(int i=0;i<nListValues.size();i++)
		{
			// The delete comes first so the insert does not collide with the _id primary key; a
			// batch that lists _id 3 twice ends with only the later row.
			nStrSql = String.format("delete from %s where _id = %d;",TBL_NAME,nListValues.get(i).getAsInteger("_id"));
			db.execSQL(nStrSql);
			// Values go in column order _id, index, images, as integers formatted into the SQL
			// text.
			nStrSql = String.format("insert into %s values (%d,%d,%d);",TBL_NAME,nListValues.get(i).getAsInteger("_id"),nListValues.get(i).getAsInteger("index"),nListValues.get(i).getAsInteger("images"));
			db.execSQL(nStrSql);
		}
		db.close();
	}
	
	public void DeviceBtnNameInsert(ArrayList<ContentValues> nListValues) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		for(int i=0;i<nListValues.size();i++)
		{
			// Removing the code first lets the insert reuse a code that already has a row.
			nStrSql = String.format("delete from %s where code = %d",DEVICE_BTN_NAME_TBL_NAME,nListValues.get(i).getAsInteger("code"));
			db.execSQL(nStrSql);
			
			nStrSql = String.format("insert into %s values (%d,?,?,?,?,?,?,?,?,?);",DEVICE_BTN_NAME_TBL_NAME,
					nListValues.get(i).getAsInteger("code"));
			// The nine names bind to the ? slots in order; a missing key gives a null String,
			// which String.valueOf turns into the text null.
			db.execSQL(nStrSql, new Object[]{
					String.valueOf(nListValues.get(i).getAsString("name1")),
					String.valueOf(nListValues.get(i).getAsString("name2")),
					String.valueOf(nListValues.get(i).getAsString("name3")),
					String.valueOf(nListValues.get(i).getAsString("name4")),
					String.valueOf(nListValues.get(i).getAsString("name5")),
					String.valueOf(nListValues.get(i).getAsString("name6")),
					String.valueOf(nListValues.get(i).getAsString("name7")),
					String.valueOf(nListValues.get(i).getAsString("name8")),
					String.valueOf(nListValues.get(i).getAsString("name9"))});
		}
		db.close();
	}
	
	public void cameraInsert(ArrayList<ContentValues> nListValues) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		for(int i=0;i<nListValues.size();i++)
		{
			// Same replace step as the other inserts, keyed on sequence_id, the table's primary
			// key.
			nStrSql = String.format("delete from %s where sequence_id = %d",CAMERA_SEQUENCE_TBL_NAME,nListValues.get(i).getAsInteger("sequence_id"));
			db.execSQL(nStrSql);
			nStrSql = String.format("insert into %s values (%d,?,?);",CAMERA_SEQUENCE_TBL_NAME,
					nListValues.get(i).getAsInteger("sequence_id"));
			db.execSQL(nStrSql, new Object[]{
					String.valueOf(nListValues.get(i).getAsString("key")),
					String.valueOf(nListValues.get(i).getAsString("password"))});
		}
		db.close();
	}

	public void electricInsert(ArrayList<ContentValues> nListValues) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		for(int i=0;i<nListValues.size();i++)
		{
			// Only the row with both this sequence_id and area is replaced; for example, sequence
			// 4 in area 1 is left alone when sequence 4 in area 2 is written.
			nStrSql = String.format("delete from %s where sequence_id = %d and area = %d;",ELECTRIC_SEQUENCE_TBL_NAME,nListValues.get(i).getAsInteger("sequence_id"),nListValues.get(i).getAsInteger("area"));
			db.execSQL(nStrSql);
			// Column order is sequence_id, code, area, following the create statement, not the
			// order of the delete's conditions.
			nStrSql = String.format("insert into %s values (%d,%d,%d);",ELECTRIC_SEQUENCE_TBL_NAME,nListValues.get(i).getAsInteger("sequence_id"),nListValues.get(i).getAsInteger("code"),nListValues.get(i).getAsInteger("area"));
			db.execSQL(nStrSql);
		}
		db.close();
	}
	
	public void accountInsert(ArrayList<ContentValues> nListValues) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		for(int i=0;i<nListValues.size();i++)
		{
			nStrSql = String.format("delete from %s where account_name = ?;",ACCOUNT_TBL_NAME);
			// account_name is text, so it is bound as an argument rather than formatted in.
			db.execSQL(nStrSql, new Object[]{String.valueOf(nListValues.get(i).getAsString("account_name"))});
			nStrSql = String.format("insert into %s values (?,?,?,?,?);",ACCOUNT_TBL_NAME);
			db.execSQL(nStrSql, new Object[]{String.valueOf(nListValues.get(i).getAsString("account_name")),String.valueOf(nListValues.get(i).getAsString("account_user_name")),String.valueOf(nListValues.get(i).getAsString("account_user_password")),
					String.valueOf(nListValues.get(i).getAsString("account_user_ip")),String.valueOf(nListValues.get(i).getAsString("account_user_port"))});
		}
		db.close();
	}
	
	public void alarmInfoInsert(ArrayList<ContentValues> nListValues) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		for(int i=0;i<nListValues.size();i++)
		{
			nStrSql = String.format("delete from %s where alarmIndex = %d;",ALARM_INFO_TBL_NAME,nListValues.get(i).getAsInteger("alarmIndex"));
			db.execSQL(nStrSql);
			// alarmIndex, alarmCode and alarmZone are formatted in as integers; only alarmInfo is
			// bound to the ? slot.
			nStrSql = String.format("insert into %s values (%d,%d,%d,?);",ALARM_INFO_TBL_NAME,
					nListValues.get(i).getAsInteger("alarmIndex"),
					nListValues.get(i).getAsInteger("alarmCode"),
					nListValues.get(i).getAsInteger("alarmZone"));
			db.execSQL(nStrSql, new Object[]{String.valueOf(nListValues.get(i).getAsString("alarmInfo"))});
		}
		db.close();
	}
	
	public void fatbalanceAccountInsert(ArrayList<ContentValues> nListValues) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		// Creates the table if the file lacks it; onCreate runs only for a new file, and this is
		// the only write method that guards its table this way.
		db.execSQL(CREATE_FATBALANCE_ACCOUNT_TBL);
		
		for(int i=0;i<nListValues.size();i++)
		{
			nStrSql = String.format("delete from %s where fatbalance_account_user_name = ?;",FATBALANCE_ACCOUNT_TBL_NAME);
			db.execSQL(nStrSql, new Object[]{String.valueOf(nListValues.get(i).getAsString("fatbalance_account_user_name"))});
			// Sex, height and weight are formatted as integers; name, password and date then bind
			// to the three ? slots in that order.
			nStrSql = String.format("insert into %s values (?,?,%d,%d,%d,?);",FATBALANCE_ACCOUNT_TBL_NAME,
					nListValues.get(i).getAsInteger("fatbalance_account_user_sex"),
					nListValues.get(i).getAsInteger("fatbalance_account_user_height"),nListValues.get(i).getAsInteger("fatbalance_account_user_weight"));
			db.execSQL(nStrSql, new Object[]{String.valueOf(nListValues.get(i).getAsString("fatbalance_account_user_name"))
					,String.valueOf(nListValues.get(i).getAsString("fatbalance_account_user_password"))
					,String.valueOf(nListValues.get(i).getAsString("fatbalance_account_user_date"))});
		}
		db.close();
	}
	
	
	public void electricDelete(int nId,int nArea) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		// Removes every row with this pair; deleteAreaAllElectric below drops the sequence_id
		// condition and clears the whole area.
		nStrSql = String.format("delete from %s where sequence_id = %d and area = %d;",ELECTRIC_SEQUENCE_TBL_NAME,nId,nArea);
		db.execSQL(nStrSql);
		db.close();
	}

	public void deleteAreaAllElectric(int nArea) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		nStrSql = String.format("delete from %s where area = %d;",ELECTRIC_SEQUENCE_TBL_NAME,nArea);
		db.execSQL(nStrSql);
		db.close();
	}
	
	public void deleteCameraAll() {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		// Empties the camera table but keeps the table itself.
		nStrSql = String.format("delete from %s;",CAMERA_SEQUENCE_TBL_NAME);
		db.execSQL(nStrSql);
		db.close();
	}
	public void deleteAccount(String nAccountName) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		nStrSql = String.format("delete from %s where account_name = ?;",ACCOUNT_TBL_NAME);
		// String.valueOf turns a null name into the text null, which matches only a row stored
		// under that text.
		db.execSQL(nStrSql, new Object[]{String.valueOf(nAccountName)});
		db.close();
	}
	
	public void deleteAlarmInfo(String nAlarmInfo) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		nStrSql = String.format("delete from %s where alarmInfo = ?;",ALARM_INFO_TBL_NAME);
		// Matches on the alarm text, so every alarm with equal text is removed, whatever its
		// alarmIndex.
		db.execSQL(nStrSql, new Object[]{String.valueOf(nAlarmInfo)});
		db.close();
	}
	
	public void deleteFatbalanceAccount(String nFatbalanceAccountName) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		nStrSql = String.format("delete from %s where fatbalance_account_user_name = ?;",FATBALANCE_ACCOUNT_TBL_NAME);
		db.execSQL(nStrSql, new Object[]{String.valueOf(nFatbalanceAccountName)});
		db.close();
	}
	
	public void del(int id) {
	}
	
	public void deleteDeviceBtnName(int nCode) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		nStrSql = String.format("delete from %s where code = %d;",DEVICE_BTN_NAME_TBL_NAME,nCode);
		db.execSQL(nStrSql);
		db.close();
	}
	
	public void delete(int nId) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		// Removes at most one row, since _id is the primary key.
		nStrSql = String.format("delete from %s where _id = %d;",TBL_NAME,nId);
		db.execSQL(nStrSql);
		db.close();
	}
	
	public void deleteAll() {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		// Clears only AreaSequenceTBL; the other tables keep their rows.
		nStrSql = String.format("delete from %s;",TBL_NAME);
		db.execSQL(nStrSql);
		db.close();
	}
	
	public void updateImages(int nIndex,int nImages) {		
		SQLiteDatabase db = getWritableDatabase();

		// nIndex is matched against _id, not the index column; if no row has that _id, nothing
		// changes.
		String nStrSql = String.format("update %s set [images] = %d where [_id] = %d;",TBL_NAME,nImages,nIndex);                             
		db.execSQL(nStrSql);
		db.close();
	}
	
	public void updateDeviceBtnName(int nCode,String[] nBtnName) {		
		SQLiteDatabase db = getWritableDatabase();

		String nStrSql = String.format("update %s set [name1] = ?,[name2] = ?,[name3] = ?,[name4] = ?,[name5] = ?,[name6] = ?,[name7] = ?,[name8] = ?,[name9] = ? where [code] = %d;"
				,DEVICE_BTN_NAME_TBL_NAME,nCode);                             
		// nBtnName needs at least nine entries, or an ArrayIndexOutOfBoundsException is thrown;
		// unlike DeviceBtnNameInsert, a code with no row stays without one.
		db.execSQL(nStrSql, new Object[]{String.valueOf(nBtnName[0]),String.valueOf(nBtnName[1]),String.valueOf(nBtnName[2]),String.valueOf(nBtnName[3]),String.valueOf(nBtnName[4]),
				String.valueOf(nBtnName[5]),String.valueOf(nBtnName[6]),String.valueOf(nBtnName[7]),String.valueOf(nBtnName[8])});
		db.close();
	}
	
	// Row i (by _id) receives the i-th index and image.
	public void swap(ArrayList<Integer> nListIndex,ArrayList<Integer> nListImages) {
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		for(int i=0;i<nListIndex.size();i++)
		{
			// nListImages must be at least as long as nListIndex. With index [2,0] and images
			// [5,7], row _id 0 gets index 2 and images 5, and row _id 1 gets index 0 and images 7;
			// rows whose _id is at or past the list size keep their values.
			nStrSql = String.format("update %s set [index] = %d , [images] = %d where [_id] = %d;",TBL_NAME,nListIndex.get(i),nListImages.get(i),i);
			db.execSQL(nStrSql);
		}
		db.close();
	}

	public Cursor query() {
		SQLiteDatabase db = getWritableDatabase();

		// Unlike the other query methods, this one runs no create statement, so its table comes
		// only from onCreate; the database stays open for the returned Cursor, which the caller
		// closes.
		Cursor c = db.query(TBL_NAME, null, null, null, null, null
				, null);
		return c;	
	}
	
	// The query methods below create their table first if it is missing.
	public Cursor electricQuery() {
		SQLiteDatabase db = getWritableDatabase();
		// Running this before the read means a file that lacks the table yields an empty Cursor
		// rather than an error.
		db.execSQL(CREATE_ELECTRIC_SEQUENCE_TBL);
		Cursor c = db.query(ELECTRIC_SEQUENCE_TBL_NAME, null, null, null, null, null
				, null);
		return c;	
	}
	
	public Cursor accountQuery() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(CREATE_ACCOUNT_TBL);
		Cursor c = db.query(ACCOUNT_TBL_NAME, null, null, null, null, null
				, null);
		return c;	
	}
	
	public Cursor alarmInfoQuery() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(CREATE_ALARM_INFO_TBL);
		Cursor c = db.query(ALARM_INFO_TBL_NAME, null, null, null, null, null
				, null);
		return c;	
	}
	
	public Cursor fatbalanceAccountQuery() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(CREATE_FATBALANCE_ACCOUNT_TBL);
		Cursor c = db.query(FATBALANCE_ACCOUNT_TBL_NAME, null, null, null, null, null
				, null);
		return c;	
	}
	
	public Cursor cameraQuery() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(CREATE_CAMERA_SEQUENCE_TBL);
		Cursor c = db.query(CAMERA_SEQUENCE_TBL_NAME, null, null, null, null, null
				, null);
		return c;	
	}
	
	public Cursor DeviceBtnNameQuery() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(CREATE_DEVICE_BTN_NAME_SEQUENCE_TBL);
		Cursor c = db.query(DEVICE_BTN_NAME_TBL_NAME, null, null, null, null, null
				, null);
		return c;	
	}
	
	@Override
    public void close() {
        // The handle saved by onCreate is null when the file already existed, because onCreate
        // then does not run; super.close() closes the database the helper opened.
        if (db != null)
        	db.close();
        super.close();
    }
	
	public Cursor recommendedQuery() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(CREATE_RECOMMENDED_TBL);
		// Uses the literal table name, which equals RECOMMNDED_TBL_NAME.
		Cursor c = db.query("RecommendedTBL", null, null, null, null, null
				, null);
		return c;	
	}
	
	public void deleteRecommended(String nAccountName) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		nStrSql = String.format("delete from %s where recommnded_name = ?;",RECOMMNDED_TBL_NAME);
		// Matches on the primary key, so at most one row is removed.
		db.execSQL(nStrSql, new Object[]{String.valueOf(nAccountName)});
		db.close();
	}
	
	public void rcommendedInsert(ArrayList<ContentValues> nListValues) {		
		SQLiteDatabase db = getWritableDatabase();
		String nStrSql;
		
		for(int i=0;i<nListValues.size();i++)
		{
			nStrSql = String.format("insert into %s values (?,?);",RECOMMNDED_TBL_NAME);
			// The ContentValues keys are recommended_name and recommended_phone, spelled unlike
			// the columns; the values bind by position, so only their order matters.
			db.execSQL(nStrSql, new Object[]{String.valueOf(nListValues.get(i).getAsString("recommended_name")),String.valueOf(nListValues.get(i).getAsString("recommended_phone"))});
		}
		db.close();
	}
}
