/*
 * Reads and writes the Enquadramento table in SQLite and joins it, per query, with Artigo,
 * EnquadramentoTagV2 and MedidaAdministrativa. insertRows loads a JSON array in one multi-row
 * statement and deleteAll empties the table. Each list or get method runs one query, walks the
 * cursor from first to last row, and passes every row to a private mapper that builds an
 * Infraction or a RegistrationForm. The mappers read columns by position, so a projection and the
 * mapper its caller uses must change together. Most filters count a NULL enq_ativo as active;
 * listAllActive and listGroups accept only the exact value 'S'.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.Infraction;
import app.model2.RegistrationForm;
import util.AppUtils;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every query and write goes through the inherited database handle, and each method closes the
 * cursor or statement it opens before it returns.
 */
public class EnquadramentoDao extends BaseDao {

    /**
     * Row count for one page in listPaged. It goes into the LIMIT clause as the count after the
     * offset.
     */
    private static int pageSize = 20;
    public EnquadramentoDao(Context context) {
        super(context);
    }

    /**
     * Queries the table with a null projection, so the cursor carries every column, and returns
     * that column count without reading any row.
     */
    @Override
    public int countColumns() {
        Cursor cursor = database.query("Enquadramento",null, null, null, null, null,  null);
        int columnCount = cursor.getColumnCount();
        cursor.close();

        return columnCount;
    }

