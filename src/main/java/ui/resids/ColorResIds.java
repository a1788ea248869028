/*
 * Holds two fixed integer resource identifiers for colors as constants.
 */
package ui.resids;

public abstract class ColorResIds {
    public static final int primaryColorRes = 2131099733;
    public static final int accentColorRes = 2131099734;
}
