/*
 * Helpers applied to any object: identityString joins the Kotlin class's full name and the
 * object's hashCode with "@", and toKClass wraps the object's Kotlin class in a TypeKey.
 */
package app.util;

import androidx.annotation.NonNull;

import app.values.TypeKey;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;
import org.koin.ext.KClassExtKt;

public abstract class ObjectUtilsKt {
    @NonNull
    public static final String identityString(@NonNull Object obj) {
        Intrinsics.checkNotNullParameter(obj, "<this>");
        // The number is obj.hashCode(), so a class that overrides hashCode shows its own value.
        return KClassExtKt.getFullName(JvmClassMappingKt.getKotlinClass(obj.getClass())) + "@" + obj.hashCode();
    }

    @NonNull
    public static final TypeKey toKClass(@NonNull Object obj) {
        Intrinsics.checkNotNullParameter(obj, "<this>");
        return new TypeKey(JvmClassMappingKt.getKotlinClass(obj.getClass()));
    }
}
