/*
 * Builds a TextWatcher that reformats an EditText against a mask. Each '#' in the mask takes the
 * next character of the punctuation-stripped input, and every other mask character is copied as a
 * literal. The result is written back with setText and the cursor is moved to the end. Unlike the
 * plain mask watcher, it drops trailing literals while the user deletes. When a backspace removes
 * only a separator, it also removes the character before it.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class BackspaceAwareMaskWatcher {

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
                String nextText = MaskWatcher.stripPunctuation(s.toString());

                // lastText is refreshed only in this pass, after the watcher's own setText, so it
                // holds the stripped form of what was last written; comparing lengths against it
                // tells typing from deleting.
                if (suppressNext) {
                    lastText = nextText;
                    suppressNext = false;
                    return;
                }

                String result = "";
                int nextTextPosition = 0;

                for (int maskPosition = 0; maskPosition < mask.length(); maskPosition++) {
                    char maskChar = mask.charAt(maskPosition);

                    // An index past the input throws, and the break stops the loop, so mask text
                    // after the last entered character is not emitted.
                    if (maskChar == '#') {
                        try {
                            result += nextText.charAt(nextTextPosition);
                            ++nextTextPosition;
                            continue;
                        } catch (Exception ex) {
                            break;
                        }
                    }

                    // While deleting, once all input is consumed, literals are skipped: with mask
                    // "##/##" and previous "123", the input "12/" rebuilds as "12" instead of
                    // "12/".
                    if (nextTextPosition == nextText.length() && nextText.length() < lastText.length())
                        continue;

                    result = result + maskChar;
                }
                if (result.length() > 0){
                    char lastChar = result.charAt(result.length() - 1);

                    boolean popLastChar = false;
                    // Equal stripped lengths mean only a separator was removed: input "12" after
                    // "12/" rebuilds to "12/", the slash is popped here, and the extra pop below
                    // removes '2', giving "1".
                    while (isSeparator(lastChar) && nextText.length() == lastText.length()) {
                        result = result.substring(0, result.length() - 1);
                        if (result.length() == 0)
                            break;
                        lastChar = result.charAt(result.length() - 1);
                        popLastChar = true;
                    }

                    if (result.length() > 0 && popLastChar) {
                        result = result.substring(0, result.length() - 1);
                    }
                }
               suppressNext = true;

                field.setText(result);
                field.setSelection(result.length());
            }
        };
    }

    public static boolean isSeparator(char maskChar) {
        return maskChar == '.' ||  maskChar == '-' || maskChar == '/' || maskChar == '(' || maskChar == ')' || maskChar ==  ',' || maskChar ==  ' ';
    }
}
