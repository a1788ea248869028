package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class EventForwarder
{
    /**
     * Every call delegates here; its setUserProperty always passes true as the fourth argument to
     * the measurement internals.
     */
    private final AppMeasurementSdk measurement;

    public EventForwarder(AppMeasurementSdk measurement)
    {
        this.measurement = measurement;
    }

    public void logEvent(String origin, String eventName, Bundle params)
    {
        measurement.logEvent(origin, eventName, params);
    }

    public void setUserProperty(String origin, String propertyName, Object value)
    {
        measurement.setUserProperty(origin, propertyName, value);
    }
}
