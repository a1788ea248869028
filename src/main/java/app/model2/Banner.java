/*
 * Plain mutable holder for one banner entry: position, image URL, name, link, target, caption and
 * label. Each field is read and written through its own getter and setter with no checks or
 * conversion. Every field starts null, including position, which is a boxed Integer. Callers
 * unboxing getPosition must therefore expect null until setPosition has been called with a value.
 */
package app.model2;

public class Banner {

    private Integer position;
    private String imageUrl;
    private String name;
    private String link;
    private String target;
    private String caption;
    private String label;

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    public String getLink() {
        return link;
    }

    public Integer getPosition() {
        return position;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getCaption() {
        return caption;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
