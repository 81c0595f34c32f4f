/*
 * Checks the ways out of the screens. MainActivity's Cancel button and Up item each raise a leave
 * question, which is answered no and then yes, and pressing back twice on either screen moves the
 * task back. Each leave test repeats the same action because answering no closes the question. A
 * second press is needed to raise a new one that leave can read as the latest alert.
 */
package np.com.softwel.nwash_cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Leave the form (Cancel, up) and the app (back twice). */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.seedLoginAndSync("0", "");
    }

    /** The form asks first: Cancel keeps it, OK opens MenuActivity. */
    private void answerLeaveQuestion(MainActivity form) {
        // Idling lets the question dialog show before it is read as the latest alert.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog question = Host.latestAlert();
        assertTrue(Host.message(question).contains("Are you sure you want to leave this page?"));
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    private void leave(MainActivity form) {
        shadowOf(Looper.getMainLooper()).idle();
        Host.latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing being true shows that OK also closes the form, not only starts the menu.
        assertTrue(form.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelAsksFirst() {
        MainActivity form = Robolectric.buildActivity(MainActivity.class).setup().get();
        form.findViewById(R.id.btn_cancel).performClick();
        answerLeaveQuestion(form);
        form.findViewById(R.id.btn_cancel).performClick();
        leave(form);
    }

    @Test
    public void upAsksFirst() {
        MainActivity form = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenuItem reports whether the activity handled the item, so this checks that Up is
        // handled at all.
        assertTrue(shadowOf(form).clickMenuItem(android.R.id.home));
        answerLeaveQuestion(form);
        shadowOf(form).clickMenuItem(android.R.id.home);
        leave(form);
    }

    @Test
    public void backTwiceMovesTheTaskBack() {
        // Each screen gets a fresh activity, so the first press of every round shows the toast
        // again.
        for (Class<? extends Activity> screen : new Class[]{MenuActivity.class, MainActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.onBackPressed();
            assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
            assertFalse(shadowOf(activity).isTaskMovedToBack());
            activity.onBackPressed();
            assertTrue(shadowOf(activity).isTaskMovedToBack());
            // Moving the task back keeps the activity alive rather than finishing it.
            assertFalse(activity.isFinishing());
        }
    }
}
