/*
 * Mutable holder for a driver's name, age and licence, each null until its setter is called.
 */
package app.model;

public class Driver {
    private String name;
    private Integer age;
    private String license;

    public String getName() {
        return this.name;
    }

    public Integer getAge() {
        return this.age;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
