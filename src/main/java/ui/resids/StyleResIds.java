/*
 * Holds one fixed integer resource identifier as a public constant.
 */
package ui.resids;

public abstract class StyleResIds {
    public static final int styleRes = 2131755008;
}
