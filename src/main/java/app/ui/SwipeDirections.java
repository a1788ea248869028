package app.ui;

import m8.a_2;
import m8.b_2;

public interface SwipeDirections {

    enum SwipeDirection {

        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT,
        DOWN_TO_UP,
        UP_TO_DOWN;

        /**
         * Built from values(), whose array follows declaration order, so reordering the constants
         * changes it.
         */
        private static final a_2 lookupTable = b_2.a(values());

    }
}
