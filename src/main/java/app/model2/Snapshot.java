/*
 * Mutable record of an author, timestamp and revision, with visible, editable and locked flags
 * that start false. The Schedule constructor copies startHour into revision, label into author and
 * suffix into timestamp. The no-argument constructor leaves those three null.
 */
package app.model2;

public class Snapshot {

    private String author;
    private String timestamp;
    private Integer revision;
    private Boolean visible = false;
    private Boolean editable = false;
    private Boolean locked = false;

    public Snapshot() {
    }

    public Boolean getLocked() {
        return locked;
    }

    public Boolean getEditable() {
        return editable;
    }

    public String getAuthor() {
        return author;
    }

    public Integer getRevision() {
        return revision;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    /**
     * The values are copied once, so later setter calls on the Schedule do not change this
     * snapshot.
     */
    public Snapshot(Schedule schedule) {
        revision = schedule.getStartHour();
        author = schedule.getLabel();
        timestamp = schedule.getSuffix();
    }
}
