/*
 * Wraps one SQLite file that is opened for writing as soon as the object is built. The statement
 * list given to the constructor builds the schema when the file is first created, and the public
 * methods then insert, update and read rows through the shared database handle. Single inserts and
 * updates go through _execSql, which logs failures and swallows them. Batch inserts share one
 * transaction, and queries return rows as TableRow maps of column name to string. Call close()
 * when finished to release the handle.
 */
package cn.jj.sdkcomtools.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jj.sdkcomtools.utils.Container.TableRow;
import cn.jj.sdkcomtools.utils.Interface.ITableRow;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {
	protected SQLiteDatabase database;
	protected SQLiteOpenHelperStub sqliteHelper;	// sqlite helper
	static final String TAG = "DatabaseHelper";
	
	public DatabaseHelper(Context ctx, String filename, int ver, List<String> table) {
		sqliteHelper = new SQLiteOpenHelperStub(ctx, filename, ver, table);
		// Opening the database here makes onCreate run at once for a new file, so the stub
		// constructor must already have stored the table statements. A schema that fails leaves
		// database null, and the next helper on the file builds it again.
		try {
			database = sqliteHelper.getWritableDatabase();
		} catch (Exception e) {
			LogUtils.logE(LogUtils.autoTag(TAG), "open database encounter exception:" + e.toString());
		}
	}
	
	public void close() {
		sqliteHelper.close();
	}
	
	// add data
	public void addData(ITableRow data) {
		_execSql(data.insertSql(), data.fields());
	}
	
	// add data
	public void addData(List<? extends ITableRow> data) {
		if (database == null) {
			return;
		}
		
		try {
			// All rows share one transaction. If any insert throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back every row, so a batch is stored whole or not
			// at all.
			database.beginTransaction();
		
			for (ITableRow row : data) {
				database.execSQL(row.insertSql(), row.fields());
			}
			
			database.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logE(LogUtils.autoTag(TAG), "add data encounter exception:" + e.toString());
		} finally {		
			database.endTransaction();
		}
	}
	
	// update data
	public void updateData(String sql, Object[] fields) {
		_execSql(sql, fields);
	}
	
	// query data
	public List<TableRow> queryData(String sql, String... fields) {
		if (database == null) {
			return null;
		}
		
		Cursor c = null;
		try {
			c = database.rawQuery(sql, null);
		} catch (Exception e) {
			LogUtils.logE(LogUtils.autoTag(TAG), "rawQuery encounter exception:" + e.toString(), "sql:" + sql);
		}	
		if (c == null) {			
			return null;
		}
		
		List<TableRow> resp = null;
		if (c.getCount() > 0) {
			resp = new ArrayList<TableRow>();
			c.moveToFirst();		
			while (!c.isAfterLast()) {
				TableRow data = new TableRow();
				for (String field : fields) {
					String val = c.getString(c.getColumnIndex(field));				
					data.add(field, val);
				}		
				resp.add(data);			
				c.moveToNext();
			}
		}
		c.close();
		return resp;
	}
	
	// execute sql statement
	private boolean _execSql(String sql, Object[] fields) {
		// Returns false without running anything for a missing database or an empty statement. A
		// null fields array runs the statement with no bound arguments.
		if (database == null || StringUtils.isEmpty(sql)) {
			return false;
		}
		
		boolean succ = false;
		try {
			if (fields == null) {
				database.execSQL(sql);
			} else {
				database.execSQL(sql, fields);
			}
			succ = true;
		} catch (Exception e) {
			LogUtils.logE(LogUtils.autoTag(TAG), "execSQL encounter exception:" + e.toString(),
					"sql:" + sql);
		}
		
		return succ;
	}
	
	private static class SQLiteOpenHelperStub extends SQLiteOpenHelper {
		public SQLiteOpenHelperStub(Context ctx, String filename, int ver, List<String> table) {
			super(ctx, filename, null, ver);
			_initTableList(table);
		}
		
		@Override  
        public void onCreate(SQLiteDatabase db) {  
			// Runs only when the file is first created. A failing statement stops the rest and is
			// thrown on, so the helper rolls the file back instead of marking it created.
			if (sqls == null) { return; }
			try {
				for (String sql : sqls) {
					db.execSQL(sql);
				}
			} catch (Exception e) {
				LogUtils.logE(LogUtils.autoTag(TAG), "init database encounter exception:" + e.toString());
				throw e;
			}
        }
		
		@Override  
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // do nothing for time being 
		}
		
		private void _initTableList(List<String> table) {
			sqls = table;
		}
		
		private List<String> sqls;
	}
}
