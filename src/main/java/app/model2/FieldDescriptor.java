/*
 * Describes one form field: a key, a display label, a database column, the RelativeLayout showing
 * it, and the TreeNode it belongs to. readOnly defaults to false and enabled to true.
 * TreeNode.addChild sets the parent link, and buildStateCoalesce turns the column into an SQL
 * expression.
 */
package app.model2;

import android.widget.RelativeLayout;

public class FieldDescriptor {

    private String key;
    private String label;
    private String column;
    private RelativeLayout view;
    private TreeNode parent;
    private Boolean readOnly = false;
    private Boolean enabled = true;

    public Boolean getReadOnly() {
        return readOnly;
    }

    public String getColumn() {
        return column;
    }

    // SQL expression: the state-specific value of the column, falling back to the column itself
    public String buildStateCoalesce(String uf) {
        // String.valueOf turns a null uf into the text null. Each single quote is doubled, as SQL
        // string literals require, so O'X is written 'O''X'.
        String escapedUf = String.valueOf(uf).replace("'", "''");
        // The subquery refers to t0.enq_id, so the expression only works inside a query that
        // aliases its table as t0. Example: uf SP and column ncm yield coalesce((select enqe_valor
        // ... and enqe_uf = 'SP' and enqe_campo = 'ncm' limit 1), ncm).
        return "coalesce((" +
                "select enqe_valor " +
                "from EnquadramentoEstado " +
                "where enqe_enq_id = t0.enq_id " +
                "and enqe_uf = '" + escapedUf + "' " +
                "and enqe_campo = '" + column + "' " +
                "limit 1), " + column + ")";
    }

    public String getKey() {
        return key;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public RelativeLayout getView() {
        return view;
    }

    public TreeNode getParent() {
        return parent;
    }

    public String getLabel() {
        return label;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setView(RelativeLayout view) {
        this.view = view;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
