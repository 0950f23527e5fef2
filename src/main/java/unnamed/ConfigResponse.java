/*
 * Gson target for the config reply; data is filled from the JSON data object, while id has no JSON
 * key and stays 0 until setId.
 */
package unnamed;

/**
 * The remote config document: {"data": {...}}; the id is set by the app before storing it.
 */
public class ConfigResponse {

    private long id;
    private AppConfig data;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public AppConfig getData() {
        return data;
    }
}
