/*
 * Mutable record of an appeal, with the filing number, priority and counts as boxed integers and
 * the decision, judge, justification, result, reason and comment as text. Setters store values
 * unchecked. The boxed fields read back null until they are set, while phase is a primitive that
 * starts at zero.
 */
package app.model;

public class Appeal {
  /**
   * Boxed, so getFilingNumber returns null for an appeal whose number was never set.
   */
  private Integer filingNumber;
  private Integer priority;
  private Integer count;
  private Integer weight;
  private String decision;
  private String judge;
  private String justification;
  private String result;
  private String reason;
  private String comment;
  /**
   * Primitive int, so an appeal that never had setPhase called reports phase 0, not null.
   */
  private int phase = 0;

  public int getPhase(){
    return this.phase;
  }

  public String getJustification() {
    return this.justification;
  }

  public Integer getPriority(){
    return this.priority;
  }

  public String getDecision() {
    return this.decision;
  }

  // getters
  public Integer getFilingNumber() {
    return this.filingNumber;
  }

  public Integer getCount() {
    return this.count;
  }

  public String getJudge() {
    return this.judge;
  }

  /** Same value as getReason (por_publicacao). */
  public String getPublicationDate() {
    return this.reason;
  }

  /**
   * This field also backs getPublicationDate, so one call to setReason changes both readings.
   */
  public String getReason() {
    return this.reason;
  }

  public String getResult() {
    return this.result;
  }

  public String getComment() {
    return this.comment;
  }

  // setters
  public void setPhase(int phase){
    this.phase = phase;
  }

  public void setJustification(String justification) {
    this.justification = justification;
  }

  public void setPriority(Integer priority){
    this.priority = priority;
  }

  public void setDecision(String decision) {
    this.decision = decision;
  }
  public void setFilingNumber(Integer filingNumber) {
    this.filingNumber = filingNumber;
  }

  public void setCount(Integer count) {
    this.count = count;
  }

  public void setJudge(String judge) {
    this.judge = judge;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public void setWeight(Integer weight) {
    this.weight = weight;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }
}
