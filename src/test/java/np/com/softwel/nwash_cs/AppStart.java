/*
 * Drives the app through Robolectric one scripted step at a time and records what each step leaves
 * on screen. start reads the commands, and run performs one of them on the current activity or the
 * top dialog. settle then waits for background work and follows any activity or camera request the
 * step started, and show renders and logs the result. The fields current, pendingCamera, step and
 * toasts carry state from one step to the next. settle must run before show so the snapshot
 * belongs to the screen the step ended on.
 */
package np.com.softwel.nwash_cs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's start on its host: Robolectric launches MenuActivity, with the stand-in server of
 * stubs/ up and the app pointed at it (Host), and leaves what the screen shows in target/start/:
 * screen.png and screen.txt (its visible texts). Not a test: Surefire does not run it; main does.
 *
 * A user drives it with lines on standard input, one step each, and gets the screen after each:
 *   menu ID | tap ID | type ID TEXT | pick ID TEXT (spinner entry or list row) |
 *   button positive|negative (of the dialog on top) | gps LAT LON (a GPS fix) | camera (the
 *   camera answers) | back
 * IDs are the names in R.id. Each screen is also kept as NN-step.png / .txt.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Relative to the JVM's working directory, so the outputs land under target/start of wherever
     * main is run.
     */
    private static final File OUT = new File("target/start");
    /**
     * The activity the steps act on; settle replaces it when the app opens another screen.
     */
    private Activity current;
    /**
     * The image capture request that settle caught, held until a camera step answers it; null when
     * none is waiting.
     */
    private Intent pendingCamera;
    /**
     * Numbers the snapshots: the first is 00-start, then 01-<command> and so on; %02d widens to
     * three digits after 99.
     */
    private int step;
    /**
     * How many toasts have been reported, so each new toast is printed once and older ones are not
     * repeated.
     */
    private int toasts;

    public static void main(String[] args) {
        // The single test method runs through JUnitCore; the exit code is 1 if any failure was
        // recorded, otherwise 0.
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        Host.start();
        // setup() takes the activity through create, start and resume, so it has a window to draw.
        current = Robolectric.buildActivity(MenuActivity.class).setup().get();
        settle();
        show("start");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until the end of input; blank lines and lines starting with # are skipped and
        // produce no snapshot.
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A limit of 3 keeps spaces in the text: "type ID two words" gives target ID and text
            // "two words", and "gps 27.7 85.3" gives 27.7 and 85.3.
            String[] words = line.split(" ", 3);
            run(words[0], words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : "");
            settle();
            // The snapshot is named after the command, unknown ones included.
            show(words[0]);
        }
    }

    private void run(String command, String target, String text) {
        switch (command) {
            case "menu":
                shadowOf(current).clickMenuItem(id(target));
                break;
            case "tap":
                view(target).performClick();
                break;
            case "type":
                ((EditText) view(target)).setText(text);
                break;
            case "pick":
                // Each row is inflated anew with a null convertView so its label can be read. Rows
                // with a backup_report_name view match on that text, and others match on the
                // item's toString. The loop does not stop at a match, so every equal row is
                // selected or clicked in turn.
                AdapterView<?> list = (AdapterView<?>) view(target);
                for (int i = 0; i < list.getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    TextView label = row.findViewById(R.id.backup_report_name);
                    if ((label != null ? label.getText() : String.valueOf(list.getItemAtPosition(i))).toString().equals(text)) {
                        if (list instanceof Spinner) {
                            list.setSelection(i);
                        } else {
                            list.performItemClick(row, i, i);
                        }
                    }
                }
                break;
            // Only "negative" presses the negative button; any other word presses the positive one
            // of the latest dialog, which must be an AlertDialog.
            case "button":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(
                        target.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "gps":
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(target));
                location.setLongitude(Double.parseDouble(text));
                location.setAccuracy(5);
                location.setTime(System.currentTimeMillis());
                // The fix carries 5 m accuracy and the current time, and simulateLocation hands it
                // to the listeners registered with the LocationManager.
                shadowOf((LocationManager) current.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
                break;
            case "camera":
                answerCamera();
                break;
            case "back":
                current.onBackPressed();
                break;
            default:
                System.out.println("unknown step: " + command);
        }
    }

    private int id(String name) {
        // getIdentifier answers 0 for a name that R.id lacks.
        return current.getResources().getIdentifier(name, "id", current.getPackageName());
    }

    /** The view with this id in the dialog on top, or else in the current screen. */
    private View view(String name) {
        // A showing dialog is searched first; an id not found there falls back to the activity,
        // and a dismissed dialog is ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id(name)) : null;
        return view != null ? view : current.findViewById(id(name));
    }

    /** The camera writes a picture where it was asked to and answers OK. */
    private void answerCamera() {
        if (pendingCamera == null) {
            System.out.println("no camera request");
            return;
        }
        // A 640x480 solid picture is written as JPEG at quality 90 under the name MainActivity
        // chose, in the report root (getFile with an empty folder), so current must be a
        // MainActivity.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 200));
        try (OutputStream out = new FileOutputStream(((MainActivity) current).getFile("", ((MainActivity) current).pendingImageName))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // receiveResult delivers RESULT_OK with an empty Intent to the activity's
        // onActivityResult.
        shadowOf(current).receiveResult(pendingCamera, Activity.RESULT_OK, new Intent());
        // Cleared so that a second camera step prints "no camera request" instead of answering
        // twice.
        pendingCamera = null;
    }

    /** Lets background work finish, and opens the screen that the app started. */
    private void settle() throws ClassNotFoundException {
        // Waits until the top dialog is not a showing ProgressDialog.
        Host.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity shadow = shadowOf(current);
        // Takes the next intent started for a result. An image capture is kept for a camera step,
        // and one naming a component has that activity built with the same intent, which then
        // becomes current.
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        if (forResult != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(forResult.intent.getAction())) {
            pendingCamera = forResult.intent;
        } else if (forResult != null && forResult.intent.getComponent() != null) {
            current = Robolectric.buildActivity(Class.forName(forResult.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), forResult.intent).setup().get();
            // Idling the main looper runs the new screen's posted work before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Writes screen.png and screen.txt, and keeps a copy of both for this step. */
    private void show(String name) throws IOException {
        View screen = current.getWindow().getDecorView();
        // The bitmap is the size of the window's decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        StringBuilder texts = new StringBuilder("[" + current.getClass().getSimpleName() + "]\n");
        collectTexts(screen, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // An alpha of 0x99 dims the screen to about 60% black before the dialog is drawn over
            // it.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centers the dialog: a 400x300 dialog on a 480x800 screen is drawn from (40, 250).
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            texts.append("[dialog]\n");
            collectTexts(window, texts);
        }
        // Only a toast shown since the last snapshot is reported.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            texts.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        String prefix = String.format("%02d-%s", step++, name);
        // screen.* is overwritten at each step, while NN-name.* keeps this step's copy.
        for (String file : new String[]{"screen", prefix}) {
            try (OutputStream out = new FileOutputStream(new File(OUT, file + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Files.write(new File(OUT, file + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.print(texts);
    }

    /**
     * Walks the views depth first and skips any view not shown, whether hidden itself or under a
     * hidden parent, so a collapsed section adds nothing. Buttons and fields are TextViews, so
     * their labels and typed values are listed too.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
