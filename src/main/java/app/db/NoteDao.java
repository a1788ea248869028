package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.model.Note;
import app.util.QapMultasDbHelper;

/**
 * Serviços de DAO de Notas
 * 
 */
public class NoteDao {

	/**
	 * Stays null until open() runs, so open() must come before any read or write.
	 */
	private SQLiteDatabase database;
	private QapMultasDbHelper dbHelper;

	/**
	 * Construtor
	 * 
	 * @param context
	 */
	public NoteDao(Context context) {
		dbHelper = new QapMultasDbHelper(context);
	}

	/**
	 * Carrega a nota do cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private Note readNote(Cursor cursor) {
		// Indexes follow the columns arrays: min_sincronizado is 4, min_codificado 5, min_usr_id
		// 6. This order differs from the one in insert.
		Note note = new Note();
		note.setId(cursor.getInt(0));
		note.setInquiryId(cursor.getInt(1));
		note.setContent(cursor.getString(2));
		note.setDate(cursor.getString(3));
		note.setSynced(cursor.getString(4));
		note.setEncoded(cursor.getString(5));
		note.setUserId(cursor.getInt(6));
		return note;
	}

	/**
	 * Fecha a conexão
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Insere uma nota
	 * 
	 * @param inquiryId Numero da consulta
	 * @param content Conteudo
	 * @param date   Data
	 * @param userId Usuario da sessao
	 * @param sync Indica se deve sincornizar
	 */
	public void insert(Integer inquiryId, String content, String date,
			Integer userId, String sync) {
		ContentValues values = new ContentValues();
		values.put("min_enq_id", inquiryId);
		values.put("min_conteudo", content);
		values.put("min_data", date);
		values.put("min_usr_id", userId);
		values.put("min_sincronizado", sync);
		// Every new note is stored as encoded, whatever the caller passes.
		values.put("min_codificado", "S");
		// The returned row id, or -1 on failure, is ignored.
		database.insert("MinhasAnotacoes", null, values);
	}

	/**
	 * Apaga as notas
	 */
	public void deleteAll() {
		// The "1=1" clause removes every note, synced or not.
		database.delete("MinhasAnotacoes", "1=1", null);
	}

	/**
	 * Apaga a nota pelo ID
	 * 
	 * @param id
	 *            ID da nota
	 */
	public void deleteById(Integer id) {
		// A null id throws NullPointerException here.
		database.delete("MinhasAnotacoes", "min_id = ?",
				new String[] { id.toString() });
	}

	/**
	 * Retorna a lista
	 * 
	 * @return Lista
	 */
	public List findAll() {
		List notes = new ArrayList();
		String columns[] = { "min_id", "min_enq_id", "min_conteudo",
				"min_data", "min_sincronizado", "min_codificado","min_usr_id" };
		Cursor cursor = database.query("MinhasAnotacoes", columns, null, null,
				null, null, "min_id", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Note note = readNote(cursor);
			notes.add(note);
			cursor.moveToNext();
		}
		cursor.close();
		return notes;
	}

	/**
	 * Lista as não sincronizadas
	 * 
	 * @param userId
	 *            Usuario da sessao
	 * @return Lista
	 */
	public List findUnsynced(Integer userId) {
		List notes = new ArrayList();
		String columns[] = { "min_id", "min_enq_id", "min_conteudo",
				"min_data", "min_sincronizado", "min_codificado","min_usr_id" };
		// Unsynced means min_sincronizado 'N' for this user. A null userId becomes the text "null"
		// and matches nothing.
		Cursor cursor = database.query("MinhasAnotacoes", columns,
				"min_sincronizado = ? and min_usr_id = ?", new String[] { "N",
						String.valueOf(userId) }, null, null, "min_id", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Note note = readNote(cursor);
			notes.add(note);
			cursor.moveToNext();
		}
		cursor.close();
		return notes;
	}

	/**
	 * Localiza a nota por poll e usuário
	 * 
	 * @param pollId
	 *            Poll Id
	 * @param userId
	 *            Usuario da sessao
	 * @return Nota
	 */
	public Note findByPollAndUser(Integer pollId, Integer userId) {
		// If no row matches, an empty Note is returned, never null. If several match, the one with
		// the highest min_id wins.
		Note note = new Note();
		String columns[] = { "min_id", "min_enq_id", "min_conteudo",
				"min_data", "min_sincronizado", "min_codificado","min_usr_id" };
		Cursor cursor = database.query("MinhasAnotacoes", columns,
				"min_enq_id = " + pollId + " and min_usr_id = " + userId, null,
				null, null, "min_id", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			note = readNote(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return note;
	}


	/**
	 * Abre a conexão
	 */
	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Atualiza os dados da nota
	 * 
	 * @param note
	 *            Nota
	 */
	public void update(Note note) {
		// min_usr_id is not changed. The row is chosen by the note's id.
		ContentValues values = new ContentValues();
		values.put("min_enq_id", note.getInquiryId());
		values.put("min_conteudo", note.getContent());
		values.put("min_data", note.getDate());
		values.put("min_sincronizado", note.getSynced());
		values.put("min_codificado", note.getEncoded());
		database.update("MinhasAnotacoes", values,
				"min_id=" + note.getId(), null);
	}

	/**
	 * Atualiza o status de sincronização
	 * 
	 * @param id ID
	 * @param sync Indica sincronização
	 */
	public void markSynced(Integer id, String sync) {
		ContentValues values = new ContentValues();
		values.put("min_id", id);
		values.put("min_sincronizado", sync);
		database.update("MinhasAnotacoes", values,
				"min_id=" + id, null);
	}
}
