/*
 * Sets up Sentry error reporting when the app process starts. It keeps every error event, samples
 * a share of traces and profiles, and routes each event through filterEvent before sending it.
 */
package gf.qapmultas;

import base.BaseApplication;

import app.util.AppConfig;
import app.util.SettingsStore;
import app.util.UserSession;

import io.sentry.SentryLevel;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.Hint;
import io.sentry.SentryEvent;
import io.sentry.protocol.User;

public class QAPApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        SentryAndroid.init(this, (SentryAndroidOptions options) -> {
            options.setDsn("https://publicKey@o0.ingest.sentry.io/0");
            options.setSampleRate(1.0);
            options.setTracesSampleRate(0.05);
            options.setCollectAdditionalContext(false);
            options.setDiagnosticLevel(SentryLevel.ERROR);
            options.setEnableUserInteractionTracing(true);
            // INFORME O PROGUARD UUID:
            options.setProguardUuid("00000000-0000-0000-0000-000000000000");
            options.setProfilesSampleRate(0.1);

            options.setBeforeSend((event, hint) -> filterEvent(event, hint));
        });
    }

    /**
     * Returning null drops the event, so nothing is sent while AppConfig is disabled. Otherwise
     * the session user's term number becomes the event's user id and the stored database version
     * is added as a tag. When there is no user id, the event is sent without either.
     */
    private SentryEvent filterEvent(SentryEvent event, Hint hint) {
        if (!AppConfig.isEnabled())
            return null;

        UserSession session = new UserSession(getApplicationContext());
        Integer userId = session.getUser() != null ? session.getUser().getTermNumber() : null;
        String versaoDB = SettingsStore.readPreference(this, "versaoDB");

        if (userId != null) {
            User user = new User();
            user.setId(userId.toString());
            event.setUser(user);
            event.setTag("VersaoBanco", versaoDB);
        }

        return event;
    }
}
