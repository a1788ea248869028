/*
 * Mutable holder for a labelled time range, given as separate start and end hours and minutes. It
 * also holds paging values (page size, page number, sort order) and a prefix and suffix string.
 * Nothing checks ranges or that the end falls after the start, and all fields start null.
 * Snapshot's Schedule constructor reads startHour, label and suffix from it.
 */
package app.model2;

public class Schedule {

    private String label;
    /**
     * Hours and minutes are independent Integers, so a time such as 9:30 needs startHour 9 and
     * startMinute 30 set separately.
     */
    private Integer startHour;
    private Integer endHour;
    private Integer startMinute;
    private Integer endMinute;

    /**
     * Paging values are only stored; no offset is derived from them here.
     */
    private Integer pageSize;
    private Integer pageNumber;
    private String sortOrder;

    private String prefix;
    private String suffix;

    public String getPrefix() {
        return prefix;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }


    public Integer getEndHour() {
        return endHour;
    }

    public String getLabel() {
        return label;
    }


    public Integer getStartHour() {
        return startHour;
    }


    public String getSuffix() {
        return suffix;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public Integer getStartMinute() {
        return startMinute;
    }

    public Integer getEndMinute() {
        return endMinute;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }


    public void setEndHour(Integer endHour) {
        this.endHour = endHour;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public void setStartHour(Integer startHour) {
        this.startHour = startHour;
    }


    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStartMinute(Integer startMinute) {
        this.startMinute = startMinute;
    }

    public void setEndMinute(Integer endMinute) {
        this.endMinute = endMinute;
    }
}
