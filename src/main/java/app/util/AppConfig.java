/*
 * Holds a lazily created shared configuration object with two flags and derives base URLs from it.
 * When useDevServer is true, both the API URL and the service URL point to the same development
 * host; otherwise each has its own production host.
 */
package app.util;

public class AppConfig {
    private static AppConfig instance = null;

    public boolean useDevServer = false;
    public boolean enabled = true;

    protected AppConfig() { }

    public static AppConfig getInstance() {
        if(instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static String getApiUrl() {
        if(getInstance().useDevServer)
            return "https://dev-tunnel.example";
        else
            return "https://api.traffic-app.example";
    }

    public static String getServiceApiUrl() {
        if(getInstance().useDevServer)
            return "https://dev-tunnel.example";
        else
            return "https://api-service.traffic-app.example";
    }

    public static boolean isEnabled() { return getInstance().enabled; }
    /**
     * The Boolean argument is unboxed, so passing null throws NullPointerException.
     */
    public static void setUseDevServer(Boolean value) { getInstance().useDevServer = value; }
}
