/*
 * Keeps favourite folders in FavoritoPasta and maps each row onto a Schedule by position. fpa_id
 * goes to startHour, fpa_externalId to endHour, fpa_sincronizado to startMinute, fpa_usr_id to
 * endMinute, fpa_icone to label, fpa_data to prefix, fpa_nome to suffix, fpa_ordem to pageSize,
 * fpa_excluido to pageNumber and fpa_ordenacao to sortOrder. insert and update write the same
 * pairs back, and update finds its row by startHour. open() must run first, since db is only set
 * there.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model2.Schedule;
import app.model2.Snapshot;
import app.util.QapMultasDbHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PastaDao
{
	private QapMultasDbHelper dbHelper;
	private SQLiteDatabase db;

	public PastaDao(Context context)
	{
		dbHelper = new QapMultasDbHelper(context);
	}

	/**
	 * Every query feeding this method must select the ten columns in the same order.
	 */
	private Schedule readPasta(Cursor cursor)
	{
		Schedule objPasta = new Schedule();
		objPasta.setStartHour(cursor.getInt(0));
		objPasta.setEndHour(cursor.getInt(1));
		objPasta.setStartMinute(cursor.getInt(2));
		objPasta.setEndMinute(cursor.getInt(3));
		objPasta.setLabel(cursor.getString(4));
		objPasta.setPrefix(cursor.getString(5));
		objPasta.setSuffix(cursor.getString(6));
		objPasta.setPageSize(cursor.getInt(7));
		objPasta.setPageNumber(cursor.getInt(8));
		objPasta.setSortOrder(cursor.getString(9));
		return objPasta;
	}

	/**
	 * Reads fpa_id, fpa_icone, fpa_nome and fpi_id. A positive fpi_id means the folder holds the
	 * item and marks the Snapshot visible; otherwise visibility stays at the Snapshot's default.
	 */
	private Snapshot readPastaSelecao(Cursor cursor)
	{
		Schedule pasta = new Schedule();
		pasta.setStartHour(cursor.getInt(0));
		pasta.setLabel(cursor.getString(1));
		pasta.setSuffix(cursor.getString(2));
		Snapshot objPastaSelecao = new Snapshot(pasta);
		if (cursor.getInt(3) > 0)
		{
			objPastaSelecao.setVisible(Boolean.TRUE);
		}
		return objPastaSelecao;
	}

	public void close()
	{
		dbHelper.close();
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails. fpa_id
	 * itself is not written.
	 */
	public Long insert(Schedule objPasta)
    {
        ContentValues values = new ContentValues();
        values.put("fpa_externalId", objPasta.getEndHour());
        values.put("fpa_sincronizado", objPasta.getStartMinute());
        values.put("fpa_usr_id", objPasta.getEndMinute());
        values.put("fpa_icone", objPasta.getLabel());
        values.put("fpa_data", objPasta.getPrefix());
        values.put("fpa_nome", objPasta.getSuffix());
        values.put("fpa_ordem", objPasta.getPageSize());
        values.put("fpa_excluido", objPasta.getPageNumber());
        values.put("fpa_ordenacao", objPasta.getSortOrder());
        return db.insert("FavoritoPasta", null, values);
    }

    public void deleteById(Integer id) {
        db.delete("FavoritoPasta", "fpa_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Items are deleted before folders, because afterwards listByUsuario would find nothing. Items
     * are cleared only for folders it returns, which leaves out those with a nonzero fpa_excluido.
     * The last delete then removes every folder row of the user.
     */
    public void deleteByUsuario(Integer usuario) {
        List pastas = listByUsuario(usuario);
        for (Iterator i = pastas.iterator(); i.hasNext(); )
        {
            Schedule objPasta = (Schedule)i.next();
            db.delete("FavoritoPastaItem", "fpi_fpa_id = ?", new String[]{String.valueOf(objPasta.getStartHour())});
        }
        db.delete("FavoritoPasta", "fpa_usr_id = ?", new String[]{String.valueOf(usuario)});
    }

	/**
	 * Skips folders with a nonzero fpa_excluido, treating null as zero, and orders the rest by
	 * fpa_ordem.
	 */
	public List listByUsuario(Integer usuario)
	{
		List result = new ArrayList();
		Cursor cursor = db.query("FavoritoPasta", new String[] { "fpa_id", "fpa_externalId", "fpa_sincronizado",
				"fpa_usr_id", "fpa_icone", "fpa_data", "fpa_nome", "fpa_ordem", "fpa_excluido", "fpa_ordenacao" },
				"fpa_usr_id = ? and coalesce(fpa_excluido, 0) = 0", new String[] { String.valueOf(usuario) }, null,
				null, "fpa_ordem", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			Schedule objPasta = readPasta(cursor);
			result.add(objPasta);
		}
		cursor.close();
		return result;
	}

	/**
	 * Lists the user's non-excluded folders, each flagged by whether it holds the item given by
	 * tipo and id. The left join keeps folders without the item, with fpi_id null, and grouping
	 * collapses duplicate item rows. Sorting by fpi_id desc puts folders holding the item first,
	 * since SQLite sorts null below any value; ties then follow fpa_ordem.
	 */
	public List listWithItemFlags(Integer usuario, String tipo, Integer id)
	{
		List result = new ArrayList();
		// The join's placeholder comes before the where clause's, so the type is bound first
		Cursor cursor = db.query("FavoritoPasta t0 LEFT JOIN FavoritoPastaItem t1 ON (t0.fpa_id = t1.fpi_fpa_id"
				+ " and fpi_tipo = ? and fpi_tipo_id = " + id + ") ",
				new String[] { "fpa_id", "fpa_icone", "fpa_nome", "fpi_id" }, "coalesce(fpa_excluido, 0) = 0 and fpa_usr_id = ?",
				new String[] { String.valueOf(tipo), String.valueOf(usuario) },
				"fpa_id, fpa_icone, fpa_nome, fpi_id", null, "fpi_id desc, fpa_ordem", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			Snapshot objPastaSelecao = readPastaSelecao(cursor);
			result.add(objPastaSelecao);
		}
		cursor.close();
		return result;
    }

    /**
     * Selects coalesce(fpa_sincronizado, 0) so a null flag reads back as 0. Unlike listByUsuario,
     * it does not filter on fpa_excluido, so unsynced folders marked excluded are returned too.
     */
    public List listUnsynced(Integer usuario) {
        List result = new ArrayList();
        Cursor cursor = db.query("FavoritoPasta", new String[]{"fpa_id", "fpa_externalId",
                        "coalesce(fpa_sincronizado, 0)", "fpa_usr_id", "fpa_icone", "fpa_data", "fpa_nome",
                        "fpa_ordem", "fpa_excluido", "fpa_ordenacao"},
                "fpa_usr_id = ? and coalesce(fpa_sincronizado, 0) = 0",
                new String[]{String.valueOf(usuario)}, null, null, "fpa_ordem", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Schedule objPasta = readPasta(cursor);
            result.add(objPasta);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when no row has the id.
     */
    public Schedule findById(Integer id) {
        Schedule objPasta = null;
        Cursor cursor = db.query("FavoritoPasta", new String[]{"fpa_id", "fpa_externalId", "fpa_sincronizado",
                        "fpa_usr_id", "fpa_icone", "fpa_data", "fpa_nome", "fpa_ordem", "fpa_excluido",
                        "fpa_ordenacao"}, "fpa_id = ?", new String[]{String.valueOf(id)}, null, null, "fpa_id",
                null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            objPasta = readPasta(cursor);
        }
        cursor.close();
        return objPasta;
    }

	/**
	 * Returns null when nothing matches. The name is compared exactly, excluded folders are not
	 * filtered out, and with duplicates the last row by fpa_id wins.
	 */
	public Schedule findByUsuarioAndNome(Integer usuario, String nome)
	{
		Schedule objPasta = null;
		Cursor cursor = db.query("FavoritoPasta", new String[] { "fpa_id", "fpa_externalId", "fpa_sincronizado",
				"fpa_usr_id", "fpa_icone", "fpa_data", "fpa_nome", "fpa_ordem", "fpa_excluido", "fpa_ordenacao" },
				"fpa_usr_id = ? and fpa_nome = ?", new String[] { String.valueOf(usuario),
				nome }, null, null, "fpa_id", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			objPasta = readPasta(cursor);
		}
		cursor.close();
		return objPasta;
	}

	public void open()
	{
		db = dbHelper.getWritableDatabase();
	}

    /**
     * Writes every column but fpa_id, and a null field sets its column to null, so the whole
     * Schedule must be filled, not only the changed fields.
     */
    public void update(Schedule objPasta) {
        ContentValues values = new ContentValues();
        values.put("fpa_externalId", objPasta.getEndHour());
        values.put("fpa_sincronizado", objPasta.getStartMinute());
        values.put("fpa_usr_id", objPasta.getEndMinute());
        values.put("fpa_icone", objPasta.getLabel());
        values.put("fpa_data", objPasta.getPrefix());
        values.put("fpa_nome", objPasta.getSuffix());
        values.put("fpa_ordem", objPasta.getPageSize());
        values.put("fpa_excluido", objPasta.getPageNumber());
        values.put("fpa_ordenacao", objPasta.getSortOrder());
        db.update("FavoritoPasta", values, "fpa_id = ?", new String[]{String.valueOf(objPasta.getStartHour())});
    }
}
