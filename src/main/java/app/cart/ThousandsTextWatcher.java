package app.cart;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * this class handles thousand separation for editText control
 * it puts , between thousands and keeps selection position as well.
 */

public class ThousandsTextWatcher implements TextWatcher {

    private EditText editText;
    private boolean isDecimalInput;
    private DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
    private DecimalFormat integerFormat;

    public ThousandsTextWatcher(EditText editText) {
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        integerFormat = new DecimalFormat("#,###");
        this.editText = editText;
        isDecimalInput = false;
    }

    /**
     * The watcher is detached while the text is rewritten, so setText does not call back into
     * afterTextChanged.
     */
    public void afterTextChanged(Editable s) {
        editText.removeTextChangedListener(this);

        try {
            int inilen, endlen;
            inilen = editText.getText().length();

            // Grouping separators are stripped before parsing. For example, "1,2345" parses as
            // 12345 and is shown as "12,345".
            String v = s.toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = decimalFormat.parse(v);

            int cp = editText.getSelectionStart();
            if (isDecimalInput) {

                // Keeps the zeros typed after the separator, up to the two decimals shown, so
                // "1.0" stays "1.0" and "1.05" can be typed.
                decimalFormat.setMinimumFractionDigits(Math.min(2, v.length() - 1 - v.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator())));
                String initial = decimalFormat.format(n);

                editText.setText(initial);

            } else {
                editText.setText(integerFormat.format(n));
            }
            endlen = editText.getText().length();
            // The cursor shifts by how much the text grew. For example, "1234" becomes "1,234": 4
            // + (5 - 4) puts it at 5, the end.
            int sel = (cp + (endlen - inilen));
            if (sel <= editText.getText().length()) {
                // A cursor pushed past the start, as when the first digit is deleted, stays there.
                editText.setSelection(Math.max(0, sel));
            } else {
                editText.setSelection(editText.getText().length() - 1);
            }
        } catch (NumberFormatException nfe) {
        } catch (ParseException e) {
        }

        editText.addTextChangedListener(this);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Decimal formatting is chosen only while the text contains the decimal separator.
        if (s.toString().contains(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()))) {
            isDecimalInput = true;
        } else {
            isDecimalInput = false;
        }
    }
}
