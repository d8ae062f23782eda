/*
 * Retrofit interface for the backend: methods taking a Callback run asynchronously, and those
 * returning a value block the calling thread. Factory builds the service with a Gson that maps
 * snake_case JSON keys to camelCase fields and reads dates in one fixed pattern. The base URL is
 * taken from BackendHost each time a request is made. Error holds a server error message, and
 * getApiServiceError turns a RetrofitError into one.
 */
package pl.meltadex.app.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.core.Logger;

import java.util.List;
import java.util.Map;

import pl.meltadex.app.routes.RouteEntity;
import pl.meltadex.app.sync.SyncData;
import pl.meltadex.app.sync.SyncResponse;
import pl.meltadex.app.tracks.Track;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface ApiService {

    /**
     * Error body model whose message starts as "unknown error"; the String constructor keeps that
     * default when given null.
     */
    class Error {

        private static final String UNKNOWN_ERROR = "unknown error";

        /**
         * Known message values, compared against getMessage() by callers.
         */
        public static final String EMAIL_ALREADY_EXISTS = "email already exists";
        public static final String INVALID_EMAIL = "invalid email";
        public static final String INVALID_USERNAME_OR_PASSWORD = "invalid username or password";
        public static final String PRIVACY_CONSENT_REQUIRED = "privacy consent required";
        public static final String USERNAME_ALREADY_EXISTS = "username already exists";
        public static final String USER_ALREADY_REGISTERED = "user already registered";
        public static final String USER_ALREADY_REGISTERED_AND_CONNECTED = "user already registered and connected";

        private String message = UNKNOWN_ERROR;

        /**
         * The no-arg constructor lets Gson run the field initializer, so a JSON body without a
         * message key keeps the default text.
         */
        @SuppressWarnings("WeakerAccess")
        public Error() {}

        public Error(String message) {
            if (message != null)
                this.message = message;
        }

        /**
         * Uses the same Gson setup as the service, so the body is read the same way as API
         * responses.
         */
        public static Error fromJson(String json) {
            return Factory.createGson().fromJson(json, Error.class);
        }

        public String getMessage() {
            return message;
        }
    }

    @SuppressWarnings({
            "WeakerAccess",
            "RedundantSuppression"
    })
    class Factory {

        // Pattern Gson uses to read and write Date fields, with 24-hour time and no time zone.
        private static final String GSON_DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";

        public static ApiService createApiService() {
            final Gson gson = createGson();

            // Logging is off, so request and response bodies, including auth headers, are not
            // written to the log.
            return new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    // Read on each request, so a client that a singleton keeps follows the backend setting.
                    .setEndpoint(new Endpoint() {
                        @Override public String getUrl() { return BackendHost.url("https://api.outdoor-guide.example"); }
                        @Override public String getName() { return "api"; }
                    })
                    .setConverter(new GsonConverter(gson))
                    .build()
                    .create(ApiService.class);
        }

        // With LOWER_CASE_WITH_UNDERSCORES a field named sourceUrl maps to the key source_url, and
        // i18nContent maps to i18n_content.
        public static Gson createGson() {
            return new GsonBuilder()
                    .setDateFormat(GSON_DATA_FORMAT)
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
        }

        // Only 401 responses have their body parsed as an Error; other HTTP errors and network
        // failures with no response get the exception message, or "unknown error" when it is null.
        // Any exception during parsing yields a fixed message.
        public static Error getApiServiceError(RetrofitError exception) {

            try {
                return (exception.getResponse() != null && exception.getResponse().getStatus() == 401) ?
                        (Error)exception.getBodyAs(Error.class) :
                        new Error(exception.getMessage());

            } catch (Exception e) {
                Logger.logThrowableWithMessage(e, "cannot parse error response");
                return new Error("cannot parse error response");
            }
        }
    }

    @GET("/region/list.json")
    void getRegions(Callback<List<Region>> callback);

    @POST("/photo.json")
    void getPhotos(@Query("q") String qUserFilenames, @SuppressWarnings("SameParameterValue") @Query("sample_photo_id") long photo, @SuppressWarnings("SameParameterValue") @Query("user_id") long user, Callback<Gallery> callback);

    @GET("/region/offline.json")
    void getOfflineRegions(Callback<List<Region>> callback);

    /**
     * Blocking call that returns the converted map data for one region id.
     */
    @GET("/dat/{id}.dat")
    MapData getMapData(@Path("id") int regionId);

    @GET("/node/{slug}.json")
    void getNode(@Path("slug") String slug, Callback<Node> callback);

    @GET("/route/{slug}.json")
    Route getRoute(@Path("slug") String slug);

    /**
     * Overload that sends each map entry as its own query parameter instead of a slug in the path.
     */
    @GET("/route.json")
    Route getRoute(@QueryMap Map<String, String> slugs);

    /**
     * The same search endpoint appears in blocking and callback form, and both send the fixed m=1
     * parameter along with name and country.
     */
    @GET("/cgi-bin/search.fcgi?m=1")
    List<DistantNode> search(@Query("qn") String name, @Query("c") String country);

    @GET("/cgi-bin/search.fcgi?m=1")
    void search(@Query("qn") String name, @Query("c") String country, Callback<List<DistantNode>> callback);

    @GET("/cgi-bin/route.fcgi")
    List<Route> getRoutes(@Query("q") String coordinatesString);

    /**
     * Authenticated calls pass the access token in the X-Auth-Token header on each request.
     */
    @POST("/photo/{photo_id}/like.json")
    void like(@Header("X-Auth-Token") String accessToken, @Path("photo_id") long photoId, Callback<Like> callback);

    @DELETE("/photo/{photo_id}/like/{like_id}.json")
    void unlike(@Header("X-Auth-Token") String accessToken, @Path("photo_id") long photoId, @Path("like_id") long likeId, Callback<Like> callback);

    /**
     * Blocking upload of local items, whose SyncResponse is returned to the caller.
     */
    @POST("/account/track/sync.json")
    SyncResponse<Track> syncTracks(@Header("X-Auth-Token") String accessToken, @Body SyncData<Track> tracks);

    @POST("/account/route/sync.json")
    SyncResponse<RouteEntity> syncRoutes(@Header("X-Auth-Token") String accessToken, @Body SyncData<RouteEntity> routes);

    @GET("/communique.json")
    List<Communique> getCommuniques();

    @FormUrlEncoded
    @POST("/account/premium/trial.json")
    Premium activateTrial(@Header("X-Auth-Token") String accessToken, @Field("hardware_id") String hardwareId);

    @FormUrlEncoded
    @POST("/login.json")
    void login(@Field("username") String username,
               @Field("password") String password,
               @Field("device_id") String deviceId,
               @Field("hardware_id") String hardwareId,
               Callback<User> callback);

    @FormUrlEncoded
    @POST("/facebook-login.json")
    void facebookLogin(@Field("access_token") String accessToken,
                       @Field("email") String email,
                       @Field("privacy_consent") User.PrivacyConsent privacyConsent,
                       @Field("device_id") String deviceId,
                       @Field("hardware_id") String hardwareId,
                       Callback<User> callback);

    @FormUrlEncoded
    @POST("/register.json")
    void register(@Field("username") String username,
                  @Field("email") String email,
                  @Field("password") String password,
                  @Field("privacy_consent") User.PrivacyConsent privacyConsent,
                  @Field("device_id") String deviceId,
                  @Field("hardware_id") String hardwareId,
                  Callback<User> callback);

    @GET("/account/privacy.json")
    User getPrivacyConsent(@Header("X-Auth-Token") String accessToken);

    @FormUrlEncoded
    @PUT("/account/privacy.json")
    void updatePrivacyConsent(@Header("X-Auth-Token") String accessToken, @Field("privacy_consent") User.PrivacyConsent privacyConsent, @SuppressWarnings("SameParameterValue") @Field("email") String email, Callback<User> callback);

    /**
     * Blocking variant of the privacy update that sends no email field.
     */
    @FormUrlEncoded
    @PUT("/account/privacy.json")
    User updatePrivacyConsent(@Header("X-Auth-Token") String accessToken, @Field("privacy_consent") User.PrivacyConsent privacyConsent);
}
