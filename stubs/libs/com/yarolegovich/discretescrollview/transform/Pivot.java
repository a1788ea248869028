/*
 * A small stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), written
 * from the app's calls: the point of an item view that a ScaleTransformer scales around.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {

    public enum X {
        LEFT, CENTER, RIGHT;

        public Pivot create() {
            return new Pivot(this, null);
        }
    }

    public enum Y {
        TOP, CENTER, BOTTOM;

        public Pivot create() {
            return new Pivot(null, this);
        }
    }

    private final X x;
    private final Y y;

    private Pivot(X x, Y y) {
        this.x = x;
        this.y = y;
    }

    public void setOn(View view) {
        if (x != null) {
            view.setPivotX(x == X.LEFT ? 0 : x == X.CENTER ? view.getWidth() * 0.5f : view.getWidth());
        }
        if (y != null) {
            view.setPivotY(y == Y.TOP ? 0 : y == Y.CENTER ? view.getHeight() * 0.5f : view.getHeight());
        }
    }
}
