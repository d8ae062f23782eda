/*
 * Hands out kotlinx.serialization serializers for built-in Kotlin types through short static
 * functions. Methods that take a companion object, or Unit, return the library's shared serializer
 * for that primitive, string, duration or unsigned type. The no-argument methods do the same for
 * primitive and unsigned arrays and for Nothing. Methods that take serializers compose them into
 * new serializers for arrays, lists, sets, maps, map entries, pairs and triples, and u makes a
 * serializer accept null. Nothing here holds state, so calls can come in any order.
 */
package ef;

import kotlin.Unit;
import kotlin.jvm.internal.BooleanCompanionObject;
import kotlin.jvm.internal.ByteCompanionObject;
import kotlin.jvm.internal.CharCompanionObject;
import kotlin.jvm.internal.DoubleCompanionObject;
import kotlin.jvm.internal.FloatCompanionObject;
import kotlin.jvm.internal.IntCompanionObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.LongCompanionObject;
import kotlin.jvm.internal.ShortCompanionObject;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.BooleanArraySerializer;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.ByteArraySerializer;
import kotlinx.serialization.internal.ByteSerializer;
import kotlinx.serialization.internal.CharArraySerializer;
import kotlinx.serialization.internal.CharSerializer;
import kotlinx.serialization.internal.DoubleArraySerializer;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.DurationSerializer;
import kotlinx.serialization.internal.FloatArraySerializer;
import kotlinx.serialization.internal.FloatSerializer;
import kotlinx.serialization.internal.IntArraySerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.LinkedHashSetSerializer;
import kotlinx.serialization.internal.LongArraySerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.MapEntrySerializer;
import kotlinx.serialization.internal.NothingSerializer;
import kotlinx.serialization.internal.NullableSerializer;
import kotlinx.serialization.internal.PairSerializer;
import kotlinx.serialization.internal.ReferenceArraySerializer;
import kotlinx.serialization.internal.ShortArraySerializer;
import kotlinx.serialization.internal.ShortSerializer;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.TripleSerializer;
import kotlinx.serialization.internal.UByteArraySerializer;
import kotlinx.serialization.internal.UByteSerializer;
import kotlinx.serialization.internal.UIntArraySerializer;
import kotlinx.serialization.internal.UIntSerializer;
import kotlinx.serialization.internal.ULongArraySerializer;
import kotlinx.serialization.internal.ULongSerializer;
import kotlinx.serialization.internal.UShortArraySerializer;
import kotlinx.serialization.internal.UShortSerializer;
import kotlinx.serialization.internal.UnitSerializer;

/**
 * Static factories for KSerializer instances. Each receiver overload passes its receiver only to the check
 * and never reads it again, so every receiver of a type yields the same shared object.
 */
public abstract class a_2 {
    /**
     * checkNotNullParameter throws NullPointerException naming <this> when the receiver is null.
     * So although the receiver is otherwise unused, a null receiver still fails before
     * IntSerializer.INSTANCE is returned.
     */
    public static final KSerializer A(IntCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return IntSerializer.INSTANCE;
    }

    public static final KSerializer B(LongCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return LongSerializer.INSTANCE;
    }

    public static final KSerializer C(ShortCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return ShortSerializer.INSTANCE;
    }

    public static final KSerializer D(StringCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return StringSerializer.INSTANCE;
    }

    /**
     * This receives the companion of kotlin.time.Duration, not a Duration value, and returns
     * DurationSerializer.INSTANCE.
     */
    public static final KSerializer E(kotlin.time.Duration.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return DurationSerializer.INSTANCE;
    }

    /**
     * Like G, H and I, this maps an unsigned type's companion to its serializer. The unsigned
     * arrays are served by q, r, s and t instead.
     */
    public static final KSerializer F(kotlin.UByte.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return UByteSerializer.INSTANCE;
    }

    public static final KSerializer G(kotlin.UInt.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return UIntSerializer.INSTANCE;
    }

    public static final KSerializer H(kotlin.ULong.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return ULongSerializer.INSTANCE;
    }

    public static final KSerializer I(kotlin.UShort.Companion receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return UShortSerializer.INSTANCE;
    }

    /**
     * Unlike the other receiver methods, this takes the single Unit value itself rather than a
     * companion object.
     */
    public static final KSerializer J(Unit receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return UnitSerializer.INSTANCE;
    }

    /**
     * Builds a new ReferenceArraySerializer on every call and passes kClass and elementSerializer on in that order.
     */
    public static final KSerializer a(KClass kClass, KSerializer elementSerializer) {
        Intrinsics.checkNotNullParameter(kClass, "kClass");
        Intrinsics.checkNotNullParameter(elementSerializer, "elementSerializer");
        return new ReferenceArraySerializer(kClass, elementSerializer);
    }

    /**
     * There is no argument to check, so b through g, i, o and q through t can be called freely and
     * return the same shared array serializer each time.
     */
    public static final KSerializer b() {
        return BooleanArraySerializer.INSTANCE;
    }

