/*
 * Keeps the Municipio table and reads its rows as City objects. Bulk loading follows BaseDao:
 * insertAll sizes chunks from countColumns, so with 4 columns each chunk holds 300 / 4 = 75 rows
 * and binds 300 values. insertRows writes each chunk with one INSERT OR REPLACE statement. Single
 * rows can also be added or changed through insert and update. The finders query by id, or by
 * state abbreviation through a join to Estado. open must be called first, because every method
 * uses the database field it sets.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.City;
import app.util.SqlStatementBuilder;

/**
 * Serviços de DAO de Cidade
 * 
 */
public class CityDao extends BaseDao {

	/**
	 * Construtor
	 * 
	 * @param context
	 */
	public CityDao(Context context) {
		super(context);
	}

	/**
	 * Carrega a cidade do cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private City readCity(Cursor cursor) {
		// Column indexes follow the order of the columns arrays used by the finders: mun_id,
		// mun_codigo, mun_descricao, mun_est_id.
		City city = new City();
		city.setId(cursor.getInt(0));
		city.setCode(cursor.getInt(1));
		city.setDescription(cursor.getString(2));
		city.setStateId(cursor.getInt(3));
		return city;
	}

	/**
	 * @see app.bulk.BulkTable#countColumns()
	 */
	@Override
	public int countColumns() {
		Cursor cursor = database.query("Municipio", null, null, null, null,
				null, null);
		int result = cursor.getColumnCount();
		cursor.close();
		return result;
	}

	/**
	 * @see app.bulk.BulkTable#insertRows(org.json.JSONArray)
	 */
	@Override
	public void insertRows(JSONArray jsonArray) throws JSONException {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT OR REPLACE INTO Municipio (");
		sql.append(" mun_id, mun_codigo, mun_descricao, mun_est_id) values ");
		SqlStatementBuilder builder = new SqlStatementBuilder(database);
		for (int i = 0; i < jsonArray.length(); i++) {
			if (i > 0)
				sql.append(",");
			// Four placeholders per row, matching the four addArgument calls in the column order
			// above.
			sql.append("(?,?,?,?)");
			JSONObject object = jsonArray.getJSONObject(i);
			builder.addArgument(object.getInt("mun_id"), 1);
			builder.addArgument(object.getInt("mun_codigo"), 1);
			builder.addArgument(object.getString("mun_descricao"), 2);
			builder.addArgument(object.getInt("mun_est_id"), 1);
		}
		SQLiteStatement statement = builder.buildStatement(sql.toString());
		statement.execute();
		statement.clearBindings();
		statement.close();
	}

	/**
	 * @see app.bulk.BulkTable#deleteAll()
	 */
	@Override
	public void deleteAll() {
		// The always-true 1=1 clause removes every row.
		database.delete("Municipio", "1=1", null);
	}

	/**
	 * Insere
	 * 
	 * @param id
	 *            ID
	 * @param code
	 *            Codigo
	 * @param description
	 *            Descricao
	 * @param stateId
	 *            Estado
	 */
	public void insert(Integer id, Integer code, String description,
			Integer stateId) {
		// Unlike insertRows, this uses a plain insert, so no existing row is replaced.
		ContentValues values = new ContentValues();
		values.put("mun_id", id);
		values.put("mun_codigo", code);
		values.put("mun_descricao", description);
		values.put("mun_est_id", stateId);
		database.insert("Municipio", null, values);
	}

	/**
	 * Lista por estado
	 * 
	 * @param uf
	 *            Estado
	 * @return Lista
	 */
	public List findByState(String uf) {
		List cities = new ArrayList();
		String columns[] = { "mun_id", "mun_codigo", "mun_descricao",
				"mun_est_id" };
		// Although the join is LEFT, the where clause on t1.est_uf drops cities without a matching
		// state; results are sorted by name.
		Cursor cursor = database
				.query("Municipio t0 LEFT JOIN Estado t1 on t0.mun_est_id = t1.est_id",
						columns, "t1.est_uf = ?", new String[] { uf }, null,
						null, "mun_descricao", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			City city = readCity(cursor);
			cities.add(city);
			cursor.moveToNext();
		}
		cursor.close();
		return cities;
	}

	/**
	 * Localiza a cidade pelo ID
	 * 
	 * @param id
	 *            ID
	 * @return Cidade
	 */
	public City findById(Integer id) {
		City city = new City();
		String columns[] = { "mun_id", "mun_codigo", "mun_descricao",
				"mun_est_id" };
		// A missing id leaves the blank City built above as the result.
		Cursor cursor = database.query("Municipio", columns, "mun_id=" + id,
				null, null, null, "mun_id", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			city = readCity(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return city;
	}

	/**
	 * Lista por estado e descricao
	 * 
	 * @param uf Estado
	 * @param description Descricao
	 * @return Lista
	 */
	public List findByStateAndPrefix(String uf, String description) {
		List cities = new ArrayList();
		String columns[] = { "mun_id", "mun_codigo", "mun_descricao",
				"mun_est_id" };
		// The prefix gets a trailing %, so uf SP and description San match every SP city whose
		// name starts with San; a % or _ inside description acts as a wildcard too.
		Cursor cursor = database
				.query("Municipio t0 LEFT JOIN Estado t1 on t0.mun_est_id = t1.est_id",
						columns, "t1.est_uf = ? and t0.mun_descricao like ?",
						new String[] { uf, description + "%" }, null, null,
						"mun_descricao", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			City city = readCity(cursor);
			cities.add(city);
			cursor.moveToNext();
		}
		cursor.close();
		return cities;
	}

	/**
	 * Altera o registro
	 * 
	 * @param id            
	 *            ID
	 * @param code
	 *            Codigo
	 * @param description
	 *            Descricao
	 * @param stateId
	 *            Estado
	 */
	public void update(Integer id, Integer code, String description,
			Integer stateId) {
		// mun_id is used only to pick the row and is never changed.
		ContentValues values = new ContentValues();
		values.put("mun_codigo", code);
		values.put("mun_descricao", description);
		values.put("mun_est_id", stateId);
		database.update("Municipio", values, "mun_id=" + id, null);
	}



}
