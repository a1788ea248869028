/*
 * Mutable holder with setters for all five fields and getters for note and detail. Every field
 * starts null, and no value is checked.
 */
package app.model2;

public class Observation {

    private String note;
    private String detail;

    private Integer ordinal;
    private Integer level;
    private String code;

    public String getNote() {
        return note;
    }

    public String getDetail() {
        return detail;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