    /**
     * Builds a single INSERT OR REPLACE with one 31-placeholder tuple per array element and binds
     * all values through SqlStatementBuilder. On a uniqueness conflict, SQLite deletes the old row
     * and inserts the new one. The array must hold at least one element, because with zero
     * elements no tuple follows the trailing "values ".
     */
    @Override
    public void insertRows(JSONArray jsonArray) throws JSONException {
        // The column list here fixes the bind order. The addArgument calls below must keep exactly
        // this order and count, 31 per row.
        StringBuilder stringBuilder = new StringBuilder();

        // @formatter:off
        stringBuilder.append("INSERT OR REPLACE INTO Enquadramento ( enq_id, enq_art_id, enq_codigo, enq_amparoLegal, enq_amparoLegalDetalhe, enq_crime,  enq_condutaReal, enq_tipificacaoResumida, enq_tipificacaoResumidaAberta, enq_penalidade, enq_infrator, enq_organizacaoCompetente,  enq_constatacaoWelvinia, enq_quandoAutuar, enq_quandoNaoAutuar, enq_procedimentos, enq_observacoes, enq_regulamentacao, enq_natureza,  enq_pontuacao, enq_valor, enq_combinadoCom, enq_medidaAdministrativa, enq_crimeDetalhe, enq_combinadoComDetalhe, enq_ativo, enq_ilustracoes,  enq_docRelacionados, enq_grupos, enq_medidaAdministrativaDetalhe, enq_motivoNaoAplicavel)  values ");
        // @formatter:on

        SqlStatementBuilder sqlBuilder = new SqlStatementBuilder(database);

        // Tuples are joined with commas, so three elements give "(...),(...),(...)" and 93 bound
        // arguments.
        for (int i = 0; i < jsonArray.length(); i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }

            // @formatter:off
            stringBuilder.append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // getJSONObject, getInt and getString throw JSONException when a key is missing or has
            // the wrong type, and the whole insert is abandoned before anything runs.
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            // type code 1 is used for int values, 2 for string values
            sqlBuilder.addArgument(jsonObject.getInt("enq_id"), 1);
            sqlBuilder.addArgument(jsonObject.getInt("enq_art_id"), 1);
            sqlBuilder.addArgument(jsonObject.getString("enq_codigo"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_amparoLegal"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_amparoLegalDetalhe"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_crime"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_condutaReal"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_tipificacaoResumida"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_tipificacaoResumidaAberta"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_penalidade"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_infrator"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_organizacaoCompetente"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_constatacaoWelvinia"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_quandoAutuar"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_quandoNaoAutuar"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_procedimentos"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_observacoes"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_regulamentacao"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_natureza"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_pontuacao"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_valor"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_combinadoCom"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_medidaAdministrativa"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_crimeDetalhe"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_combinadoComDetalhe"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_ativo"), 2);
            sqlBuilder.addArgument(jsonObject.getString("enq_ilustracoes"), 2);
            // These last four keys are optional: optString yields an empty string when a key is
            // absent, so older payloads without them still insert.
            sqlBuilder.addArgument(jsonObject.optString("enq_docRelacionados"), 2);
            sqlBuilder.addArgument(jsonObject.optString("enq_grupos"), 2);
            sqlBuilder.addArgument(jsonObject.optString("enq_medidaAdministrativaDetalhe"), 2);
            sqlBuilder.addArgument(jsonObject.optString("enq_motivoNaoAplicavel"), 2);
            // @formatter:on
        }

        // Builds the statement only after the loop, so the SQL text and the accumulated arguments
        // describe the same number of rows.
        SQLiteStatement statement = sqlBuilder.buildStatement(stringBuilder.toString());

        // Bindings are cleared and the statement closed right after it runs, so the compiled
        // statement is not reused.
        statement.execute();
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        // The "1=1" condition matches every row, so the whole table is emptied.
        database.delete("Enquadramento", "1=1", null);
    }

    /**
     * Returns the distinct non-empty enq_grupos values of active rows as stored strings. Grouping
     * by that column removes duplicates, and coalesce drops both NULL and empty values. No ORDER
     * BY is given, so the list order is whatever SQLite returns.
     */
    public List listGroups() {
        List listGroups = new ArrayList();
        Cursor cursor = database.query("Enquadramento", new String[] { "enq_grupos" }, "enq_ativo = 'S' and coalesce(enq_grupos, '') <> ''", null, "enq_grupos", null, null, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String grupo = cursor.getString(0);
            listGroups.add(grupo);
        }

        cursor.close();
        return listGroups;
    }

    /**
     * Both arguments are pasted as-is inside IN ( ), so each must already be comma-separated SQL
     * list text such as "3,7,12". The mat column counts how many of the given tags each
     * enquadramento carries. For example, with tags "5,9", an enquadramento tagged 5, 9 and 11
     * gets mat 2. Rows are mapped by mapTagRow.
     */
    public List listByIdsAndTags(String ids, String tagIds) {
        List enquadramentos = new ArrayList();
        // The query starts from the tag table, so an enquadramento shows up once per tag row. The
        // GROUP BY over all projected columns collapses these into one row. Because mat comes last
        // in the ORDER BY, it only breaks ties among rows with the same article number, article id
        // and code.
        Cursor cursor = database.query("EnquadramentoTagV2 t0 LEFT JOIN Enquadramento t1 ON t0.eta_enq_id = t1.enq_id LEFT JOIN Artigo t2 ON t2.art_id = t1.enq_art_id LEFT JOIN (Select eta_enq_id, count(eta_enq_id) as mat from EnquadramentoTagV2 where eta_tag_id in (" + tagIds + ") group by eta_enq_id) t3 on (t1.enq_id = t3.eta_enq_id) ", new String[] { "enq_id", "enq_art_id", "enq_amparoLegal", "enq_amparoLegalDetalhe", "enq_natureza", "enq_codigo", "mat" }, "enq_id in (" + ids + ") and coalesce(enq_ativo, 'S') = 'S'", null, "enq_id, enq_art_id, enq_amparoLegal, enq_amparoLegalDetalhe, enq_natureza, enq_codigo, mat", null, "art_numero, art_id, enq_codigo, mat desc", null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Object enquadramento = this.mapTagRow(cursor);
            enquadramentos.add(enquadramento);
        }

        cursor.close();
        return enquadramentos;
    }

    /**
     * paginacao is a row offset, not a page number. SQLite reads "LIMIT a,b" as skip a rows and
     * return b rows, so 40 returns rows 41 to 60 when pageSize is 20. An empty or null ids string
     * drops the id filter, and the rows are then mapped by mapJoinedRow.
     */
    public List listPaged(String ids, Integer paginacao) {
        List enquadramentos = new ArrayList();
        // The 29 projected columns, from enq_id to enq_grupos, are the exact positions 0 to 28
        // that mapJoinedRow reads.
        Cursor cursor = database.query("Enquadramento t0  left join Artigo t1 on (t1.art_id = t0.enq_art_id) ", new String[] { "enq_id", "enq_art_id", "enq_codigo", "enq_amparoLegal", "enq_amparoLegalDetalhe", "enq_condutaReal", "enq_tipificacaoResumida", "enq_tipificacaoResumidaAberta", "enq_penalidade", "enq_crime", "enq_infrator", "enq_organizacaoCompetente", "enq_constatacaoWelvinia", "enq_quandoAutuar", "enq_quandoNaoAutuar", "enq_procedimentos", "enq_observacoes", "enq_regulamentacao", "enq_natureza", "enq_pontuacao", "enq_valor", "enq_combinadoCom", "enq_medidaAdministrativa", "enq_crimeDetalhe", "enq_combinadoComDetalhe", "enq_ativo", "enq_ilustracoes",  "enq_docRelacionados", "enq_grupos"}, "coalesce(enq_ativo, 'S') = 'S' " + (AppUtils.isNullOrEmpty(ids) ? "" : " and enq_id in (" + ids + ")"), null, null, null, "art_numero, enq_codigo", paginacao + "," + pageSize);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Object enquadramento = this.mapJoinedRow(cursor);
            enquadramentos.add(enquadramento);
        }

        cursor.close();
        return enquadramentos;
    }

