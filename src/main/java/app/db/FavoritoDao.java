/*
 * Stores and reads favourites in the Favorito table, each row pairing a user id with an
 * enquadramento id. The constructor only builds the helper. open() must run before any query or
 * write, because every data method uses the db field that only open() sets. close() releases the
 * helper, and the read methods turn cursor rows into Favorito objects through readFavorito.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Favorito;
import app.util.QapMultasDbHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoritoDao
{
	private QapMultasDbHelper dbHelper;
	private SQLiteDatabase db;

	public FavoritoDao(Context context)
	{
		dbHelper = new QapMultasDbHelper(context);
	}

	/**
	 * Reads columns by position, so callers must select fav_id, fav_usr_id and fav_enq_id in that
	 * order.
	 */
	private Favorito readFavorito(Cursor cursor)
	{
		Favorito objFavorito = new Favorito();
		objFavorito.setId(cursor.getInt(0));
		objFavorito.setUsuarioId(cursor.getInt(1));
		objFavorito.setEnquadramentoId(cursor.getInt(2));
		return objFavorito;
	}

	public void close()
	{
		dbHelper.close();
	}

	public void insert(Integer usuario, Integer enquadramento)
	{
		ContentValues values = new ContentValues();
		values.put("fav_usr_id", usuario);
		values.put("fav_enq_id", enquadramento);
		db.insert("Favorito", null, values);
	}

	/**
	 * Every row matching both ids is removed, so duplicate favourites for the same pair all go at
	 * once.
	 */
	public void delete(Integer enquadramento, Integer usuario)
	{
		db.delete("Favorito", "fav_enq_id = ? and fav_usr_id = ?", new String[] {
				String.valueOf(enquadramento), String.valueOf(usuario) });
	}

    public void deleteAll() {
        db.delete("Favorito", "1=1", null);
    }

	public List listByUsuario(Integer usuario)
	{
		List result = new ArrayList();
		Cursor cursor = db.query("Favorito", new String[] { "fav_id", "fav_usr_id", "fav_enq_id" },
				"fav_usr_id = " + usuario, null, null, null, "fav_enq_id", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			Favorito objFavorito = readFavorito(cursor);
			result.add(objFavorito);
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns a blank Favorito, not null, when nothing matches. With several matches the loop
	 * keeps the last row, the one with the highest fav_id.
	 */
	public Favorito findByEnqAndUsuario(Integer enquadramento, Integer usuario)
	{
		Favorito objFavorito = new Favorito();
		Cursor cursor = db.query("Favorito", new String[] { "fav_id", "fav_usr_id", "fav_enq_id" },
				"fav_enq_id = " + enquadramento + " and fav_usr_id = " + usuario, null, null, null, "fav_id",
				null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			objFavorito = readFavorito(cursor);
		}
		cursor.close();
		return objFavorito;
	}

	public void open()
	{
		db = dbHelper.getWritableDatabase();
	}
}
