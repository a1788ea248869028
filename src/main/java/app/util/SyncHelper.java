/*
 * Handles the app's background exchanges with the server. A factory builds an AsyncTask that
 * fetches the alert for one item and hands it to a callback on the UI thread. Static routines each
 * open a DAO, then either upload unsynced local rows or download a table when it is empty, apply
 * the server's answer locally and close the DAO in a finally block. Each routine records its work
 * as a child span of the Sentry transaction it is given, and marks the span OK only when the
 * server answers with ret 200. Exceptions inside their main try blocks go to Sentry and are not
 * rethrown, and every routine returns "ok", so callers learn of failures only through Sentry.
 */
package app.util;

import util.AppUtils;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.db.AnnotationDao;
import app.db.FaleConoscoDao;
import app.db.FavoritoPastaItemDao;
import app.db.ItemStore;
import app.db.NoteDao;
import app.db.NotificationDao;
import app.db.PastaDao;
import app.db.VideoRelacionadoDao;
import app.model.ContactMessage;
import app.model.Note;
import app.model.Term;
import app.model2.ContentStore;
import app.model2.ResourceMetadata;
import app.model2.Schedule;
import app.net.HttpRequests;

import io.sentry.ISpan;
import io.sentry.ITransaction;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members, so it is used through direct calls such as SyncHelper.syncNews(context,
 * transaction).
 */
public abstract class SyncHelper {

    // -------------------------------------------------------------------------
    // Inner interface
    // -------------------------------------------------------------------------

    public interface AlertCallback {
        /**
         * Receives the alert object on success, or null for no alert, a non-200 answer or a
         * failure. It is always invoked through notifyAlertOnUiThread, so it runs on the UI
         * thread.
         */
        void onResult(JSONObject data);
    }

    // -------------------------------------------------------------------------
    // createAlertTask
    // -------------------------------------------------------------------------

