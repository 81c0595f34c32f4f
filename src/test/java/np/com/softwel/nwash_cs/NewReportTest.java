/*
 * Covers the New button on MenuActivity. A gate first requires a login and then a sync. The
 * unique-code dialog refuses codes that are not five characters long or are already taken by a
 * report folder. Any other code starts MainActivity with a fresh uuid whose row is already in the
 * working database. menu builds a new MenuActivity on each call, so every press of New meets the
 * current preferences.
 */
package np.com.softwel.nwash_cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import np.com.softwel.nwash_cs.databases.ExternalDatabase;

/** Start a new report from the New button. */
@RunWith(RobolectricTestRunner.class)
public class NewReportTest {

    private MenuActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private MenuActivity menu() {
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // When both checks pass this opens the code dialog, otherwise it shows an alert; either
        // one is then read as the latest alert.
        activity.findViewById(R.id.btn_new).performClick();
        return activity;
    }

    /** Types the code, presses Continue and answers the dialog's message. */
    private String enterCode(AlertDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.et_unique_code)).setText(code);
        dialog.findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void refusedBeforeLoginAndBeforeSync() {
        menu();
        assertEquals("कृपया लग इन गर्नुहोस्!!\nPlease Login!!", Host.message(Host.latestAlert()));
        // A username alone passes the login check but leaves sync_status unset, so the sync
        // refusal follows.
        PreferenceManager.getDefaultSharedPreferences(Host.context()).edit().putString("username", "surveyor@example.com").commit();
        menu();
        assertEquals("कृपया डाटा सिङ्क (SYNC) गर्नुहोस्!!\nPlease SYNC data!!", Host.message(Host.latestAlert()));
    }

    @Test
    public void codeMustHaveFiveCharactersAndBeUnused() {
        Host.seedLoginAndSync("0", "");
        menu();
        // A report folder whose second underscore-separated part is 12345 marks that code as used.
        new File(activity.getFileFolder(""), "CS_12345_20261216_17").mkdirs();
        // folders with short names stand beside the reports
        new File(activity.getFileFolder(""), "misc").mkdirs();
        new File(activity.getFileFolder(""), "U_misc").mkdirs();
        AlertDialog dialog = Host.latestAlert();
        // Four characters and an empty string get the same length message; the same dialog stays
        // open between tries.
        assertEquals("Please enter 5 digit unique code", enterCode(dialog, "1234"));
        assertEquals("Please enter 5 digit unique code", enterCode(dialog, ""));
        assertEquals("The unique code is already used, please type another 5 digit code", enterCode(dialog, "12345"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A free code starts the form, so the returned message is not needed here.
        enterCode(dialog, "54321");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("54321", started.getStringExtra("unique_code"));
        String uuid = started.getStringExtra("uuid");
        // 36 is the length of a UUID in its usual text form: 32 hex digits plus 4 hyphens.
        assertEquals(36, uuid.length());
        try (Cursor cursor = new ExternalDatabase(Host.context()).getReadableDatabase()
                .rawQuery("SELECT uuid FROM tbl_initial_details", null)) {
            cursor.moveToFirst();
            // Exactly one row, so starting the report wrote a single initial row keyed by the uuid
            // passed to the form.
            assertEquals(1, cursor.getCount());
            assertEquals(uuid, cursor.getString(0));
        }
    }
}
