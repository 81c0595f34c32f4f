/*
 * Drives the login dialog from MenuActivity's options menu against the StubServer that Host.start
 * brings up. It covers success, a wrong password, a blank field, no network and the training
 * checkbox. login fills and submits the dialog. Because the request runs in the background,
 * awaitTasks then polls until the progress dialog is gone, and only after that are toasts, alerts
 * and preferences checked.
 */
package np.com.softwel.nwash_cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in from the options menu against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MenuActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /**
     * Each call opens a fresh dialog through the menu item and reads it as the latest alert.
     */
    private AlertDialog login(String email, String password, boolean training) {
        shadowOf(activity).clickMenuItem(R.id.action_login);
        AlertDialog dialog = Host.latestAlert();
        ((EditText) dialog.findViewById(R.id.username)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        if (training) {
            ((CheckBox) dialog.findViewById(R.id.cbTraining)).setChecked(true);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void awaitTasks() {
        // A null dialog means no request was started; a hidden one means the background task has
        // finished.
        Host.idleUntil(() -> MenuActivity.getPDialog(activity) == null || !MenuActivity.getPDialog(activity).isShowing());
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void goodCredentialsAreStored() {
        login("surveyor@example.com", "secret", false);
        awaitTasks();
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        assertEquals("surveyor@example.com", preferences().getString("username", ""));
        assertEquals("17", preferences().getString("user_id", ""));
        assertEquals("10101", preferences().getString("user_mun", ""));
        // user_mun and InvAgency come from the server's answer, not from anything typed.
        assertEquals("Rural Water Supply and Sanitation Fund", preferences().getString("InvAgency", ""));
        // With a default of true, this passes only when isTraining was actually stored as false.
        assertFalse(preferences().getBoolean("isTraining", true));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsNoLogin() {
        login("surveyor@example.com", "wrong", false);
        awaitTasks();
        assertEquals("Invalid email or password", Host.message(Host.latestAlert()));
        // Reading null with a null default shows that no username was written.
        assertNull(preferences().getString("username", null));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        // A single space counts as empty, so the check trims the input before deciding.
        login("surveyor@example.com", " ", false);
        assertEquals("Username or Password is Empty", ShadowToast.getTextOfLatestToast());
        // No progress dialog was ever created, so no request was made.
        assertNull(MenuActivity.getPDialog(activity));
    }

    @Test
    public void noConnectedNetworkIsReported() {
        // Both networks are down; the next test's Host.start reconnects them.
        Host.connect(false);
        login("surveyor@example.com", "secret", false);
        awaitTasks();
        assertEquals("No Internet Connection!!", Host.message(Host.latestAlert()));
        assertNull(preferences().getString("username", null));
    }

    @Test
    public void trainingBoxOfACancelledDialogChangesNothing() {
        shadowOf(activity).clickMenuItem(R.id.action_login);
        AlertDialog dialog = Host.latestAlert();
        ((CheckBox) dialog.findViewById(R.id.cbTraining)).setChecked(true);
        // The box is ticked in a dialog that is then cancelled, and login opens a new dialog
        // without ticking it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        login("surveyor@example.com", "secret", false);
        awaitTasks();
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences().getBoolean("isTraining", true));
    }

    @Test
    public void trainingBoxSendsTheLoginToTheTrainingTwin() {
        // the primary server does not know the trainee, its training twin does
        login("trainee@example.com", "practice", true);
        awaitTasks();
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        // user_id 90 differs from the primary account's 17, showing that the answer came from the
        // training server.
        assertEquals("90", preferences().getString("user_id", ""));
        // With a default of false, the flag must have been stored as true.
        assertTrue(preferences().getBoolean("isTraining", false));
    }
}
