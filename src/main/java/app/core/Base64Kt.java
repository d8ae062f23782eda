/*
 * Converts between byte arrays and Base64 text with Android's Base64. Malformed input on decode
 * becomes an EncodingException that wraps the original IllegalArgumentException.
 */
package app.core;

import android.util.Base64;

import kotlin.jvm.internal.Intrinsics;

import pl.meltadex.shared.util.EncodingException;

public abstract class Base64Kt {
    public static final byte[] decodeBase64(String data) {
        Intrinsics.checkNotNullParameter(data, "data");
        try {
            byte[] decode = Base64.decode(data, 0);
            Intrinsics.checkNotNullExpressionValue(decode, "decode(...)");
            return decode;
        } catch (IllegalArgumentException e) {
            throw new EncodingException("invalid base64", e);
        }
    }

    public static final String encodeBase64(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Encoding passes flags 3 while decoding passes flags 0. Keep the two in step if text from
        // encodeBase64 must still decode here.
        String encodeToString = Base64.encodeToString(data, 3);
        Intrinsics.checkNotNullExpressionValue(encodeToString, "encodeToString(...)");
        return encodeToString;
    }
}
