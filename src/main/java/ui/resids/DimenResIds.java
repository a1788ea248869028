/*
 * Holds one fixed integer resource identifier as a shared constant.
 */
package ui.resids;

public abstract class DimenResIds {
    public static final int colorRes = 2131820584;
}
