/*
 * Through the zzih method zza, supplies a new OnPastaClickListener on each call. getInstance
 * returns the single shared provider held by SingletonHolder.
 */
package app.factory;

import com.google.android.gms.internal.measurement.zzih;

public final class ObjectProvider implements zzih
{
    public static ObjectProvider getInstance()
    {
        return SingletonHolder.getInstance();
    }

    @Override
    public final Object zza()
    {
        return new OnPastaClickListener();
    }
}
