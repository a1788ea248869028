/*
 * Holds one note row as mutable fields; two pairs of getters share storage, getInquiryId with
 * getPollId and getEncoded with getStatus, and setStatus writes the same field as setEncoded.
 */
package app.model;

/**
 * Anotação antiga (tabela MinhasAnotacoes).
 */
public class Note {

    private Integer id;
    private Integer inquiryId;
    private String content;
    /**
     * The date is kept as text exactly as it was given to setDate; nothing here parses it.
     */
    private String date;
    /**
     * synced and encoded are Strings, not booleans, so any marker value passes through as given.
     */
    private String synced;
    private String encoded;
    /**
     * Boxed like the other ids, so getUserId returns null until setUserId runs.
     */
    private Integer userId;

    public Integer getId() {
        return id;
    }

    /** Enquadramento da anotação (min_enq_id). */
    public Integer getInquiryId() {
        return inquiryId;
    }

    /** Mesmo valor de getInquiryId (min_enq_id). */
    public Integer getPollId() {
        return inquiryId;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getSynced() {
        return synced;
    }

    /** Marca de conteúdo já convertido (min_codificado). */
    public String getEncoded() {
        return encoded;
    }

    /** Mesmo valor de getEncoded (min_codificado). */
    public String getStatus() {
        return encoded;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInquiryId(Integer inquiryId) {
        this.inquiryId = inquiryId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSynced(String synced) {
        this.synced = synced;
    }

    public void setEncoded(String encoded) {
        this.encoded = encoded;
    }

    /** Mesmo campo de setEncoded (min_codificado). */
    public void setStatus(String encoded) {
        // Leaves synced untouched; it overwrites the same encoded field that setEncoded sets.
        this.encoded = encoded;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
