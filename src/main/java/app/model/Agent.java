/*
 * Plain holder for an agent's contact and registration details. Every field starts null and
 * changes only through its setter, which stores the value with no format or range check.
 */
package app.model;

public class Agent {

  private String name;
  private String phone;
  private String city;
  private String email;
  private String registration;
  /**
   * Boxed, so an age that was never set reads back as null rather than zero.
   */
  private Integer age;

  public String getName() {
    return this.name;
  }

  public Integer getAge() {
    return this.age;
  }

  public String getRegistration() {
    return this.registration;
  }

  public String getCity() {
    return this.city;
  }

  public String getPhone() {
    return this.phone;
  }

  public String getEmail() {
    return this.email;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setAge(Integer age) {
    this.age = age;
  }

  public void setRegistration(String registration) {
    this.registration = registration;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }
}
