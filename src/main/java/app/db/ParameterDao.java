/*
 * Stores key/value strings in the Parametro table through its own QapMultasDbHelper; open() must
 * run before insert, findByKey or update, and close() releases the helper.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model2.Parameter;
import app.util.QapMultasDbHelper;

public class ParameterDao {
	
	private SQLiteDatabase database;
	private QapMultasDbHelper dbHelper;
	
	public ParameterDao(Context context) {
		dbHelper = new QapMultasDbHelper(context);
	}

	private Parameter fromCursor(Cursor cursor) {
		Parameter result = new Parameter();
		result.setKey(cursor.getString(0));
		result.setValue(cursor.getString(1));
		return result;
	}

	public void close() {
		dbHelper.close();
	}
	
	public void insert(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("pam_chave", key);
		values.put("pam_valor", value);
		database.insert("Parametro", null, values);
	}

	/**
	 * Unlike the other lookups, returns null when the key is absent; with duplicate keys the last
	 * row read wins.
	 */
	public Parameter findByKey(String key) {
		Parameter result = null;
		Cursor cursor = database.query("Parametro", 
			      new String[] { "pam_chave", "pam_valor" },
				"pam_chave = ?", new String[] { String.valueOf(key) }, null, null, null, null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      result = fromCursor(cursor);
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return result;
	}
	
	public void open() {
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Only rewrites rows already holding key; with no such row nothing is stored, so a new key
	 * needs insert.
	 */
	public void update(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("pam_chave", key);
		values.put("pam_valor", value);
		database.update("Parametro", values, 
				"pam_chave = ?", new String[] { String.valueOf(key) });
	}
}
