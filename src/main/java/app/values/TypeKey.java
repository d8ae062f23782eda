/*
 * Koin qualifier keyed by a Kotlin class. The class's full name is computed once in the
 * constructor. It serves as the qualifier value, equality key and hash, so two TypeKeys for the
 * same class are equal.
 */
package app.values;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import org.koin.core.qualifier.Qualifier;
import org.koin.ext.KClassExtKt;

public final class TypeKey implements Qualifier {

    public final KClass type;
    public final String value;

    public TypeKey(KClass type) {
        this.type = type;
        this.value = KClassExtKt.getFullName(type);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // Compares exact runtime classes, so any object that is not a TypeKey is unequal.
        if (obj == null || !Intrinsics.areEqual(JvmClassMappingKt.getKotlinClass(TypeKey.class), JvmClassMappingKt.getKotlinClass(obj.getClass())))
            return false;
        final TypeKey typeKey = (TypeKey) obj;
        return Intrinsics.areEqual(getValue(), typeKey.getValue());
    }

    @Override
    public int hashCode() {
        return getValue().hashCode();
    }

    @Override
    public String toString() {
        return "q:'" + getValue() + "'";
    }
}
