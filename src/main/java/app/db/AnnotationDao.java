/*
 * Reads and writes rows of the Anotacao table as ContentStore objects, one field per column in a
 * fixed order. The class opens its own QapMultasDbHelper, and open() must run before any other
 * call because every query and write goes through the database field it sets; close() releases the
 * helper afterwards. Plain lookups map eight columns through fromCursor, while findByTypesAndUser
 * joins the referenced tables and uses fromCursorWithText to add a footer. Rows with
 * ano_sincronizado 0 are listed by findUnsyncedByUser, and rows with 1 are removed by
 * deleteSyncedByUser.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model2.ContentStore;
import util.AppUtils;
import app.util.QapMultasDbHelper;

import java.util.ArrayList;
import java.util.List;

public class AnnotationDao {
	
	/**
	 * Null until open() runs; every query and write below goes through it.
	 */
	private SQLiteDatabase database;
	private QapMultasDbHelper dbHelper;
	
	public AnnotationDao(Context context) {
		dbHelper = new QapMultasDbHelper(context);
	}

	/**
	 * Maps by position, so the projection must list ano_id, ano_externalId, ano_conteudo,
	 * ano_sincronizado, ano_usr_id, ano_tipo, ano_tipo_id and ano_dataUltimaModificacao in that
	 * order; pageId receives ano_id and order receives ano_externalId.
	 */
	private ContentStore fromCursor(Cursor cursor) {
		ContentStore content = new ContentStore();
		content.setPageId(cursor.getInt(0));
		content.setOrder(cursor.getInt(1));
		content.setJson(cursor.getString(2));
		content.setStatus(cursor.getInt(3));
		content.setRank(cursor.getInt(4));
		content.setCategory(cursor.getString(5));
		content.setCount(cursor.getInt(6));
		content.setSummary(cursor.getString(7));
		return content;
	}

	/**
	 * Reads the same first eight columns as fromCursor, plus column 8 (the coalesced reference
	 * value) and column 9 (enq_codigo) from findByTypesAndUser. The footer gets a three-letter
	 * prefix chosen by ano_tipo; an enquadramento row with art_numero 12 and enq_codigo 34 gives
	 * "art" + padLeft("1234", 10). Unlisted types get "zzzz".
	 */
	private ContentStore fromCursorWithText(Cursor cursor) {
		ContentStore content = new ContentStore();
		content.setPageId(cursor.getInt(0));
		content.setOrder(cursor.getInt(1));
		content.setJson(cursor.getString(2));
		content.setStatus(cursor.getInt(3));
		content.setRank(cursor.getInt(4));
		content.setCategory(cursor.getString(5));
		content.setCount(cursor.getInt(6));
		content.setSummary(cursor.getString(7));
		// ano_tipo must not be null here, since switching on a null String throws
		// NullPointerException.
		switch (content.getCategory()) {
		case "enquadramento":
			content.setFooter("art" + AppUtils.padLeft(cursor.getString(8) + cursor.getString(9), 10));
			break;
		case "portaria":
			content.setFooter("por" + AppUtils.padLeft(cursor.getString(8), 10));			
			break;
		case "resolucao":
			content.setFooter("res" + AppUtils.padLeft(cursor.getString(8), 10));			
			break;
		case "deliberacao":
			content.setFooter("del" + AppUtils.padLeft(cursor.getString(8), 10));			
			break;
		case "sinalizacao_advertencia":
		case "sinalizacao_regulamentacao":
			// Signs, CNH observations and equipment use column 8 as it is, with no padding.
			content.setFooter("sin" + cursor.getString(8));
			break;
		case "curso":
		case "restricao":
			content.setFooter("hab" + cursor.getString(8));
			break;
		case "equipamento_a":
		case "equipamento_b":
			content.setFooter("eqp" + cursor.getString(8));
			break;
		// No table is joined for categoria, so the footer uses ano_tipo_id (count) instead of
		// column 8.
		case "categoria":
			content.setFooter("hab" + content.getCount());
			break;
		default:
			content.setFooter("zzzz");
		}
		return content;
	}

	public void close() {
		dbHelper.close();
	}
	
	/**
	 * pageId is not written, so ano_id is left to the table; the other seven fields go to the
	 * columns fromCursor reads them from.
	 */
	public void insert(ContentStore content) {
		ContentValues values = new ContentValues();
		values.put("ano_externalId", content.getOrder());
		values.put("ano_conteudo", content.getJson());
		values.put("ano_sincronizado", content.getStatus());
		values.put("ano_usr_id", content.getRank());
		values.put("ano_tipo", content.getCategory());
		values.put("ano_tipo_id", content.getCount());
		values.put("ano_dataUltimaModificacao", content.getSummary());
		database.insert("Anotacao", null, values);
	}

	/**
	 * Removes only this user's rows flagged ano_sincronizado = 1; rows still at 0 stay.
	 */
	public void deleteSyncedByUser(Integer login) {
		database.delete("Anotacao", "ano_usr_id = ? and ano_sincronizado = 1", new String[] {String.valueOf(login) });
	}
	
	/**
	 * Returns the user's rows with ano_sincronizado 0, ordered by ano_id, or an empty list when
	 * none match.
	 */
	public List findUnsyncedByUser(Integer login) {
		List items = new ArrayList();
		Cursor cursor = database.query("Anotacao", 
				new String[] { "ano_id", "ano_externalId", "ano_conteudo",
			        	"ano_sincronizado", "ano_usr_id", "ano_tipo",
			        	"ano_tipo_id", "ano_dataUltimaModificacao" },
				"ano_sincronizado = ? and ano_usr_id = ?", new String[] { "0", String.valueOf(login) },
				null, null, "ano_id", null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	items.add(fromCursor(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return items;
	}

	/**
	 * Returns an empty ContentStore, not null, when no row matches; if several match, the loop
	 * keeps the last one in ano_id order.
	 */
	public ContentStore findById(Integer id) {
		ContentStore content = new ContentStore();
		Cursor cursor = database.query("Anotacao", 
				new String[] { "ano_id", "ano_externalId", "ano_conteudo",
			        	"ano_sincronizado", "ano_usr_id", "ano_tipo",
			        	"ano_tipo_id", "ano_dataUltimaModificacao" },
				"ano_id = ?", new String[] { String.valueOf(id) },
				null, null, "ano_id", null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      content = fromCursor(cursor);
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return content;
	}

	/**
	 * All three values must match; with several matches the highest ano_id wins, and with none an
	 * empty ContentStore comes back.
	 */
	public ContentStore findByTypeAndUser(String documentTypeName, Integer documentTypeId, Integer login) {
		ContentStore content = new ContentStore();
		Cursor cursor = database.query("Anotacao", 
				new String[] { "ano_id", "ano_externalId", "ano_conteudo",
			        	"ano_sincronizado", "ano_usr_id", "ano_tipo",
			        	"ano_tipo_id", "ano_dataUltimaModificacao" },
				"ano_tipo = ? and ano_tipo_id = ? and ano_usr_id = ?", 
				new String[] { documentTypeName, String.valueOf(documentTypeId), String.valueOf(login) },
				null, null, "ano_id", null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	content = fromCursor(cursor);
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return content;
	}

	/**
	 * Same empty-object and last-row rules as findById, keyed on ano_externalId.
	 */
	public ContentStore findByExternalId(Integer externalId) {
		ContentStore content = new ContentStore();
		Cursor cursor = database.query("Anotacao", 
				new String[] { "ano_id", "ano_externalId", "ano_conteudo",
			        	"ano_sincronizado", "ano_usr_id", "ano_tipo",
			        	"ano_tipo_id", "ano_dataUltimaModificacao" },
				"ano_externalId = ?", new String[] { String.valueOf(externalId) },
				null, null, "ano_id", null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      content = fromCursor(cursor);
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return content;
	}

	/**
	 * types is pasted verbatim into an IN list, so it must already be SQL literals such as
	 * 'portaria','resolucao'; an empty string drops the type filter. Rows whose content is exactly
	 * '{}' are left out.
	 */
	public List findByTypesAndUser(String types, Integer login) {
		String filter = "ano_usr_id = " + login + " and ano_conteudo <> '{}'" 
				+ (types.equals("") ? "" : (" and ano_tipo in (" + types + ")"));

		List items = new ArrayList();
		// Each left join is gated on ano_tipo, so only the table for the row's own type can match
		// and the coalesce chain yields that table's value as column 8; for enquadramento the
		// article number comes through t1 to t2. Rows come newest first by the modification text.
		Cursor cursor = database.query("Anotacao t0 " +
	          " left join Enquadramento t1 on (t0.ano_tipo = 'enquadramento' and t0.ano_tipo_id = t1.enq_id) " +
	          " left join Artigo t2 on (t2.art_id = t1.enq_art_id) " +
			  " left join Portaria t3 on (t0.ano_tipo = 'portaria' and t0.ano_tipo_id = t3.por_id) " +
			  " left join Resolucao t4 on (t0.ano_tipo = 'resolucao' and t0.ano_tipo_id = t4.res_id) " +
			  " left join Deliberacao t5 on (t0.ano_tipo = 'deliberacao' and t0.ano_tipo_id = t5.del_id) " +
			  " left join Placas t6 on (t0.ano_tipo = 'sinalizacao_advertencia' and t0.ano_tipo_id = t6.pla_id) " +
	          " left join Placas t7 on (t0.ano_tipo = 'sinalizacao_regulamentacao' and t0.ano_tipo_id = t7.pla_id) " +
			  " left join ObservacoesCNH t8 on (t0.ano_tipo = 'curso' and t0.ano_tipo_id = t8.ocnh_id) " +
	          " left join ObservacoesCNH t9 on (t0.ano_tipo = 'restricao' and t0.ano_tipo_id = t9.ocnh_id) " +
	          " left join AnexoA t10 on (t0.ano_tipo = 'equipamento_a' and t0.ano_tipo_id = t10.aneA_id) " +
	          " left join AnexoB t11 on (t0.ano_tipo = 'equipamento_b' and t0.ano_tipo_id = t11.aneB_id) ", 
				new String[] { "ano_id", "ano_externalId", "ano_conteudo",
			        	"ano_sincronizado", "ano_usr_id", "ano_tipo",
			        	"ano_tipo_id", "ano_dataUltimaModificacao",
				        "coalesce(t11.aneB_equipamento, coalesce(t10.aneA_equipamento, " +
				        "coalesce(t9.ocnh_textoImpresso, coalesce(t8.ocnh_textoImpresso, " +
				        "coalesce(t7.pla_codigo, coalesce(t6.pla_codigo, " +
				        "coalesce(t2.art_numero, coalesce(t3.por_id, " +
				        "coalesce(t4.res_id, t5.del_id)))))))))",
				        "t1.enq_codigo"},
				filter, null, null, null, "ano_dataUltimaModificacao desc", null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	items.add(fromCursorWithText(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return items;
	}
	
	/**
	 * Must precede every query and write, which otherwise use a null database.
	 */
	public void open() {
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Overwrites all seven data columns of the row whose ano_id equals pageId; pageId must be
	 * non-null because toString() is called on it, and nothing changes if no row has that id.
	 */
	public void update(ContentStore content) {
		ContentValues values = new ContentValues();
		values.put("ano_externalId", content.getOrder());
		values.put("ano_conteudo", content.getJson());
		values.put("ano_sincronizado", content.getStatus());
		values.put("ano_usr_id", content.getRank());
		values.put("ano_tipo", content.getCategory());
		values.put("ano_tipo_id", content.getCount());
		values.put("ano_dataUltimaModificacao", content.getSummary());
		database.update("Anotacao", values, 
				"ano_id = ?", new String[] {content.getPageId().toString() });
	}
}
