package app.model;

/**
 * Título do MBFT volume 1 (tabela Mbft1).
 */
public class Mbft1Entry {

    private Integer id;
    private String titulo;

    public Integer getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    /** Mesmo valor de getTitulo. */
    public String getTitle() {
        return titulo;
    }

    /** Mesmo valor de getTitulo. */
    public String getText() {
        return titulo;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
