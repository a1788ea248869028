/*
 * Holds a penalty's severity, description, points, article and observation, stored as given, with
 * no link kept between article and points.
 */
package app.model;

public class Penalty {
  /**
   * Severity is free text, not checked against any list.
   */
  private String severity;
  private String description;
  /**
   * Boxed, so an unset points value reads null, and unboxing it for arithmetic would throw.
   */
  private Integer points;
  private String article;
  private String observation;

  public String getSeverity(){
    return this.severity;
  }

  public String getDescription() {
    return this.description;
  }

  public Integer getPoints() {
    return this.points;
  }

  public String getArticle() {
    return this.article;
  }

  public String getObservation() {
    return this.observation;
  }

  // setters
  public void setSeverity(String severity){
    this.severity = severity;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setPoints(Integer points) {
    this.points = points;
  }

  public void setArticle(String article) {
    this.article = article;
  }

  public void setObservation(String observation) {
    this.observation = observation;
  }
}
