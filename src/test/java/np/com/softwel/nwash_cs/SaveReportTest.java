/*
 * Exercises MainActivity's new-report form. It covers the linked province, district and
 * municipality spinners, presets taken from the user's preferences, the section shown for each
 * system type, and the location fields filled from a GPS fix, including permission and listener
 * handling. It also checks the validation messages and a full save that exports the report. open
 * seeds the preferences and lists, inserts the report's initial row and builds the form; select,
 * type, fix and text then drive and read it. fillValidReport builds the report that the save test
 * stores as it is.
 */
package np.com.softwel.nwash_cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import np.com.softwel.nwash_cs.databases.ExternalDatabase;

/** Fill and save a new report. */
@RunWith(RobolectricTestRunner.class)
public class SaveReportTest {

    /**
     * open inserts an initial row under this uuid before the form is built, and the exported
     * report is read back by it.
     */
    private static final String UUID = "0F8C3B5E-2D4A-4C21-9E77-5A1B2C3D4E5F";
    /**
     * Kept so tests can drive the form's lifecycle, such as destroying it to check that GPS
     * listening stops.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity form;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * userMunCode "0" leaves the location spinners open, while a seeded code such as 10101 presets
     * and locks them; a non-empty invAgency does the same for the agency spinner.
     */
    private MainActivity open(String userMunCode, String invAgency) {
        Host.seedLoginAndSync(userMunCode, invAgency);
        new ExternalDatabase(Host.context()).insertDataInTable(Host.row("uuid", UUID), "tbl_initial_details");
        Intent intent = new Intent(Host.context(), MainActivity.class)
                .putExtra("unique_code", "54321").putExtra("uuid", UUID);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        form = controller.get();
        return form;
    }

    private void select(int spinnerId, String entry) {
        Spinner spinner = form.findViewById(spinnerId);
        // setSpinnerValue selects the entry by its text; the idle then runs the selection
        // listeners, and that is when dependent lists and sections update.
        form.setSpinnerValue(entry, spinner);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int editId, String text) {
        ((EditText) form.findViewById(editId)).setText(text);
    }

