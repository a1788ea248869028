package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.s2_2;

public class EventForwarder
{
    /**
     * Every call delegates here, and setUserProperty always passes true as the fourth argument.
     */
    private final s2_2 measurement;

    public EventForwarder(s2_2 measurement)
    {
        this.measurement = measurement;
    }

    public void logEvent(String origin, String eventName, Bundle params)
    {
        measurement.F(origin, eventName, params);
    }

    public void setUserProperty(String origin, String propertyName, Object value)
    {
        measurement.d(origin, propertyName, value, true);
    }
}
