package app.model2;

/**
 * Item do material de sinistros de trânsito (tabela SinistroTransito).
 */
public class Sinistro {

    private Integer id;
    private Integer parentId;
    private String titulo;
    private String conteudo;
    private Integer ativo;

    public Integer getId() {
        return id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getTitle() {
        return titulo;
    }

    /** Título, mostrado como cabeçalho da lista de itens do grupo. */
    public String getMenu() {
        return titulo;
    }

    public String getContent() {
        return conteudo;
    }

    /** Mesmo valor de getContent. */
    public String getDescription() {
        return conteudo;
    }

    /** Grupo pai (sin_parent_id); 0 para os grupos da raiz. */
    public Integer getCount() {
        return parentId;
    }

    public Integer getAtivo() {
        return ativo;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setConteudo(String conteudo) {
        this.conteudo = conteudo;
    }

    public void setAtivo(Integer ativo) {
        this.ativo = ativo;
    }
}
