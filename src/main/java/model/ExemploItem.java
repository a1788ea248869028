package model;

/**
 * Exemplo de veículo de uma categoria de habilitação, mostrado com a imagem
 * "cat_<categoria>_exemplo_<numero>".
 */
public class ExemploItem {

    private String titulo;
    private String numero;
    private String categoria;

    public ExemploItem(String titulo, String numero, String categoria) {
        this.titulo = titulo;
        this.numero = numero;
        this.categoria = categoria;
    }

    public String getTitulo() {
        return titulo;
    }

    /** Mesmo valor de getTitulo. */
    public String getText() {
        return titulo;
    }

    public String getNumero() {
        return numero;
    }

    /** Mesmo valor de getNumero. */
    public String getIndex() {
        return numero;
    }

    public String getCategoria() {
        return categoria;
    }

    /** Mesmo valor de getCategoria. */
    public String getCategory() {
        return categoria;
    }
}
