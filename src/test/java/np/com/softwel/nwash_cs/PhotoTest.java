/*
 * Checks the photo slots of MainActivity. A click on an empty slot asks the camera for a picture
 * written to a FileProvider uri. The result stores the bytes in the working database under the
 * report's uuid and shows them in the slot, and a click on a filled slot opens a viewer whose
 * negative button deletes the photo. The second test destroys the form while the camera is out and
 * clears MainActivity.photoUri, then delivers the result to a recreated form.
 */
package np.com.softwel.nwash_cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import np.com.softwel.nwash_cs.databases.ExternalDatabase;

/** Take, view and delete a photo of a report. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * setUp inserts a bare initial row with this uuid, so getImages(UUID) has a row at index 0 to
     * read.
     */
    private static final String UUID = "7A1C9E2B-3F4D-4E5A-8B6C-1D2E3F4A5B6C";

    private ExternalDatabase database;
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // FileProvider keeps the folders of its first test; each test here has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Host.seedLoginAndSync("0", "");
        database = new ExternalDatabase(Host.context());
        database.insertDataInTable(Host.row("uuid", UUID), "tbl_initial_details");
        intent = new Intent(Host.context(), MainActivity.class).putExtra("unique_code", "54321").putExtra("uuid", UUID);
    }

    /** The camera writes its picture where it was asked to. */
    private void cameraWrites(MainActivity form, String name) throws Exception {
        // A 1600 x 1200 picture filled with one colour, saved as JPEG at quality 90, serves as the
        // camera's output file.
        Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 200));
        // Written at the path the form looks for under each slot's name, for example
        // additional_photo_2.jpg for slot 2.
        try (OutputStream out = new FileOutputStream(form.getFile("", name))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void photoIsStoredShownAndDeleted() throws Exception {
        MainActivity form = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ImageView slot = form.findViewById(R.id.iv_additional_photo_2);

        slot.performClick();
        // The slot starts the camera for a result, which is why the intent comes from
        // getNextStartedActivityForResult.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("np.com.softwel.nwash_cs.provider", target.getAuthority());

        // The file has to exist before the result arrives, because the form handles RESULT_OK by
        // reading it.
        cameraWrites(form, "additional_photo_2.jpg");
        // Returning the same intent lets Robolectric route the result to the request that started
        // it.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());

        byte[] stored = database.getImages(UUID).get(0).getAdditional_photo_2();
        assertNotNull(stored);
        // Only the clicked slot gets a photo; slot 1 stays null.
        assertNull(database.getImages(UUID).get(0).getAdditional_photo_1());
        // Robolectric's MediaStore answers a blank 100 x 100 picture for the camera's file
        Bitmap decoded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        Bitmap shown = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        // Width and height of the stored bytes and of the shown bitmap must agree.
        assertEquals(decoded.getWidth(), shown.getWidth());
        assertEquals(decoded.getHeight(), shown.getHeight());
        // The slot's content description carries the file name once filled and goes back to empty
        // after deletion.
        assertEquals("additional_photo_2.jpg", slot.getContentDescription());

        slot.performClick();
        AlertDialog viewer = Host.latestAlert();
        assertNotNull(((ImageView) viewer.findViewById(R.id.iv_view_image)).getDrawable());
        // The viewer's negative button deletes the photo: afterwards the database column is null
        // again.
        viewer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(database.getImages(UUID).get(0).getAdditional_photo_2());
        assertEquals("", slot.getContentDescription());
    }

    @Test
    public void photoIsStoredWhenTheFormWasRecreatedWhileTheCameraWasOpen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controller.get().findViewById(R.id.iv_additional_photo_1).performClick();
        cameraWrites(controller.get(), "additional_photo_1.jpg");
        Bundle state = new Bundle();
        // saveInstanceState before destroy captures the bundle that the recreated form receives
        // through setup(state).
        controller.pause().stop().saveInstanceState(state).destroy();
        MainActivity.photoUri = null; // the process was gone

        MainActivity form = Robolectric.buildActivity(MainActivity.class, intent).setup(state).get();
        // The result goes straight to the new form, with the request code taken from its own
        // requestCode field.
        form.onActivityResult(form.requestCode, Activity.RESULT_OK, new Intent());
        assertNotNull(database.getImages(UUID).get(0).getAdditional_photo_1());
        // Slot 1 is filled even though photoUri was cleared before the form was recreated.
        assertEquals("additional_photo_1.jpg", ((ImageView) form.findViewById(R.id.iv_additional_photo_1)).getContentDescription());
    }
}
