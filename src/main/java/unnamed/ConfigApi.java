/*
 * Retrofit endpoint: getConfig requests the base URL plus the given id as one path segment, and
 * Gson turns the reply into a ConfigResponse.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ConfigApi {

    @GET("{id}")
    Call<ConfigResponse> getConfig(@Path("id") String id);
}
