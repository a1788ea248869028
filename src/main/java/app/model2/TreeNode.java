/*
 * Groups FieldDescriptor children under a name, with expanded, selected and visible flags that
 * start false, false and true. addChild links both sides at once: it appends the field and points
 * the field's parent back at this node.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private String name;
    private Boolean expanded = false;
    private List<FieldDescriptor> children = new ArrayList<>();
    private Boolean selected = false;
    private Boolean visible = true;

    /**
     * Does not check for duplicates or detach the field from an earlier node, so adding the same
     * field twice lists it twice.
     */
    public void addChild(FieldDescriptor field) {
        children.add(field);
        field.setParent(this);
    }

    public String getName() {
        return name;
    }

    public Boolean getVisible() {
        return visible;
    }

    /**
     * Returns the live list, so changes made through it skip setParent.
     */
    public List<FieldDescriptor> getChildren() {
        return children;
    }

    public Boolean getSelected() {
        return selected;
    }


    public Boolean getExpanded() {
        return expanded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }
}
