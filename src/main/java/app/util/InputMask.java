package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Phone mask for the registration and profile forms. The digits typed (at most 11: DDD plus 8 or
 * 9 digits) are shown as "(dd) dddd-dddd" or "(dd) ddddd-dddd", the forms AppUtils.isValidPhone
 * accepts. A separator is written only once a digit follows it, so backspace never gets stuck on
 * one.
 */
public abstract class InputMask {

    public static TextWatcher forPhone(final EditText field) {
        return new TextWatcher() {
            // Set around our own setText so the resulting callback is skipped.
            boolean updating;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (updating) return;

                String formatted = formatPhone(s.toString());
                if (!formatted.equals(s.toString())) {
                    updating = true;
                    field.setText(formatted);
                    field.setSelection(formatted.length());
                    updating = false;
                }
            }
        };
    }

    private static String formatPhone(String text) {
        String d = text.replaceAll("[^0-9]", "");
        if (d.length() > 11) d = d.substring(0, 11);
        int n = d.length();

        if (n == 0) return "";
        if (n <= 2) return "(" + d;
        if (n <= 6) return "(" + d.substring(0, 2) + ") " + d.substring(2);
        if (n <= 10) return "(" + d.substring(0, 2) + ") " + d.substring(2, 6) + "-" + d.substring(6);
        return "(" + d.substring(0, 2) + ") " + d.substring(2, 7) + "-" + d.substring(7);
    }
}
