/*
 * Holds one row of the PrazosCovid table, which stores both the state rows and their topics; a
 * topic points to its state through parentId, and getCodigo returns the state row's id to match
 * against it. Several getters rename fields: getDocumentos reads norms, getEnquadramentos reads
 * infractions, and getInfoAgente and getTopico read agentInfo and topic. getConteudo and
 * getNovasRegras both return content.
 */
package app.model2;

/**
 * Prazo/tópico COVID por estado (tabela PrazosCovid). A linha do estado tem os tópicos como filhos.
 */
public class PrazoCovid {

    private Integer id;
    /**
     * Id of the state row this topic belongs to; the topics of a state are the rows whose parentId
     * equals that state's getCodigo.
     */
    private Integer parentId;
    private String state;
    private String norms;
    private String content;
    /**
     * Boxed Integer, so it reads as null when never set; callers sorting by it must handle that.
     */
    private Integer order;
    private String infractions;
    /**
     * Kept as an Integer flag rather than a boolean, so callers compare its number.
     */
    private Integer active;
    private String action;
    private String agentInfo;
    private String topic;

    public Integer getId() {
        return id;
    }

    /** Mesmo valor de getId: pai dos tópicos do estado. */
    public Integer getCodigo() {
        return id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getState() {
        return state;
    }

    /** Normas relacionadas, separadas por vírgula (pra_normas). */
    public String getDocumentos() {
        return norms;
    }

    public String getConteudo() {
        return content;
    }

    /** Conteúdo da linha do estado (pra_conteudo). */
    public String getNovasRegras() {
        return content;
    }

    public Integer getOrder() {
        return order;
    }

    /** Códigos de enquadramento, separados por vírgula (pra_infracoes). */
    public String getEnquadramentos() {
        return infractions;
    }

    public Integer getActive() {
        return active;
    }

    public String getAction() {
        return action;
    }

    public String getInfoAgente() {
        return agentInfo;
    }

    public String getTopico() {
        return topic;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setNorms(String norms) {
        this.norms = norms;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setInfractions(String infractions) {
        this.infractions = infractions;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAgentInfo(String agentInfo) {
        this.agentInfo = agentInfo;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
