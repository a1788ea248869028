/*
 * Mutable holder for an alert's priority, subject, channel and message text. Fields start null,
 * and each setter stores whatever it is given, null included.
 */
package app.model;

public class Alert {
  /**
   * Boxed Integer, so getPriority returns null until setPriority is called.
   */
  private Integer priority;
  private String subject;
  private String channel;
  private String message;
  private String status;

  public String getMessage() {
    return this.message;
  }

  public String getSubject() {
    return this.subject;
  }

  public Integer getPriority() {
    return this.priority;
  }

  public String getChannel() {
    return this.channel;
  }

  public String getStatus() {
    return this.status;
  }

  // setters
  public void setMessage(String message) {
    this.message = message;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public void setChannel(String channel){
    this.channel = channel;
  }
}
