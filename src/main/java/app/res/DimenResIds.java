/*
 * Dimension resource ids held as compile-time constants, so the compiler copies their values into
 * every class that reads them.
 */
package app.res;

public abstract class DimenResIds
{
    public static final int marginSmallRes = 2131165885;

    public static final int marginMediumRes = 2131165887;

    public static final int marginLargeRes = 2131165895;

    public static final int marginXLargeRes = 2131165896;
}
