/*
 * Mutable record of a payment, with the bank, method, date and receipt as text and the amount and
 * installment as boxed integers, each null until set.
 */
package app.model;

public class Payment {

  private String bank;
  /**
   * Boxed, so a missing amount reads null instead of zero.
   */
  private Integer amount;
  private Integer installment;
  private String method;
  private String date;
  private String receipt;

  public String getMethod() {
    return this.method;
  }

  public String getDate() {
    return this.date;
  }

  public String getReceipt() {
    return this.receipt;
  }

  public String getBank() {
    return this.bank;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  // setters
  public void setAmount(Integer amount) {
    this.amount = amount;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setReceipt(String receipt) {
    this.receipt = receipt;
  }

  public void setInstallment(Integer installment) {
    this.installment = installment;
  }
}
