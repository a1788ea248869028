/*
 * A small stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), written
 * from the app's calls: the transformer a DiscreteScrollView applies to each visible item as it scrolls.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    /**
     * @param item     an item view of the list
     * @param position its distance from the centre in items: 0 centred, -1 one item to the left,
     *                 1 one item to the right (clamped to [-1, 1])
     */
    void transformItem(View item, float position);
}
