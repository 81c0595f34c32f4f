/*
 * Checks the Edit flow from MenuActivity. setUp saves one report and one upload-marked report as
 * exported files, then empties the working database, so anything the form later shows can only
 * come from the exported report. picker opens the chooser dialog that both tests start from. One
 * test presses OK with nothing picked; the other picks the single pending report, reopens it in
 * MainActivity, changes one field and saves it back. Host.start and the seeded lists must come
 * first, since the municipality and agency spinners are matched against those lists.
 */
package np.com.softwel.nwash_cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import np.com.softwel.nwash_cs.databases.ExternalDatabase;

/** Edit a saved report. */
@RunWith(RobolectricTestRunner.class)
public class EditReportTest {

    /**
     * Report name whose second underscore-separated part, 11111, is the unique code the edit
     * intent is expected to carry.
     */
    private static final String REPORT = "CS_11111_20261216_17";
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.seedLoginAndSync("0", "");
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // a saved report and an uploaded one, then a working database that holds neither
        ExternalDatabase database = new ExternalDatabase(Host.context());
        // Both rows share uuid U1 and db_name REPORT, which lets the saved-back file be queried by
        // uuid after the edit.
        database.insertDataInTable(Host.row("uuid", "U1", "db_name", REPORT, "province_code", "1",
                "district_code", "101", "muni_code", "10101", "ward", "4", "community_name", "Old Tole",
                "latitude", "27.7", "longitude", "85.3", "elevation", "1400", "visit_date", "2026/12/16",
                "sanitation_system", "New Sanitation System", "agency_name", "Agency B"), "tbl_initial_details");
        database.insertDataInTable(Host.row("uuid", "U1", "db_name", REPORT, "new_project_name", "Old Project",
                "new_scheme_type", "Sewerage System", "total_estimate_as_per_dpr_status", "No"), "tbl_new_sanitation_system");
        // Export happens after both inserts so REPORT's file holds the initial and new-system
        // rows; the U_-prefixed name is the one the picker lists as uploaded.
        menu.exportDB(REPORT);
        menu.exportDB("U_CS_22222_20261215_17");
        database.emptyInitial();
        database.emptyNewSysTable();
    }

    /**
     * Clicks Edit and idles the main looper so the chooser dialog exists before it is fetched as
     * the latest alert.
     */
    private AlertDialog picker() {
        menu.findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Host.latestAlert();
    }

    @Test
    public void editWithoutPickIsRefused() {
        AlertDialog picker = picker();
        ListView notUploaded = picker.findViewById(R.id.tab_report_listview);
        ListView uploaded = picker.findViewById(R.id.u_tab_report_listview);
        // One entry in each list: REPORT among the pending ones, the U_ name among the uploaded
        // ones.
        assertEquals(1, notUploaded.getCount());
        assertEquals(1, uploaded.getCount());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("कुनै एउटा रिपोर्ट छान्नुहोस्\n(Please select a report to edit.)", Host.message(Host.latestAlert()));
        // Null here means the refusal stopped the flow before any edit screen was launched.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void pickedReportIsShownAndSavedBack() {
        AlertDialog picker = picker();
        ListView notUploaded = picker.findViewById(R.id.tab_report_listview);
        // ListView children exist only after Robolectric lays out its items; without this
        // getChildAt(0) would be null.
        shadowOf(notUploaded).populateItems();
        notUploaded.performItemClick(notUploaded.getChildAt(0), 0, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(REPORT, intent.getStringExtra("db_name"));
        assertEquals("11111", intent.getStringExtra("unique_code"));
        // getIntExtra falls back to 0, so 1 proves the edit flag was set rather than left absent.
        assertEquals(1, intent.getIntExtra("edit", 0));

        MainActivity form = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText community = form.findViewById(R.id.et_community_name);
        assertEquals("Old Tole", community.getText().toString());
        assertEquals("Old Project", ((EditText) form.findViewById(R.id.et_new_project_name)).getText().toString());
        // Spinner entries take the form code--name, built from the municipality list that Host
        // seeded.
        assertEquals("10101--Phungling", ((Spinner) form.findViewById(R.id.sp_municipality)).getSelectedItem());
        assertEquals("Agency B", ((Spinner) form.findViewById(R.id.sp_agency)).getSelectedItem());
        Spinner system = form.findViewById(R.id.sp_system);
        assertEquals("New Sanitation System", system.getSelectedItem());
        assertFalse(system.isEnabled());

        community.setText("New Tole");
        form.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit is written into the exported report file, not into the emptied working
        // database.
        File saved = menu.getFile(REPORT, REPORT + ".db");
        try (SQLiteDatabase report = SQLiteDatabase.openDatabase(saved.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = report.rawQuery("SELECT community_name, latitude FROM tbl_initial_details WHERE uuid='U1'", null)) {
            cursor.moveToFirst();
            assertEquals("New Tole", cursor.getString(0));
            // Latitude was not touched in the form; reading it back checks that saving one changed
            // field keeps the others.
            assertEquals(27.7, cursor.getDouble(1), 1e-9);
        }
        // After saving, the form hands control back to the menu.
        assertEquals(MenuActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
