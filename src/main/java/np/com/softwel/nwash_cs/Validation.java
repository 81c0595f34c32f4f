package np.com.softwel.nwash_cs;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Checks of the report form. Each returns false, with the message shown on the field, when the
 * field's value is not acceptable.
 */
public class Validation {

    /**
     * False when the spinner's selected entry is the invalid one.
     */
    public static boolean checkValidSelectedItem(Spinner spinner, String invalid, String message) {
        Object item = spinner.getSelectedItem();
        if (item != null && !item.toString().equals(invalid)) {
            return true;
        }
        View selected = spinner.getSelectedView();
        if (selected instanceof TextView) {
            ((TextView) selected).setError(message);
        }
        Toast.makeText(spinner.getContext(), message, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * False when the field is empty.
     */
    public static boolean hasText(EditText editText, String message) {
        if (editText.getText().toString().trim().length() == 0) {
            return showError(editText, message);
        }
        editText.setError(null);
        return true;
    }

    /**
     * False when the field is empty or holds 0.
     */
    public static boolean hasZeroValue(EditText editText, String message) {
        String value = editText.getText().toString().trim();
        if (value.length() == 0 || Double.parseDouble(value) == 0) {
            return showError(editText, message);
        }
        editText.setError(null);
        return true;
    }

    private static boolean showError(EditText editText, String message) {
        editText.setError(message);
        editText.requestFocus();
        return false;
    }
}