    public static AsyncTask createAlertTask(final Context context, final String itemType,
                                            final Integer itemId, final AlertCallback callback) {
        // The task is returned unstarted, so the caller must execute it. Its String parameters are
        // ignored, and its result is consumed by nothing here.
        return new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                // no-op
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    HashMap<String, String> httpParams = new HashMap<>();

                    // The database version read by LocalDbUtil is sent as versaoBanco, next to the
                    // item type and id that the alert is looked up for.
                    String versionDb = LocalDbUtil.readDefaultValue(context);
                    httpParams.put("versaoBanco", versionDb);
                    httpParams.put("item_type", itemType);
                    httpParams.put("item_id", itemId.toString());
                    UserSession session = new UserSession(context);
                    Term term = session.getUser();
                    // A null user, or a null itemId on the line above, throws here. The catch then
                    // reports null to the callback when the context is an Activity.
                    httpParams.put("uf", term.getClosingNote());

                    // Unlike the sync routines, this call is a GET through requestQuick. A null
                    // result or the literal "socketTimeout" both mean there was no usable answer.
                    String response = HttpRequests.requestQuick(context, "/inf-alert", httpParams, "GET");
                    if (response != null && (!response.equals("socketTimeout"))) {
                        JSONObject json = new JSONObject(response);
                        int ret = json.getInt("ret");

                        // A non-200 answer is reported exactly like a missing alert, so the
                        // callback cannot tell the two apart.
                        if (ret != 200) {
                            notifyAlertOnUiThread(context, callback, null);
                            return null;
                        }

                        // Present the alert (possibly null) back to the caller.
                        JSONObject alerta = json.optJSONObject("alerta");
                        notifyAlertOnUiThread(context, callback, alerta);
                        // The "" or null return only marks success inside the task, and
                        // onPostExecute does nothing with it.
                        return "";
                    } else {
                        notifyAlertOnUiThread(context, callback, null);
                        return null;
                    }
                } catch (Exception ex) {
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                    // notifyAlertOnUiThread casts the context to Activity, so this failure path
                    // checks the type first; a context that is not an Activity gets no callback
                    // after an exception.
                    if (context instanceof Activity) {
                        notifyAlertOnUiThread(context, callback, null);
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Only calls super, so the caller gets the outcome through the callback posted
                // from doInBackground, not through this hook.
                super.onPostExecute(result);
            }
        };
    }

    // -------------------------------------------------------------------------
    // Private helper that runs the callback on the UI thread
    // -------------------------------------------------------------------------

    private static void notifyAlertOnUiThread(final Context context,
                                              final AlertCallback callback,
                                              final JSONObject data) {
        // The context must be an Activity for this cast to succeed. runOnUiThread then runs the
        // callback on the main thread, and data is captured as a final for the runnable.
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(data);
            }
        });
    }

    // -------------------------------------------------------------------------
    // syncAnnotations
    // -------------------------------------------------------------------------

    public static String syncAnnotations(Context context, ITransaction transaction) {
        // The result is never reassigned, so "ok" comes back on success, on an empty list and on
        // failure alike.
        String result = "ok";
        ISpan span = transaction.startChild("synchronize-process", "anotacoes");
        AnnotationDao annotationDao = null;
        try {
            UserSession session = new UserSession(context);
            Term term = session.getUser();

            annotationDao = new AnnotationDao(context);
            annotationDao.open();
            List<ContentStore> unsyncAnnotations = annotationDao.findUnsyncedByUser(term.getTermNumber());
            // With nothing to upload, the method returns before any network call. The finally
            // block still closes the DAO and finishes the span, which has no status set.
            if (unsyncAnnotations.size() == 0) {
                return result;
            }
            JSONArray annotations = new JSONArray();
            for (ContentStore annotation : unsyncAnnotations) {
                JSONObject item = new JSONObject();
                // In this mapping, the local id travels as ano_id and the order field carries the
                // server's id as ano_external_id.
                item.put("ano_conteudo", annotation.getDecodedContent());
                item.put("ano_tipo", annotation.getCategory());
                item.put("ano_tipo_id", annotation.getCount());
                item.put("ano_external_id", annotation.getOrder());
                item.put("ano_id", annotation.getPageId());
                item.put("ano_data", annotation.getSummary());
                annotations.put(item);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("user", term.getTermNumber().toString());
            params.put("apiKey", term.getDueDate());
            params.put("anotacoes", annotations.toString());

            // The user number, the apiKey from getDueDate and the JSON array are posted as form
            // parameters.
            String response = HttpRequests.postQuick(context, "/service/sincronizaAnotacoes", params);
            if (response != null && (!response.equals("socketTimeout"))) {
                JSONObject json = new JSONObject(response);
                int ret = json.getInt("ret");
                if (ret == 200) {
                    JSONObject itemsMap = json.getJSONObject("anotacoes");
                    // Keys are local ids as strings and values are server ids. For example, {"7":
                    // 1503} gives row 7 status 1 and order 1503, so later uploads send 1503 as its
                    // ano_external_id.
                    for (String localId : AppUtils.asIterable(itemsMap.keys())) {
                        // If a row is missing, the null result throws. The catch then keeps the
                        // rows updated so far and skips the remaining keys.
                        ContentStore ca = annotationDao.findById(Integer.valueOf(localId));
                        ca.setStatus(1);
                        ca.setOrder(itemsMap.getInt(localId));
                        annotationDao.update(ca);
                    }
                    span.setStatus(SpanStatus.OK);
                }
            }
        } catch (Exception ex) {
            // This routine tags failures UNKNOWN_ERROR, while the other routines use
            // INTERNAL_ERROR.
            span.setStatus(SpanStatus.UNKNOWN_ERROR);
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            // The DAO is null here only if the constructor threw. The early return above also
            // passes through this close.
            if (annotationDao != null) {
                annotationDao.close();
            }
            span.finish();
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // syncFavorites
    // -------------------------------------------------------------------------

    public static String syncFavorites(Context context, ITransaction transaction) {
        String result = "ok";
        ISpan span = transaction.startChild("synchronize-process", "favorito");
        PastaDao pastaDao = null;
        FavoritoPastaItemDao pastaItemDao = null;
        try {
            UserSession session = new UserSession(context);
            Term term = session.getUser();

            pastaDao = new PastaDao(context);
            pastaDao.open();
            // Folders are listed by the user's term number. Their items are fetched per folder
            // below and nested into each folder's JSON.
            List<Schedule> pastas = pastaDao.listUnsynced(term.getTermNumber());
            if (pastas.size() == 0) {
                return result;
            }
            JSONArray pastasJson = new JSONArray();
            // The item DAO is opened only after at least one folder was found, which is why the
            // finally block checks it separately.
            pastaItemDao = new FavoritoPastaItemDao(context);
            pastaItemDao.open();
            for (Schedule pasta : pastas) {
                JSONArray itensJson = new JSONArray();
                JSONObject pastaJson = new JSONObject();
                // The folder's start hour is used as the key for its items, and the same value is
                // sent as fpa_id.
                List<ResourceMetadata> itens = pastaItemDao.listByPasta(pasta.getStartHour());
                for (ResourceMetadata item : itens) {
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("fpi_tipo", item.getSubtitle());
                    itemJson.put("fpi_tipo_id", item.getPriority());
                    itemJson.put("fpi_data", item.getTitle());
                    itensJson.put(itemJson);
                }
                // The end hour holds the server id here, and the response handling below writes
                // the new server id back into it.
                pastaJson.put("fpa_external_id", pasta.getEndHour());
                pastaJson.put("fpa_ordenacao", pasta.getSortOrder());
                pastaJson.put("fpa_id", pasta.getStartHour());
                pastaJson.put("fpa_excluido", pasta.getPageNumber());
                pastaJson.put("fpa_ordem", pasta.getPageSize());
                // Only the folder name is URL-encoded before it is placed into the JSON; the other
                // fields go as they are.
                pastaJson.put("fpa_nome", AppUtils.urlEncode(pasta.getSuffix()));
                pastaJson.put("fpa_icone", pasta.getLabel());
                pastaJson.put("fpa_data", pasta.getPrefix());
                pastaJson.put("fpa_itens", itensJson);
                pastasJson.put(pastaJson);
            }
            HashMap<String, String> params = new HashMap<>();
            // This request sends only the apiKey and the payload, with no separate user parameter.
            params.put("apiKey", term.getDueDate());
            params.put("favoritos_v2", pastasJson.toString());

            String response = HttpRequests.postQuick(context, "/service/sincronizaFavoritos", params);
            if (response != null && (!response.equals("socketTimeout"))) {
                JSONObject json = new JSONObject(response);
                int ret = json.getInt("ret");
                if (ret == 200) {
                    // The answer is read from "favoritos", while the request field is
                    // "favoritos_v2".
                    JSONObject itemsMap = json.getJSONObject("favoritos");
                    for (String localId : AppUtils.asIterable(itemsMap.keys())) {
                        // For example, {"3": 88} loads folder 3, sets its start minute to 1 and
                        // its end hour to 88, then saves it.
                        Schedule pasta = pastaDao.findById(Integer.valueOf(localId));
                        pasta.setStartMinute(1);
                        pasta.setEndHour(itemsMap.getInt(localId));
                        pastaDao.update(pasta);
                    }
                    span.setStatus(SpanStatus.OK);
                }
            }
        } catch (Exception ex) {
            span.setStatus(SpanStatus.INTERNAL_ERROR);
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (pastaDao != null) {
                pastaDao.close();
            }
            if (pastaItemDao != null) {
                pastaItemDao.close();
            }
            span.finish();
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // updateIttTable
    // -------------------------------------------------------------------------

    public static String updateIttTable(Context context, ITransaction transaction) {
        String result = "ok";
        ISpan span = transaction.startChild("update-process-table", "table dbItt");
        ItemStore itemStore = null;
        try {
            itemStore = new ItemStore(context);
            itemStore.open();
            // The download runs only while the local table is empty. Once rows exist, this method
            // makes no request and sets no span status.
            if (!itemStore.hasAny()) {
                HashMap<String, String> params = new HashMap<>();
                // The stored version for the key "Itt" tells the server which data the device
                // already holds.
                String versionDb = LocalDbUtil.readValueByKey(context, "Itt");
                params.put("versaoBanco", versionDb);

                UserSession session = new UserSession(context);
                Term term = session.getUser();
                params.put("apiKey", term.getDueDate());

                String response = HttpRequests.postQuick(context, "/db/listarItt", params);
                if (response != null && (!response.equals("socketTimeout"))) {
                    JSONObject json = new JSONObject(response);
                    int ret = json.getInt("ret");
                    if (ret == 200) {
                        JSONArray dados = json.getJSONArray("dados");
                        // An empty dados array leaves the table as it is but still marks the span
                        // OK.
                        if (dados.length() > 0) {
                            // For example, version "0" clears the table and then inserts. Version
                            // "3" with msg "ok" inserts without clearing. The msg field is read
                            // only when the version is not "0", and a missing msg throws into the
                            // catch.
                            if (versionDb.equals("0") || json.getString("msg").equals("truncate")) {
                                itemStore.deleteAll();
                            }
                            itemStore.insertAll(dados);
                        }
                        span.setStatus(SpanStatus.OK);
                    }
                }
            }
        } catch (Exception ex) {
            span.setStatus(SpanStatus.INTERNAL_ERROR);
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (itemStore != null) {
                itemStore.close();
            }
            span.finish();
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // syncNews
    // -------------------------------------------------------------------------

    public static String syncNews(Context context, ITransaction transaction) {
        String result = "ok";
        ISpan span = transaction.startChild("synchronize-process", "noticias");
        NotificationDao novidadeDao = null;
        try {
            UserSession session = new UserSession(context);
            Term term = session.getUser();

            novidadeDao = new NotificationDao(context);
            novidadeDao.open();
            // The DAO builds the whole payload. Only its "dados" array is checked for emptiness,
            // and the whole object is sent as "noticias".
            JSONObject novidades = novidadeDao.toSyncJson(term.getTermNumber().toString());
            JSONArray dados = novidades.getJSONArray("dados");
            if (dados.length() == 0) {
                return result;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("apiKey", term.getDueDate());
            params.put("noticias", novidades.toString());

            String response = HttpRequests.postQuick(context, "/service/sincronizaNoticias", params);
            if (response != null && (!response.equals("socketTimeout"))) {
                JSONObject json = new JSONObject(response);
                int ret = json.getInt("ret");
                if (ret == 200) {
                    // Rows are marked synced and deleteDeleted is called only after a 200 answer,
                    // so a failed upload leaves them in place for the next run.
                    novidadeDao.markSynced(term.getTermNumber());
                    novidadeDao.deleteDeleted();
                    span.setStatus(SpanStatus.OK);
                }
            }
        } catch (Exception ex) {
            span.setStatus(SpanStatus.INTERNAL_ERROR);
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (novidadeDao != null) {
                novidadeDao.close();
            }
            span.finish();
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // syncOldAnnotations
    // -------------------------------------------------------------------------

    public static String syncOldAnnotations(Context context, ITransaction transaction) {
        String result = "ok";
        // The session is read outside any try, so an exception here reaches the caller instead of
        // Sentry.
        UserSession session = new UserSession(context);
        Term term = session.getUser();

        NoteDao anotacaoDao = null;
        try {
            anotacaoDao = new NoteDao(context);
            anotacaoDao.open();
            // This first pass has no span. It sets status "S" on every note whose status is null
            // or anything other than "S".
            List<Note> anotacoesTodas = anotacaoDao.findAll();
            for (Note anotacao : anotacoesTodas) {
                if (anotacao.getStatus() == null || (!anotacao.getStatus().equals("S"))) {
                    anotacao.setStatus("S");
                    // Content with a space is kept as it is; content without one is passed through
                    // urlDecode before saving. Null content throws and ends this pass, leaving the
                    // remaining notes unchanged.
                    if (!anotacao.getContent().contains(" ")) {
                        String anotacaoText = AppUtils.urlDecode(anotacao.getContent());
                        anotacao.setContent(anotacaoText);
                    }
                    anotacaoDao.update(anotacao);
                }
            }
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            // The DAO is closed after the first pass, and the same instance is opened again for
            // the upload below.
            if (anotacaoDao != null) {
                anotacaoDao.close();
            }
        }

        ISpan span = transaction.startChild("synchronize-process", "anotacoesAntigas");
        try {
            // The DAO is null here only if its constructor threw during the first pass.
            if (anotacaoDao == null) {
                anotacaoDao = new NoteDao(context);
            }
            anotacaoDao.open();
            List<Note> unsync = anotacaoDao.findUnsynced(term.getTermNumber());
            if (unsync.size() == 0) {
                return result;
            }
            JSONArray anotacoes = new JSONArray();
            for (Note note : unsync) {
                JSONObject anotacao = new JSONObject();
                // Content is URL-encoded, and the notes are wrapped under "minhasAnotacoes" before
                // the JSON string is posted.
                anotacao.put("min_conteudo", AppUtils.urlEncode(note.getContent()));
                anotacao.put("min_data", note.getDate());
                anotacao.put("min_enq_id", note.getPollId());
                anotacoes.put(anotacao);
            }
            JSONObject json = new JSONObject();
            json.put("minhasAnotacoes", anotacoes);
            HashMap<String, String> param = new HashMap<>();
            param.put("user", term.getTermNumber().toString());
            param.put("apiKey", term.getDueDate());
            param.put("anotacoes", json.toString());

            String response = HttpRequests.postQuick(context, "/service/sincronizaMinhasAnotacoes", param);
            if (response != null && (!response.equals("socketTimeout"))) {
                JSONObject retorno = new JSONObject(response);
                int ret = retorno.getInt("ret");
                if (ret == 200) {
                    // After a 200 answer, notes with null or empty content are deleted by id, and
                    // the rest are marked "S" by id.
                    for (Note note : unsync) {
                        if (AppUtils.isNullOrEmpty(note.getContent())) {
                            anotacaoDao.deleteById(note.getId());
                        } else {
                            anotacaoDao.markSynced(note.getId(), "S");
                        }
                    }
                    span.setStatus(SpanStatus.OK);
                }
            }
        } catch (Exception ex) {
            span.setStatus(SpanStatus.INTERNAL_ERROR);
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (anotacaoDao != null) {
                anotacaoDao.close();
            }
            span.finish();
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // syncContactMessages
    // -------------------------------------------------------------------------

    public static String syncContactMessages(Context context, ITransaction transaction) {
        String result = "ok";
        ISpan span = transaction.startChild("synchronize-process", "faleConosco");
        UserSession session = new UserSession(context);
        Term term = session.getUser();

        // With no user, nothing is requested and the method returns "ok".
        if (term != null) {
            FaleConoscoDao anotacaoDao = null;
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("apiKey", term.getDueDate());
                // Unlike the upload routines, this one only downloads answered messages and merges
                // them into the local table.
                String response = HttpRequests.postQuick(context, "/service/consultaFaleConoscoRespondidos", params);
                if (response != null && (!response.equals("socketTimeout"))) {
                    JSONObject json = new JSONObject(response);
                    int ret = json.getInt("ret");
                    if (ret == 200) {
                        JSONArray dados = json.getJSONArray("dados");
                        if (dados.length() > 0) {
                            for (int i = 0; i < dados.length(); i++) {
                                JSONObject item = dados.getJSONObject(i);
                                ContactMessage ca;
                                // The DAO is opened on the first item, so an empty or failed
                                // response never opens it. The finally block closes it only if it
                                // was opened.
                                if (anotacaoDao == null) {
                                    anotacaoDao = new FaleConoscoDao(context);
                                    anotacaoDao.open();
                                }
                                // The local copy is matched by user number and the server's
                                // fal_id.
                                ca = anotacaoDao.getByUserAndBanco(term.getTermNumber(), item.getInt("fal_id"));
                                Date data = new Date();
                                // Today's date is formatted as day/month/four-digit year and
                                // stored as the update date on both paths.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                String dataAtual = sdf.format(data);
                                // A match with an id only gets the reply fields, the update date
                                // and status "S". Otherwise, a new row is inserted with every
                                // field from the server.
                                if (ca != null && ca.getId() != null) {
                                    ca.setDataResposta(item.getString("fal_dataResposta"));
                                    ca.setResposta(item.getString("fal_resposta"));
                                    ca.setDataAtualizacao(dataAtual);
                                    ca.setStatus("S");
                                    anotacaoDao.update(ca);
                                } else {
                                    anotacaoDao.insert(
                                            term.getTermNumber(),
                                            item.getString("fal_assunto"),
                                            item.getString("fal_mensagem"),
                                            item.getString("fal_resposta"),
                                            item.getString("fal_dataMensagem"),
                                            item.getString("fal_dataResposta"),
                                            "S",
                                            item.getString("fal_avaliacao"),
                                            item.getInt("fal_id"),
                                            dataAtual
                                    );
                                }
                            }
                        }
                        // The span is OK after any 200 answer, even when the dados array was
                        // empty.
                        span.setStatus(SpanStatus.OK);
                    }
                }
            } catch (Exception ex) {
                span.setStatus(SpanStatus.INTERNAL_ERROR);
                Sentry.captureException(ex);
                ex.printStackTrace();
            } finally {
                if (anotacaoDao != null) {
                    anotacaoDao.close();
                }
                span.finish();
            }
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // updateRelatedVideosTable
    // -------------------------------------------------------------------------

    public static String updateRelatedVideosTable(Context context, ITransaction transaction) {
        String result = "ok";
        ISpan span = transaction.startChild("update-process-table", "table dbVideosRelacionados");
        VideoRelacionadoDao dao = null;
        try {
            dao = new VideoRelacionadoDao(context);
            dao.open();
            // This follows the same pattern as updateIttTable. It downloads only when hasVideos
            // reports no rows.
            if (!dao.hasVideos()) {
                HashMap<String, String> params = new HashMap<>();
                // The stored version for the key "VideosRelacionados" is sent as versaoBanco.
                String versionDb = LocalDbUtil.readValueByKey(context, "VideosRelacionados");
                params.put("versaoBanco", versionDb);

                UserSession session = new UserSession(context);
                Term term = session.getUser();
                params.put("apiKey", term.getDueDate());

                String response = HttpRequests.postQuick(context, "/db/listarVideosRelacionados", params);
                if (response != null && (!response.equals("socketTimeout"))) {
                    JSONObject json = new JSONObject(response);
                    int ret = json.getInt("ret");
                    if (ret == 200) {
                        JSONArray dados = json.getJSONArray("dados");
                        if (dados.length() > 0) {
                            // Version "0" or msg "truncate" clears the table before the insert.
                            // Any other pair only appends, and a missing msg is read only when the
                            // version is not "0".
                            if (versionDb.equals("0") || json.getString("msg").equals("truncate")) {
                                dao.deleteAll();
                            }
                            dao.insertAll(dados);
                        }
                        span.setStatus(SpanStatus.OK);
                    }
                }
            }
        } catch (Exception ex) {
            span.setStatus(SpanStatus.INTERNAL_ERROR);
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (dao != null) {
                dao.close();
            }
            span.finish();
        }
        return result;
    }
}
