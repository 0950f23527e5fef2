/*
 * Plain value object for the three remote config strings; Gson fills it from the data object of
 * the config document, and ConfigRepository both stores it and rebuilds it from row 1.
 */
package unnamed;

public class AppConfig {

    private String publisherId;
    /**
     * Held as text, not a boolean, exactly as the server and the table carry it.
     */
    private String adsEnabled;
    private String adNetwork;

    public AppConfig(String publisherId, String adsEnabled, String adNetwork) {
        this.publisherId = publisherId;
        this.adsEnabled = adsEnabled;
        this.adNetwork = adNetwork;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getAdsEnabled() {
        return adsEnabled;
    }

    public String getAdNetwork() {
        return adNetwork;
    }
}
