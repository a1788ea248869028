/*
 * Creates and migrates the app's local SQLite schema through Android's SQLiteOpenHelper. The
 * helper calls onCreate when the database file does not yet exist, and onUpgrade when the stored
 * schema version is below DATABASE_VERSION. onCreate issues only "create table if not exists" and
 * "INSERT OR IGNORE" statements, so it can run again over an existing database. onUpgrade relies
 * on that: it reruns onCreate to add missing tables and TabelaVersao rows, resets the
 * Enquadramento version entry, then adds absent columns one at a time. columnExists and
 * tableExists read SQLite's catalog, so each ALTER, copy and drop runs only while the schema still
 * lacks it, and one upgrade path serves any older version.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Holds no open database of its own. The SQLiteDatabase handed to each callback is supplied by
 * SQLiteOpenHelper when a caller asks for a readable or writable database, and every statement
 * here runs on that handle.
 */
public class QapMultasDbHelper extends SQLiteOpenHelper {

    /**
     * Kept only so onCreate can read SettingsStore preferences; onCreate runs both on first
     * creation and again from inside onUpgrade.
     */
    private Context context;
    /**
     * SQLiteOpenHelper stores this number in the database file after a successful onCreate or
     * onUpgrade. Raising it makes each existing install run onUpgrade once, with its old number as
     * the first argument. resetEnquadramentoVersion compares that old number against 65, so at 66
     * any upgrade from an earlier schema resets the entry.
     */
    private static final int DATABASE_VERSION = 66;

