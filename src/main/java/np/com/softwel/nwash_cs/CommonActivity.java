package np.com.softwel.nwash_cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import np.com.softwel.nwash_cs.databases.ExternalDatabase;

/**
 * Base of the app's screens: the report folders, the working database and small view helpers.
 */
public class CommonActivity extends AppCompatActivity {

    /**
     * The working database that ExternalDatabase opens, relative to Environment.getDataDirectory().
     */
    public static final String CURRENT_DB_PATH = "data/np.com.softwel.nwash_cs/databases/" + ExternalDatabase.DATABASE_NAME;
    /**
     * The folder that holds one folder per report, each with the report's .db file.
     */
    public static String export_path;
    /**
     * Photos are scaled so that their longer side is at most this many pixels.
     */
    private static final int MAX_PHOTO_SIDE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        export_path = new File(getExternalFilesDir(null), "NWASH_CS").getAbsolutePath();
    }

    public File getFileFolder(String folder) {
        return new File(export_path, folder);
    }

    public File getFile(String folder, String name) {
        return new File(getFileFolder(folder), name);
    }

    /**
     * The names of the report folders.
     */
    public List<String> listOfFolders() {
        List<String> folders = new ArrayList<>();
        File[] files = getFileFolder("").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file.getName());
                }
            }
        }
        return folders;
    }

    /**
     * Copies the working database to <dbName>/<dbName>.db in the report folder.
     */
    public boolean exportDB(String dbName) {
        File folder = getFileFolder(dbName);
        folder.mkdirs();
        try (FileChannel src = new FileInputStream(getDatabasePath(ExternalDatabase.DATABASE_NAME)).getChannel();
             FileChannel dst = new FileOutputStream(getFile(dbName, dbName + ".db")).getChannel()) {
            dst.transferFrom(src, 0, src.size());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void alertMessage(Context context, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Alert!!!");
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", null);
        dialog.show();
    }

    /**
     * Asks a yes/no question; "No" runs noListener.
     */
    public void trainingAlertMessage(Context context, String message, DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Alert!!!");
        dialog.setMessage(message);
        dialog.setPositiveButton("Yes", null);
        dialog.setNegativeButton("No", noListener);
        dialog.show();
    }

    /**
     * The trimmed text; with type 1 (a number field) an empty field reads "0".
     */
    public String getEditTextValue(EditText editText, int type) {
        String value = editText.getText().toString().trim();
        if (type == 1 && value.equals("")) {
            return "0";
        }
        return value;
    }

    public void setEditextValue(String value, EditText editText) {
        editText.setText(value);
    }

    /**
     * The selected entry, or "" when nothing is selected or the select placeholder is.
     */
    public String getSpinnerValue(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        if (item == null || item.toString().equals(getString(R.string.string_select))) {
            return "";
        }
        return item.toString().trim();
    }

    /**
     * Selects the entry equal to value; the selection stays when there is none.
     */
    public void setSpinnerValue(String value, Spinner spinner) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Selects the "code--name" entry of this code.
     */
    public void setSpinnerContain(String code, Spinner spinner) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(code + "--")) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Clears the field's error; with hide 1 the field is hidden too.
     */
    public void setEditTextErrorNull(EditText editText, int hide) {
        editText.setError(null);
        if (hide == 1) {
            editText.setVisibility(View.GONE);
        }
    }

    public void setSpinnerErrorNull(Spinner spinner) {
        View selected = spinner.getSelectedView();
        if (selected instanceof TextView) {
            ((TextView) selected).setError(null);
        }
    }

    /**
     * Tapping the section's label opens or closes the section.
     */
    public void textviewOnClick(TextView label, final LinearLayout layout) {
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.setVisibility(layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Shows a section and its label. The int is not used.
     */
    public void showLayout(TextView label, LinearLayout layout, int unused) {
        label.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides a section and its label. The int is not used.
     */
    public void hideLayout(TextView label, LinearLayout layout, int unused) {
        label.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
    }

    /**
     * Touching anything but a text field hides the keyboard.
     */
    public void setupUI(View view, final Context context) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focused = ((Activity) context).getCurrentFocus();
                    if (focused != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i), context);
            }
        }
    }

    /**
     * Scales the photo down so its longer side is at most MAX_PHOTO_SIDE pixels.
     */
    public Bitmap scalePhoto(Bitmap photo) {
        int longer = Math.max(photo.getWidth(), photo.getHeight());
        if (longer <= MAX_PHOTO_SIDE) {
            return photo;
        }
        float scale = (float) MAX_PHOTO_SIDE / longer;
        return Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale),
                Math.round(photo.getHeight() * scale), true);
    }

    /**
     * Turns the photo upright by the rotation that the camera wrote in the file's EXIF data.
     */
    public Bitmap setImageOrientation(File file, Bitmap photo) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        int degrees;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return photo;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
    }

    /**
     * True when the fix comes from a mock location provider.
     */
    public boolean checkMockLocation(Context context, Location location) {
        return location.isFromMockProvider();
    }
}
