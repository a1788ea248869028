/*
 * Mutable holder for a vehicle's color, chassis, renavam, year, category and brand. Text fields
 * are stored unchecked, and year is boxed, so it reads null until set.
 */
package app.model;

public class Vehicle {

  private String color;
  private String chassis;
  private String renavam;
  /**
   * Year is a plain Integer, e.g. 2019, with no range enforced here.
   */
  private Integer year;
  private String category;
  private String brand;

  public String getBrand() {
    return this.brand;
  }

  public Integer getYear() {
    return this.year;
  }

  public String getColor() {
    return this.color;
  }

  public String getChassis() {
    return this.chassis;
  }

  public String getRenavam() {
    return this.renavam;
  }

  public String getCategory() {
    return this.category;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  public void setYear(Integer year) {
    this.year = year;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public void setChassis(String chassis) {
    this.chassis = chassis;
  }

  public void setRenavam(String renavam) {
    this.renavam = renavam;
  }
}
