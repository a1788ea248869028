/*
 * Mutable holder for a deadline's day counts and date strings. Dates are kept as raw text and are
 * never parsed here, and two accessors expose the same fields under a second name.
 */
package app.model;

public class Deadline {
  private Integer dayCount;
  private Integer maxDays;
  private String lastDate;
  private String startDate;
  private String warnDate;
  private String endDate;
  /**
   * Initialised to false, so it reads null only if null is assigned to it.
   */
  private Boolean expired = false;
  /**
   * Read by both getLimit and getTitle, so setLimit changes both results.
   */
  private String limit;

  public String getLastDate() {
    return this.lastDate;
  }

  public String getLimit() {
    return this.limit;
  }

  /** Same value as getLimit (art_tipificacaoLegal). */
  public String getTitle() {
    return this.limit;
  }

  /** Same value as getLastDate (art_letraDaLei). */
  public String getDescription() {
    return this.lastDate;
  }

  public void setWarnDate(String warnDate) {
    this.warnDate = warnDate;
  }

  public void setDayCount(Integer dayCount) {
    this.dayCount = dayCount;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public void setLastDate(String lastDate) {
    this.lastDate = lastDate;
  }

  public void setMaxDays(Integer maxDays) {
    this.maxDays = maxDays;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public void setLimit(String limit) {
    this.limit = limit;
  }
}
