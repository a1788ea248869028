/*
 * Holds one volume 1 item as mutable fields set one by one; getTitulo, getTitle and getText are
 * three names for subTitulo, so all three always return the same value.
 */
package app.model;

/**
 * Item do MBFT volume 1 (tabela Mbft1Detalhe).
 */
public class ListaItem {

    private Integer id;
    /**
     * Boxed too, so an unset position stays null.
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
    public String getTitulo() {
        return subTitulo;
    }

    /** Mesmo valor de getTitulo. */
    public String getTitle() {
        return subTitulo;
    }

    /** Mesmo valor de getTitulo. */
    public String getText() {
        return subTitulo;
    }

    /**
     * Returns conteudo, the item body, which is kept apart from the attachment text returned by
     * getConteudoAnexo.
     */
    public String getConteudo() {
        return conteudo;
    }

    /** Título do anexo (mbd1_anexo). */
    public String getTituloAnexo() {
        return anexo;
    }

    /** Texto do anexo (mbd1_anexoDetalhe). */
    public String getConteudoAnexo() {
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
