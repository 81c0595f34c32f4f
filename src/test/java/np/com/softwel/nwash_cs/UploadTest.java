/*
 * Drives report upload from MenuActivity. setUp seeds a login and lists, records a report row in
 * ExternalDatabase and exports its file. Each test then walks the picker dialog, the confirmation
 * and the StubServer's reply. A good upload must arrive byte for byte in the stub's upload folder
 * and be renamed with a U_ prefix, so the picker lists it as uploaded. A refused upload keeps its
 * name, and pressing Sync with nothing picked is refused.
 */
package np.com.softwel.nwash_cs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import np.com.softwel.nwash_cs.databases.ExternalDatabase;
import stubs.StubServer;

/** Upload a saved report to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Used as the report's db_name, its folder name and its .db file name.
     */
    private static final String REPORT = "CS_33333_20261216_17";
    private StubServer stub;
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        stub = Host.start();
        Host.seedLoginAndSync("0", "");
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        new ExternalDatabase(Host.context()).insertDataInTable(Host.row("uuid", "U3", "db_name", REPORT), "tbl_initial_details");
        // Produces the .db file that the tests read through getFile(REPORT, REPORT + ".db").
        menu.exportDB(REPORT);
    }

    /** Opens the picker; picks the first not-uploaded report unless pick is false; presses Sync. */
    private AlertDialog upload(boolean pick) {
        menu.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = Host.latestAlert();
        if (pick) {
            ListView notUploaded = picker.findViewById(R.id.tab_report_listview);
            // populateItems builds the row views under Robolectric, without which getChildAt(0)
            // has no row to click.
            shadowOf(notUploaded).populateItems();
            notUploaded.performItemClick(notUploaded.getChildAt(0), 0, 0);
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is either the confirmation dialog or the refusal alert, whichever the Sync press
        // left showing last.
        return Host.latestAlert();
    }

    private void confirm(AlertDialog confirmation) {
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first runs the work the click posted; the wait then lasts until the progress
        // dialog closes.
        Host.idleUntil(() -> !MenuActivity.getPDialog(menu).isShowing());
    }

    @Test
    public void noPickIsRefused() {
        assertEquals("कुनै एउटा रिपोर्ट छान्नुहोस्\n(No report selected. Please select a report.)", Host.message(upload(false)));
    }

    @Test
    public void pickedReportReachesTheServerAndMovesToUploaded() throws Exception {
        // Read before uploading, since a good upload moves the file out of this folder.
        byte[] report = Files.readAllBytes(menu.getFile(REPORT, REPORT + ".db").toPath());
        confirm(upload(true));
        assertEquals("Uploaded Successfully", Host.message(Host.latestAlert()));
        // The stub stores only the part's bare file name, under uploadDir/primary.
        assertArrayEquals(report, Files.readAllBytes(new File(stub.uploadDir, "primary/" + REPORT + ".db").toPath()));
        assertFalse(menu.getFileFolder(REPORT).exists());
        assertTrue(menu.getFile("U_" + REPORT, "U_" + REPORT + ".db").exists());

        menu.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = Host.latestAlert();
        assertEquals(0, ((ListView) picker.findViewById(R.id.tab_report_listview)).getCount());
        assertEquals(1, ((ListView) picker.findViewById(R.id.u_tab_report_listview)).getCount());
    }

    @Test
    public void refusedUploadKeepsTheName() throws Exception {
        // These bytes lack the 16-byte SQLite header that the stub checks before keeping a file.
        Files.write(menu.getFile(REPORT, REPORT + ".db").toPath(), "not a database".getBytes());
        confirm(upload(true));
        assertEquals("The file is not a SQLite database", Host.message(Host.latestAlert()));
        assertTrue(menu.getFile(REPORT, REPORT + ".db").exists());
        assertFalse(menu.getFileFolder("U_" + REPORT).exists());
    }
}
