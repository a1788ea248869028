/*
 * Mutable record of a notification, with the number and year as boxed integers and the plate,
 * vehicle, place, street, time, fine, officer, owner and other details as text. Values are stored
 * unchecked, and a field whose setter is never called reads null.
 */
package app.model;

public class Notification {

  private String note;
  private String street;
  private String place;
  private String status;
  /**
   * Number and year are boxed and read null until set.
   */
  private Integer number;
  private Integer year;
  private String time;
  /**
   * Fine is text here, not a number, so any formatting in it is kept exactly as set.
   */
  private String fine;
  private String code;
  private String city;
  private String owner;
  private String officer;
  private String model;
  /**
   * Title and code are independent text fields, with no link to any article or code table in this
   * class.
   */
  private String title;
  private String remark;
  /**
   * Plate and vehicle are separate strings, and setting one leaves the other unchanged.
   */
  private String plate;
  private String vehicle;

  public void setStatus(String status) {
    this.status = status;
  }

  public void setPlate(String plate) {
    this.plate = plate;
  }

  public void setVehicle(String vehicle) {
    this.vehicle = vehicle;
  }

  public void setYear(Integer year) {
    this.year = year;
  }


  public String getTitle() {
    return this.title;
  }

  public String getCode() {
    return this.code;
  }

  public String getOfficer() {
    return this.officer;
  }

  public String getCity() {
    return this.city;
  }

  public String getNote() {
    return this.note;
  }

  public Integer getNumber() {
    return this.number;
  }

  public String getFine() {
    return this.fine;
  }

  public String getPlace() {
    return this.place;
  }

  public String getStreet() {
    return this.street;
  }

  public String getOwner() {
    return this.owner;
  }

  public String getModel() {
    return this.model;
  }

  public String getPlate() {
    return this.plate;
  }

  public String getVehicle() {
    return this.vehicle;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setOfficer(String officer) {
    this.officer = officer;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setNumber(Integer number) {
    this.number = number;
  }

  public void setFine(String fine) {
    this.fine = fine;
  }

  public void setPlace(String place) {
    this.place = place;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public void setModel(String model) {
    this.model = model;
  }
}
