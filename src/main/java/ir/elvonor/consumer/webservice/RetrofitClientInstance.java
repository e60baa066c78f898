/*
 * Lazily builds and caches one Retrofit object shared by every service interface. Each call reads
 * the address property and compares it, and the requested timeout, with the values the cache was
 * built from; any difference rebuilds both the OkHttp client and Retrofit. Gson parses the
 * replies. Alternating timeouts, say 10 then 30 then 10, rebuild the client on every one of those
 * calls.
 */
package ir.elvonor.consumer.webservice;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app. The server's address is read from the system property
 * elvonor.base.url, defaulting to the vendor's address; only its scheme, host and port count,
 * because every interface path starts with "/". The instance is kept and rebuilt only when the
 * address or the timeout asked for differs from the one it was built with.
 */
public class RetrofitClientInstance {

    private static final String BASE_URL_PROPERTY = "elvonor.base.url";
    private static final String DEFAULT_BASE_URL = "https://app.vendor.example/";
    /**
     * OkHttp's own default connect, read and write timeout.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;
    private static int retrofitTimeoutSeconds;

    public static Retrofit getRetrofitInstance() {
        return getRetrofitInstance(DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Uses timeoutSeconds as the connect, read and write timeout. Callbacks of enqueued calls run
     * on the main thread.
     */
    public static Retrofit getRetrofitInstance(int timeoutSeconds) {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // The null check covers the first call, when retrofitBaseUrl is still null and
        // retrofitTimeoutSeconds is 0. A first request for 0 seconds, which OkHttp treats as no
        // timeout, is still built then.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl) || timeoutSeconds != retrofitTimeoutSeconds) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();
            // Handler.post on the main Looper is the executor for callbacks, so onResponse and
            // onFailure can touch views directly.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            // Recorded only after both builds succeed. A malformed address makes baseUrl throw
            // before this point, which leaves the previous instance and its keys in place.
            retrofitBaseUrl = baseUrl;
            retrofitTimeoutSeconds = timeoutSeconds;
        }
        return retrofit;
    }
}
