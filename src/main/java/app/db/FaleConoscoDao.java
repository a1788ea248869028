/*
 * Reads and writes rows of the FaleConosco table, each tied to a user by fal_usr_id. The three
 * queries list the same thirteen columns in the same order. readFaleConosco turns the current
 * cursor row into a ContactMessage by those positions. Every query and write goes through the one
 * db handle that open sets, and the helper behind it is kept for the life of the object.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.ContactMessage;
import app.util.QapMultasDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the BaseDao subclasses, this class owns its QapMultasDbHelper. Call open() before any query
 * or write, because db stays null until then. close() releases the helper.
 */
public class FaleConoscoDao {

    /**
     * Built once per instance, so open can be called again after close to get a fresh handle from
     * the same helper.
     */
    private QapMultasDbHelper helper;
    private SQLiteDatabase db;

    public FaleConoscoDao(Context context) {
        helper = new QapMultasDbHelper(context);
    }

    /**
     * Reads positions 0 to 12 in the order of the columns arrays in getByUser, getUnreadAnswered
     * and getByUserAndBanco. Adding or moving a column there means changing this method too.
     * Columns 0 and 11 are read as ints and the rest as strings.
     */
    private ContactMessage readFaleConosco(Cursor cursor) {

        ContactMessage result = new ContactMessage();
        result.setId(cursor.getInt(0));
        result.setUserId(cursor.getInt(1));
        result.setAssunto(cursor.getString(2));
        result.setMensagem(cursor.getString(3));
        result.setResposta(cursor.getString(4));
        result.setDataMensagem(cursor.getString(5));
        result.setDataResposta(cursor.getString(6));
        result.setDataLeitura(cursor.getString(7));
        result.setDataAvaliacao(cursor.getString(8));
        result.setSincronizado(cursor.getString(9));
        result.setAvaliacao(cursor.getString(10));
        result.setIdBanco(cursor.getInt(11));
        result.setDataRecebimento(cursor.getString(12));
        return result;
    }

    public void close() {
        helper.close();
    }

    /**
     * fal_id, fal_dataLeitura and fal_dataAvaliacao are not set here, so a new row gets whatever
     * the table gives those columns.
     */
    public void insert(Integer usuarioId, String assunto, String mensagem, String resposta,
                       String dataMensagem, String dataResposta, String sincronizado,
                       String avaliacao, Integer idBanco, String dataRecebimento) {

        ContentValues values = new ContentValues();
        values.put("fal_usr_id", usuarioId);
        values.put("fal_assunto", assunto);
        values.put("fal_mensagem", mensagem);
        values.put("fal_resposta", resposta);
        values.put("fal_dataMensagem", dataMensagem);
        values.put("fal_dataResposta", dataResposta);
        values.put("fal_sincronizado", sincronizado);
        values.put("fal_avaliacao", avaliacao);
        values.put("fal_idBanco", idBanco);
        values.put("fal_dataRecebimento", dataRecebimento);
        db.insert("FaleConosco", null, values);
    }

    /**
     * Removes the row whose fal_id equals id. If no row matches, nothing is removed.
     */
    public void delete(Integer id) {
        db.delete("FaleConosco", "fal_id=" + id, null);
    }

    public List getByUser(Integer userId) {

        List results = new ArrayList();

        String[] columns = new String[]{
                "fal_id",
                "fal_usr_id",
                "fal_assunto",
                "fal_mensagem",
                "fal_resposta",
                "fal_dataMensagem",
                "fal_dataResposta",
                "fal_dataLeitura",
                "fal_dataAvaliacao",
                "fal_sincronizado",
                "fal_avaliacao",
                "fal_idBanco",
                "fal_dataRecebimento"};

        // Returns all of the user's messages, oldest fal_id first. A user with no messages gets an
        // empty list.
        Cursor cursor = db.query("FaleConosco", columns, " fal_usr_id = " + userId, null, null, null,
                                 "fal_id", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            results.add(readFaleConosco(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return results;
    }

    public List getUnreadAnswered(Integer userId) {

        List results = new ArrayList();

        String[] columns = new String[]{
                "fal_id",
                "fal_usr_id",
                "fal_assunto",
                "fal_mensagem",
                "fal_resposta",
                "fal_dataMensagem",
                "fal_dataResposta",
                "fal_dataLeitura",
                "fal_dataAvaliacao",
                "fal_sincronizado",
                "fal_avaliacao",
                "fal_idBanco",
                "fal_dataRecebimento"};

        // coalesce turns null into '', so null and empty text count the same. A row with
        // fal_dataResposta filled and fal_dataLeitura null or '' is returned. A row with
        // fal_dataResposta null, or with both dates filled, is not.
        String clause = " fal_usr_id = " + userId +
                " and coalesce(fal_dataResposta, '') <> '' and coalesce(fal_dataLeitura, '') = ''";

        Cursor cursor = db.query("FaleConosco", columns, clause, null, null, null, "fal_id", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            results.add(readFaleConosco(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return results;
    }

    public ContactMessage getByUserAndBanco(Integer userId, Integer idBanco) {

        ContactMessage result = new ContactMessage();

        String[] columns = new String[]{
                "fal_id",
                "fal_usr_id",
                "fal_assunto",
                "fal_mensagem",
                "fal_resposta",
                "fal_dataMensagem",
                "fal_dataResposta",
                "fal_dataLeitura",
                "fal_dataAvaliacao",
                "fal_sincronizado",
                "fal_avaliacao",
                "fal_idBanco",
                "fal_dataRecebimento"};

        // Unlike the other queries in this class, both ids are bound as arguments after being
        // turned into text with String.valueOf.
        Cursor cursor = db.query("FaleConosco", columns, "fal_usr_id = ? and fal_idBanco = ?",
                                 new String[]{String.valueOf(userId), String.valueOf(idBanco)}, null,
                                 null, "fal_id", null);

        // With no match, the empty ContactMessage made above is returned, never null. With several
        // matches, the row with the highest fal_id wins, because each pass of the loop overwrites
        // result.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            result = readFaleConosco(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    /**
     * Writes every column except fal_id from item, so any field the caller left unset overwrites
     * the stored value with whatever its getter returns. The row to change is found by
     * item.getId().
     */
    public void update(ContactMessage item) {

        ContentValues values = new ContentValues();
        values.put("fal_usr_id", item.getUserId());
        values.put("fal_assunto", item.getAssunto());
        values.put("fal_mensagem", item.getMensagem());
        values.put("fal_resposta", item.getResposta());
        values.put("fal_dataMensagem", item.getDataMensagem());
        values.put("fal_dataResposta", item.getDataResposta());
        values.put("fal_dataLeitura", item.getDataLeitura());
        values.put("fal_dataAvaliacao", item.getDataAvaliacao());
        values.put("fal_sincronizado", item.getSincronizado());
        values.put("fal_avaliacao", item.getAvaliacao());
        values.put("fal_idBanco", item.getIdBanco());
        values.put("fal_dataRecebimento", item.getDataRecebimento());

        db.update("FaleConosco", values, "fal_id=" + item.getId(), null);
    }
}
