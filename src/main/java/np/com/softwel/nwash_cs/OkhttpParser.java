package np.com.softwel.nwash_cs;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts requests to the server and reads its JSON answers.
 */
public class OkhttpParser {

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build();

    /**
     * The JSON object that the server answers, or null when there is no answer or it is no JSON
     * object.
     */
    public JSONObject postRequest(String url, RequestBody requestBody) {
        Request request = new Request.Builder().url(url).post(requestBody).build();
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            Log.e("OkhttpParser", "postRequest " + url, e);
            return null;
        }
    }
}
