/*
 * Holds one row of volume 2 items as plain mutable fields filled through setters; getTitle and
 * getName are two names for subTitulo, so both always return the same value.
 */
package app.model;

/**
 * Item do MBFT volume 2 (tabela Mbft2Detalhe).
 */
public class FineItem {

    private Integer id;
    /**
     * Boxed like parentId, so an unset position stays null.
     */
    private Integer ordem;
    private String anexo;
    private String anexoDetalhe;
    private String conteudo;
    private String subTitulo;
    /**
     * Boxed, so an item built without setParentId keeps null rather than 0.
     */
    private Integer parentId;

    public Integer getId() {
        return id;
    }

    /** Subtítulo do item. */
    public String getTitle() {
        return subTitulo;
    }

    /** Mesmo valor de getTitle. */
    public String getName() {
        return subTitulo;
    }

    /**
     * Returns conteudo, the item's body, which is kept apart from the attachment text in
     * anexoDetalhe.
     */
    public String getContent() {
        return conteudo;
    }

    /** Título do anexo (mbd2_anexo). */
    public String getAttachmentTitle() {
        return anexo;
    }

    /** Texto do anexo (mbd2_anexoDetalhe). */
    public String getAttachmentContent() {
        return anexoDetalhe;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    public void setAnexo(String anexo) {
        this.anexo = anexo;
    }

    public void setAnexoDetalhe(String anexoDetalhe) {
        this.anexoDetalhe = anexoDetalhe;
    }

    public void setConteudo(String conteudo) {
        this.conteudo = conteudo;
    }

    public void setSubTitulo(String subTitulo) {
        this.subTitulo = subTitulo;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
