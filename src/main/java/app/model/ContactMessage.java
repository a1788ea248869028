package app.model;

/**
 * Mensagem do fale conosco (tabela FaleConosco). Os nomes em inglês dão os mesmos campos que os em português.
 */
public class ContactMessage {

    private Integer id;
    private Integer userId;
    private String assunto;
    private String mensagem;
    private String resposta;
    private String dataMensagem;
    private String dataResposta;
    private String dataLeitura;
    private String dataAvaliacao;
    private String sincronizado;
    private String avaliacao;
    private Integer idBanco;
    private String dataRecebimento;

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getAssunto() {
        return assunto;
    }

    /** Mesmo valor de getAssunto. */
    public String getSubject() {
        return assunto;
    }

    public String getMensagem() {
        return mensagem;
    }

    /** Mesmo valor de getMensagem. */
    public String getMessage() {
        return mensagem;
    }

    public String getResposta() {
        return resposta;
    }

    /** Mesmo valor de getResposta. */
    public String getAnswer() {
        return resposta;
    }

    public String getDataMensagem() {
        return dataMensagem;
    }

    /** Mesmo valor de getDataMensagem. */
    public String getMessageDate() {
        return dataMensagem;
    }

    /** Mesmo valor de getDataMensagem. */
    public String getDate() {
        return dataMensagem;
    }

    public String getDataResposta() {
        return dataResposta;
    }

    /** Mesmo valor de getDataResposta. */
    public String getReplyDate() {
        return dataResposta;
    }

    /** Mesmo valor de getDataResposta. */
    public String getAnswerDate() {
        return dataResposta;
    }

    public String getDataLeitura() {
        return dataLeitura;
    }

    /** Mesmo valor de getDataLeitura. */
    public String getReadDate() {
        return dataLeitura;
    }

    /** Mesmo valor de getDataLeitura. */
    public String getViewedDate() {
        return dataLeitura;
    }

    public String getDataAvaliacao() {
        return dataAvaliacao;
    }

    public String getSincronizado() {
        return sincronizado;
    }

    public String getAvaliacao() {
        return avaliacao;
    }

    /** Mesmo valor de getAvaliacao. */
    public String getEvaluation() {
        return avaliacao;
    }

    /** Id da mensagem no servidor. */
    public Integer getIdBanco() {
        return idBanco;
    }

    /** Mesmo valor de getIdBanco. */
    public Integer getBankId() {
        return idBanco;
    }

    public String getDataRecebimento() {
        return dataRecebimento;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }

    public void setDataMensagem(String dataMensagem) {
        this.dataMensagem = dataMensagem;
    }

    public void setDataResposta(String dataResposta) {
        this.dataResposta = dataResposta;
    }

    public void setDataLeitura(String dataLeitura) {
        this.dataLeitura = dataLeitura;
    }

    /** Mesmo campo de setDataLeitura. */
    public void setReadDate(String dataLeitura) {
        this.dataLeitura = dataLeitura;
    }

    public void setDataAvaliacao(String dataAvaliacao) {
        this.dataAvaliacao = dataAvaliacao;
    }

    /** Mesmo campo de setDataAvaliacao. */
    public void setEvaluationDate(String dataAvaliacao) {
        this.dataAvaliacao = dataAvaliacao;
    }

    public void setSincronizado(String sincronizado) {
        this.sincronizado = sincronizado;
    }

    /** Mesmo campo de setSincronizado. */
    public void setStatus(String sincronizado) {
        this.sincronizado = sincronizado;
    }

    public void setAvaliacao(String avaliacao) {
        this.avaliacao = avaliacao;
    }

    /** Mesmo campo de setAvaliacao. */
    public void setEvaluation(String avaliacao) {
        this.avaliacao = avaliacao;
    }

    public void setIdBanco(Integer idBanco) {
        this.idBanco = idBanco;
    }

    public void setDataRecebimento(String dataRecebimento) {
        this.dataRecebimento = dataRecebimento;
    }

    /** Mesmo campo de setDataRecebimento. */
    public void setDataAtualizacao(String dataRecebimento) {
        this.dataRecebimento = dataRecebimento;
    }
}
