/*
 * Mutable profile of an officer, with the badge number, years of service and age as boxed integers
 * and the title, signature, department, rank, region, unit and agency as text. Setters store
 * values unchecked.
 */
package app.model;

public class Officer {
  private String title;
  private String signature;
  /**
   * Boxed, so an officer without a badge number reads null rather than zero.
   */
  private Integer badgeNumber;
  /**
   * Service years is stored as given, with no range check and no link to age.
   */
  private Integer serviceYears;
  private String department;
  /**
   * Rank, region and unit are free text, not checked against any fixed set of values.
   */
  private String rank;
  private String region;
  private String unit;
  private Integer age;
  private String agency;

  public String getRank(){
    return this.rank;
  }

  public Integer getServiceYears(){
    return this.serviceYears;
  }

  public Integer getBadgeNumber(){
    return this.badgeNumber;
  }

  public String getUnit(){
    return this.unit;
  }

  public String getDepartment(){
    return this.department;
  }

  public String getRegion(){
    return this.region;
  }

  public String getAgency() {
    return this.agency;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setRank(String rank){
    this.rank = rank;
  }

  public void setServiceYears(Integer serviceYears){
    this.serviceYears = serviceYears;
  }

  public void setBadgeNumber(Integer badgeNumber){
    this.badgeNumber = badgeNumber;
  }

  public void setAge(Integer age){
    this.age = age;
  }

  public void setUnit(String unit){
    this.unit = unit;
  }

  public void setDepartment(String department){
    this.department = department;
  }

  public void setRegion(String region){
    this.region = region;
  }
}
