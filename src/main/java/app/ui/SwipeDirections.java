/*
 * Nests the four swipe directions as an enum, with lookupTable built once from values() through
 * Kotlin's enumEntries when the enum is initialized.
 */
package app.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface SwipeDirections {

    enum SwipeDirection {

        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT,
        DOWN_TO_UP,
        UP_TO_DOWN;

        private static final EnumEntries lookupTable = EnumEntriesKt.enumEntries(values());

    }
}
