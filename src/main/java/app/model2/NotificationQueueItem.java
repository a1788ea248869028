/*
 * Holds one queued remote message: an id, the JSON text returned by getPayload, an integer date
 * and the owning user id, all set through plain setters.
 */
package app.model2;

/**
 * Mensagem remota na fila para exibição (tabela NotificacaoFila).
 */
public class NotificationQueueItem {

    private Integer id;
    /**
     * Raw JSON text, returned unparsed by getPayload; parsing is left to the caller.
     */
    private String json;
    private Integer date;
    private Integer userId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /** Conteúdo JSON da mensagem. */
    public String getPayload() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
