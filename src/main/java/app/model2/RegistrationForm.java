/*
 * Mutable holder for a person's registration data: a Deadline location, many text fields, a few
 * numbers and three flags. Each field is set independently, with no validation or cross-field
 * checks. level and limit start at 0; active, verified and enabled start at false; every other
 * field starts null. All types are boxed, so a setter can store null over a default; for example,
 * setLevel(null) makes getLevel return null.
 */
package app.model2;

import app.model.Deadline;

public class RegistrationForm {

    /**
     * Held by reference, so getLocation returns the same Deadline that was passed to setLocation.
     */
    private Deadline location;
    private String street;
    private String country;

    /**
     * Text values are stored exactly as given, including empty strings; nothing trims or validates
     * them.
     */
    private String username;
    private String region;
    private String occupation;
    private String status;
    private String hobby;
    private String language;
    private String password;
    private String website;
    private String fax;
    private String nationality;
    private String department;
    private String bio;
    private String signature;
    private String notes;
    private String company;
    private String manager;
    private String role;
    private String email;

    private String gender;
    private String photo;
    private String phone;
    private String zipCode;
    private String note;
    private String city;

    /**
     * The 0 defaults hold only until a setter replaces them.
     */
    private Integer level = 0;
    /**
     * age and rating have no default and stay null until set.
     */
    private Integer age;
    private Integer rating;
    private Integer limit = 0;

    /**
     * These flags default to false rather than null, so a fresh form reports false for all three.
     */
    private Boolean active = false;
    private Boolean verified = false;
    private Boolean enabled = false;

    /**
     * middleName and middleInitial are independent, so setting one leaves the other as it was.
     */
    private String middleName;
    private String middleInitial;
    private String idNumber;
    private String passport;

    /**
     * Leaves every field at its declared default.
     */
    public RegistrationForm() {
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setMiddleInitial(String middleInitial) {
        this.middleInitial = middleInitial;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Deadline getLocation() {
        return location;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Boolean getActive() {
        return active;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getStreet() {
        return street;
    }

    public String getCountry() {
        return country;
    }

    public Integer getRating() {
        return rating;
    }

    public String getMiddleName() {
        return middleName;
    }

    public Integer getAge() {
        return age;
    }

    public String getStatus() {
        return status;
    }

    public String getGender() {
        return gender;
    }

    public Boolean getVerified() {
        return verified;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getRegion() {
        return region;
    }

    public void setLocation(Deadline location) {
        this.location = location;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
