package app.model;

/**
 * Notícia/notificação do usuário (tabela Notificacao). Os nomes em português dão os mesmos campos que os em inglês.
 */
public class NotificationItem {

    private Integer id;
    private Integer userId;
    private String group;
    private String title;
    private String summary;
    private String messageDate;
    private String fullText;
    private String readDate;
    private String source;
    private String favorite;
    private String deleted;
    private String rating;
    private Integer bankId;
    private String link;
    private Integer synced;

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getGroup() {
        return group;
    }

    /** Mesmo valor de getGroup. */
    public String getGrupo() {
        return group;
    }

    public String getTitle() {
        return title;
    }

    /** Mesmo valor de getTitle. */
    public String getTitulo() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    /** Data da mensagem, yyyy-MM-dd HH:mm:ss. */
    public String getMessageDate() {
        return messageDate;
    }

    /** Mesmo valor de getMessageDate. */
    public String getDate() {
        return messageDate;
    }

    /** Mesmo valor de getMessageDate. */
    public String getData() {
        return messageDate;
    }

    public String getFullText() {
        return fullText;
    }

    /** Mesmo valor de getFullText. */
    public String getTexto() {
        return fullText;
    }

    public String getReadDate() {
        return readDate;
    }

    public String getSource() {
        return source;
    }

    /** Mesmo valor de getSource. */
    public String getFonte() {
        return source;
    }

    public String getFavorite() {
        return favorite;
    }

    /** Mesmo valor de getFavorite. */
    public String getFavorito() {
        return favorite;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getRating() {
        return rating;
    }

    /** Mesmo valor de getRating. */
    public String getAvaliacao() {
        return rating;
    }

    /** Id da notícia no servidor. */
    public Integer getBankId() {
        return bankId;
    }

    public String getLink() {
        return link;
    }

    public Integer getSynced() {
        return synced;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    /** Mesmo campo de setReadDate. */
    public void setUltimaLeitura(String readDate) {
        this.readDate = readDate;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    /** Mesmo campo de setFavorite. */
    public void setFavorito(String favorite) {
        this.favorite = favorite;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    /** Mesmo campo de setDeleted. */
    public void setRemoved(String deleted) {
        this.deleted = deleted;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /** Mesmo campo de setRating. */
    public void setAvaliacao(String rating) {
        this.rating = rating;
    }

    public void setBankId(Integer bankId) {
        this.bankId = bankId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSynced(Integer synced) {
        this.synced = synced;
    }
}
