package app.model;

/**
 * Título do MBFT volume 2 (tabela Mbft2).
 */
public class FineEntry {

    private Integer id;
    private String titulo;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return titulo;
    }

    /** Mesmo valor de getTitle. */
    public String getName() {
        return titulo;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
