/*
 * Holds an owner's name, document and a number, each null until its setter is called.
 */
package app.model;

public class Owner {
  private String name;
  private String document;
  private Integer number;

  public String getName(){
    return this.name;
  }

  public String getDocument() {
    return this.document;
  }

  public void setName(String name){
    this.name = name;
  }

  public void setNumber(Integer number){
    this.number = number;
  }

  public void setDocument(String document){
    this.document = document;
  }
}
