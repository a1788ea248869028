/*
 * Mutable record of a traffic infraction: vehicle data, place and time, officer, owner and driver
 * names, article and legal basis, fine value, points and a linked Deadline. The accessors return
 * their fields unchanged, except getDescription, which trims a trailing note or legal remark from
 * the stored text before returning it. The appealed and signed flags and the recorded speed start
 * with defaults rather than null.
 */
package app.model;

public class Infraction {
    /**
     * Both flags start false, so getAppealed and getSigned return false rather than null until
     * set, although setting them to null is still allowed.
     */
    private Boolean appealed = false;
    private Boolean signed = false;
    private String ownerDocument;
    /**
     * setDeadline stores the reference it is given, so changes made through getDeadline affect
     * that same Deadline instance.
     */
    private Deadline deadline;
    private Integer id;
    private String status;
    private String brand;
    private String category;
    /**
     * Kept as given; no format check is done on renavam, plate or owner document.
     */
    private String renavam;
    /**
     * Starts at 0, so an infraction with no speed recorded reads 0 rather than null.
     */
    private Integer speedRecorded = 0;
    private String observation;
    /**
     * Id of the infraction's article (enq_art_id), used to look up its Deadline.
     */
    private Integer fineValue;
    /**
     * The signature text is independent of the signed flag, and setting one does not change the
     * other.
     */
    private String signature;
    private String remark;
    /**
     * Officer, owner and driver are held here as plain strings, not as the Officer, Owner or
     * Driver types.
     */
    private String officer;
    private String measure;
    private String driverName;
    private String city;
    private String location;
    private String article;
    private String address;
    /**
     * Date and time are kept as separate strings and are never parsed here.
     */
    private String date;
    private String owner;
    private String plate;
    private String model;
    private String color;
    private String notification;
    private String reason;
    private String code;
    private String roadName;
    private String time;
    private String zone;
    /**
     * Boxed, so points stays null until setPoints is called.
     */
    private Integer points;
    /**
     * Stored in full with any markers; only getDescription trims, so setDescription followed by
     * getDescription may return a shorter string.
     */
    private String description;
    private String legalBasis;
    private String rawNote;

    public String getColor() {
        return this.color;
    }

    public String getOfficer() {
        return this.officer;
    }

    public String getMeasure() {
        return this.measure;
    }

    public String getCode() {
        return this.code;
    }

    public Integer getSpeedRecorded() {
        return this.speedRecorded;
    }

    public void setDeadline(Deadline deadline) {
        this.deadline = deadline;
    }

    public void setAppealed(Boolean appealed) {
        this.appealed = appealed;
    }

    public void setSigned(Boolean signed) {
        this.signed = signed;
    }

    public void setFineValue(Integer fineValue) {
        this.fineValue = fineValue;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public void setLegalBasis(String legalBasis) {
        this.legalBasis = legalBasis;
    }

    public String getLegalBasis() {
        return this.legalBasis;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOwnerDocument(String ownerDocument) {
        this.ownerDocument = ownerDocument;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Deadline getDeadline() {
        return this.deadline;
    }

    public void setRenavam(String renavam) {
        this.renavam = renavam;
    }

    public Boolean getAppealed() {
        return this.appealed;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public Boolean getSigned() {
        return this.signed;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Integer getFineValue() {
        return this.fineValue;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public Integer getPoints() {
        return this.points;
    }

    public void setRawNote(String rawNote) {
        this.rawNote = rawNote;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getObservation() {
        return this.observation;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddress() {
        return this.address;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCity() {
        return this.city;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTime() {
        return this.time;
    }

    public void setOfficer(String officer) {
        this.officer = officer;
    }

    public String getStatus() {
        return this.status;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public Integer getId() {
        return this.id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOwnerDocument() {
        return this.ownerDocument;
    }

    public void setSpeedRecorded(Integer speedRecorded) {
        this.speedRecorded = speedRecorded;
    }

    public String getLocation() {
        return this.location;
    }

    // Returns the description cut before its trailing note or legal remark.
    public String getDescription() {
        // Requires description to be set, since a null value throws NullPointerException here. The
        // markers are tested in this order and the first one found wins, and each marker includes
        // its leading space, so the kept text has no trailing blank.
        if (this.description.contains(" Nota:")) {
            String description = this.description;
            // Cut at the first " Nota:" with nothing appended, e.g. "X Nota: Y" returns "X".
            return description.substring(0, description.indexOf(" Nota:"));
        }
        if (this.description.contains(" - conforme ficha e MBFT")) {
            String description = this.description;
            // Here and in the next branch a full stop replaces the removed remark, e.g. "X -
            // conforme ficha e MBFT" returns "X.".
            return description.substring(0, description.indexOf(" - conforme ficha e MBFT")) + ".";
        }
        if (this.description.contains(" - sem previs\u00e3o legal no CTB")) {
            String description = this.description;
            return description.substring(0, description.indexOf(" - sem previs\u00e3o legal no CTB")) + ".";
        }
        // When no marker is found, the stored text is returned whole.
        return this.description;
    }

    public String getCategory() {
        return this.category;
    }

    public String getRenavam() {
        return this.renavam;
    }

    public String getNotification() {
        return this.notification;
    }

    public String getModel() {
        return this.model;
    }

    public String getArticle() {
        return this.article;
    }

    public String getDriverName() {
        return this.driverName;
    }

    public String getReason() {
        return this.reason;
    }

    public String getPlate() {
        return this.plate;
    }

    public String getDate() {
        return this.date;
    }

    public String getOwner() {
        return this.owner;
    }
}
