/*
 * Pairs a numeric code with a label, a level and a Class, all set by the constructor. The fields
 * are package-private, so other app.model classes can still reassign them.
 */
package app.model;

public class Entry {
  int code;
  String label;
  int level;
  Class type;

  public Entry(int code, String label, int level, Class type){
    this.code = code;
    this.label = label;
    this.level = level;
    this.type = type;
  }

  public Class getType() {
    return this.type;
  }

  public int getCode() {
    return this.code;
  }

  public int getLevel() {
    return this.level;
  }

  public String getLabel() {
    return this.label;
  }

  /**
   * Only the code is shown, e.g. 42 gives "42".
   */
  @Override
  public String toString() {
    return ""+code;
  }
}
