/*
 * Holds a count and a total as boxed integers that stay null until set.
 */
package app.model;

public class Counter {
  private Integer count;
  private Integer total;

  public Integer getTotal() {
    return this.total;
  }

  public void setTotal(Integer total) {
    this.total = total;
  }

  public void setCount(Integer count) {
    this.count = count;
  }
}
