/*
 * Triggers MenuActivity's check-update menu item under three server states. These are a raised
 * version_code, the version as loaded from the stub's data, and no server at all. Each test
 * asserts the alert or snackbar text and whether the update card is visible.
 */
package np.com.softwel.nwash_cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Check for an update from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private StubServer stub;
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        stub = Host.start();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    private void check() {
        shadowOf(menu).clickMenuItem(R.id.action_check_update);
        // Unlike SyncTest's wait there is no null check, so the menu item must have created the
        // progress dialog.
        Host.idleUntil(() -> !MenuActivity.getPDialog(menu).isShowing());
    }

    private int card() {
        return menu.findViewById(R.id.cv_update_available).getVisibility();
    }

    @Test
    public void newerVersionShowsTheCard() {
        // The stub returns this value as VersionCode, so 2 reads as newer than the running app.
        stub.data.setProperty("version_code", "2");
        check();
        assertEquals("Please update your app", Host.message(Host.latestAlert()));
        assertEquals(View.VISIBLE, card());
    }

    @Test
    public void sameVersionShowsTheSnackbarAndNoCard() {
        check();
        View snackbarText = menu.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No Update Available. App is up to date", ((TextView) snackbarText).getText().toString());
        assertEquals(View.GONE, card());
    }

    @Test
    public void noServerShowsNoConnection() throws Exception {
        // stop() closes both the API listener and the proxy the connectivity probe goes through.
        stub.stop();
        try {
            check();
        } finally {
            // Restarted on the same ports so the URLs the app already uses keep reaching the stub.
            stub.start(stub.port(), stub.proxyPort());
        }
        assertEquals("No Internet Connection", Host.message(Host.latestAlert()));
        assertEquals(View.GONE, card());
    }
}
