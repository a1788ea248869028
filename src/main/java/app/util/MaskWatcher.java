/*
 * Builds a TextWatcher that reformats an EditText against a mask. In the mask, '#' takes the next
 * character of the punctuation-stripped input, and other mask characters are copied as literals.
 * The mask is applied only when the stripped text grows. The result is written back with setText
 * and the cursor is moved to the end.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class MaskWatcher {

    public static TextWatcher createMaskWatcher(final String mask, final EditText field) {
        return new TextWatcher() {
            String lastText = "";
            // Set before our own setText so the resulting callback is skipped.
            boolean suppressNext;

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String result = "";
                String nextText = stripPunctuation(s.toString());
                int nextTextPosition = 0;

                if (suppressNext) {
                    lastText = nextText;
                    suppressNext = false;
                    return;
                }

                // Typing "1234" into mask "###.###.###-##" gives "123.4"; "123" gives "123."
                // because literals after a filled '#' are emitted until the next '#' finds no
                // input.
                if (nextText.length() > lastText.length()) {

                    maskingFor:
                    for (char maskChar : mask.toCharArray()) {
                        if (maskChar == '#') {
                            try {
                                result += nextText.charAt(nextTextPosition);
                                ++nextTextPosition;
                            } catch (Exception ex) {
                                break maskingFor;
                            }
                        } else {
                            result = result + maskChar;
                        }
                    }
                } else {
                    // On deletion or an unchanged length, the typed text is kept as is but still
                    // rewritten, so the cursor jumps to the end.
                    result = s.toString();
                }

                suppressNext = true;

                field.setText(result);
                field.setSelection(result.length());
            }
        };
    }

    /**
     * Removes '.', '-', '/', '(', ')' and ','; spaces are kept.
     */
    public static String stripPunctuation(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[,]", "");
    }
}
