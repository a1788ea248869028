package legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.db.AnnotationDao;
import app.db.FavoritoPastaItemDao;
import app.db.PastaDao;
import app.model2.ContentStore;
import app.model2.ResourceMetadata;
import app.model2.Schedule;
import app.util.QapMultasDbHelper;
import app.util.UserSession;
import io.sentry.Sentry;
import util.AppUtils;

/**
 * Migra os dados das tabelas antigas do usuário da sessão para as atuais: MinhasAnotacoes para
 * Anotacao e Favorito para uma pasta "Favoritos" em FavoritoPasta/FavoritoPastaItem. As linhas
 * antigas ficam como estão. Os dados migrados ficam não sincronizados, para subirem na próxima
 * sincronização. Cada método devolve true quando a migração terminou sem erro.
 */
public class LegacyMigrator {

    static final String TIPO_ENQUADRAMENTO = "enquadramento";
    static final String PASTA_FAVORITOS = "Favoritos";

    private static String now() {
        return AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Cada anotação antiga vira uma nota (titulo, texto, data) no mapa do enquadramento, sob a
     * chave "legado" + min_id; repetir a migração sobrescreve a mesma nota.
     */
    public boolean migrateAnnotations(Context context) {
        Integer userId = new UserSession(context).getUser().getTermNumber();
        if (userId == null) {
            return false;
        }

        QapMultasDbHelper helper = new QapMultasDbHelper(context);
        AnnotationDao annotationDao = new AnnotationDao(context);
        Cursor cursor = null;
        try {
            // As linhas antigas são lidas antes de qualquer escrita, que usa outra conexão.
            SQLiteDatabase db = helper.getReadableDatabase();
            List<Object[]> legado = new ArrayList<>();
            cursor = db.rawQuery("select min_id, min_enq_id, min_conteudo, min_data from MinhasAnotacoes where min_usr_id = ? order by min_id",
                    new String[]{String.valueOf(userId)});
            while (cursor.moveToNext()) {
                legado.add(new Object[]{cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3)});
            }
            cursor.close();
            cursor = null;

            annotationDao.open();
            for (Object[] row : legado) {
                String content = (String) row[2];
                if (AppUtils.isNullOrEmpty(content)) {
                    continue;
                }
                // Como em SyncHelper.syncOldAnnotations: texto sem espaço está codificado em URL.
                if (!content.contains(" ")) {
                    content = AppUtils.urlDecode(content);
                }
                int enqId = (Integer) row[1];

                JSONObject note = new JSONObject();
                note.put("titulo", "");
                note.put("texto", content);
                note.put("data", row[3] == null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : (String) row[3]);

                ContentStore cs = annotationDao.findByTypeAndUser(TIPO_ENQUADRAMENTO, enqId, userId);
                JSONObject notes = cs.toJsonObject();
                notes.put("legado" + row[0], note);
                cs.setJsonObject(notes);
                cs.setStatus(0);
                cs.setSummary(now());
                if (cs.getPageId() == null) {
                    cs.setRank(userId);
                    cs.setCount(enqId);
                    cs.setCategory(TIPO_ENQUADRAMENTO);
                    annotationDao.insert(cs);
                } else {
                    annotationDao.update(cs);
                }
            }
            return true;
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            annotationDao.close();
            helper.close();
        }
    }

    /**
     * Os favoritos antigos (enquadramentos) entram na pasta "Favoritos" do usuário, criada no fim
     * da lista quando não existe; enquadramentos que já estão na pasta não são repetidos.
     */
    public boolean migrateFavorites(Context context) {
        Integer userId = new UserSession(context).getUser().getTermNumber();
        if (userId == null) {
            return false;
        }

        QapMultasDbHelper helper = new QapMultasDbHelper(context);
        PastaDao pastaDao = new PastaDao(context);
        FavoritoPastaItemDao itemDao = new FavoritoPastaItemDao(context);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Set<Integer> favoritos = new HashSet<>();
            cursor = db.rawQuery("select fav_enq_id from Favorito where fav_usr_id = ? order by fav_id",
                    new String[]{String.valueOf(userId)});
            while (cursor.moveToNext()) {
                favoritos.add(cursor.getInt(0));
            }
            cursor.close();
            cursor = null;
            if (favoritos.isEmpty()) {
                return true;
            }

            pastaDao.open();
            Schedule pasta = pastaDao.findByUsuarioAndNome(userId, PASTA_FAVORITOS);
            if (pasta == null || (pasta.getPageNumber() != null && pasta.getPageNumber() != 0)) {
                List pastas = pastaDao.listByUsuario(userId);
                pasta = new Schedule();
                pasta.setLabel("padrao");
                pasta.setStartMinute(0);
                pasta.setPageSize(pastas.size() > 0 ? ((Schedule) pastas.get(pastas.size() - 1)).getPageSize() + 1 : 1);
                pasta.setPageNumber(0);
                pasta.setSuffix(PASTA_FAVORITOS);
                pasta.setEndHour(0);
                pasta.setEndMinute(userId);
                pasta.setPrefix(now());
                pasta.setSortOrder("data");
                pasta.setStartHour(pastaDao.insert(pasta).intValue());
            }

            cursor = db.rawQuery("select fpi_tipo_id from FavoritoPastaItem where fpi_fpa_id = ? and fpi_tipo = ?",
                    new String[]{String.valueOf(pasta.getStartHour()), TIPO_ENQUADRAMENTO});
            while (cursor.moveToNext()) {
                favoritos.remove(cursor.getInt(0));
            }
            cursor.close();
            cursor = null;

            itemDao.open();
            for (Integer enqId : favoritos) {
                ResourceMetadata item = new ResourceMetadata();
                item.setSubtitle(TIPO_ENQUADRAMENTO);
                item.setTitle(now());
                item.setRevision(pasta.getStartHour());
                item.setPriority(enqId);
                itemDao.insert(item);
            }
            if (!favoritos.isEmpty()) {
                // A pasta volta a não sincronizada para subir com os itens novos.
                pasta.setStartMinute(0);
                pastaDao.update(pasta);
            }
            return true;
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            itemDao.close();
            pastaDao.close();
            helper.close();
        }
    }
}
