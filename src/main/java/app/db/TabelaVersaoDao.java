/*
 * Reads and writes version numbers in the TabelaVersao table, one row per name. saveVersion stores
 * a version, getVersionByName reads one, getVersion reads the lowest across all names, and
 * resetVersion sets them all to 0.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.util.SqlStatementBuilder;

import org.json.JSONArray;

/**
 * Holds one version number per name. insertRows always throws and deleteAll leaves the rows in
 * place.
 */
public class TabelaVersaoDao extends BaseDao {

    public TabelaVersaoDao(Context context) {
        super(context);
    }

    @Override
    public int countColumns() {
        // Returns a fixed count instead of querying the table, unlike the other DAOs.
        return 2;
    }

    @Override
    public void insertRows(JSONArray rows) throws Exception {
        throw new Exception("Não implementado");
    }

    @Override
    public void deleteAll() {
    }

    public int getVersion() {

        String[] columns = new String[]{"tav_versao"};
        // Ascending order with a limit of 1 returns the smallest tav_versao, so right after
        // resetVersion this returns 0. The table must hold at least one row, because the first row
        // is read without a check.
        Cursor cursor = database.query("TabelaVersao", columns, null, null, null, null,
                                       "tav_versao", "1");

        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    public int getVersionByName(String version) {

        String[] columns = new String[]{"tav_versao"};
        Cursor cursor = database.query("TabelaVersao", columns, "tav_nome = ?",
                                       new String[]{version}, null, null, null, null);

        // Expects a row named version to exist, and reads only the first match.
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    public void resetVersion() {
        ContentValues values = new ContentValues();
        values.put("tav_versao", 0);

        database.update("TabelaVersao", values, "1 = 1", null);
    }

    public void saveVersion(String version, String data) {

        StringBuilder cmd = new StringBuilder();
        SqlStatementBuilder sqb = new SqlStatementBuilder(database);

        // There is no column list, so the two values go into the table's first two columns in
        // order: name, then version.
        cmd.append("INSERT OR REPLACE INTO TabelaVersao values (?,?)");

        sqb.addArgument(version, 2);
        // data must be an integer in text form, so "15" stores 15. A non-numeric string throws
        // NumberFormatException before the statement is built.
        sqb.addArgument(Integer.parseInt(data), 1);

        SQLiteStatement stmt = sqb.buildStatement(cmd.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();
    }
}
