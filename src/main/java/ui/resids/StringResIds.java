/*
 * Holds one integer resource identifier, assigned once in a static initializer.
 */
package ui.resids;

public abstract class StringResIds {
    public static final int resId;

    static {
        resId = 2131034150;
    }
}
