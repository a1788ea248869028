/*
 * A common view filled from either form type. copyFromFormA and copyFromFormB copy the same ten
 * fields from a FormA or FormB and record the source in type as "A" or "B". Each copy overwrites
 * earlier values, nulls included, so a Summary reused for a second form keeps nothing of the first
 * except note.
 */
package app.model;

public class Summary {
  private Integer sequence;
  private String document;
  private String city;
  private String address;
  private String zip;
  /**
   * Set to "A" or "B" by the copy methods, or to any text through setType.
   */
  private String type;
  private String phone;
  private String name;
  private String group;
  private String email;
  private Integer kind;
  private String note;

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

  public String getDocument() {
    return this.document;
  }

  public String getCity() {
    return this.city;
  }

  public String getPhone() {
    return this.phone;
  }

  public String getType() {
    return this.type;
  }

  public String getNote() {
    return this.note;
  }

  // setters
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

  public void setType(String type) {
    this.type = type;
  }

  /**
   * The form must not be null, since its getters are called directly. Example: a FormA with
   * sequence 7 gives a Summary with sequence 7 and type "A".
   */
  public void copyFromFormA(FormA mainForm) {
    this.setSequence(mainForm.getSequence());
    this.setName(mainForm.getName());
    this.setAddress(mainForm.getAddress());
    this.setDocument(mainForm.getDocument());
    this.setCity(mainForm.getCity());
    this.setZip(mainForm.getZip());
    this.setGroup(mainForm.getGroup());
    this.setEmail(mainForm.getEmail());
    this.setPhone(mainForm.getPhone());
    // Type records which form filled the summary; copyFromFormB sets "B" at the same step.
    this.setType("A");
    this.setKind(mainForm.getKind());
  }

  /**
   * Mirror of copyFromFormA for FormB, differing only in the type tag.
   */
  public void copyFromFormB(FormB additionalForm) {
    this.setSequence(additionalForm.getSequence());
    this.setName(additionalForm.getName());
    this.setAddress(additionalForm.getAddress());
    this.setDocument(additionalForm.getDocument());
    this.setCity(additionalForm.getCity());
    this.setZip(additionalForm.getZip());
    this.setGroup(additionalForm.getGroup());
    this.setEmail(additionalForm.getEmail());
    this.setPhone(additionalForm.getPhone());
    this.setType("B");
    this.setKind(additionalForm.getKind());
  }
}