    /**
     * The argument becomes the whole WHERE clause, so it must be an SQL condition over t0, t1 or
     * t2 columns; null applies no filter. There is no grouping, so an enquadramento that matches
     * several medidas appears once per match.
     */
    public List listByMedidaIds(String medidaIds) {
        List enquadramentos = new ArrayList();
        // The join wraps both sides in commas so that med_id matches only a whole element of the
        // comma-separated enq_medidaAdministrativaDetalhe. With "3,14", the text ",3,14," matches
        // med_id 3 and 14 but not 1 or 4.
        Cursor cursor = database.query("Enquadramento t0  left join Artigo t1 on (t1.art_id = t0.enq_art_id)  left join MedidaAdministrativa t2 on (',' || t0.enq_medidaAdministrativaDetalhe || ',' like '%,' || t2.med_id || ',%') ", new String[] { "enq_id", "enq_art_id", "enq_codigo", "enq_amparoLegal", "enq_amparoLegalDetalhe", "enq_condutaReal", "enq_tipificacaoResumida", "enq_tipificacaoResumidaAberta", "enq_penalidade", "enq_crime", "enq_infrator", "enq_organizacaoCompetente", "enq_constatacaoWelvinia", "enq_quandoAutuar", "enq_quandoNaoAutuar", "enq_procedimentos", "enq_observacoes", "enq_regulamentacao", "enq_natureza", "enq_pontuacao", "enq_valor", "enq_combinadoCom", "enq_medidaAdministrativa", "enq_crimeDetalhe", "enq_combinadoComDetalhe", "enq_ativo", "enq_ilustracoes",  "enq_docRelacionados", "enq_grupos"}, medidaIds, null, null, null, "art_id, enq_codigo", null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Object enquadramento = this.mapJoinedRow(cursor);
            enquadramentos.add(enquadramento);
        }

        cursor.close();
        return enquadramentos;
    }

