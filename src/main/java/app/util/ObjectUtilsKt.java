package app.util;

import androidx.annotation.NonNull;

import app.internal.Preconditions;
import app.internal.TypeRefs;
import app.naming.TypeNames;
import app.values.TypeKey;

public abstract class ObjectUtilsKt {
    @NonNull
    public static final String identityString(@NonNull Object obj) {
        Preconditions.checkNotNull(obj, "<this>");
        // The hashCode is appended in decimal, so a hash of 255 gives "Name@255", not the hex
        // "Name@ff" that Object.toString would give.
        return TypeNames.nameOf(TypeRefs.of(obj.getClass())) + "@" + obj.hashCode();
    }

    @NonNull
    public static final TypeKey toKClass(@NonNull Object obj) {
        Preconditions.checkNotNull(obj, "<this>");
        return new TypeKey(TypeRefs.of(obj.getClass()));
    }
}
