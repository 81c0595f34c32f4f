/*
 * Test support shared by every test class. start brings up a single StubServer for the JVM and
 * resets per-test device state. connect fakes the two networks, and linkWorkingDatabase maps the
 * app's fixed device path onto Robolectric's databases folder. seedLoginAndSync writes the
 * preferences and reference lists that the screens check before they allow a report to be created
 * or edited. Each setUp calls start first; seeding and row-building follow, and idleUntil,
 * latestAlert and message read results back.
 */
package np.com.softwel.nwash_cs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import np.com.softwel.nwash_cs.databases.InternalDatabase;
import stubs.StubServer;

/**
 * The host's part of a run: the stand-in server, the networks, the link from the device path of
 * the working database to the app's databases folder, and waiting for the app's background work.
 */
public class Host {

    /**
     * Kept across tests so the server is built once; start creates it only while this is null.
     */
    private static StubServer stub;

    /**
     * Starts the stand-in once and points the app at it; connects WIFI and MOBILE; the user has
     * granted the location permission.
     */
    public static StubServer start() throws IOException {
        if (stub == null) {
            stub = new StubServer(new File("stubs/stub-data.properties"), Files.createTempDirectory("stub-uploads").toFile());
            stub.start(0, 0);
            // Copies each server setting into the JVM's system properties.
            stub.settings().forEach(System::setProperty);
        }
        // Reset on every call, so a test that changes version_code does not leak into the next
        // one.
        stub.data.setProperty("version_code", "1");
        // Also reset on every call, undoing any Host.connect(false) from an earlier test.
        connect(true);
        linkWorkingDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return stub;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Networks named WIFI and MOBILE, both connected or both not. */
    public static void connect(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", connected));
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The type name is written by reflection so getTypeName reports WIFI or MOBILE for this
        // info.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** /data/data/<package>/databases, the working database's device path, leads to the app's databases. */
    public static void linkWorkingDatabase() throws IOException {
        // Only the parent of this path is used; mkdirs makes sure the target folder exists before
        // the link points at it.
        File databases = context().getDatabasePath("x").getParentFile();
        databases.mkdirs();
        File link = new File("/data/data/" + context().getPackageName() + "/databases");
        link.getParentFile().mkdirs();
        // createSymbolicLink fails when the link path already exists, so a link left by an earlier
        // test is removed first.
        Files.deleteIfExists(link.toPath());
        Files.createSymbolicLink(link.toPath(), databases.toPath());
    }

    /** Runs the main looper until done holds, while the app's background tasks work. */
    public static void idleUntil(BooleanSupplier done) {
        // Twenty-second deadline; with 10 ms sleeps the loop runs at most about 2000 rounds plus
        // the time spent idling.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // done is checked after each idle, so a condition that is already true returns after
            // one pass without sleeping.
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** What the login and the sync leave: the user's preferences and the reference lists. */
    public static void seedLoginAndSync(String userMunCode, String invAgency) {
        // commit writes synchronously, so an activity built right after this call already sees
        // these values.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("username", "surveyor@example.com").putString("password", "secret")
                .putString("user_id", "17").putString("user_mun", userMunCode)
                .putString("InvAgency", invAgency).putInt("sync_status", 1).commit();
        // Two entries per list, one for each chain: province 1 leads to district 101 and
        // municipality 10101, province 3 to district 301 and municipality 30101.
        InternalDatabase lists = new InternalDatabase(context());
        lists.addProvinces(new ContentValues[]{row("province_code", "1", "province_name", "Koshi"),
                row("province_code", "3", "province_name", "Bagmati")});
        lists.addDistricts(new ContentValues[]{row("district_code", "101", "district_name", "Taplejung", "province_code", "1"),
                row("district_code", "301", "district_name", "Kathmandu", "province_code", "3")});
        lists.addMunicipality(new ContentValues[]{
                row("mun_code", "10101", "mun_name", "Phungling", "district_code", "101", "province_code", "1"),
                row("mun_code", "30101", "mun_name", "Kathmandu Metro", "district_code", "301", "province_code", "3")});
        lists.addAgency(new ContentValues[]{row("org_id", "1", "org_name", "Agency A", "prg_short_name", "AA"),
                row("org_id", "2", "org_name", "Agency B", "prg_short_name", "AB")});
    }

    /**
     * Arguments alternate key then value: row("a","1","b","2") puts a=1 at i=0 and b=2 at i=2; an
     * odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    public static ContentValues row(String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }
}