    /**
     * Limited to one article and to the given ids, and ranked by how many of the given tags each
     * row carries. Rows with no matching tag get a NULL mat, which SQLite sorts after all counts
     * in descending order. A null artigoId becomes the text "null", and "= null" is never true, so
     * the list is empty.
     */
    public List listRankedByTags(String ids, String tagIds, Integer artigoId) {
        List enquadramentos = new ArrayList();
        // The projection has 26 columns, with mat at position 25, which is the layout
        // mapRowWithMedida expects.
        Cursor cursor = database.query("Enquadramento t0 LEFT JOIN (Select eta_enq_id, count(eta_enq_id) as mat from EnquadramentoTagV2 where eta_tag_id in (" + tagIds + ") group by eta_enq_id) t1 on (t0.enq_id = t1.eta_enq_id) ", new String[] { "enq_id", "enq_art_id", "enq_codigo", "enq_amparoLegal", "enq_amparoLegalDetalhe", "enq_condutaReal", "enq_tipificacaoResumida", "enq_tipificacaoResumidaAberta", "enq_penalidade", "enq_crime", "enq_infrator", "enq_organizacaoCompetente", "enq_constatacaoWelvinia", "enq_quandoAutuar", "enq_quandoNaoAutuar", "enq_procedimentos", "enq_observacoes", "enq_regulamentacao", "enq_natureza", "enq_pontuacao", "enq_valor", "enq_combinadoCom", "enq_medidaAdministrativa", "enq_crimeDetalhe", "enq_combinadoComDetalhe", "mat"}, "enq_art_id = " + artigoId + " and enq_id in (" + ids + ") and coalesce(enq_ativo, 'S') = 'S'", null, "enq_id, enq_art_id, enq_codigo, enq_amparoLegal, enq_amparoLegalDetalhe,enq_condutaReal, enq_tipificacaoResumida, enq_tipificacaoResumidaAberta, enq_penalidade,enq_crime, enq_infrator, enq_organizacaoCompetente, enq_constatacaoWelvinia, enq_quandoAutuar,enq_quandoNaoAutuar, enq_procedimentos, enq_observacoes, enq_regulamentacao, enq_natureza,enq_pontuacao, enq_valor, enq_combinadoCom, enq_medidaAdministrativa, enq_crimeDetalhe,enq_combinadoComDetalhe, mat", null, "mat desc", null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Object enquadramento = this.mapRowWithMedida(cursor);
            enquadramentos.add(enquadramento);
        }

        cursor.close();
        return enquadramentos;
    }

    /**
     * Runs the same query as listRankedByTags, but maps each row into a RegistrationForm through
     * mapSummaryRow, which reads the same 26 positions.
     */
    public List listSummariesByTags(String ids, String tagIds, Integer artigoId) {
        List enquadramentos = new ArrayList();
        Cursor cursor = database.query("Enquadramento t0 LEFT JOIN (Select eta_enq_id, count(eta_enq_id) as mat from EnquadramentoTagV2 where eta_tag_id in (" + tagIds + ") group by eta_enq_id) t1 on (t0.enq_id = t1.eta_enq_id) ", new String[] { "enq_id", "enq_art_id", "enq_codigo", "enq_amparoLegal", "enq_amparoLegalDetalhe", "enq_condutaReal", "enq_tipificacaoResumida", "enq_tipificacaoResumidaAberta", "enq_penalidade", "enq_crime", "enq_infrator", "enq_organizacaoCompetente", "enq_constatacaoWelvinia", "enq_quandoAutuar", "enq_quandoNaoAutuar", "enq_procedimentos", "enq_observacoes", "enq_regulamentacao", "enq_natureza", "enq_pontuacao", "enq_valor", "enq_combinadoCom", "enq_medidaAdministrativa", "enq_crimeDetalhe", "enq_combinadoComDetalhe", "mat"}, "enq_art_id = " + artigoId + " and enq_id in (" + ids + ") and coalesce(enq_ativo, 'S') = 'S'", null, "enq_id, enq_art_id, enq_codigo, enq_amparoLegal, enq_amparoLegalDetalhe,enq_condutaReal, enq_tipificacaoResumida, enq_tipificacaoResumidaAberta, enq_penalidade,enq_crime, enq_infrator, enq_organizacaoCompetente, enq_constatacaoWelvinia, enq_quandoAutuar,enq_quandoNaoAutuar, enq_procedimentos, enq_observacoes, enq_regulamentacao, enq_natureza,enq_pontuacao, enq_valor, enq_combinadoCom, enq_medidaAdministrativa, enq_crimeDetalhe,enq_combinadoComDetalhe, mat", null, "mat desc", null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            RegistrationForm enquadramento = this.mapSummaryRow(cursor);
            enquadramentos.add(enquadramento);
        }

        cursor.close();
        return enquadramentos;
    }

