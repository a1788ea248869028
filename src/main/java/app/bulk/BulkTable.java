package app.bulk;

import org.json.JSONArray;

/**
 * Tabela local que recebe carga em bloco (download das tabelas do servidor).
 * Implementada pelos DAOs através de app.db.BaseDao.
 */
public interface BulkTable {

	void open();

	void close();

	/** Apaga todas as linhas da tabela. */
	void deleteAll();

	/** Grava todas as linhas, em blocos (ver BaseDao.insertAll). */
	void insertAll(JSONArray jsonArray) throws Exception;

	/** Número de colunas da tabela. */
	int countColumns();

	/** Grava um bloco de linhas. */
	void insertRows(JSONArray jsonArray) throws Exception;
}
