/*
 * Holds one CNH note row as mutable fields set one by one; several getters are aliases for the
 * same field: getCode and getSigla share codigo, getName, getTitle and getNumero share titulo, and
 * getDescription and getSignificado share textoOriginal.
 */
package app.model;

/**
 * Curso ou restrição da CNH (tabela ObservacoesCNH). Cursos têm código numérico; restrições, uma sigla.
 */
public class Curso {

    private Integer id;
    /**
     * Kept as a String so it can hold both numeric course codes and letter abbreviations.
     */
    private String codigo;
    private String textoOriginal;
    private String textoImpresso;
    private String titulo;
    private String infracoes;
    private String providencias;
    private String informacoesAgente;
    private String referenciaLegal;
    /**
     * Boxed, so it stays null until setVersao is called.
     */
    private Integer versao;
    private String normasRelacionadas;

    public Integer getId() {
        return id;
    }

    /** Código (ocnh_codigo). */
    public String getCode() {
        return codigo;
    }

    /** Mesmo valor de getCode. */
    public String getSigla() {
        return codigo;
    }

    /** Título (ocnh_titulo). */
    public String getName() {
        return titulo;
    }

    /** Mesmo valor de getName. */
    public String getTitle() {
        return titulo;
    }

    /** Mesmo valor de getName. */
    public String getNumero() {
        // Returns the title, not codigo, so callers who want the code must use getCode or
        // getSigla.
        return titulo;
    }

    /** Texto original (ocnh_textoOriginal). */
    public String getDescription() {
        return textoOriginal;
    }

    /** Mesmo valor de getDescription. */
    public String getSignificado() {
        return textoOriginal;
    }

    public String getInfracoes() {
        return infracoes;
    }

    /**
     * Reads the providencias field; the getter name is singular while its setter, setProvidencias,
     * is plural.
     */
    public String getProvidencia() {
        return providencias;
    }

    public String getInfoAgente() {
        return informacoesAgente;
    }

    /** Normas relacionadas (ocnh_normasRelacionadas). */
    public String getDocumentos() {
        // Returns normasRelacionadas, not referenciaLegal; the two are separate fields with
        // separate setters.
        return normasRelacionadas;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setTextoOriginal(String textoOriginal) {
        this.textoOriginal = textoOriginal;
    }

    public void setTextoImpresso(String textoImpresso) {
        this.textoImpresso = textoImpresso;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    /** Mesmo campo de setTitulo. */
    public void setName(String titulo) {
        // Writes the same field as setTitulo, so whichever of the two runs last wins.
        this.titulo = titulo;
    }

    public void setInfracoes(String infracoes) {
        this.infracoes = infracoes;
    }

    public void setProvidencias(String providencias) {
        this.providencias = providencias;
    }

    public void setInformacoesAgente(String informacoesAgente) {
        this.informacoesAgente = informacoesAgente;
    }

    public void setReferenciaLegal(String referenciaLegal) {
        this.referenciaLegal = referenciaLegal;
    }

    public void setVersao(Integer versao) {
        this.versao = versao;
    }

    public void setNormasRelacionadas(String normasRelacionadas) {
        this.normasRelacionadas = normasRelacionadas;
    }
}