    /**
     * Unlike the other filters, this requires enq_ativo to equal 'S' exactly, so rows whose flag
     * is NULL are left out. Results are ordered by article number and then by code.
     */
    public List listAllActive() {
        List enquadramentos = new ArrayList();
        // The 31 projected columns match the positions 0 to 30 read by mapFullRow.
        Cursor cursor = database.query("Enquadramento t0  left join Artigo t1 on (t1.art_id = t0.enq_art_id) ", new String[] { "enq_id", "enq_art_id", "enq_codigo", "enq_amparoLegal", "enq_amparoLegalDetalhe", "enq_condutaReal", "enq_tipificacaoResumida", "enq_tipificacaoResumidaAberta", "enq_penalidade", "enq_crime", "enq_infrator", "enq_organizacaoCompetente", "enq_constatacaoWelvinia", "enq_quandoAutuar", "enq_quandoNaoAutuar", "enq_procedimentos", "enq_observacoes", "enq_regulamentacao", "enq_natureza", "enq_pontuacao", "enq_valor", "enq_combinadoCom", "enq_medidaAdministrativa", "enq_crimeDetalhe", "enq_combinadoComDetalhe", "enq_ativo", "enq_ilustracoes",  "enq_docRelacionados", "enq_grupos", "enq_medidaAdministrativaDetalhe", "enq_motivoNaoAplicavel"}, "enq_ativo = 'S'", null, null, null, "art_numero, enq_codigo", null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Object enquadramento = this.mapFullRow(cursor);
            enquadramentos.add(enquadramento);
        }

        cursor.close();
        return enquadramentos;
    }

    /**
     * There is no active-flag filter here, so inactive rows are returned too.
     */
    public Infraction getById(int id) {
        // Starts with an empty Infraction, so an unknown id returns that blank object instead of
        // null.
        Infraction enquadramento = new Infraction();
        Cursor cursor = database.query("Enquadramento", new String[] { "enq_id", "enq_art_id", "enq_codigo", "enq_amparoLegal", "enq_amparoLegalDetalhe", "enq_condutaReal", "enq_tipificacaoResumida", "enq_tipificacaoResumidaAberta", "enq_penalidade", "enq_crime", "enq_infrator", "enq_organizacaoCompetente", "enq_constatacaoWelvinia", "enq_quandoAutuar", "enq_quandoNaoAutuar", "enq_procedimentos", "enq_observacoes", "enq_regulamentacao", "enq_natureza", "enq_pontuacao", "enq_valor", "enq_combinadoCom", "enq_medidaAdministrativa", "enq_crimeDetalhe", "enq_combinadoComDetalhe", "enq_ativo", "enq_ilustracoes",  "enq_docRelacionados", "enq_grupos", "enq_medidaAdministrativaDetalhe", "enq_motivoNaoAplicavel"}, "enq_id = " + id, null, null, null, "enq_id", null);

        // If several rows matched, each overwrites the previous one and the last in enq_id order
        // is kept.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            enquadramento = this.mapFullRow(cursor);
        }

