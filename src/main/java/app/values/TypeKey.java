package app.values;

import reflect.KType;
import runtime.KClasses;
import runtime.Preconditions;
import types.TypeNames;

/**
 * Keys are equal when their full type names match, whatever KType instances produced them.
 */
public final class TypeKey implements Key {

    public final KType type;
    public final String value;

    public TypeKey(KType type) {
        this.type = type;
        this.value = TypeNames.fullName(type);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // Requires the exact same runtime class, so no other Key type is ever equal.
        if (obj == null || !Preconditions.areEqual(KClasses.kotlinClass(TypeKey.class), KClasses.kotlinClass(obj.getClass())))
            return false;
        final TypeKey typeKey = (TypeKey) obj;
        return Preconditions.areEqual(getValue(), typeKey.getValue());
    }

    @Override
    public int hashCode() {
        // Hashes the same name that equals compares, keeping the two consistent.
        return getValue().hashCode();
    }

    @Override
    public String toString() {
        return "q:'" + getValue() + "'";
    }
}
