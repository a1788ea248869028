/*
 * Mirrors rows of the AnexoB table. A bulk loader turns a JSON array into one multi-row INSERT OR
 * REPLACE, and the read methods query the same ten columns in a fixed order so that readRow can
 * map them by position into FormB objects. countColumns and deleteAll act on the whole table.
 * listActive returns the active rows sorted by aneB_equipamento, and findById returns one row or
 * an empty FormB.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.FormB;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnexBDao extends BaseDao {

    public AnnexBDao(Context context) {
        super(context);
    }

    /**
     * Reads columns by position, so it depends on the projection order used in listActive and
     * findById: index 0 is aneB_id, 1 is aneB_equipamento, and so on up to 9 for aneB_ativo.
     */
    private FormB readRow(Cursor cursor) {
        FormB equipment = new FormB();

        equipment.setSequence(cursor.getInt(0));
        equipment.setName(cursor.getString(1));
        equipment.setDocument(cursor.getString(2));
        equipment.setAddress(cursor.getString(3));
        equipment.setCity(cursor.getString(4));
        equipment.setZip(cursor.getString(5));
        equipment.setPhone(cursor.getString(6));
        equipment.setEmail(cursor.getString(7));
        equipment.setGroup(cursor.getString(8));
        equipment.setKind(cursor.getInt(9));

        return equipment;
    }

    @Override
    public int countColumns() {
        // A null projection selects every column, and only the cursor's column count is read,
        // never its rows.
        Cursor cursor = database.query("AnexoB", null, null, null, null, null, null);
        int columns = cursor.getColumnCount();
        cursor.close();
        return columns;
    }

    @Override
    public void insertRows(JSONArray list) throws JSONException {
        StringBuilder sql = new StringBuilder();

        sql
                .append("INSERT OR REPLACE INTO AnexoB ")
                .append("( aneB_id, aneB_equipamento, aneB_obrigatoriedade, aneB_norma, aneB_observacoes, aneB_tags, aneB_status, ")
                .append("aneB_docRelacionados, aneB_infracoes, aneB_ativo)")
                .append(" values ");

        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        // Each JSON object adds one ten-placeholder group and exactly ten arguments in column-list
        // order. For two objects the SQL ends with "values (?,...),(?,...)" and carries twenty
        // arguments. A missing key makes getInt or getString throw JSONException before anything
        // is executed.
        for (int i = 0; i < list.length(); i++) {
            if (i > 0) {
                sql.append(",");
            }

            sql.append("(?,?,?,?,?,?,?,?,?,?)");

            JSONObject equipment = list.getJSONObject(i);

            // The second argument to addArgument is 1 for each int value and 2 for each string
            // value.
            builder.addArgument(equipment.getInt("aneB_id"), 1);
            builder.addArgument(equipment.getString("aneB_equipamento"), 2);
            builder.addArgument(equipment.getString("aneB_obrigatoriedade"), 2);
            builder.addArgument(equipment.getString("aneB_norma"), 2);
            builder.addArgument(equipment.getString("aneB_observacoes"), 2);
            builder.addArgument(equipment.getString("aneB_tags"), 2);
            builder.addArgument(equipment.getString("aneB_status"), 2);
            builder.addArgument(equipment.getString("aneB_docRelacionados"), 2);
            builder.addArgument(equipment.getString("aneB_infracoes"), 2);
            builder.addArgument(equipment.getInt("aneB_ativo"), 1);
        }

        SQLiteStatement savedStatement = builder.buildStatement(sql.toString());
        savedStatement.execute();
        savedStatement.clearBindings();
        savedStatement.close();
    }

    @Override
    public void deleteAll() {
        // The always-true "1=1" clause removes every row.
        database.delete("AnexoB", "1=1", null);
    }

    //------------ métodos especializados

    public List listActive() {
        List equipments = new ArrayList();

        // coalesce makes a NULL aneB_ativo count as active, so only an explicit value other than 1
        // hides a row.
        Cursor cursor = database.query(
                "AnexoB", new String[]{
                    "aneB_id", "aneB_equipamento", "aneB_obrigatoriedade", "aneB_norma", "aneB_observacoes", "aneB_tags",
                    "aneB_status", "aneB_docRelacionados", "aneB_infracoes", "aneB_ativo"
                },
                "coalesce(aneB_ativo, 1) = 1", null, null, null, "aneB_equipamento", null
        );

        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            equipments.add(readRow(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return equipments;
    }

    public FormB findById(Integer id) {
        FormB equipment = new FormB();

        // The id is concatenated into the selection; a null id gives "aneB_id = null", which
        // matches no row.
        Cursor cursor = database.query(
                "AnexoB", new String[]{
                    "aneB_id", "aneB_equipamento", "aneB_obrigatoriedade", "aneB_norma", "aneB_observacoes", "aneB_tags",
                    "aneB_status", "aneB_docRelacionados", "aneB_infracoes", "aneB_ativo"
                },
                "aneB_id = " + id, null, null, null, "aneB_equipamento", null
        );

        cursor.moveToFirst();

        // If no row matches, the fresh FormB created above is returned, never null. If several
        // matched, the last one in aneB_equipamento order would be kept.
        while (!cursor.isAfterLast()) {
            equipment = readRow(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return equipment;
    }

}