    /** A GPS fix at 2026-12-16 10:00 UTC. */
    private void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(27.7172);
        location.setLongitude(85.324);
        location.setAltitude(1400.456);
        location.setAccuracy(4.56789f);
        location.setTime(1797415200000L);
        // The fix goes through the form's LocationManager; idling delivers it to the listener on
        // the main looper.
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int editId) {
        return ((EditText) form.findViewById(editId)).getText().toString();
    }

    @Test
    public void locationListsFollowEachOther() {
        open("0", "");
        Spinner districts = form.findViewById(R.id.sp_district);
        Spinner municipalities = form.findViewById(R.id.sp_municipality);
        select(R.id.sp_province, "3--Bagmati");
        // Two entries for the one seeded district of province 3: position 0 is a leading
        // placeholder and position 1 is the district, so province 1's district is filtered out.
        assertEquals(2, districts.getCount());
        assertEquals("301--Kathmandu", districts.getItemAtPosition(1));
        select(R.id.sp_district, "301--Kathmandu");
        // The same pattern one level down: municipality 30101 belongs to district 301.
        assertEquals(2, municipalities.getCount());
        assertEquals("30101--Kathmandu Metro", municipalities.getItemAtPosition(1));
    }

    @Test
    public void usersMunicipalityAndAgencyArePresetAndLocked() {
        open("10101", "Agency B");
        shadowOf(Looper.getMainLooper()).idle();
        // A preset municipality and agency lock all four spinners.
        for (int id : new int[]{R.id.sp_province, R.id.sp_district, R.id.sp_municipality, R.id.sp_agency}) {
            assertFalse(form.findViewById(id).isEnabled());
        }
        // 10101 belongs to district 101, which belongs to province 1, so the chain is filled
        // upwards from the municipality.
        assertEquals("1--Koshi", ((Spinner) form.findViewById(R.id.sp_province)).getSelectedItem());
        assertEquals("101--Taplejung", ((Spinner) form.findViewById(R.id.sp_district)).getSelectedItem());
        assertEquals("10101--Phungling", ((Spinner) form.findViewById(R.id.sp_municipality)).getSelectedItem());
        assertEquals("Agency B", ((Spinner) form.findViewById(R.id.sp_agency)).getSelectedItem());
    }

    @Test
    public void systemTypeShowsItsSection() {
        open("0", "");
        select(R.id.sp_system, "Ongoing Sanitation System");
        // Ongoing also shows the observed-location section; switching to New hides the ongoing
        // section again, so only the chosen system's section stays visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_ongoing_sanitation_system).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_observed_location).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_existing_sanitation_system).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_new_sanitation_system).getVisibility());
        select(R.id.sp_system, "New Sanitation System");
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_new_sanitation_system).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_ongoing_sanitation_system).getVisibility());
    }

    @Test
    public void gpsFixFillsTheLocationFields() {
        open("0", "");
        fix();
        assertEquals("27.7172", text(R.id.et_latitude));
        assertEquals("85.324", text(R.id.et_longitude));
        // 1400.456 is rounded to two decimals as 1400.46, and accuracy 4.56789 to three decimals
        // as 4.568 with a metre suffix; latitude and longitude keep their digits.
        assertEquals("1400.46", text(R.id.et_elevation));
        assertEquals("4.568 m", text(R.id.et_accuracy));
        // The visit date is taken from the fix time in year/month/day form with slashes.
        assertEquals("2026/12/16", text(R.id.et_visit_date));
    }

    @Test
    public void gpsFixUnderADecimalCommaLocaleFillsTheFields() {
        Locale locale = Locale.getDefault();
        // Under German defaults, numbers format with a decimal comma; the form must still write
        // dots.
        Locale.setDefault(Locale.GERMANY);
        try {
            open("0", "");
            fix();
        } finally {
            // Restored before the assertions so later tests run with the usual locale; the form
            // was opened and filled while German was the default.
            Locale.setDefault(locale);
        }
        assertEquals("1400.46", text(R.id.et_elevation));
        assertEquals("4.568 m", text(R.id.et_accuracy));
    }

    @Test
    public void gpsListensOnceAndStopsWhenTheFormCloses() {
        open("0", "");
        form.findViewById(R.id.fab_location).performClick();
        // Two presses, yet only one listener is registered.
        form.findViewById(R.id.fab_location).performClick();
        ShadowLocationManager gps = shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE));
        assertEquals(1, gps.getLocationUpdateListeners().size());
        // After destroy no listener remains, so closing the form unregisters it.
        controller.pause().stop().destroy();
        assertEquals(0, gps.getLocationUpdateListeners().size());
    }

    @Test
    public void locationPermissionIsAskedForAndItsGrantStartsTheFix() {
        // The permission is denied before the form opens, so opening the form requests it instead
        // of listening.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open("0", "");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
        fix();
        // Without the grant the fix is not received, so the latitude field stays empty.
        assertEquals("", text(R.id.et_latitude));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric records the request; the answer is delivered here by hand with the request's
        // own code.
        form.onRequestPermissionsResult(shadowOf(form).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        fix();
        assertEquals("27.7172", text(R.id.et_latitude));
    }

    /** A report that passes every check but the one a test leaves out. */
    private void fillValidReport() {
        // 10101 presets the location spinners and Agency A the agency, so only the remaining
        // fields are typed and the GPS fills the location.
        open("10101", "Agency A");
        select(R.id.sp_system, "Existing Sanitation System");
        type(R.id.et_ward, "4");
        type(R.id.et_community_name, "Phungling Tole");
        type(R.id.et_total_hh, "120");
        fix();
    }

    @Test
    public void emptyRequiredFieldsAreRefusedWithTheirMessages() {
        fillValidReport();
        type(R.id.et_community_name, "");
        form.findViewById(R.id.btn_save).performClick();
        // Saving runs the validation, which sets its message as the error on the empty field.
        assertEquals("Please type Community Name", ((EditText) form.findViewById(R.id.et_community_name)).getError());

        type(R.id.et_community_name, "Phungling Tole");
        select(R.id.sp_conveyance_asset_value_status, "Yes");
        // Choosing Yes reveals the value field, which then becomes required.
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_conveyance_asset_value).getVisibility());
        type(R.id.et_conveyance_asset_value, "0");
        // check_validation is called directly and returns false for the refused value.
        assertFalse(form.check_validation());
        // 0 is refused just like an empty value.
        assertEquals("Conveyance asset value cannot be empty or 0 (zero)",
                ((EditText) form.findViewById(R.id.et_conveyance_asset_value)).getError());
        // No started activity means the form did not leave after either refusal.
        assertTrue(shadowOf(form).getNextStartedActivity() == null);
    }

    @Test
    public void locationPlaceholderIsRefused() {
        // user_mun 0 leaves the province at its placeholder while the other fields are filled, and
        // the toast names the province.
        open("0", "Agency A");
        select(R.id.sp_system, "New Sanitation System");
        type(R.id.et_ward, "4");
        type(R.id.et_community_name, "Phungling Tole");
        fix();
        assertFalse(form.check_validation());
        assertEquals("Please select Province", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agencyPlaceholderIsRefusedNamingTheAgency() {
        // With the municipality preset and no agency in the preferences, the agency spinner sits
        // at its placeholder.
        open("10101", "");
        assertFalse(form.check_validation());
        assertEquals("Please select Agency", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodReportIsSavedAndExported() {
        fillValidReport();
        form.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Name of the exported report: CS_, the unique code 54321, digits from the visit date, and
        // 17, the seeded user_id.
        String name = "CS_54321_20261216_17";
        // The export is looked up with getFile under the report's name, as a file named after the
        // report.
        File exported = form.getFile(name, name + ".db");
        assertTrue(exported.exists());
        // Reading both the initial row and the existing-system row by the bound uuid checks that
        // both tables were exported.
        try (SQLiteDatabase report = SQLiteDatabase.openDatabase(exported.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor initial = report.rawQuery("SELECT db_name, muni_code, ward, community_name, total_hh, latitude, "
                     + "agency_name, sanitation_system, visit_date FROM tbl_initial_details WHERE uuid=?", new String[]{UUID});
             Cursor existing = report.rawQuery("SELECT db_name FROM tbl_existing_sanitation_system WHERE uuid=?", new String[]{UUID})) {
            assertTrue(initial.moveToFirst());
            // db_name is filled with the export name on save, in both tables.
            assertEquals(name, initial.getString(0));
            assertEquals("10101", initial.getString(1));
            assertEquals("4", initial.getString(2));
            assertEquals("Phungling Tole", initial.getString(3));
            assertEquals("120", initial.getString(4));
            // Latitude is read as a number and compared with a 1e-9 tolerance.
            assertEquals(27.7172, initial.getDouble(5), 1e-9);
            assertEquals("Agency A", initial.getString(6));
            assertEquals("Existing Sanitation System", initial.getString(7));
            assertEquals("2026/12/16", initial.getString(8));
            assertTrue(existing.moveToFirst());
            assertEquals(name, existing.getString(0));
        }
        // A successful save finishes the form and returns to the menu.
        assertEquals(MenuActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }
}
