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
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;

import np.com.softwel.nwash_cs.databases.ExternalDatabase;

/** J5: take, view and delete a photo of a report. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private static final String UUID = "7A1C9E2B-3F4D-4E5A-8B6C-1D2E3F4A5B6C";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void photoIsStoredShownAndDeleted() throws Exception {
        Host.seedLoginAndSync("0", "");
        ExternalDatabase database = new ExternalDatabase(Host.context());
        database.insertDataInTable(Host.row("uuid", UUID), "tbl_initial_details");
        Intent intent = new Intent(Host.context(), MainActivity.class).putExtra("unique_code", "54321").putExtra("uuid", UUID);
        MainActivity form = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ImageView slot = form.findViewById(R.id.iv_additional_photo_2);

        slot.performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("np.com.softwel.nwash_cs.provider", target.getAuthority());

        // the camera writes its picture where it was asked to
        Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 200));
        try (OutputStream out = new FileOutputStream(form.getFile("", "additional_photo_2.jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());

        byte[] stored = database.getImages(UUID).get(0).getAdditional_photo_2();
        assertNotNull(stored);
        assertNull(database.getImages(UUID).get(0).getAdditional_photo_1());
        // Robolectric's MediaStore answers a blank 100 x 100 picture for the camera's file
        Bitmap decoded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        Bitmap shown = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        assertEquals(decoded.getWidth(), shown.getWidth());
        assertEquals(decoded.getHeight(), shown.getHeight());
        assertEquals("additional_photo_2.jpg", slot.getContentDescription());

        slot.performClick();
        AlertDialog viewer = Host.latestAlert();
        assertNotNull(((ImageView) viewer.findViewById(R.id.iv_view_image)).getDrawable());
        viewer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(database.getImages(UUID).get(0).getAdditional_photo_2());
        assertEquals("", slot.getContentDescription());
    }
}
