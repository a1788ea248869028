package app.factory;

import t4.h0_2;

public final class ObjectProvider implements h0_2
{
    public static ObjectProvider getInstance()
    {
        return SingletonHolder.getInstance();
    }

    @Override
    public final Object zza()
    {
        // Returns a new listener on every call, unlike the single shared provider.
        return new OnPastaClickListener();
    }
}