        cursor.close();
        return enquadramento;
    }

    /**
     * Returns null when no active row has this code. The code is bound as a parameter rather than
     * pasted into the SQL.
     */
    public Infraction getByCodigo(String codigo) {
        // String.valueOf turns a null codigo into the text "null", which is then searched for
        // literally.
        Cursor cursor = database.query("Enquadramento", new String[] { "enq_id", "enq_art_id", "enq_codigo", "enq_amparoLegal", "enq_amparoLegalDetalhe", "enq_condutaReal", "enq_tipificacaoResumida", "enq_tipificacaoResumidaAberta", "enq_penalidade", "enq_crime", "enq_infrator", "enq_organizacaoCompetente", "enq_constatacaoWelvinia", "enq_quandoAutuar", "enq_quandoNaoAutuar", "enq_procedimentos", "enq_observacoes", "enq_regulamentacao", "enq_natureza", "enq_pontuacao", "enq_valor", "enq_combinadoCom", "enq_medidaAdministrativa", "enq_crimeDetalhe", "enq_combinadoComDetalhe", "enq_ativo", "enq_ilustracoes",  "enq_docRelacionados", "enq_grupos", "enq_medidaAdministrativaDetalhe", "enq_motivoNaoAplicavel"}, "enq_codigo = ? and coalesce(enq_ativo, \'S\') = \'S\'" , new String[] { String.valueOf(codigo) }, null, null, "enq_id", null);
        Infraction enquadramento = null;

        // When codes repeat, the rows come in ascending enq_id order and each overwrites the last,
        // so the highest enq_id wins.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            enquadramento = this.mapFullRow(cursor);
        }

        cursor.close();
        return enquadramento;
    }

    /**
     * Reads the 31-column layout of listAllActive, getById and getByCodigo by position. Positions
     * 0 and 1 (enq_id, enq_art_id) are read as ints and all others as strings. Adding or
     * reordering a column in those projections shifts every later setter.
     */
    private Infraction mapFullRow(Cursor cursor) {
        Infraction enquadramento = new Infraction();
        enquadramento.setPoints(cursor.getInt(0));
        enquadramento.setFineValue(cursor.getInt(1));
        enquadramento.setPlate(cursor.getString(2));
        enquadramento.setLocation(cursor.getString(3));
        enquadramento.setDate(cursor.getString(4));
        enquadramento.setTime(cursor.getString(5));
        enquadramento.setModel(cursor.getString(6));
        enquadramento.setColor(cursor.getString(7));
        enquadramento.setDescription(cursor.getString(8));
        enquadramento.setArticle(cursor.getString(9));
        enquadramento.setOwner(cursor.getString(10));
        enquadramento.setDriverName(cursor.getString(11));
        enquadramento.setCity(cursor.getString(12));
        enquadramento.setAddress(cursor.getString(13));
        enquadramento.setObservation(cursor.getString(14));
        enquadramento.setLegalBasis(cursor.getString(15));
        enquadramento.setSignature(cursor.getString(16));
        enquadramento.setCode(cursor.getString(17));
        enquadramento.setRemark(cursor.getString(18));
        enquadramento.setOfficer(cursor.getString(19));
        enquadramento.setMeasure(cursor.getString(20));
        enquadramento.setNotification(cursor.getString(21));
        enquadramento.setRawNote(cursor.getString(22));
        enquadramento.setReason(cursor.getString(23));
        enquadramento.setRoadName(cursor.getString(24));
        enquadramento.setZone(cursor.getString(25));
        enquadramento.setStatus(cursor.getString(26));
        enquadramento.setBrand(cursor.getString(27));
        enquadramento.setCategory(cursor.getString(28));
        enquadramento.setRenavam(cursor.getString(29));
        enquadramento.setOwnerDocument(cursor.getString(30));
        return enquadramento;
    }

    /**
     * Reads the 26-column layout of listRankedByTags by position. Positions 0 to 24 follow the
     * enquadramento columns, and position 25 is the tag-match count mat.
     */
    private Infraction mapRowWithMedida(Cursor cursor) {
        Infraction enquadramento = new Infraction();
        enquadramento.setPoints(cursor.getInt(0));
        enquadramento.setFineValue(cursor.getInt(1));
        enquadramento.setPlate(cursor.getString(2));
        enquadramento.setLocation(cursor.getString(3));
        enquadramento.setDate(cursor.getString(4));
        enquadramento.setTime(cursor.getString(5));
        enquadramento.setModel(cursor.getString(6));
        enquadramento.setColor(cursor.getString(7));
        enquadramento.setDescription(cursor.getString(8));
        enquadramento.setArticle(cursor.getString(9));
        enquadramento.setOwner(cursor.getString(10));
        enquadramento.setDriverName(cursor.getString(11));
        enquadramento.setCity(cursor.getString(12));
        enquadramento.setAddress(cursor.getString(13));
        enquadramento.setObservation(cursor.getString(14));
        enquadramento.setLegalBasis(cursor.getString(15));
        enquadramento.setSignature(cursor.getString(16));
        enquadramento.setCode(cursor.getString(17));
        enquadramento.setRemark(cursor.getString(18));
        enquadramento.setOfficer(cursor.getString(19));
        enquadramento.setMeasure(cursor.getString(20));
        enquadramento.setNotification(cursor.getString(21));
        enquadramento.setRawNote(cursor.getString(22));
        enquadramento.setReason(cursor.getString(23));
        enquadramento.setRoadName(cursor.getString(24));
        // mat is the aggregated tag count from the subquery, not a stored enquadramento column. It
        // is NULL when the row matched no tag.
        enquadramento.setSpeedRecorded(cursor.getInt(25));
        return enquadramento;
    }

    /**
     * Reads the same 26 positions as mapRowWithMedida, but fills a RegistrationForm; position 25
     * is again mat.
     */
    private RegistrationForm mapSummaryRow(Cursor cursor) {
        RegistrationForm enquadramento = new RegistrationForm();
        enquadramento.setAge(cursor.getInt(0));
        enquadramento.setRating(cursor.getInt(1));
        enquadramento.setMiddleName(cursor.getString(2));
        enquadramento.setStreet(cursor.getString(3));
        enquadramento.setCountry(cursor.getString(4));
        enquadramento.setZipCode(cursor.getString(5));
        enquadramento.setGender(cursor.getString(6));
        enquadramento.setNote(cursor.getString(7));
        enquadramento.setOccupation(cursor.getString(8));
        enquadramento.setHobby(cursor.getString(9));
        enquadramento.setLanguage(cursor.getString(10));
        enquadramento.setWebsite(cursor.getString(11));
        enquadramento.setFax(cursor.getString(12));
        enquadramento.setNationality(cursor.getString(13));
        enquadramento.setDepartment(cursor.getString(14));
        enquadramento.setCompany(cursor.getString(15));
        enquadramento.setManager(cursor.getString(16));
        enquadramento.setRole(cursor.getString(17));
        enquadramento.setStatus(cursor.getString(18));
        enquadramento.setMiddleInitial(cursor.getString(19));
        enquadramento.setPhoto(cursor.getString(20));
        enquadramento.setIdNumber(cursor.getString(21));
        enquadramento.setPassport(cursor.getString(22));
        enquadramento.setBio(cursor.getString(23));
        enquadramento.setSignature(cursor.getString(24));
        // Position 25 holds the tag-match count mat, read as an int.
        enquadramento.setLevel(cursor.getInt(25));
        return enquadramento;
    }

    /**
     * Reads the 7-column layout of listByIdsAndTags. The order there is id, article id,
     * amparoLegal, amparoLegalDetalhe, natureza, codigo and mat, which differs from the other
     * projections, so positions 2 to 5 are not interchangeable with the other mappers.
     */
    private RegistrationForm mapTagRow(Cursor cursor) {
        RegistrationForm enquadramento = new RegistrationForm();
        enquadramento.setAge(cursor.getInt(0));
        enquadramento.setRating(cursor.getInt(1));
        enquadramento.setStreet(cursor.getString(2));
        enquadramento.setCountry(cursor.getString(3));
        enquadramento.setStatus(cursor.getString(4));
        enquadramento.setMiddleName(cursor.getString(5));
        // Position 6 is the tag-match count mat from the grouped subquery.
        enquadramento.setLevel(cursor.getInt(6));
        return enquadramento;
    }

    /**
     * Reads the 29-column layout shared by listPaged and listByMedidaIds. Positions 0 and 1 are
     * read as ints and positions 2 to 28 as strings, ending at enq_grupos.
     */
    private RegistrationForm mapJoinedRow(Cursor cursor) {
        RegistrationForm enquadramento = new RegistrationForm();
        enquadramento.setAge(cursor.getInt(0));
        enquadramento.setRating(cursor.getInt(1));
        enquadramento.setMiddleName(cursor.getString(2));
        enquadramento.setStreet(cursor.getString(3));
        enquadramento.setCountry(cursor.getString(4));
        enquadramento.setZipCode(cursor.getString(5));
        enquadramento.setGender(cursor.getString(6));
        enquadramento.setNote(cursor.getString(7));
        enquadramento.setOccupation(cursor.getString(8));
        enquadramento.setHobby(cursor.getString(9));
        enquadramento.setLanguage(cursor.getString(10));
        enquadramento.setWebsite(cursor.getString(11));
        enquadramento.setFax(cursor.getString(12));
        enquadramento.setNationality(cursor.getString(13));
        enquadramento.setDepartment(cursor.getString(14));
        enquadramento.setCompany(cursor.getString(15));
        enquadramento.setManager(cursor.getString(16));
        enquadramento.setRole(cursor.getString(17));
        enquadramento.setStatus(cursor.getString(18));
        enquadramento.setMiddleInitial(cursor.getString(19));
        enquadramento.setPhoto(cursor.getString(20));
        enquadramento.setIdNumber(cursor.getString(21));
        enquadramento.setPassport(cursor.getString(22));
        enquadramento.setBio(cursor.getString(23));
        enquadramento.setSignature(cursor.getString(24));
        enquadramento.setNotes(cursor.getString(25));
        enquadramento.setEmail(cursor.getString(26));
        enquadramento.setPassword(cursor.getString(27));
        enquadramento.setUsername(cursor.getString(28));
        return enquadramento;
    }
}
