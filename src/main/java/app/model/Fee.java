/*
 * Mutable record of a fee, with the base value, discount, surcharge and installments as boxed
 * integers, the dates, receipt, status, description and note as text, and a version number. Values
 * are stored as given, and nothing here combines the base value, discount and surcharge into a
 * total.
 */
package app.model;

public class Fee {
  /**
   * Boxed, so an unset value reads null; callers doing arithmetic must handle that before
   * unboxing.
   */
  private Integer baseValue;
  private Integer discount;
  private Integer surcharge;
  /**
   * Dates are kept as strings and are never parsed or checked in this class.
   */
  private String paymentDate;
  private String dueDate;
  private String receipt;
  private String status;
  private String description;
  private Integer installments;
  private String note;
  /**
   * A primitive starting at 0, unlike the boxed fields, which read null until set.
   */
  private int version = 0;


  public String getDescription() {
    return this.description;
  }

  public Integer getDiscount() {
    return this.discount;
  }

  public String getPaymentDate() {
    return this.paymentDate;
  }

  public Integer getBaseValue() {
    return this.baseValue;
  }

  public Integer getSurcharge() {
    return this.surcharge;
  }

  public String getDueDate() {
    return this.dueDate;
  }

  public String getReceipt() {
    return this.receipt;
  }

  public String getStatus() {
    return this.status;
  }

  public int getVersion() {
    return this.version;
  }

  public String getNote() {
    return this.note;
  }

  // setters
  public void setDescription(String description) {
    this.description = description;
  }

  public void setDiscount(Integer discount) {
    this.discount = discount;
  }

  public void setPaymentDate(String paymentDate) {
    this.paymentDate = paymentDate;
  }

  public void setBaseValue(Integer baseValue) {
    this.baseValue = baseValue;
  }

  public void setSurcharge(Integer surcharge) {
    this.surcharge = surcharge;
  }

  public void setDueDate(String dueDate) {
    this.dueDate = dueDate;
  }

  public void setReceipt(String receipt) {
    this.receipt = receipt;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setInstallments(Integer installments) {
    this.installments = installments;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setNote(String note) {
    this.note = note;
  }
}
