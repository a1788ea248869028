/*
 * Pairs a BulkTable with a label and a kind string, all fixed at construction because there are no
 * setters.
 */
package app.model2;

import app.bulk.BulkTable;

public class DocumentRef {

    private BulkTable document;
    private String label;
    private String kind;

    public DocumentRef(BulkTable document, String label, String kind) {
        this.document = document;
        this.label = label;
        this.kind = kind;
    }

    public BulkTable getDocument() {
        return document;
    }

    public String getKind() {
        return kind;
    }

    public String getLabel() {
        return label;
    }
}
