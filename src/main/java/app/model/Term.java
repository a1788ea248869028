/*
 * Holds a user record in generically named fields and exposes it through two sets of accessors:
 * the plain getters, and named ones such as getEmail, getApiKey and getPlan that return the same
 * fields. computeDeadline turns a whole-number day count in deadline into a date formatted by
 * AppUtils.formatUtcDateTime and overwrites the field. getDaysRemaining, getExpirationDate and
 * getSecondsRemaining all go through computeDeadline, so the first of those calls changes what
 * getDeadline returns afterwards. Errors are sent to Sentry and replaced by today's date or by
 * zero.
 */
package app.model;

import util.AppUtils;

import io.sentry.Sentry;

import java.util.Calendar;
import java.util.Date;

public class Term {
  private Integer termNumber;
  private String startDate;
  private String title;
  private String description;
  private String dueDate;
  private String warningDate;
  /**
   * Holds either a whole number of days or date text from AppUtils.formatUtcDateTime;
   * computeDeadline converts the first form into the second in place.
   */
  private String deadline;
  private String note;
  private String notice;
  private String statusText;
  private String endDate;
  private Integer daysAhead;
  private String reason;
  private String expiryDate;
  private String comment;
  private String computedDate;
  private String closingNote;

  public void setWarningDate(String warningDate) {
    this.warningDate = warningDate;
  }

  public void setStatusText(String statusText) {
    this.statusText = statusText;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public void setNotice(String notice) {
    this.notice = notice;
  }

  public void setClosingNote(String closingNote) {
    this.closingNote = closingNote;
  }

  public void setDeadline(String deadline){
    this.deadline = deadline;
  }

  public void setDaysAhead(Integer daysAhead) {
    this.daysAhead = daysAhead;
  }

  public String getTitle() {
    return this.title;
  }

  public String getDueDate() {
    return this.dueDate;
  }

  public String getExpiryDate() {
    return this.expiryDate;
  }

  public String getComputedDate(){
    return this.computedDate;
  }

  public String getNote() {
    // Never returns null, because a missing note reads as the empty string, which also keeps
    // getDevMode non-null.
    return this.note == null ? "" : this.note;
  }

  public Integer getTermNumber(){
    return this.termNumber;
  }

  public String getStartDate() {
    return this.startDate;
  }

  public String getDescription() {
    return this.description;
  }

  public String getWarningDate() {
    return this.warningDate;
  }

  public String getStatusText() {
    return this.statusText;
  }

  public String getComment() {
    return this.comment;
  }

  public String getReason() {
    return this.reason;
  }

  public String getEndDate() {
    return this.endDate;
  }

  public String getNotice() {
    return this.notice;
  }

  public String getClosingNote(){
    return this.closingNote;
  }

  public String computeDeadline(){
    // Only whole-number text is converted, and any other value is returned unchanged. Example:
    // "30" becomes the date thirty days after now.
    if(AppUtils.isInteger(this.deadline)){
      try{
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Calendar.add carries over into later months and years, e.g. 31 January plus 1 gives 1
        // February, and a negative count moves the date back.
        calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(this.deadline));
        this.deadline = AppUtils.formatUtcDateTime(calendar.getTime());
      } catch (Exception ex){
        Sentry.captureException(ex);
        ex.printStackTrace();
        // On any failure the deadline becomes the current date, so the day count is lost and later
        // calls see today's date.
        this.deadline = AppUtils.formatUtcDateTime(new Date());
      }
    }
    return this.deadline;
  }

  public long getDaysRemaining(){
    long result = 0;
    try{
      Date time1 = new Date();
      // Calls computeDeadline, so reading the remaining time also converts a stored day count.
      Date time2 = AppUtils.parseUtcDateTime(this.computeDeadline());

      // Holds the value of AppUtils.secondsBetween from now to the deadline, which is why
      // getSecondsRemaining simply returns this method.
      long daysRemaining = AppUtils.secondsBetween(time1, time2);
      // Negative results are clamped to 0, and any exception also yields 0, so callers never see a
      // negative count.
      result = daysRemaining < 0 ? 0 :  daysRemaining;
    }catch (Exception ex){
      Sentry.captureException(ex);
      ex.printStackTrace();
      return 0;
    }
    return result;
  }

  public Integer getDaysAhead() {
    return this.daysAhead;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setDueDate(String dueDate) {
    this.dueDate = dueDate;
  }

  public void setExpiryDate(String expiryDate){
    this.expiryDate = expiryDate;
  }

  public void setComputedDate(String computedDate){
    this.computedDate = computedDate;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setTermNumber(Integer termNumber) {
    this.termNumber = termNumber;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /** usr_id. */
  public Integer getId() {
    // Same field as getTermNumber and getUserId.
    return this.termNumber;
  }

  /** usr_id. */
  public Integer getUserId() {
    return this.termNumber;
  }

  /** usr_login (e-mail), que identifica o usuário no suporte. */
  public String getEmail() {
    return this.startDate;
  }

  /** usr_login (e-mail), que identifica o usuário no suporte. */
  public String getIdentifier() {
    return this.startDate;
  }

  /** usr_apiKey. */
  public String getApiKey() {
    // Same field as getDueDate and getToken.
    return this.dueDate;
  }

  /** usr_apiKey; null quando não há usuário. */
  public String getToken() {
    return this.dueDate;
  }

  /** usr_nome. */
  public String getName() {
    // Same field as getWarningDate.
    return this.warningDate;
  }

  /** usr_validade como gravada. */
  public String getDeadline() {
    return this.deadline;
  }

  /** usr_validade, já convertida em data (ver computeDeadline). */
  public String getExpirationDate() {
    // Each call may rewrite the stored deadline, as computeDeadline does.
    return computeDeadline();
  }

  /** Segundos até usr_validade (ver getDaysRemaining). */
  public long getSecondsRemaining() {
    return getDaysRemaining();
  }

  /** usr_tipoAcesso: "trial", "gratuito", "assinante ...". */
  public String getPlan() {
    // Same field as getNotice.
    return this.notice;
  }

  /** usr_planoContratado. */
  public String getPlanName() {
    return this.comment;
  }

  /** usr_statusAcesso. */
  public String getStatus() {
    // Same field as getReason.
    return this.reason;
  }

  /** usr_uf. */
  public String getUf() {
    return this.closingNote;
  }

  /** usr_apelido. */
  public String getNickname() {
    // Same field as getTitle.
    return this.title;
  }

  /** usr_dataRenovacao. */
  public String getNextRenewal() {
    // Same field as getComputedDate.
    return this.computedDate;
  }

  /** usr_debug ("true" liga o servidor de desenvolvimento). */
  public String getDevMode() {
    return getNote();
  }

  /** usr_validado. */
  public Integer getNewFeatureViewed() {
    // Same field as getDaysAhead.
    return this.daysAhead;
  }
}
