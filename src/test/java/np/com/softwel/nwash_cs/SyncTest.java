/*
 * Drives MenuActivity's sync button against the StubServer from setUp, then checks what the app
 * keeps. The cases are: the alert shown before login; the toast, sync_status, InternalDatabase
 * rows and MainActivity province spinner after a good sync; the toast for a reply that is not
 * JSON; and lists that survive a refused sync. Login is only the username preference written by
 * logIn, so no login request is sent.
 */
package np.com.softwel.nwash_cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import np.com.softwel.nwash_cs.databases.InternalDatabase;
import stubs.StubServer;

/** Sync the reference lists from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Taken from Host.start() before each test; unreadableAnswerIsReported edits its data while it
     * runs.
     */
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = Host.start();
    }

    private MenuActivity sync() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        activity.findViewById(R.id.btn_sync).performClick();
        // Accepting a null dialog lets the wait end when the click never made a progress dialog.
        Host.idleUntil(() -> MenuActivity.getPDialog(activity) == null || !MenuActivity.getPDialog(activity).isShowing());
        return activity;
    }

    private void logIn(String email) {
        // commit() writes synchronously, so the activity built afterwards already sees the email.
        PreferenceManager.getDefaultSharedPreferences(Host.context()).edit().putString("username", email).commit();
    }

    @Test
    public void refusedBeforeLogin() {
        sync();
        assertEquals("Please Login to fetch data.", Host.message(Host.latestAlert()));
    }

    @Test
    public void fillsTheListsThatTheReportFormShows() {
        logIn("surveyor@example.com");
        sync();
        assertEquals("Sync complete", ShadowToast.getTextOfLatestToast());
        // The default of 0 means a 1 here can only come from the sync storing it.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(Host.context()).getInt("sync_status", 0));
        InternalDatabase lists = new InternalDatabase(Host.context());
        // a name that the server sends as null falls back to the Nepali one
        assertEquals("काठमाडौं महानगरपालिका", lists.getFromMunCode("30101").getMun_name());
        assertEquals(Arrays.asList("Rural Water Supply and Sanitation Fund", "Department of Water Supply and Sewerage Management"),
                lists.getAgencies());

        MainActivity form = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner provinces = form.findViewById(R.id.sp_province);
        // There are three items, with provinces at positions 1 and 2 written as code--name;
        // province 3 shows its Nepali name.
        assertEquals(3, provinces.getCount());
        assertEquals("1--Koshi Province", provinces.getItemAtPosition(1));
        assertEquals("3--बागमती प्रदेश", provinces.getItemAtPosition(2));
    }

    @Test
    public void unreadableAnswerIsReported() {
        String provinces = stub.data.getProperty("primary.Province");
        // The stub inserts this property's text as-is into its JSON, so the whole reply stops
        // parsing.
        stub.data.setProperty("primary.Province", "}"); // the answer is no JSON
        logIn("surveyor@example.com");
        try {
            sync();
        } finally {
            // Restored in finally so the broken list does not outlive this test, even if sync()
            // throws.
            stub.data.setProperty("primary.Province", provinces);
        }
        assertEquals("No response from server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedSyncKeepsTheOldLists() {
        // Fills the lists first, so the checks below can tell whether the refused sync wiped them.
        Host.seedLoginAndSync("0", "");
        logIn("stranger@example.com");
        sync();
        // The stub answers result false with this message for an email that is not a user of its
        // site.
        assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
        assertEquals("Koshi", new InternalDatabase(Host.context()).getProvinceNameFromPcode("1").getProvince_name());
        assertEquals(2, new InternalDatabase(Host.context()).getAgencies().size());
    }
}
