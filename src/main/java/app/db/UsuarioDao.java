/*
 * Reads and writes user rows of the Usuario table, carried in memory as Term objects whose getters
 * line up by position with the seventeen usr_ columns. readUsuario and update(Term) share one
 * fixed pairing, running from usr_id as termNumber to usr_statusAcesso as reason. insert and
 * updateById take the seventeen values as separate arguments in the same column order. open() must
 * be called before any other method, since db is only set there.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Term;
import app.util.QapMultasDbHelper;

import java.util.ArrayList;
import java.util.List;

public class UsuarioDao
{
	private QapMultasDbHelper dbHelper;
	private SQLiteDatabase db;

	public UsuarioDao(Context context)
	{
		dbHelper = new QapMultasDbHelper(context);
	}

	/**
	 * Column order follows the select list of listAll and findById: usr_id, usr_login, usr_apiKey,
	 * usr_nome, usr_validade, usr_tipoAcesso, usr_uf, usr_ocupacao, usr_telefone, usr_validado,
	 * usr_apelido, usr_mun_residencia, usr_cpf, usr_planoContratado, usr_debug, usr_dataRenovacao,
	 * usr_statusAcesso. Indexes 0 and 9 are read as ints and the rest as strings, so usr_validado
	 * lands in daysAhead.
	 */
	private Term readUsuario(Cursor cursor)
	{
		Term term = new Term();
		term.setTermNumber(cursor.getInt(0));
		term.setStartDate(cursor.getString(1));
		term.setDueDate(cursor.getString(2));
		term.setWarningDate(cursor.getString(3));
		term.setDeadline(cursor.getString(4));
		term.setNotice(cursor.getString(5));
		term.setClosingNote(cursor.getString(6));
		term.setStatusText(cursor.getString(7));
		term.setEndDate(cursor.getString(8));
		term.setDaysAhead(cursor.getInt(9));
		term.setTitle(cursor.getString(10));
		term.setDescription(cursor.getString(11));
		term.setExpiryDate(cursor.getString(12));
		term.setComment(cursor.getString(13));
		term.setNote(cursor.getString(14));
		term.setComputedDate(cursor.getString(15));
		term.setReason(cursor.getString(16));
		return term;
	}

	public void close()
	{
		dbHelper.close();
	}

	/**
	 * The caller supplies usr_id, and it is written exactly as given.
	 */
	public void insert(Integer id, String login, String apiKey, String name, String due, String type, String state,
					   String occupation, String phone, Integer validated, String nick, String city, String taxId,
					   String plan, String debug, String renew, String status)
	{
		ContentValues values = new ContentValues();
		values.put("usr_id", id);
		values.put("usr_login", login);
		values.put("usr_apiKey", apiKey);
		values.put("usr_nome", name);
		values.put("usr_validade", due);
		values.put("usr_tipoAcesso", type);
		values.put("usr_uf", state);
		values.put("usr_ocupacao", occupation);
		values.put("usr_telefone", phone);
		values.put("usr_validado", validated);
		values.put("usr_apelido", nick);
		values.put("usr_mun_residencia", city);
		values.put("usr_cpf", taxId);
		values.put("usr_planoContratado", plan);
		values.put("usr_debug", debug);
		values.put("usr_dataRenovacao", renew);
		values.put("usr_statusAcesso", status);
		db.insert("Usuario", null, values);
	}

	/**
	 * Returns every stored user ordered by usr_id, or an empty list when the table has no rows.
	 */
	public List listAll()
	{
		List result = new ArrayList();
		Cursor cursor = db.query("Usuario", new String[] { "usr_id", "usr_login", "usr_apiKey", "usr_nome",
				"usr_validade", "usr_tipoAcesso", "usr_uf", "usr_ocupacao", "usr_telefone", "usr_validado",
				"usr_apelido", "usr_mun_residencia", "usr_cpf", "usr_planoContratado", "usr_debug",
				"usr_dataRenovacao", "usr_statusAcesso" }, null, null, null, null, "usr_id", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			Term objUsuario = readUsuario(cursor);
			result.add(objUsuario);
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns a blank Term, not null, when no row has the id.
	 */
	public Term findById(Integer id)
	{
		Term objUsuario = new Term();
		Cursor cursor = db.query("Usuario", new String[] { "usr_id", "usr_login", "usr_apiKey", "usr_nome",
				"usr_validade", "usr_tipoAcesso", "usr_uf", "usr_ocupacao", "usr_telefone", "usr_validado",
				"usr_apelido", "usr_mun_residencia", "usr_cpf", "usr_planoContratado", "usr_debug",
				"usr_dataRenovacao", "usr_statusAcesso" }, "usr_id = " + id, null, null, null, "usr_id", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			objUsuario = readUsuario(cursor);
		}
		cursor.close();
		return objUsuario;
	}

	public void open()
	{
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * usr_id is rewritten with the same id it is matched on, so the key stays unchanged. A null
	 * argument sets its column to null, so every field must be passed, not only the changed ones.
	 * A null id makes the where text usr_id = null, which matches no row.
	 */
	public void updateById(Integer id, String login, String apiKey, String name, String due, String type, String state,
			String occupation, String phone, Integer validated, String nick, String city, String taxId, String plan,
			String debug, String renew, String status)
	{
		ContentValues values = new ContentValues();
		values.put("usr_id", id);
		values.put("usr_login", login);
		values.put("usr_apiKey", apiKey);
		values.put("usr_nome", name);
		values.put("usr_validade", due);
		values.put("usr_tipoAcesso", type);
		values.put("usr_uf", state);
		values.put("usr_ocupacao", occupation);
		values.put("usr_telefone", phone);
		values.put("usr_validado", validated);
		values.put("usr_apelido", nick);
		values.put("usr_mun_residencia", city);
		values.put("usr_cpf", taxId);
		values.put("usr_planoContratado", plan);
		values.put("usr_debug", debug);
		values.put("usr_dataRenovacao", renew);
		values.put("usr_statusAcesso", status);
		db.update("Usuario", values, "usr_id = " + id, null);
	}

	/**
	 * Matches the row on getTermNumber and writes that same value into usr_id. As in updateById,
	 * null getters clear their columns.
	 */
	public void update(Term objUsuario)
	{
		ContentValues values = new ContentValues();
		values.put("usr_id", objUsuario.getTermNumber());
		values.put("usr_login", objUsuario.getStartDate());
		values.put("usr_apiKey", objUsuario.getDueDate());
		values.put("usr_nome", objUsuario.getWarningDate());
		values.put("usr_validade", objUsuario.getDeadline());
		values.put("usr_tipoAcesso", objUsuario.getNotice());
		values.put("usr_uf", objUsuario.getClosingNote());
		values.put("usr_ocupacao", objUsuario.getStatusText());
		values.put("usr_telefone", objUsuario.getEndDate());
		values.put("usr_validado", objUsuario.getDaysAhead());
		values.put("usr_apelido", objUsuario.getTitle());
		values.put("usr_mun_residencia", objUsuario.getDescription());
		values.put("usr_cpf", objUsuario.getExpiryDate());
		values.put("usr_planoContratado", objUsuario.getComment());
		values.put("usr_debug", objUsuario.getNote());
		values.put("usr_dataRenovacao", objUsuario.getComputedDate());
		values.put("usr_statusAcesso", objUsuario.getReason());
		db.update("Usuario", values, "usr_id = " + objUsuario.getTermNumber(), null);
	}

	/**
	 * Inserts a whole Term, with the getter-to-column pairs of update(Term).
	 */
	public void insert(Term objUsuario)
	{
		insert(objUsuario.getTermNumber(), objUsuario.getStartDate(), objUsuario.getDueDate(), objUsuario.getWarningDate(),
				objUsuario.getDeadline(), objUsuario.getNotice(), objUsuario.getClosingNote(), objUsuario.getStatusText(),
				objUsuario.getEndDate(), objUsuario.getDaysAhead(), objUsuario.getTitle(), objUsuario.getDescription(),
				objUsuario.getExpiryDate(), objUsuario.getComment(), objUsuario.getNote(), objUsuario.getComputedDate(),
				objUsuario.getReason());
	}

	/**
	 * Removes every stored user.
	 */
	public void deleteAll()
	{
		db.delete("Usuario", null, null);
	}
}
