package app.permission;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Text comparisons: equal/areEqual are TextUtils.equals (two nulls are equal); matches is the
 * search test, a case-insensitive "text contains query".
 */
public abstract class TextEquality {

    public static boolean equal(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean areEqual(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean matches(String text, String query) {
        return text.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
    }
}
