/*
 * Holds a deadline's dates, stage and labels plus several message texts, and picks one message by
 * comparing the current time with the start and end dates. The caller sets the messages first.
 * currentStatus parses startDate and endDate as dd/MM/yy and returns only onTimeMessage,
 * warningMessage or overdueMessage. Parse failures are reported to Sentry and fall back to the
 * on-time message.
 */
package app.model;

import util.AppUtils;

import io.sentry.Sentry;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeadlineStatus {
  private Integer stage;
  private String label;
  private String outcome;
  private String description;
  private String endDate;
  private String checkDate;
  private String remark;
  private Integer graceDays;
  private String onTimeMessage;
  private String warningMessage;
  private String overdueMessage;
  private String reminderMessage;
  private String startDate;
  private Integer phase;
  private String code;
  private String statusCode;
  private String noticeText;
  /**
   * Primitive, so the counter reads 0 until setCounter is called.
   */
  private int counter = 0;

  public void setDescription(String description) {
    this.description = description;
  }

  public void setOnTimeMessage(String onTimeMessage) {
    this.onTimeMessage = onTimeMessage;
  }

  public void setOverdueMessage(String overdueMessage) {
    this.overdueMessage = overdueMessage;
  }

  public void setWarningMessage(String warningMessage) {
    this.warningMessage = warningMessage;
  }

  public void setGraceDays(Integer graceDays) {
    this.graceDays = graceDays;
  }

  public void setOutcome(String outcome) {
    this.outcome = outcome;
  }

  public int getCounter(){
    return this.counter;
  }

  public String getCheckDate() {
    return this.checkDate;
  }

  public String getStatusCode() {
    return this.statusCode;
  }

  public String getLabel() {
    return this.label;
  }

  public String getEndDate() {
    return this.endDate;
  }

  public String getStartDate() {
    return this.startDate;
  }

  public String getReminderMessage() {
    return this.reminderMessage;
  }

  public String getNoticeText() {
    return this.noticeText;
  }

  public Integer getStage() {
    return this.stage;
  }

  public Integer getPhase() {
    return this.phase;
  }

  public String getRemark() {
    return this.remark;
  }

  public String getDescription() {
    return this.description;
  }

  public String currentStatus() {
    try {
      Date today = new Date();
      Date startTime = null;
      Date limitTime = null;
      // With neither date set there is nothing to compare, so the on-time message is returned
      // without any parsing.
      if (AppUtils.isNullOrEmpty(this.getStartDate()) && AppUtils.isNullOrEmpty(this.getEndDate())) {
        return this.onTimeMessage;
      }
      if (!AppUtils.isNullOrEmpty(this.getStartDate())) {
        // Parsed as midnight of that day, and SimpleDateFormat places the two-digit year in a
        // window around the present, e.g. "05/03/24" becomes 5 March 2024.
        startTime = new SimpleDateFormat("dd/MM/yy").parse(this.startDate);
      } else {
        // A missing date is replaced by the very object used as today, so a comparison against it
        // is neither before nor after and only equals holds.
        startTime = today;
      }

      if (!AppUtils.isNullOrEmpty(this.getEndDate())) {
        limitTime = new SimpleDateFormat("dd/MM/yy").parse(this.endDate);
      } else {
        limitTime = today;
      }

      if (today.before(startTime)) {
        return this.onTimeMessage;
      } else if ((today.after(startTime) && today.before(limitTime))  || (today.after(startTime) && today.equals(limitTime))) {
        // Inside the window, e.g. start 01/03/24, end 10/03/24 and today 5 March at noon gives the
        // warning. With no end date, limitTime is today itself, so equals holds and any past start
        // gives the warning.
        return this.warningMessage;
      } else if (today.after(limitTime)) {
        // With no start date, startTime is today, so both earlier tests fail and this branch
        // decides: an end date before now gives overdue, and any other end date reaches the final
        // else and gives on-time.
        return this.overdueMessage;
      } else {
        return this.onTimeMessage;
      }
    } catch (Exception e) {
      Sentry.captureException(e);
      e.printStackTrace();
    }
    return this.onTimeMessage;
  }

  public String getOutcome() {
    return this.outcome;
  }

  public void setCounter(int counter) {
    this.counter = counter;
  }

  public void setCheckDate(String checkDate) {
    this.checkDate = checkDate;
  }

  public void setStatusCode(String statusCode) {
    this.statusCode = statusCode;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public void setReminderMessage(String reminderMessage){
    this.reminderMessage = reminderMessage;
  }

  public void setNoticeText(String noticeText) {
    this.noticeText = noticeText;
  }

  public void setStage(Integer stage) {
    this.stage = stage;
  }

  public void setPhase(Integer phase) {
    this.phase = phase;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }
}
