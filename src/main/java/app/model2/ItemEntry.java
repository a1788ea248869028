/*
 * Holds one row of the Itt table as a plain mutable bean: setters fill each column and getters
 * read them back, several under other names (getName reads the button text, getIconKey the icon,
 * getCode the numeric id as text). The TERRITORIAL and RODOVIARIO constants name the document
 * types kept in the type field.
 */
package app.model2;

/**
 * Documento ITT da polícia militar (tabela Itt).
 */
public class ItemEntry {

    /** Tipos de documento (itt_type). */
    public static final String TERRITORIAL = "TERRITORIAL";
    /**
     * Compare type against these constants with equals, since the field holds a plain String read
     * from the column.
     */
    public static final String RODOVIARIO = "RODOVIARIO";

    /**
     * The only field with a derived getter: getCode turns it into text for the PDF name.
     */
    private Integer id;
    private String textButton;
    private String icon;
    private String itemId;
    private String description;
    private String uf;
    private String ocupacao;
    private String fonte;
    private String type;

    public Integer getId() {
        return id;
    }

    /** Texto do botão (itt_text_button). */
    public String getName() {
        return textButton;
    }

    /** Nome do ícone (itt_icon). */
    public String getIconKey() {
        return icon;
    }

    /** Código do documento (itt_id), usado no nome do PDF; itt_item_id guarda os enquadramentos "|enq<id>|". */
    public String getCode() {
        // String.valueOf on a null Integer yields the text "null", so an entry whose id was never
        // set produces that as its code; an id of 42 gives "42".
        return String.valueOf(id);
    }

    public String getDescription() {
        return description;
    }

    public String getUf() {
        return uf;
    }

    public String getOcupacao() {
        return ocupacao;
    }

    public String getFonte() {
        return fonte;
    }

    public String getType() {
        return type;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTextButton(String textButton) {
        this.textButton = textButton;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public void setOcupacao(String ocupacao) {
        this.ocupacao = ocupacao;
    }

    public void setFonte(String fonte) {
        this.fonte = fonte;
    }

    public void setType(String type) {
        this.type = type;
    }
}