    public static final KSerializer c() {
        return ByteArraySerializer.INSTANCE;
    }

    public static final KSerializer d() {
        return CharArraySerializer.INSTANCE;
    }

    public static final KSerializer e() {
        return DoubleArraySerializer.INSTANCE;
    }

    public static final KSerializer f() {
        return FloatArraySerializer.INSTANCE;
    }

    public static final KSerializer g() {
        return IntArraySerializer.INSTANCE;
    }

    /**
     * Returns a new ArrayListSerializer around elementSerializer on every call; the element
     * serializer decides how each list item is encoded.
     */
    public static final KSerializer h(KSerializer elementSerializer) {
        Intrinsics.checkNotNullParameter(elementSerializer, "elementSerializer");
        return new ArrayListSerializer(elementSerializer);
    }

    public static final KSerializer i() {
        return LongArraySerializer.INSTANCE;
    }

    /**
     * The checks run in parameter order, so if both arguments are null the exception names
     * keySerializer.
     */
    public static final KSerializer j(KSerializer keySerializer, KSerializer valueSerializer) {
        Intrinsics.checkNotNullParameter(keySerializer, "keySerializer");
        Intrinsics.checkNotNullParameter(valueSerializer, "valueSerializer");
        return new MapEntrySerializer(keySerializer, valueSerializer);
    }

    /**
     * Same argument order as j, but it builds a LinkedHashMapSerializer instead of a MapEntrySerializer.
     */
    public static final KSerializer k(KSerializer keySerializer, KSerializer valueSerializer) {
        Intrinsics.checkNotNullParameter(keySerializer, "keySerializer");
        Intrinsics.checkNotNullParameter(valueSerializer, "valueSerializer");
        return new LinkedHashMapSerializer(keySerializer, valueSerializer);
    }

    /**
     * Returns the shared serializer for Nothing, a type that has no values.
     */
    public static final KSerializer l() {
        return NothingSerializer.INSTANCE;
    }

    /**
     * Key then value, as in j and k. The result is a new PairSerializer.
     */
    public static final KSerializer m(KSerializer keySerializer, KSerializer valueSerializer) {
        Intrinsics.checkNotNullParameter(keySerializer, "keySerializer");
        Intrinsics.checkNotNullParameter(valueSerializer, "valueSerializer");
        return new PairSerializer(keySerializer, valueSerializer);
    }

    /**
     * Like h, but it yields a LinkedHashSetSerializer, a new one per call.
     */
    public static final KSerializer n(KSerializer elementSerializer) {
        Intrinsics.checkNotNullParameter(elementSerializer, "elementSerializer");
        return new LinkedHashSetSerializer(elementSerializer);
    }

    public static final KSerializer o() {
        return ShortArraySerializer.INSTANCE;
    }

    /**
     * The three serializers map to the triple's first, second and third components in the order
     * given. A null aSerializer is reported before the others are checked.
     */
    public static final KSerializer p(KSerializer aSerializer, KSerializer bSerializer, KSerializer cSerializer) {
        Intrinsics.checkNotNullParameter(aSerializer, "aSerializer");
        Intrinsics.checkNotNullParameter(bSerializer, "bSerializer");
        Intrinsics.checkNotNullParameter(cSerializer, "cSerializer");
        return new TripleSerializer(aSerializer, bSerializer, cSerializer);
    }

    /**
     * Returns the unsigned byte array serializer, kept apart from c, which serves signed byte
     * arrays.
     */
    public static final KSerializer q() {
        return UByteArraySerializer.INSTANCE;
    }

    public static final KSerializer r() {
        return UIntArraySerializer.INSTANCE;
    }

    public static final KSerializer s() {
        return ULongArraySerializer.INSTANCE;
    }

    public static final KSerializer t() {
        return UShortArraySerializer.INSTANCE;
    }

    // Wraps the serializer unless its descriptor already reports it as nullable.
    public static final KSerializer u(KSerializer serializer) {
        Intrinsics.checkNotNullParameter(serializer, "<this>");
        // isNullable is read from the descriptor. For example, u(IntSerializer.INSTANCE) gets a
        // new NullableSerializer around it, while a serializer whose descriptor already reports
        // nullable comes back as the same object.
        return !serializer.getDescriptor().isNullable() ? new NullableSerializer(serializer) : serializer;
    }

    /**
     * v through z continue the receiver pattern of A to J for Boolean, Byte, Char, Double and
     * Float.
     */
    public static final KSerializer v(BooleanCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return BooleanSerializer.INSTANCE;
    }

    public static final KSerializer w(ByteCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return ByteSerializer.INSTANCE;
    }

    public static final KSerializer x(CharCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return CharSerializer.INSTANCE;
    }

    public static final KSerializer y(DoubleCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return DoubleSerializer.INSTANCE;
    }

    public static final KSerializer z(FloatCompanionObject receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return FloatSerializer.INSTANCE;
    }
}