    public QapMultasDbHelper(Context context) {
        // The file name and version are fixed here, and the null argument selects the default
        // cursor factory. The constructor does not open the file; the helper waits for the first
        // getReadableDatabase or getWritableDatabase call before creating or upgrading it.
        super(context, "qapmultas.db" , null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Sets the Enquadramento row of TabelaVersao back to 0 when the database is being upgraded
     * from schema 65 or lower. Any reader of TabelaVersao then sees that table at version 0 while
     * the other rows keep their numbers.
     */
    private void resetEnquadramentoVersion(SQLiteDatabase sqLiteDatabase, int oldVersion) {
        // Example: an install at schema 64 upgrading to 66 passes 64 here, so the row is zeroed.
        // An upgrade whose old version is 66 or higher would skip the UPDATE and keep the stored
        // number.
        if (oldVersion <= 65) {
            // Reset the stored Enquadramento version to 0
            final String SQL_RESET_ENQUADRAMENTO_VERSION = "UPDATE TabelaVersao SET tav_versao = 0 WHERE tav_nome = 'Enquadramento'";
            // Only the row keyed by tav_nome 'Enquadramento' changes. If that row were absent the
            // UPDATE would match zero rows and raise no error, which is why onUpgrade calls
            // onCreate first to seed it.
            sqLiteDatabase.execSQL(SQL_RESET_ENQUADRAMENTO_VERSION);
        }
    }

    public boolean columnExists(SQLiteDatabase sqLiteDatabase, String tableName, String columnName) {
        // try-with-resources closes the cursor on every exit path, including the early return from
        // inside the loop.
        try (Cursor cursor = sqLiteDatabase.rawQuery("PRAGMA table_info(" + tableName + ")", null)) {

            if (cursor != null) {

                // Walks the columns in table order and stops at the first match. An empty result
                // ends the loop immediately and falls through to false.
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));

                    // The match ignores case because SQLite treats column names
                    // case-insensitively, so an existing "ENQ_GRUPOS" already counts as
                    // "enq_grupos" and blocks a second ADD COLUMN. columnName is the receiver, so
                    // a null name read from the cursor simply fails the match.
                    if (columnName.equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
        }
        // Reached when the table lacks the column or does not exist at all.
        return false;
    }

    /**
     * Reports whether sqlite_master has any schema entry whose tbl_name equals tableName. The
     * comparison uses SQLite's default case-sensitive equality, so "tag" would not match a table
     * named "Tag".
     */
    public boolean tableExists(SQLiteDatabase sqLiteDatabase, String tableName) {
        // The name is bound as a parameter rather than concatenated. Index and trigger entries
        // carry their owning table's tbl_name too; DISTINCT folds them into one row, so any result
        // still means the table exists.
        try ( Cursor cursor = sqLiteDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName})){
            if (cursor != null) {
                // Any row at all counts as present. The cursor is closed by the try block before
                // the method returns either value.
                if(cursor.getCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the whole current schema: one CREATE per table, then one seed row per versioned name
     * in TabelaVersao. Every statement must stay safe to repeat, because onUpgrade calls this too.
     * "if not exists" leaves existing tables and their data untouched, and "INSERT OR IGNORE"
     * keeps an existing version row rather than overwriting it. A column added to a CREATE here
     * reaches only tables created fresh; existing installs also need a matching guarded ALTER in
     * onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Any exception from the statements below is caught at the end of the method. A failing
        // statement therefore stops the rest of the block without propagating, and onCreate
        // returns normally to its caller.
        try {
            // Every column carries a table prefix such as "art_" or "enq_", and the upgrade checks
            // look columns up by these exact prefixed names.
            final String SQL_CREATE_ARTIGO_TABLE = "create table if not exists Artigo ( art_id integer primary key, art_numero integer, art_inciso text, art_alinea text, art_paragrafo text, art_tipificacaoLegal text, art_letraDaLei text);";
            // This column list already includes every column onUpgrade may add to Enquadramento.
            // On a freshly created table those checks find the columns present and skip their
            // ALTERs.
            final String SQL_CREATE_ENQUADRAMENTO_TABLE = "create table if not exists Enquadramento( enq_id integer primary key, enq_art_id integer, enq_codigo text, enq_amparoLegal text, enq_amparoLegalDetalhe text, enq_condutaReal text, enq_tipificacaoResumida text, enq_tipificacaoResumidaAberta text, enq_penalidade text, enq_crime text, enq_infrator text, enq_organizacaoCompetente text, enq_constatacaoWelvinia text, enq_quandoAutuar text, enq_quandoNaoAutuar text, enq_procedimentos text, enq_observacoes text, enq_regulamentacao text, enq_natureza text, enq_pontuacao text, enq_valor text, enq_combinadoCom text, enq_medidaAdministrativa text, enq_crimeDetalhe text, enq_combinadoComDetalhe text, enq_ativo text, enq_ilustracoes text, enq_docRelacionados text, enq_grupos text, enq_medidaAdministrativaDetalhe text, enq_motivoNaoAplicavel text);";
            final String SQL_CREATE_ESTADO_TABLE = "create table if not exists Estado( est_id integer primary key, est_uf text);";
            final String SQL_CREATE_MUNICIPIO_TABLE = "create table if not exists Municipio( mun_id integer primary key, mun_codigo integer, mun_descricao text, mun_est_id integer);";
            // AUTOINCREMENT keys, used here and on most other tables, are never reused after rows
            // are deleted. Tables declared with a plain "integer primary key", such as Artigo and
            // Estado, can reuse the highest id after deletion.
            final String SQL_CREATE_FAVORITO_TABLE = "create table if not exists Favorito( fav_id integer primary key autoincrement not null, fav_usr_id integer, fav_enq_id text);";
            final String SQL_CREATE_USUARIO_TABLE = "create table if not exists Usuario( usr_id integer primary key, usr_login text, usr_apiKey text, usr_nome text, usr_validade text, usr_tipoAcesso text, usr_uf text, usr_ocupacao text, usr_telefone text, usr_validado integer, usr_apelido text, usr_mun_residencia text, usr_cpf text, usr_statusAcesso text, usr_vencimento text, usr_planoContratado text, usr_dataRenovacao text, usr_debug text);";
            final String SQL_CREATE_RECENTE_TABLE = "create table if not exists Recente( rec_id integer primary key autoincrement not null, rec_usr_id integer, rec_enq_id integer);";
            final String SQL_CREATE_PESQUISA_TABLE = "create table if not exists Pesquisa( pes_id integer primary key autoincrement not null, pes_usr_id integer, pes_descricao text);";
            final String SQL_CREATE_CTB_TABLE = "create table if not exists Ctb( ctb_id integer primary key autoincrement not null, ctb_capitulo text, ctb_titulo text, ctb_artigos text);";
            final String SQL_CREATE_CTB_DETALHE_TABLE = "create table if not exists CtbDetalhe( ctd_id integer primary key autoincrement not null, ctd_artigo text, ctd_conteudo text, ctd_ordem integer, ctd_secao text, ctd_subTitulo text, ctd_ctb_id integer, ctd_ativo text);";
            final String SQL_CREATE_CTB_ANEXO_TABLE = "create table if not exists CtbAnexo( cta_id integer primary key autoincrement not null, cta_termo text, cta_conceito text);";
            final String SQL_CREATE_MBFT1_TABLE = "create table if not exists Mbft1( mb1_id integer primary key autoincrement not null, mb1_titulo text);";
            final String SQL_CREATE_MBFT1_DETALHE_TABLE = "create table if not exists Mbft1Detalhe( mbd1_id integer primary key autoincrement not null,  mbd1_ordem integer, mbd1_anexo text, mbd1_anexoDetalhe text, mbd1_conteudo text, mbd1_subTitulo text, mbd1_mb1_id integer);";
            final String SQL_CREATE_MBFT2_TABLE = "create table if not exists Mbft2( mb2_id integer primary key autoincrement not null, mb2_titulo text);";
            final String SQL_CREATE_MBFT2_DETALHE_TABLE = "create table if not exists Mbft2Detalhe( mbd2_id integer primary key autoincrement not null,  mbd2_ordem integer, mbd2_anexo text, mbd2_anexoDetalhe text, mbd2_conteudo text, mbd2_subTitulo text, mbd2_mb2_id integer);";
            final String SQL_CREATE_ANEXO_A_TABLE = "create table if not exists AnexoA( aneA_id integer primary key autoincrement not null, aneA_equipamento text, aneA_obrigatoriedade text, aneA_norma text, aneA_observacoes text, aneA_tags text, aneA_status text, aneA_docRelacionados text, aneA_infracoes text, aneA_ativo integer);";
            final String SQL_CREATE_ANEXO_B_TABLE = "create table if not exists AnexoB( aneB_id integer primary key autoincrement not null, aneB_equipamento text, aneB_obrigatoriedade text, aneB_norma text, aneB_observacoes text, aneB_tags text, aneB_status text, aneB_docRelacionados text, aneB_infracoes text, aneB_ativo integer);";
            final String SQL_CREATE_CTV_TABLE = "create table if not exists Ctv( ctv_id integer primary key autoincrement not null, ctv_capitulo text, ctv_titulo text, ctv_artigos text);";
            final String SQL_CREATE_CTV_DETALHE_TABLE = "create table if not exists CtvDetalhe( ctdv_id integer primary key autoincrement not null, ctdv_conteudo text, ctdv_ordem integer, ctdv_secao text, ctdv_subTitulo text, ctdv_ctv_id integer, ctdv_ativo text);";
            final String SQL_CREATE_RBUT_TABLE = "create table if not exists Rbut( rbu_id integer primary key autoincrement not null, rbu_capitulo text, rbu_titulo text, rbu_artigos text);";
            final String SQL_CREATE_RBUT_DETALHE_TABLE = "create table if not exists RbutDetalhe( rbud_id integer primary key autoincrement not null, rbud_conteudo text, rbud_ordem integer, rbud_secao text, rbud_subTitulo text, rbud_rbu_id integer, rbud_ativo text);";
            final String SQL_CREATE_OBSERVACOESCNH_TABLE = "create table if not exists ObservacoesCNH( ocnh_id integer primary key autoincrement not null, ocnh_codigo text, ocnh_textoOriginal text, ocnh_textoImpresso text, ocnh_titulo text, ocnh_infracoes text, ocnh_providencias text, ocnh_informacoesAgente text, ocnh_referenciaLegal text, ocnh_versao integer, ocnh_normasRelacionadas text);";
            final String SQL_CREATE_PLACAS_TABLE = "create table if not exists Placas( pla_id integer primary key autoincrement not null, pla_codigo text, pla_descricao text, pla_enquadramento text, pla_versao integer, pla_significado text, pla_utilizacao text, pla_posicionamento text, pla_exemplos text, pla_sinalizacoesRelacionadas, pla_informacao text, pla_diagrama text, pla_grupo text, pla_subGrupo text, pla_utilizacaoExemplo text, pla_posicionamentoExemplo text, pla_separacao text);";
            final String SQL_CREATE_RESOLUCAO_TABLE = "create table if not exists Resolucao( res_id integer primary key autoincrement not null, res_numero integer, res_data text, res_publicacao text, res_assunto text, res_historico text, res_status text, res_anexo text, res_versao integer, res_docRelacionados text, res_padraoQap text, res_dataInicio text, res_statusInicio text, res_dataFim text, res_statusFim text, res_anexoItens text);";
            final String SQL_CREATE_DELIBERACAO_TABLE = "create table if not exists Deliberacao( del_id integer primary key autoincrement not null, del_numero integer, del_ano integer, del_publicacao text, del_assunto text, del_observacao text, del_status text, del_anexo text, del_versao integer);";
            final String SQL_CRATE_PORTARIA_TABLE = "create table if not exists Portaria( por_id integer primary key autoincrement not null, por_numero integer, por_ano integer, por_publicacao text, por_assunto text, por_observacao text, por_status text, por_anexo text, por_versao integer);";
            final String SQL_CREATE_MINHASANOTACOES_TABLE = "create table if not exists MinhasAnotacoes( min_id integer primary key autoincrement not null, min_enq_id integer, min_conteudo text, min_data text, min_sincronizado text, min_usr_id integer, min_codificado text);";
            final String SQL_CREATE_FALECONOSCO_TABLE = "create table if not exists FaleConosco( fal_id integer primary key autoincrement not null,  fal_usr_id integer, fal_assunto text, fal_mensagem text, fal_resposta text, fal_dataMensagem text, fal_dataResposta text,  fal_dataLeitura text, fal_dataAvaliacao text, fal_sincronizado text, fal_avaliacao text, fal_idBanco integer, fal_dataRecebimento text);";
            final String SQL_CREATE_NOTIFICACAO_TABLE = "create table if not exists Notificacao( not_id integer primary key autoincrement not null,  not_usr_id integer, not_grupo text, not_titulo text, not_textoResumido text, not_dataMensagem text, not_textoCompleto text,  not_dataLeitura text, not_fonte text, not_favorito text, not_excluido text, not_avaliacao text, not_idBanco integer,  not_link text, not_sincronizado integer);";
            final String SQL_REATE_PRAZOSCOVID_TABLE = "create table if not exists PrazosCovid( pra_id integer primary key autoincrement not null,  pra_parent_id integer, pra_estado text, pra_normas text, pra_conteudo text, pra_ordem integer, pra_infracoes text,  pra_ativo integer, pra_acao text, pra_infoAgente text, pra_topico text);";
            final String SQL_CREATE_SINISTRO_TRANSITO_TABLE = "create table if not exists SinistroTransito( sin_id integer primary key autoincrement not null,  sin_parent_id integer, sin_titulo text, sin_conteudo text, sin_ativo integer);";
            // Parametro is keyed by its text key, so each key holds one value. A second plain
            // insert with the same pam_chave fails the primary-key constraint unless it uses a
            // conflict clause.
            final String SQL_CREATE_PARAMETRO_TABLE = "create table if not exists Parametro(  pam_chave text primary key not null, pam_valor text);";
            final String SQL_CREATE_ANOTACAO_TABLE = "create table if not exists Anotacao( ano_id integer primary key autoincrement not null, ano_externalId integer, ano_conteudo text, ano_sincronizado integer, ano_usr_id integer, ano_tipo text, ano_tipo_id integer, ano_dataUltimaModificacao text);";
            final String SQL_CREATE_FAVORITO_PASTA_TABLE = "create table if not exists FavoritoPasta( fpa_id integer primary key autoincrement not null, fpa_externalId integer, fpa_sincronizado integer, fpa_usr_id integer, fpa_icone text, fpa_data text, fpa_nome text, fpa_ordem integer, fpa_excluido integer, fpa_ordenacao text);";
            final String SQL_CREATE_FAVORITO_PASTA_ITEM_TABLE = "create table if not exists FavoritoPastaItem( fpi_id integer primary key autoincrement not null, fpi_fpa_id integer, fpi_data text, fpi_tipo text, fpi_tipo_id integer);";
            final String SQL_CREATE_USUARIO_ACESSO_TABLE = "create table if not exists UsuarioAcesso( usa_id integer primary key autoincrement not null, usa_usr_id integer, usa_data text, usa_tela text, usa_parametros text);";
            final String SQL_CREATE_DOWNLOADDB_TABLE = "create table if not exists DownloadDb( db_id integer primary key autoincrement not null, db_conteudo text, db_tabela text, db_prioridade integer);";
            final String SQL_CREATE_TAGV2_TABLE = "create table if not exists TagV2( tag_id integer primary key, tag_descricao text, tag_pretty text);";
            // The composite primary key allows each tag and enquadramento pair only once. The
            // upgrade copy relies on this: its INSERT OR IGNORE drops repeated pairs instead of
            // failing.
            final String SQL_CREATE_ENQUADRAMENTOTAGV2_TABLE = "create table if not exists EnquadramentoTagV2( eta_tag_id integer, eta_enq_id integer, primary key (eta_tag_id, eta_enq_id));";
            final String SQL_CREATE_VIDEOS_RELACIONADOS_TABLE = "create table if not exists VideosRelacionados( vid_id text primary key, vid_title text, vid_item_id text);";
            final String SQL_CREATE_ITT_TABLE = "create table if not exists Itt( itt_id integer primary key, itt_text_button text, itt_icon text, itt_item_id text, itt_description text, itt_uf text, itt_ocupacao text, itt_fonte text, itt_type text);";
            final String SQL_CREATE_HISTORICO_TABLE = "create table if not exists Historico( his_id integer primary key autoincrement not null, his_usr_id integer, his_tipo text, his_tipo_id integer, his_data text);";
            final String SQL_CREATE_NOTIFICACAO_FILA_TABLE = "create table if not exists NotificacaoFila( nof_id integer primary key autoincrement not null, nof_json text, nof_data integer, nof_usr_id integer);";
            final String SQL_CREATE_ENQUADRAMENTO_ESTADO_TABLE = "create table if not exists EnquadramentoEstado( enqe_id integer primary key autoincrement not null, enqe_enq_id integer, enqe_uf text, enqe_campo text, enqe_valor text);";
            // Maps a table name to a version number, one row per name. The seeds below and
            // resetEnquadramentoVersion both address rows by tav_nome.
            final String SQL_CREATE_TABELAVERSAO_TABLE = "create table if not exists TabelaVersao( tav_nome text primary key not null, tav_versao integer);";
            final String SQL_CREATE_MEDIDA_ADMINISTRATIVA_TABLE = "create table if not exists MedidaAdministrativa( med_id integer primary key not null, med_ref text, med_titulo text, med_textoResumido text, med_ativo text);";


            // No foreign keys are declared, so these tables could be created in any order. The one
            // ordering rule is that TabelaVersao must exist before the seed inserts that follow
            // this block.
            sqLiteDatabase.execSQL(SQL_CREATE_ARTIGO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_ENQUADRAMENTO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_ESTADO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_MUNICIPIO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_FAVORITO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_USUARIO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_RECENTE_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_PESQUISA_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_CTB_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_CTB_DETALHE_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_CTB_ANEXO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_MBFT1_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_MBFT1_DETALHE_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_MBFT2_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_MBFT2_DETALHE_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_ANEXO_A_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_ANEXO_B_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_CTV_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_CTV_DETALHE_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_RBUT_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_RBUT_DETALHE_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_OBSERVACOESCNH_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_PLACAS_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_RESOLUCAO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_DELIBERACAO_TABLE);
            sqLiteDatabase.execSQL(SQL_CRATE_PORTARIA_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_MINHASANOTACOES_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_FALECONOSCO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_NOTIFICACAO_TABLE);
            sqLiteDatabase.execSQL(SQL_REATE_PRAZOSCOVID_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_SINISTRO_TRANSITO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_PARAMETRO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_ANOTACAO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_FAVORITO_PASTA_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_FAVORITO_PASTA_ITEM_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_USUARIO_ACESSO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_DOWNLOADDB_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_TAGV2_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_ENQUADRAMENTOTAGV2_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_VIDEOS_RELACIONADOS_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_ITT_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_HISTORICO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_NOTIFICACAO_FILA_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_ENQUADRAMENTO_ESTADO_TABLE);
            // Must run before the INSERT OR IGNORE seeds below, which would otherwise fail with a
            // missing-table error and end the block through the catch.
            sqLiteDatabase.execSQL(SQL_CREATE_TABELAVERSAO_TABLE);
            sqLiteDatabase.execSQL(SQL_CREATE_MEDIDA_ADMINISTRATIVA_TABLE);

            // Seed value for the version rows: the "versaoDB" preference when one is stored,
            // otherwise "0". It is spliced into the SQL text unquoted, so it must read as a
            // number. For example, a stored "12" yields VALUES ('Artigo', 12).
            String version;
            if (SettingsStore.readPreferenceOrEmpty(context, "versaoDB").equals("")) {

                // With no stored preference, every seeded name starts at version 0.
                version = "0";
            } else {

                version = SettingsStore.readPreferenceOrEmpty(context, "versaoDB");
            }

            // Initial version entries for each table
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Artigo', " + version + ")");
            // Because of OR IGNORE, a row already present keeps its number. Rerunning from
            // onUpgrade therefore only adds rows for names not yet in TabelaVersao, at the
            // preference-derived version.
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Estado', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Mbft1', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Mbft1Detalhe', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('AnexoA', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('AnexoB', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Ctb', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('CtbAnexo', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('CtbDetalhe', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Deliberacao', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('ObservacoesCNH', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('SinistroTransito', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Placas', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Ctv', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('CtvDetalhe', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Rbut', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('RbutDetalhe', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Noticias', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('TagV2', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Municipio', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('PrazosCovid', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('VideosRelacionados', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Itt', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Resolucao', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('EnquadramentoTagV2', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Enquadramento', " + version + ")");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('Portaria', " + version + ")");
            // These two entries start at a literal 0 whatever the preference holds. A fresh
            // database, or an upgrade that adds them for the first time, reports both names at
            // version 0.
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('EnquadramentoEstado', 0)");
            sqLiteDatabase.execSQL("INSERT OR IGNORE INTO TabelaVersao values ('MedidaAdministrativa', 0)");


        } catch (Exception e) {
            // Logs the exception message at info level and returns. The caller sees no failure,
            // and the statements after the failing one have not run.
            Log.i("CRIADO", e.getMessage());
        }
    }

    /**
     * Runs every migration step on each upgrade, whatever version the database started from; i is
     * the stored old version and i1 the new one. Each column step checks catalog state first, so a
     * step already satisfied by onCreate's CREATE statements or by an earlier upgrade is skipped.
     * Exceptions here are not caught, so a failing statement aborts the upgrade. SQLiteOpenHelper
     * then rolls back its transaction and leaves the stored version unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // All statements are declared up front, and each one below runs only behind its own
        // existence check on the column or table it touches.
        final String SQL_ALTER_ENQUADRAMENTO_TABLE = "ALTER TABLE Enquadramento ADD COLUMN enq_ilustracoes text";
        final String SQL_ALTER_USR_ID_USUARIO_TABLE = "ALTER TABLE Usuario ADD COLUMN usr_cpf text";
        final String SQL_ALTER_FALECONOSCO_TABLE = "ALTER TABLE FaleConosco ADD COLUMN fal_dataRecebimento text";
        final String SQL_ALTER_NOTIFICACAO_TABLE = "ALTER TABLE Notificacao ADD COLUMN not_excluido text";
        final String SQL_ALTER_NOTIFICACAO_RESUMO_TABLE = "ALTER TABLE Notificacao ADD COLUMN not_avaliacao text";
        final String SQL_ALTER_NOTIFICACAO_ID_BANCO_TABLE = "ALTER TABLE Notificacao ADD COLUMN not_idBanco integer";
        final String SQL_ALTER_USR_ID_MINHASANOTACOES_TABLE = "ALTER TABLE MinhasAnotacoes ADD COLUMN min_codificado text";
        final String SQL_ALTER_USUARIO_TABLE = "ALTER TABLE Usuario ADD COLUMN usr_statusAcesso text";
        final String SQL_ALTER_USUARIO_VENCIMENTO_TABLE = "ALTER TABLE Usuario ADD COLUMN usr_vencimento text";
        final String SQL_ALTER_RESOLUCAO_TABLE_DOCRELACIONADOS = "ALTER TABLE Resolucao ADD COLUMN res_docRelacionados text";
        final String SQL_ALTER_RESOLUCAO_TABLE_PADRAOQAP = "ALTER TABLE Resolucao ADD COLUMN res_padraoQap text";
        final String SQL_ALTER_RESOLUCAO_TABLE_DATAINICIO = "ALTER TABLE Resolucao ADD COLUMN res_dataInicio text";
        final String SQL_ALTER_RESOLUCAO_TABLE_STATUSINICIO = "ALTER TABLE Resolucao ADD COLUMN res_statusInicio text";
        final String SQL_ALTER_RESOLUCAO_TABLE_DATAFIM = "ALTER TABLE Resolucao ADD COLUMN res_dataFim text";
        final String SQL_ALTER_RESOLUCAO_TABLE_STATUSFIM = "ALTER TABLE Resolucao ADD COLUMN res_statusFim text";
        final String SQL_ALTER_ANEXOB_TABLE_STATUSB = "ALTER TABLE AnexoB ADD COLUMN aneB_status text";
        final String SQL_ALTER_ANEXOB_TABLE_DOCRELACIONADOSB = "ALTER TABLE AnexoB ADD COLUMN aneB_docRelacionados text";
        final String SQL_ALTER_ANEXOB_TABLE_INFRACOESB = "ALTER TABLE AnexoB ADD COLUMN aneB_infracoes text";
        final String SQL_ALTER_ANEXOA_TABLE_STATUSA= "ALTER TABLE AnexoA ADD COLUMN aneA_status text";
        final String SQL_ALTER_ANEXOA_TABLE_DOCRELACIONADOSA = "ALTER TABLE AnexoA ADD COLUMN aneA_docRelacionados text";
        final String SQL_ALTER_ANEXOA_TABLE_INFRACOESA = "ALTER TABLE AnexoA ADD COLUMN aneA_infracoes text";
        final String SQL_ALTER_USUARIO_TABLE_PLANOCONTRATADO = "ALTER TABLE Usuario ADD COLUMN usr_planoContratado text";
        final String SQL_ALTER_USUARIO_TABLE_DATARENOVACAO = "ALTER TABLE Usuario ADD COLUMN usr_dataRenovacao text";
        final String SQL_ALTER_USUARIO_TABLE_DEBUG = "ALTER TABLE Usuario ADD COLUMN usr_debug text";
        final String SQL_ALTER_OBSERVACOESCNH_TABLE_NORMASRELACIONADAS = "ALTER TABLE ObservacoesCNH ADD COLUMN ocnh_normasRelacionadas text";
        final String SQL_ALTER_NOTIFICACAO_ID_BANCOS_TABLE = "ALTER TABLE Notificacao ADD COLUMN not_idBanco integer";
        final String SQL_ALTER_NOTIFICACAO_LINK_TABLE = "ALTER TABLE Notificacao ADD COLUMN not_link text";
        final String SQL_ALTER_ANOTACAO_DTUM_TABLE = "ALTER TABLE Anotacao ADD COLUMN ano_dataUltimaModificacao text";
        final String SQL_ALTER_FAVORITOPASTA_ORDENACAO_TABLE = "ALTER TABLE FavoritoPasta ADD COLUMN fpa_ordenacao text";
        final String SQL_ALTER_NOTIFICACAO_SINC_TABLE = "ALTER TABLE Notificacao ADD COLUMN not_sincronizado integer";
        final String SQL_ALTER_ANEXOA_ATIVO_TABLE = "ALTER TABLE AnexoA ADD COLUMN aneA_ativo integer";
        final String SQL_ALTER_ANEXOB_ATIVO_TABLE = "ALTER TABLE AnexoB ADD COLUMN aneB_ativo integer";
        final String SQL_ALTER_ENQUADRAMENTO_TABLE_DOCREL = "ALTER TABLE Enquadramento ADD COLUMN enq_docRelacionados text";
        final String SQL_ALTER_ENQUADRAMENTO_TABLE_GRUPOS = "ALTER TABLE Enquadramento ADD COLUMN enq_grupos text";
        // The Tag and EnquadramentoTag statements move rows into the V2 tables and then remove the
        // old tables. They run only while the old table still exists.
        final String SQL_DROP_TABLE_TAG = "drop table if exists Tag";
        final String SQL_DROP_TABLE_ENQUADRAMENTOTAG = "drop table if exists EnquadramentoTag";
        // Clears TagV2 before the copy, so its rows end up mirroring Tag exactly instead of
        // merging with rows already present.
        final String SQL_DELETE_TABLE_TAGV2 = "delete from TagV2";
        final String SQL_INSERT_TABLE_TAGV2 = "insert or ignore into TagV2 (tag_id, tag_descricao, tag_pretty) select tag_id, tag_descricao, tag_pretty from Tag";
        final String SQL_DELETE_TABLE_ENQUADRAMENTOTAGV2 = "delete from EnquadramentoTagV2";
        final String SQL_INSERT_TABLE_ENQUADRAMENTOTAGV2 = "insert or ignore into EnquadramentoTagV2 (eta_enq_id, eta_tag_id) select eta_enq_id, eta_tag_id from EnquadramentoTag";
        final String SQL_ALTER_RESOLUCAO_TABLE_ANEXOITENS = "ALTER TABLE Resolucao ADD COLUMN res_anexoItens text";
        final String SQL_ALTER_USUARIO_TABLE_APELIDO = "ALTER TABLE Usuario ADD COLUMN usr_apelido text";
        final String SQL_ALTER_USUARIO_TABLE_USR_TELEFONE = "ALTER TABLE Usuario ADD COLUMN usr_telefone text";
        final String SQL_ALTER_PLACAS_TABLE_SIGNIFICADO = "ALTER TABLE Placas ADD COLUMN pla_significado text";
        final String SQL_ALTER_PLACAS_TABLE_UTILIZACAO = "ALTER TABLE Placas ADD COLUMN pla_utilizacao text";
        final String SQL_ALTER_USUARIO_TABLE_MUNRESIDENCIA = "ALTER TABLE Usuario ADD COLUMN usr_mun_residencia text";
        final String SQL_ALTER_USUARIO_TABLE_NOME = "ALTER TABLE Usuario ADD COLUMN usr_nome text";
        final String SQL_ALTER_PLACAS_TABLE_POSICIONAMENTO = "ALTER TABLE Placas ADD COLUMN pla_posicionamento text";
        final String SQL_ALTER_PLACAS_TABLE_POSICIONAMENTOEXEMPLO = "ALTER TABLE Placas ADD COLUMN pla_posicionamentoExemplo text";
        final String SQL_ALTER_OBSERVACOESCNH_TABLE_VERSAO = "ALTER TABLE ObservacoesCNH ADD COLUMN ocnh_versao integer";
        final String SQL_ALTER_PLACAS_TABLE_EXEMPLOS = "ALTER TABLE Placas ADD COLUMN pla_exemplos text";
        final String SQL_ALTER_PLACAS_TABLE_SINALIZACOES = "ALTER TABLE Placas ADD COLUMN pla_sinalizacoesRelacionadas text";
        final String SQL_ALTER_ENQUADRAMENTO_TABLE_MEDADMINDETALHE = "ALTER TABLE Enquadramento ADD COLUMN enq_medidaAdministrativaDetalhe text";
        final String SQL_ALTER_ENQUADRAMENTO_TABLE_MOTIVONAOAPLICAVEL = "ALTER TABLE Enquadramento ADD COLUMN enq_motivoNaoAplicavel text";
        final String SQL_ALTER_PLACAS_TABLE_INFORMACAO = "ALTER TABLE Placas ADD COLUMN pla_informacao text";
        final String SQL_ALTER_PLACAS_TABLE_DIAGRAMA = "ALTER TABLE Placas ADD COLUMN pla_diagrama text";

        // SQLiteOpenHelper calls onUpgrade only when the requested version exceeds the stored one,
        // and calls onDowngrade otherwise, so this guard holds on each call it makes. A direct
        // call with i1 not above i does nothing.
        if (i1 > i) {
            // Runs first so that any table introduced since the old version exists with all its
            // current columns, and TabelaVersao has rows for any new names. The ALTER checks that
            // follow then find those fresh tables complete and skip them.
            onCreate(sqLiteDatabase);

            // Must follow onCreate. If TabelaVersao or its Enquadramento row was missing, onCreate
            // has just added it, so the UPDATE has a row to set to 0.
            resetEnquadramentoVersion(sqLiteDatabase, i);

            // Every guarded ALTER follows the same pattern. ADD COLUMN appends the column at the
            // end of the table with NULL in existing rows, and the columnExists test keeps the
            // statement from failing with a duplicate-column error when the column is already
            // there.
            if (!columnExists(sqLiteDatabase, "Enquadramento", "enq_ilustracoes"))
                sqLiteDatabase.execSQL(SQL_ALTER_ENQUADRAMENTO_TABLE);

            if (!columnExists(sqLiteDatabase, "Usuario", "usr_cpf"))
                sqLiteDatabase.execSQL(SQL_ALTER_USR_ID_USUARIO_TABLE);

            if (!columnExists(sqLiteDatabase, "FaleConosco", "fal_dataRecebimento"))
                sqLiteDatabase.execSQL(SQL_ALTER_FALECONOSCO_TABLE);

            if (!columnExists(sqLiteDatabase, "Notificacao", "not_excluido"))
                sqLiteDatabase.execSQL(SQL_ALTER_NOTIFICACAO_TABLE);

            if (!columnExists(sqLiteDatabase, "Notificacao", "not_avaliacao"))
                sqLiteDatabase.execSQL(SQL_ALTER_NOTIFICACAO_RESUMO_TABLE);

            if (!columnExists(sqLiteDatabase, "Notificacao", "not_idBanco"))
                sqLiteDatabase.execSQL(SQL_ALTER_NOTIFICACAO_ID_BANCO_TABLE);

            if (!columnExists(sqLiteDatabase, "MinhasAnotacoes", "min_codificado"))
                sqLiteDatabase.execSQL(SQL_ALTER_USR_ID_MINHASANOTACOES_TABLE);

            if (!columnExists(sqLiteDatabase, "Usuario", "usr_statusAcesso"))
                sqLiteDatabase.execSQL(SQL_ALTER_USUARIO_TABLE);

            if (!columnExists(sqLiteDatabase, "Usuario", "usr_vencimento"))
                sqLiteDatabase.execSQL(SQL_ALTER_USUARIO_VENCIMENTO_TABLE);

            // The six Resolucao columns are added independently, so a table holding some of them
            // gets only the missing ones. For example, a table that already has
            // res_docRelacionados and res_padraoQap receives the remaining four.
            if (!columnExists(sqLiteDatabase, "Resolucao", "res_docRelacionados"))
                sqLiteDatabase.execSQL(SQL_ALTER_RESOLUCAO_TABLE_DOCRELACIONADOS);

            if (!columnExists(sqLiteDatabase, "Resolucao", "res_padraoQap"))
                sqLiteDatabase.execSQL(SQL_ALTER_RESOLUCAO_TABLE_PADRAOQAP);

            if (!columnExists(sqLiteDatabase, "Resolucao", "res_dataInicio"))
                sqLiteDatabase.execSQL(SQL_ALTER_RESOLUCAO_TABLE_DATAINICIO);

            if (!columnExists(sqLiteDatabase, "Resolucao", "res_statusInicio"))
                sqLiteDatabase.execSQL(SQL_ALTER_RESOLUCAO_TABLE_STATUSINICIO);

            if (!columnExists(sqLiteDatabase, "Resolucao", "res_dataFim"))
                sqLiteDatabase.execSQL(SQL_ALTER_RESOLUCAO_TABLE_DATAFIM);

            if (!columnExists(sqLiteDatabase, "Resolucao", "res_statusFim"))
                sqLiteDatabase.execSQL(SQL_ALTER_RESOLUCAO_TABLE_STATUSFIM);

            // AnexoA and AnexoB receive the same three columns in parallel steps; their ativo
            // columns are added further down as integer columns.
            if (!columnExists(sqLiteDatabase, "AnexoB", "aneB_status"))
                sqLiteDatabase.execSQL(SQL_ALTER_ANEXOB_TABLE_STATUSB);

            if (!columnExists(sqLiteDatabase, "AnexoB", "aneB_docRelacionados"))
                sqLiteDatabase.execSQL(SQL_ALTER_ANEXOB_TABLE_DOCRELACIONADOSB);

            if (!columnExists(sqLiteDatabase, "AnexoB", "aneB_infracoes"))
                sqLiteDatabase.execSQL(SQL_ALTER_ANEXOB_TABLE_INFRACOESB);

            if (!columnExists(sqLiteDatabase, "AnexoA", "aneA_status"))
                sqLiteDatabase.execSQL(SQL_ALTER_ANEXOA_TABLE_STATUSA);

            if (!columnExists(sqLiteDatabase, "AnexoA", "aneA_docRelacionados"))
                sqLiteDatabase.execSQL(SQL_ALTER_ANEXOA_TABLE_DOCRELACIONADOSA);

            if (!columnExists(sqLiteDatabase, "AnexoA", "aneA_infracoes"))
                sqLiteDatabase.execSQL(SQL_ALTER_ANEXOA_TABLE_INFRACOESA);

            if (!columnExists(sqLiteDatabase, "Usuario", "usr_planoContratado"))
                sqLiteDatabase.execSQL(SQL_ALTER_USUARIO_TABLE_PLANOCONTRATADO);

            if (!columnExists(sqLiteDatabase, "Usuario", "usr_dataRenovacao"))
                sqLiteDatabase.execSQL(SQL_ALTER_USUARIO_TABLE_DATARENOVACAO);

            if (!columnExists(sqLiteDatabase, "Usuario", "usr_debug"))
                sqLiteDatabase.execSQL(SQL_ALTER_USUARIO_TABLE_DEBUG);

            if (!columnExists(sqLiteDatabase, "ObservacoesCNH", "ocnh_normasRelacionadas"))
                sqLiteDatabase.execSQL(SQL_ALTER_OBSERVACOESCNH_TABLE_NORMASRELACIONADAS);

            if (!columnExists(sqLiteDatabase, "Notificacao", "not_idBanco"))
                sqLiteDatabase.execSQL(SQL_ALTER_NOTIFICACAO_ID_BANCOS_TABLE);

            if (!columnExists(sqLiteDatabase, "Notificacao", "not_link"))
                sqLiteDatabase.execSQL(SQL_ALTER_NOTIFICACAO_LINK_TABLE);

            if (!columnExists(sqLiteDatabase, "Anotacao", "ano_dataUltimaModificacao"))
                sqLiteDatabase.execSQL(SQL_ALTER_ANOTACAO_DTUM_TABLE);

            if (!columnExists(sqLiteDatabase, "FavoritoPasta", "fpa_ordenacao"))
                sqLiteDatabase.execSQL(SQL_ALTER_FAVORITOPASTA_ORDENACAO_TABLE);

            if (!columnExists(sqLiteDatabase, "Notificacao", "not_sincronizado"))
                sqLiteDatabase.execSQL(SQL_ALTER_NOTIFICACAO_SINC_TABLE);

            // ADD COLUMN here supplies no default, so existing AnexoA and AnexoB rows hold NULL in
            // the new integer column rather than a number.
            if (!columnExists(sqLiteDatabase, "AnexoA", "aneA_ativo"))
                sqLiteDatabase.execSQL(SQL_ALTER_ANEXOA_ATIVO_TABLE);

            if (!columnExists(sqLiteDatabase, "AnexoB", "aneB_ativo"))
                sqLiteDatabase.execSQL(SQL_ALTER_ANEXOB_ATIVO_TABLE);

            if (!columnExists(sqLiteDatabase, "Enquadramento", "enq_docRelacionados"))
                sqLiteDatabase.execSQL(SQL_ALTER_ENQUADRAMENTO_TABLE_DOCREL);

            if (!columnExists(sqLiteDatabase, "Enquadramento", "enq_grupos"))
                sqLiteDatabase.execSQL(SQL_ALTER_ENQUADRAMENTO_TABLE_GRUPOS);

            // Copies legacy Tag rows into TagV2, which onCreate has already created, and only then
            // drops Tag. After a successful run Tag is gone, so later upgrades find tableExists
            // false and skip this move.
            if (tableExists(sqLiteDatabase, "Tag")) {
                sqLiteDatabase.execSQL(SQL_DELETE_TABLE_TAGV2);
                // The copy names three columns, so Tag must contain tag_id, tag_descricao and
                // tag_pretty. OR IGNORE keeps the first row for any repeated tag_id.
                sqLiteDatabase.execSQL(SQL_INSERT_TABLE_TAGV2);
                // Reached only after the copy succeeds. If the insert throws, the exception
                // escapes before the drop and the upgrade transaction rolls back with Tag intact.
                sqLiteDatabase.execSQL(SQL_DROP_TABLE_TAG);
            }

            // Same move for the links between tags and enquadramentos. Both the insert and select
            // lists name eta_enq_id before eta_tag_id, so values land in the right columns
            // whatever the V2 table's declared column order.
            if (tableExists(sqLiteDatabase, "EnquadramentoTag")) {
                // Clears existing pairs first, so the V2 table ends up holding exactly the pairs
                // copied from EnquadramentoTag.
                sqLiteDatabase.execSQL(SQL_DELETE_TABLE_ENQUADRAMENTOTAGV2);
                sqLiteDatabase.execSQL(SQL_INSERT_TABLE_ENQUADRAMENTOTAGV2);
                sqLiteDatabase.execSQL(SQL_DROP_TABLE_ENQUADRAMENTOTAG);
            }

            // Independent of the tag moves above; it only needs Resolucao to exist, which onCreate
            // has ensured.
            if (!columnExists(sqLiteDatabase, "Resolucao", "res_anexoItens"))
                sqLiteDatabase.execSQL(SQL_ALTER_RESOLUCAO_TABLE_ANEXOITENS);

            if (!columnExists(sqLiteDatabase, "Usuario", "usr_apelido"))
                sqLiteDatabase.execSQL(SQL_ALTER_USUARIO_TABLE_APELIDO);

            if (!columnExists(sqLiteDatabase, "Usuario", "usr_telefone"))
                sqLiteDatabase.execSQL(SQL_ALTER_USUARIO_TABLE_USR_TELEFONE);

            // The Placas columns from pla_significado through pla_diagrama are each guarded
            // separately. A Placas table that lacks only pla_informacao and pla_diagrama gets
            // exactly those two appended after its existing columns.
            if (!columnExists(sqLiteDatabase, "Placas", "pla_significado"))
                sqLiteDatabase.execSQL(SQL_ALTER_PLACAS_TABLE_SIGNIFICADO);

            if (!columnExists(sqLiteDatabase, "Placas", "pla_utilizacao"))
                sqLiteDatabase.execSQL(SQL_ALTER_PLACAS_TABLE_UTILIZACAO);

            // The Usuario checks here complete the set started earlier; each compares without
            // case, so a column already present under different casing is not added twice.
            if (!columnExists(sqLiteDatabase, "Usuario", "usr_mun_residencia"))
                sqLiteDatabase.execSQL(SQL_ALTER_USUARIO_TABLE_MUNRESIDENCIA);

            if (!columnExists(sqLiteDatabase, "Usuario", "usr_nome"))
                sqLiteDatabase.execSQL(SQL_ALTER_USUARIO_TABLE_NOME);

            if (!columnExists(sqLiteDatabase, "Placas", "pla_posicionamento"))
                sqLiteDatabase.execSQL(SQL_ALTER_PLACAS_TABLE_POSICIONAMENTO);

            if (!columnExists(sqLiteDatabase, "Placas", "pla_posicionamentoExemplo"))
                sqLiteDatabase.execSQL(SQL_ALTER_PLACAS_TABLE_POSICIONAMENTOEXEMPLO);

            if (!columnExists(sqLiteDatabase, "ObservacoesCNH", "ocnh_versao"))
                sqLiteDatabase.execSQL(SQL_ALTER_OBSERVACOESCNH_TABLE_VERSAO);

            if (!columnExists(sqLiteDatabase, "Placas", "pla_exemplos"))
                sqLiteDatabase.execSQL(SQL_ALTER_PLACAS_TABLE_EXEMPLOS);

            if (!columnExists(sqLiteDatabase, "Placas", "pla_sinalizacoesRelacionadas"))
                sqLiteDatabase.execSQL(SQL_ALTER_PLACAS_TABLE_SINALIZACOES);

            // Both Enquadramento columns here also appear in onCreate's CREATE, so only tables
            // that existed before the upgrade ever reach these ALTERs.
            if (!columnExists(sqLiteDatabase, "Enquadramento", "enq_medidaAdministrativaDetalhe"))
                sqLiteDatabase.execSQL(SQL_ALTER_ENQUADRAMENTO_TABLE_MEDADMINDETALHE);

            if (!columnExists(sqLiteDatabase, "Enquadramento", "enq_motivoNaoAplicavel"))
                sqLiteDatabase.execSQL(SQL_ALTER_ENQUADRAMENTO_TABLE_MOTIVONAOAPLICAVEL);

            if (!columnExists(sqLiteDatabase, "Placas", "pla_informacao"))
                sqLiteDatabase.execSQL(SQL_ALTER_PLACAS_TABLE_INFORMACAO);

            // Final step. A later schema change would go after it with its own existence check,
            // together with the matching column in onCreate and a higher DATABASE_VERSION so that
            // existing installs reach onUpgrade.
            if (!columnExists(sqLiteDatabase, "Placas", "pla_diagrama"))
                sqLiteDatabase.execSQL(SQL_ALTER_PLACAS_TABLE_DIAGRAMA);
        }
    }
}
