/*
 * Mutable form record with a sequence number, kind, name, document, contact and address fields.
 * Summary.copyFromFormA reads every getter here and tags the copy with type "A".
 */
package app.model;

public class FormA {
  /**
   * Boxed, so getSequence returns null for a form whose sequence was never set, and Summary copies
   * that null as it is.
   */
  private Integer sequence;
  private String document;
  private String city;
  private String address;
  private String zip;
  private String phone;
  private String name;
  /**
   * Group and kind are stored without checks, and any value, null included, is passed on
   * unchanged.
   */
  private String group;
  private String email;
  private Integer kind;

  public Integer getKind() {
    return this.kind;
  }

  public String getEmail() {
    return this.email;
  }

  public String getName() {
    return this.name;
  }

  public Integer getSequence() {
    return this.sequence;
  }

  public String getGroup() {
    return this.group;
  }

  public String getAddress() {
    return this.address;
  }

  public String getDocument() {
    return this.document;
  }

  public String getCity() {
    return this.city;
  }

  public String getPhone() {
    return this.phone;
  }

  public String getZip() {
    return this.zip;
  }

  public void setKind(Integer kind) {
    this.kind = kind;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSequence(Integer sequence) {
    this.sequence = sequence;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setDocument(String document) {
    this.document = document;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setZip(String zip) {
    this.zip = zip;
  }
}
