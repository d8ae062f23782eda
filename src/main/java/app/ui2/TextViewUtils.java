/*
 * Static helpers for text views: a device-specific hint workaround, reading trimmed text, setting
 * text only when it differs, and a TextWatcher adapter that forwards the whole text after each
 * edit.
 */
package app.ui2;

import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import app.permission.TextEquality;

import java.util.Locale;

public abstract class TextViewUtils {

    public static void applyMeizuHintFix(TextInputEditText... editTexts) {
        // On Meizu devices, hide the hint color and re-apply the hint text
        if (Build.MANUFACTURER.toUpperCase(Locale.US).contains("MEIZU")) {

            for (TextInputEditText input : editTexts) {
                input.setHintTextColor(Color.TRANSPARENT);
                input.setHint(input.getHint());
            }
        }
    }

    public static String getTrimmedText(TextView t) {
        // Returns "" when there is no text; otherwise strips leading and trailing whitespace, e.g.
        // "  ab " becomes "ab".
        return t.getText() != null ? t.getText().toString().trim() : "";
    }

    /**
     * Sets the view text if it has changed.
     */
    public static void setTextIfChanged(TextView v, CharSequence text) {
        // Skipping an equal setText avoids resetting the cursor and re-firing text watchers, which
        // matters when a watcher feeds values back here.
        if (!TextEquality.equal(v.getText(), text)) {
            v.setText(text);
        }
    }

    public static class TextChangeListener implements TextWatcher {

        public TextChangeListener.OnValueChangedListener callback;

        public interface OnValueChangedListener {
            void onValueChanged(String value);
        }

        public TextChangeListener(TextChangeListener.OnValueChangedListener callback) {
            this.callback = callback;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including programmatic setText calls, and passes the full
            // current text; callback must be non-null.
            callback.onValueChanged(s.toString());
        }
    }


}
