/*
 * String resource ids held as compile-time constants, so their values are inlined into the classes
 * that read them.
 */
package app.res;

public abstract class StringResIds
{
    public static final int titleRes = 2131886752;

    public static final int subtitleRes = 2131886753;

    public static final int labelRes = 2131886755;

    public static final int messageRes = 2131886754;
}
