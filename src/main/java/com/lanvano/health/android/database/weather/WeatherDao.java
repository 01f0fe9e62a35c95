/*
 * Reads countries and cities from the weather database into CountryBean2 lists. Each method opens
 * a readable database through WeatherDataHelper, walks the cursor row by row and closes the
 * database in finally. On any exception the stack trace is printed and the rows gathered so far
 * are returned, so a failure gives an empty or partial list rather than an error.
 */
package com.lanvano.health.android.database.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvano.health.android.entity.CountryBean2;

import java.util.ArrayList;
import java.util.List;

public class WeatherDao {

	private WeatherDataHelper helper;
	/**
	 * Each query overwrites this field and closes it again in finally, so it holds no open
	 * connection between calls.
	 */
	private SQLiteDatabase db = null;

	public WeatherDao(Context context) {
		helper = new WeatherDataHelper(context);
	}

	public List<CountryBean2>  getCountryList() {
		List<CountryBean2> list = new ArrayList<CountryBean2>();
		try {
			db = helper.getReadableDatabase();
			// The excluded countryid list matches the one used by the text search on City.
			Cursor cursor = db.rawQuery("select * from Country where  countryid not in (4,6,8,21,33,59,180)", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CountryBean2 com = new CountryBean2();
					// Every Country column is read by name, so the table must have all five
					// columns or getColumnIndex returns -1 and the read fails.
					com.id = cursor.getInt(cursor.getColumnIndex("countryid"));
					com.namech = cursor.getString(cursor.getColumnIndex("namech"));
					com.nameen = cursor.getString(cursor.getColumnIndex("nameen"));
					com.enfirst = cursor.getString(cursor.getColumnIndex("enfirst"));
					com.continent = cursor.getInt(cursor.getColumnIndex("continent"));
					list.add(com);
				}
			}
			// The cursor is only closed on success. After an exception it is left for the database
			// close in finally.
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		return list;
	}


	public List<CountryBean2>  getCityList(int countyId) {
		List<CountryBean2> list = new ArrayList<CountryBean2>();
		try {
			db = helper.getReadableDatabase();
			// The int is concatenated into the SQL; for example, 12 gives "countryid=12".
			Cursor cursor = db.rawQuery("select * from City where countryid="+countyId, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CountryBean2 com = new CountryBean2();
					com.id = cursor.getInt(cursor.getColumnIndex("id"));
					com.namech = cursor.getString(cursor.getColumnIndex("namech"));
					com.nameen = cursor.getString(cursor.getColumnIndex("nameen"));
					if(!TextUtils.isEmpty(com.nameen)){
						// City rows have no enfirst column, so the English initial is taken from
						// nameen; "London" gives "L". It stays null when nameen is empty.
						com.enfirst = com.nameen.substring(0,1);
					}
					list.add(com);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		return list;
	}

	public List<CountryBean2>  getCityList(String field, String value) {
		List<CountryBean2> list = new ArrayList<CountryBean2>();
		try {
			db = helper.getReadableDatabase();
			// the search value is bound as an argument so quotes in it cannot break the query
			Cursor cursor = db.rawQuery("select * from City where "+field+" like ?  and countryid not in (4,6,8,21,33,59,180)",
					new String[]{"%"+value+"%"});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CountryBean2 com = new CountryBean2();
					com.id = cursor.getInt(cursor.getColumnIndex("id"));
					com.namech = cursor.getString(cursor.getColumnIndex("namech"));
					com.nameen = cursor.getString(cursor.getColumnIndex("nameen"));
					if(!TextUtils.isEmpty(com.nameen)){
						com.enfirst = com.nameen.substring(0,1);
					}
					list.add(com);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		return list;
	}
}
