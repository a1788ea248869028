/*
 * Holds one administrative measure row as five mutable fields, each with a single getter and
 * setter and no aliases.
 */
package app.model2;

/**
 * Medida administrativa (tabela MedidaAdministrativa).
 */
public class AdministrativeMeasure {

    private Integer id;
    /**
     * Free text; no format is checked here.
     */
    private String ref;
    private String title;
    private String summary;
    /**
     * A String, not a boolean, so it holds whatever value the setter was given.
     */
    private String active;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }
}
