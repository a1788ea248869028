/*
 * Reads and writes rows of the Resolucao table through the database handle inherited from BaseDao,
 * turning each cursor row into a DeadlineStatus with readRow. insertRows upserts a whole JSON
 * array in one multi-row statement, and deleteAll empties the table. The list and find methods all
 * select the same sixteen columns in the same order, which readRow's positional indexes depend on.
 * Several queries sort newest first by a two-digit year taken from the end of res_data.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.DeadlineStatus;
import util.AppUtils;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResolucaoDao extends BaseDao {
	public ResolucaoDao(Context ctx) {
		super(ctx);
	}

	/**
	 * Reads by position only, so any query feeding it must list the sixteen columns in exactly the
	 * order used below: index 0 is res_id and index 15 is res_anexoItens.
	 */
	private DeadlineStatus readRow(Cursor c) {
		DeadlineStatus objeto = new DeadlineStatus();
		objeto.setStage(c.getInt(0));
		objeto.setPhase(c.getInt(1));
		objeto.setCode(c.getString(2));
		objeto.setDescription(c.getString(3));
		objeto.setLabel(c.getString(4));
		objeto.setNoticeText(c.getString(5));
		objeto.setOnTimeMessage(c.getString(6));
		objeto.setCheckDate(c.getString(7));
		objeto.setGraceDays(c.getInt(8));
		objeto.setReminderMessage(c.getString(9));
		objeto.setRemark(c.getString(10));
		objeto.setStartDate(c.getString(11));
		objeto.setWarningMessage(c.getString(12));
		objeto.setEndDate(c.getString(13));
		objeto.setOverdueMessage(c.getString(14));
		objeto.setStatusCode(c.getString(15));
		return objeto;
	}

	@Override
	public int countColumns() {
		// Passing null columns selects every column, so the count reflects the table's full schema
		// even when it holds no rows.
		Cursor c = database.query("Resolucao", null, null, null, null, null, null);
		int count = c.getColumnCount();
		c.close();
		return count;
	}

	@Override
	public void insertRows(JSONArray data) throws JSONException {
		// The whole array becomes a single statement with one parenthesised group of sixteen
		// placeholders per object, and the arguments are added in the same order as the column
		// list.
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT OR REPLACE");
		sql.append(" INTO Resolucao (");
		sql.append(" res_id, res_numero, res_data, res_publicacao, res_assunto, res_historico, res_status, res_anexo, res_versao, ");
		sql.append(" res_docRelacionados, res_padraoQap, res_dataInicio, res_statusInicio, res_dataFim, res_statusFim, res_anexoItens)");
		sql.append(" values ");

		SqlStatementBuilder statementBuilder = new SqlStatementBuilder(database);
		for (int i = 0; i < data.length(); i++) {
			// The comma goes only between groups, so three objects give "(...),(...),(...)".
			if (i > 0)
				sql.append(",");
			sql.append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			JSONObject jo = data.getJSONObject(i);
			// A missing key makes getInt or getString throw JSONException, which aborts the method
			// before anything is executed, so no partial batch is written. The code 1 is passed
			// with integer values and 2 with strings.
			statementBuilder.addArgument(jo.getInt("res_id"), 1);
			statementBuilder.addArgument(jo.getInt("res_numero"), 1);
			statementBuilder.addArgument(jo.getString("res_data"), 2);
			statementBuilder.addArgument(jo.getString("res_publicacao"), 2);
			statementBuilder.addArgument(jo.getString("res_assunto"), 2);
			statementBuilder.addArgument(jo.getString("res_historico"), 2);
			statementBuilder.addArgument(jo.getString("res_status"), 2);
			statementBuilder.addArgument(jo.getString("res_anexo"), 2);
			statementBuilder.addArgument(jo.getInt("res_versao"), 1);
			statementBuilder.addArgument(jo.getString("res_docRelacionados"), 2);
			statementBuilder.addArgument(jo.getString("res_padraoQap"), 2);
			statementBuilder.addArgument(jo.getString("res_dataInicio"), 2);
			statementBuilder.addArgument(jo.getString("res_statusInicio"), 2);
			statementBuilder.addArgument(jo.getString("res_dataFim"), 2);
			statementBuilder.addArgument(jo.getString("res_statusFim"), 2);
			statementBuilder.addArgument(jo.getString("res_anexoItens"), 2);
		}
		// With INSERT OR REPLACE, an incoming row that collides with a stored row on a unique
		// constraint replaces it instead of failing.
		SQLiteStatement statement = statementBuilder.buildStatement(sql.toString());
		statement.execute();
		statement.clearBindings();
		statement.close();
	}

	@Override
	public void deleteAll() {
		// The always-true "1=1" clause removes every row.
		database.delete("Resolucao", "1=1", null);
	}

	public List listAll() {
		ArrayList<DeadlineStatus> list = new ArrayList<DeadlineStatus>();
		/* fill SQL Statement */
		String table = "Resolucao";
		// Builds a four-digit year from the last two characters of res_data: a suffix below 50
		// gets "20", otherwise "19". So "07" becomes "2007" and "98" becomes "1998", and 2007
		// sorts first; rows with the same year fall back to res_numero descending.
		String orderBy = "(case when cast(substr(res_data, -2) as integer) < 50 then '20' else '19' end) || substr(res_data, -2) desc, res_numero desc";
		String[] columns = new String[] { "res_id", "res_numero", "res_data", "res_publicacao", "res_assunto", "res_historico", "res_status", "res_anexo", "res_versao", "res_docRelacionados", "res_padraoQap",
				"res_dataInicio", "res_statusInicio", "res_dataFim", "res_statusFim", "res_anexoItens" };

		Cursor c = database.query(table, columns, null, null, null, null, orderBy, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			list.add(readRow(c));
			c.moveToNext();
		}
		c.close();
		return list;
	}

	public List listWithRelatedDocs() {
		ArrayList<DeadlineStatus> list = new ArrayList<DeadlineStatus>();
		/* fill SQL Statement */
		String sql = "";
		// coalesce turns NULL into an empty string, so both NULL and empty res_docRelacionados are
		// excluded.
		sql += "coalesce(res_docRelacionados, '') <> ''";
		String table = "Resolucao";
		String orderBy = "(case when cast(substr(res_data, -2) as integer) < 50 then '20' else '19' end) || substr(res_data, -2) desc, res_numero desc";
		String[] columns = new String[] { "res_id", "res_numero", "res_data", "res_publicacao", "res_assunto", "res_historico", "res_status", "res_anexo", "res_versao", "res_docRelacionados", "res_padraoQap",
				"res_dataInicio", "res_statusInicio", "res_dataFim", "res_statusFim", "res_anexoItens" };

		Cursor c = database.query(table, columns, sql, null, null, null, orderBy, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			list.add(readRow(c));
			c.moveToNext();
		}
		c.close();
		return list;
	}

	public DeadlineStatus findById(Integer id) {
		// Unlike the other finders, this returns a blank DeadlineStatus rather than null when no
		// row matches.
		DeadlineStatus found = new DeadlineStatus();
		/* fill SQL Statement */
		String sql = "";
		// A null id yields "res_id = null", which matches no row in SQL.
		sql += "res_id = " + id;
		String table = "Resolucao";
		String orderBy = "res_id";
		String groupBy = null;
		String[] columns = new String[] { "res_id", "res_numero", "res_data", "res_publicacao", "res_assunto", "res_historico", "res_status", "res_anexo", "res_versao", "res_docRelacionados", "res_padraoQap",
				"res_dataInicio", "res_statusInicio", "res_dataFim", "res_statusFim", "res_anexoItens" };

		Cursor c = database.query(table, columns, sql, null, groupBy, null, orderBy, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			found = readRow(c);
			c.moveToNext();
		}
		c.close();
		return found;
	}

	public DeadlineStatus findByNumeroAndPublicacao(String numero, String publicacao) {
		DeadlineStatus found = null;
		/* fill SQL Statement */
		String table = "Resolucao";
		String selection = " res_numero = ? and res_publicacao like ?";
		// The leading % makes this a suffix match: any res_publicacao ending with the given text
		// qualifies.
		String[] args = new String[] { numero, "%" + publicacao };
		String groupBy = null;
		String having = null;
		String orderBy = "(case when cast(substr(res_data, -2) as integer) < 50 then '20' else '19' end) || substr(res_data, -2) desc, res_numero desc";
		String[] columns = new String[] { "res_id", "res_numero", "res_data", "res_publicacao", "res_assunto", "res_historico", "res_status", "res_anexo", "res_versao", "res_docRelacionados", "res_padraoQap",
				"res_dataInicio", "res_statusInicio", "res_dataFim", "res_statusFim", "res_anexoItens" };

		Cursor c = database.query(table, columns, selection, args, groupBy, having, orderBy, null);
		c.moveToFirst();
		// When several rows match, the last one read wins; with the newest-year-first ordering,
		// that is the row with the oldest year.
		while (!c.isAfterLast()) {
			found = readRow(c);
			c.moveToNext();
		}
		c.close();
		return found;
	}

	public DeadlineStatus findByNumeroFiltered(String numero, String publicacao) {
		/* fill SQL Statement */
		List<String> argsList = new ArrayList<String>();
		String selection = "res_numero = ? ";
		argsList.add(numero);
		if (!AppUtils.isNullOrEmpty(publicacao)) {
			selection += " AND res_publicacao like ?";
			argsList.add("%" + publicacao);
		} else {
			// without a publication filter, skip publications whose year falls between 50 and 98
			selection += " AND CAST(SUBSTR(res_publicacao, 8, 10) as NUMBER) NOT BETWEEN ? AND ?";
			argsList.add("50");
			argsList.add("98");
		}
		DeadlineStatus found = null;
		String table = "Resolucao";
		String[] args = argsList.toArray(new String[0]);
		String groupBy = null;
		String having = null;
		String orderBy = "res_id";
		String[] columns = new String[] { "res_id", "res_numero", "res_data", "res_publicacao", "res_assunto", "res_historico", "res_status", "res_anexo", "res_versao", "res_docRelacionados", "res_padraoQap",
				"res_dataInicio", "res_statusInicio", "res_dataFim", "res_statusFim", "res_anexoItens" };

		Cursor c = database.query(table, columns, selection, args, groupBy, having, orderBy, null);

		c.moveToFirst();
		while (!c.isAfterLast()) {
			// Ordering by res_id means the matching row with the largest res_id is returned; null
			// is returned if none match.
			found = readRow(c);
			c.moveToNext();
		}
		c.close();

		return found;
	}

}
