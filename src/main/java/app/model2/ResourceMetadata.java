/*
 * Mutable holder for a resource's title, subtitle, version, priority, revision, token and deleted
 * flag. deleted starts false and every other field starts null. Setters store values as given, so
 * version and revision are neither compared nor incremented here.
 */
package app.model2;

public class ResourceMetadata {

    private String title;
    private String subtitle;

    private Integer version;
    private Integer priority;
    private Integer revision;

    private String token;
    /**
     * Boxed flag: after setDeleted(null), getDeleted returns null, and unboxing that value throws
     * NullPointerException.
     */
    private Boolean deleted = false;

    public String getTitle() {
        return title;
    }

    public Integer getRevision() {
        return revision;
    }

    public Integer getVersion() {
        return version;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Integer getPriority() {
        return priority;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public String getToken() {
        return token;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRevision(Integer revision) {
        this.revision = revision;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
