package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import app.bulk.BulkTable;
import app.util.QapMultasDbHelper;

/**
 * Serviços genéricos de DAO
 * 
 */
public abstract class BaseDao implements BulkTable {

	protected QapMultasDbHelper dbHelper;
	protected SQLiteDatabase database;
	int maxRows = 300;

	/**
	 * Construtor
	 * 
	 * @param context
	 */
	public BaseDao(Context context) {
		dbHelper = new QapMultasDbHelper(context);
	}

	@Override
	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	@Override
	public void insertAll(JSONArray jsonArray) throws Exception {
		int columns = countColumns();
		// A zero column count would divide by zero in the chunk size below.
		if (columns == 0) {
			throw new Exception("Tabela não possui colunas");
		}
		// Chunk size keeps each INSERT near maxRows bound values. With 300 and a 5-column table
		// that is 60 rows per statement. With more than 300 columns the size is 0, and every row
		// is then inserted on its own.
		insertInChunks(jsonArray, maxRows / columns);
	}

	@Override
	public void close() {
		dbHelper.close();
	}

	/**
	 * Insere linhas em blocos menores
	 * 
	 * @param array
	 *            Array com as linhas
	 * @param size
	 *            Tamanho do bloco
	 * @throws Exception
	 */
	public void insertInChunks(JSONArray array, int size) throws Exception {
		JSONArray subArray = new JSONArray();
		boolean retry = false;
		try {
			database.beginTransaction();
			for (int i = 0; i < array.length(); i++) {
				// Adiciona a linha
				subArray.put(array.get(i));
				// Verifica se atingiu o tamanho máximo
				if (subArray.length() >= size) {
					// Grava os itens
					insertRows(subArray);
					// Inicia um novo vetor
					subArray = new JSONArray();
				}
			}
			if (subArray.length() > 0) {
				insertRows(subArray);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// Divide pela metade e tenta novamente
			int minorSize = size / 2;
			// The whole array is retried from the start with half the chunk size, for example 60,
			// 30, 15 down to 1. Below 1 the original exception is rethrown.
			if (minorSize < 1) {
				throw e;
			}
			retry = true;
		} finally {
			// Runs on success, failure and retry alike, so every beginTransaction is matched.
			database.endTransaction();
		}
		if (retry) {
			insertInChunks(array, size / 2);
		}
	}
}
