package np.com.softwel.nwash_cs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import okhttp3.FormBody;

public class Util {

    private static final String url_app_version = MenuActivity.BaseUrl + "/api/fetchData/AppVersion";

    /**
     * Asks the server for the newest version code and stores whether it is newer than this app's
     * in the preference update_available. Returns 1 when an update is available, 2 when the app
     * is up to date and 0 when the server cannot be asked.
     */
    public static int checkUpdate(Context context) {
        JSONObject json = new OkhttpParser().postRequest(url_app_version, new FormBody.Builder().build());
        if (json == null || !json.has("VersionCode")) {
            return 0;
        }
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            boolean updateAvailable = json.getLong("VersionCode") > installed;
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("update_available", updateAvailable).apply();
            return updateAvailable ? 1 : 2;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
