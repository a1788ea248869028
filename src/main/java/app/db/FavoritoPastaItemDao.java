/*
 * Manages the items held in favourite folders: rows of FavoritoPastaItem that point at a record
 * through the pair fpi_tipo and fpi_tipo_id. Writes and deletes go straight to the table.
 * listByPasta joins each item to the table its type names and pulls a display label, and readItem
 * turns each row into a ResourceMetadata with a token. open() must be called first, since db is
 * only set there.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model2.ResourceMetadata;
import util.AppUtils;
import app.util.QapMultasDbHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoritoPastaItemDao {
	private QapMultasDbHelper dbHelper;
	private SQLiteDatabase db;

	public FavoritoPastaItemDao(Context context) {
		dbHelper = new QapMultasDbHelper(context);
	}

    /**
     * Expects the seven columns of listByPasta in this order: fpi_id, fpi_fpa_id, fpi_data,
     * fpi_tipo, fpi_tipo_id, the joined label and enq_codigo. The first five go to version,
     * revision, title, subtitle and priority.
     */
    private ResourceMetadata readItem(Cursor cursor) {
        ResourceMetadata objPastaItem = new ResourceMetadata();
        objPastaItem.setVersion(cursor.getInt(0));
        objPastaItem.setRevision(cursor.getInt(1));
        objPastaItem.setTitle(cursor.getString(2));
        objPastaItem.setSubtitle(cursor.getString(3));
        objPastaItem.setPriority(cursor.getInt(4));
        // Sort key built from a type prefix and the item's label
        switch (objPastaItem.getSubtitle()) {
            case "resolucao":
                objPastaItem.setToken("res" + AppUtils.padLeft(cursor.getString(5), 10));
                break;
            case "curso":
            case "restricao":
                objPastaItem.setToken("hab" + cursor.getString(5));
                break;
            case "deliberacao":
                objPastaItem.setToken("del" + AppUtils.padLeft(cursor.getString(5), 10));
                break;
            case "enquadramento":
                // Here the label is art_numero from the Artigo join, with enq_codigo appended
                // before padding. For art_numero 230 and enq_codigo 5, the string passed to
                // padLeft is 2305. A null in either column is appended as the text null.
                objPastaItem.setToken("art" + AppUtils.padLeft(cursor.getString(5) + cursor.getString(6), 10));
                break;
            case "sinalizacao_advertencia":
            case "sinalizacao_regulamentacao":
                objPastaItem.setToken("sin" + cursor.getString(5));
                break;
            case "portaria":
                objPastaItem.setToken("por" + AppUtils.padLeft(cursor.getString(5), 10));
                break;
            case "equipamento_a":
            case "equipamento_b":
                objPastaItem.setToken("eqp" + cursor.getString(5));
                break;
            case "categoria":
                // No join covers categoria, so column 5 is null and the token uses the stored
                // fpi_tipo_id instead; for example, id 7 gives hab7.
                objPastaItem.setToken("hab" + objPastaItem.getPriority());
                break;
            default:
                objPastaItem.setToken("zzzz");
                break;
        }
        return objPastaItem;
    }

	public void close() {
		dbHelper.close();
	}

	/**
	 * fpi_id is not written. Revision is stored as the folder id and priority as the type id,
	 * matching how readItem reads them back.
	 */
	public void insert(ResourceMetadata objPastaItem) {
		ContentValues values = new ContentValues();
		values.put("fpi_fpa_id", objPastaItem.getRevision());
		values.put("fpi_data", objPastaItem.getTitle());
		values.put("fpi_tipo", objPastaItem.getSubtitle());
		values.put("fpi_tipo_id", objPastaItem.getPriority());
		db.insert("FavoritoPastaItem", null, values);
	}

	public void deleteById(Integer id) {
		db.delete("FavoritoPastaItem", "fpi_id = ?", new String[] { String
				.valueOf(id) });
	}

	public void deleteByPasta(Integer pasta) {
		db.delete("FavoritoPastaItem", "fpi_fpa_id = ?", new String[] { String
				.valueOf(pasta) });
	}

	/**
	 * The folder id is not part of the condition, so the referenced record is removed from every
	 * folder at once.
	 */
	public void deleteByTipoAndTipoId(String tipo, Integer id) {
		db.delete("FavoritoPastaItem", "fpi_tipo = ? and fpi_tipo_id = ?", new String[] { tipo, String.valueOf(id) });
	}

    public List listByPasta(Integer pasta) {
        List result = new ArrayList();
        // Each left join matches only when fpi_tipo names its table, and Artigo hangs off
        // Enquadramento, so at most one coalesced column is non-null per row. The nested coalesce
        // yields that label, or null for types without a join. Rows come newest first by fpi_id.
        Cursor cursor = db.query("FavoritoPastaItem t0 "
                + " left join Enquadramento t1 on (t0.fpi_tipo = 'enquadramento' and t0.fpi_tipo_id = t1.enq_id) "
                + " left join Artigo t2 on (t2.art_id = t1.enq_art_id) "
                + " left join Portaria t3 on (t0.fpi_tipo = 'portaria' and t0.fpi_tipo_id = t3.por_id) "
                + " left join Resolucao t4 on (t0.fpi_tipo = 'resolucao' and t0.fpi_tipo_id = t4.res_id) "
                + " left join Deliberacao t5 on (t0.fpi_tipo = 'deliberacao' and t0.fpi_tipo_id = t5.del_id) "
                + " left join Placas t6 on (t0.fpi_tipo = 'sinalizacao_advertencia' and t0.fpi_tipo_id = t6.pla_id) "
                + " left join Placas t7 on (t0.fpi_tipo = 'sinalizacao_regulamentacao' and t0.fpi_tipo_id = t7.pla_id) "
                + " left join ObservacoesCNH t8 on (t0.fpi_tipo = 'curso' and t0.fpi_tipo_id = t8.ocnh_id) "
                + " left join ObservacoesCNH t9 on (t0.fpi_tipo = 'restricao' and t0.fpi_tipo_id = t9.ocnh_id) "
                + " left join AnexoA t10 on (t0.fpi_tipo = 'equipamento_a' and t0.fpi_tipo_id = t10.aneA_id) "
                + " left join AnexoB t11 on (t0.fpi_tipo = 'equipamento_b' and t0.fpi_tipo_id = t11.aneB_id) ",
                new String[]{
                        "fpi_id",
                        "fpi_fpa_id",
                        "fpi_data",
                        "fpi_tipo",
                        "fpi_tipo_id",
                        "coalesce(t11.aneB_equipamento, "
                                + "coalesce(t10.aneA_equipamento, "
                                + "coalesce(t9.ocnh_textoImpresso, "
                                + "coalesce(t8.ocnh_textoImpresso, "
                                + "coalesce(t7.pla_codigo, "
                                + "coalesce(t6.pla_codigo, "
                                + "coalesce(t2.art_numero, "
                                + "coalesce(t3.por_id, "
                                + "coalesce(t4.res_id, "
                                + "t5.del_id)))))))))",
                        "t1.enq_codigo"
                },
                "fpi_fpa_id = ?", new String[]{String.valueOf(pasta)},
                null, null, "fpi_id desc", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ResourceMetadata objPastaItem = readItem(cursor);
            result.add(objPastaItem);
        }
        cursor.close();
        return result;
    }

	public void open() {
		db = dbHelper.getWritableDatabase();
	}
}
