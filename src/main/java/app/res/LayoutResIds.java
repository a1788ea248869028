/*
 * Layout resource id held as a compile-time constant, so its value is inlined into the classes
 * that read it.
 */
package app.res;

public abstract class LayoutResIds
{
    public static final int layoutRes = 2130968579;
}
