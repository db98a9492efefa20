/*
 * SQLiteOpenHelper runs onCreate on the first open of the database and onUpgrade when the version
 * passed in is higher than the stored one. Both paths end in loadRegions, which fills the table
 * from the asset in one transaction, so the table is either complete or empty.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 地区数据库：表pub_cant(code 地区编号, name 地区名称, super_code 上级编号)。
 * 第一次打开时建表，并从assets里的citys.csv(每行 编号,名称,上级编号；第一行是表头)读入全部地区；
 * 省的上级编号为"0"，市的上级是省，区县的上级是市。
 * 地址选择的三级(DPProvenceListActivity、DPCityListActivity、DPCountListActivity)都按
 * super_code查询，并按第0列取编号、第1列取名称，所以建表时code、name必须是前两列。
 */
public class DPDBHelperClass extends SQLiteOpenHelper {

	private static final String TAG = DPDBHelperClass.class.getSimpleName();
	/** assets里的地区数据文件 */
	private static final String REGION_FILE = "citys.csv";
	private Context mContext;

	public DPDBHelperClass(Context context, String name, int version) {
		super(context, name, null, version);
		// Keeps the application context, so the helper does not hold on to the calling activity.
		mContext = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// code is the primary key, so a duplicate code in the file makes executeInsert throw and
		// rolls back the whole load.
		db.execSQL("create table pub_cant (code text primary key, name text not null, super_code text not null)");
		// The pickers always filter by super_code, so that column is indexed.
		db.execSQL("create index pub_cant_super_code on pub_cant (super_code)");
		loadRegions(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 地区表只来自assets，升级时整张表重建
		db.execSQL("drop table if exists pub_cant");
		// Rebuilds the table and reloads every row from the asset.
		onCreate(db);
	}

	/**
	 * 把citys.csv的每一行写入pub_cant，全部写完才提交；读文件出错时抛出，建库失败，下次打开重来
	 */
	private void loadRegions(SQLiteDatabase db) {
		// One compiled statement is rebound for each row instead of parsing the SQL again.
		SQLiteStatement insert = db.compileStatement("insert into pub_cant (code, name, super_code) values (?, ?, ?)");
		BufferedReader reader = null;
		// A single transaction makes the load one commit and all-or-nothing.
		db.beginTransaction();
		try {
			reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(REGION_FILE), "UTF-8"));
			// 跳过表头
			String line = reader.readLine();
			int count = 0;
			while ((line = reader.readLine()) != null) {
				// A plain comma split; for example, "110000,X,0" gives three fields. Lines with
				// fewer than three fields are skipped, and extra fields are ignored.
				String[] fields = line.trim().split(",");
				if (fields.length < 3) {
					continue;
				}
				insert.bindString(1, fields[0].trim());
				insert.bindString(2, fields[1].trim());
				insert.bindString(3, fields[2].trim());
				insert.executeInsert();
				count++;
			}
			// Reached only after every line has been read; otherwise endTransaction rolls back.
			db.setTransactionSuccessful();
			Log.d(TAG, "regions loaded: " + count);
		} catch (IOException e) {
			// onCreate cannot throw IOException, so the error is wrapped in an unchecked exception
			// that aborts the open.
			throw new IllegalStateException("cannot read " + REGION_FILE, e);
		} finally {
			// Ends the transaction before closing the statement and the reader; without
			// setTransactionSuccessful this rolls the inserts back.
			db.endTransaction();
			insert.close();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.d(TAG, e.toString());
				}
			}
		}
	}
}
