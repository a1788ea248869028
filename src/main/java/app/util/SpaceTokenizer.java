package app.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Only the plain space character separates tokens; tabs, newlines and punctuation stay inside a
 * token.
 */
public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    public SpaceTokenizer() {}

    public int findTokenStart(CharSequence text, int cursor) {
        // Scans back to just after the nearest space, or to 0, e.g. "ab cd" with cursor 5 returns
        // 3.
        int i = cursor;

        // procura caracteres para trás até achar um espaço
        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }

        // ignora espaços duplicados
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        // Returns the first space at or after the cursor, or the length if none, e.g. "ab cd" with
        // cursor 0 returns 2.
        int len = text.length();

        // caminha até o fim do texto e encontrar um espaço
        while (i < len) {
            if (text.charAt(i) == ' ') {
                // se já encontrou um caractere de espaço
                return i;
            }

            i++;
        }

        return len;
    }

    public CharSequence terminateToken(CharSequence text) {
        // procura para trás se há espaços no fim
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        // checa se foi encontrado um termo que acaba com um espaço
        if (i < text.length()) {
            // então não precisa adicionar um espaço novamente
            return text;
        } else {
            // Spanned input is rebuilt as a SpannableString so its spans survive the added space;
            // spans are copied over the original length only.
            if (text instanceof Spanned) {
                // se o texto é do tipo Spanned, o texto deve se comportar de acordo
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            } else {
                // apenas concatene
                return text + " ";
            }
        }
    }
}
