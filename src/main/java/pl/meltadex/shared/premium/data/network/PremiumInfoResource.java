/*
 * Holds an order list, an optional trial flag and an optional timestamp, and converts them to and
 * from kotlinx.serialization formats. Serializer describes three elements and records in a bit
 * mask which of them were decoded. It hands that mask to the deserialization constructor, which
 * throws if orders is absent. Encoding goes through writeSelf. Both directions take the orders
 * list serializer from childSerializers, and Companion.serializer hands out the single Serializer.
 * equals, hashCode and toString treat every field as nullable.
 */
package pl.meltadex.shared.premium.data.network;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

import java.util.List;

@Serializable
public final class PremiumInfoResource {
    public final List orders;

    public final Boolean isTrialAvailable;

    public final Long remoteTimestamp;
    public static final Companion Companion = new Companion(null);

    /**
     * Only slot 0 holds a serializer, a list of PremiumOrderResource. The other slots are null
     * because the Boolean and Long fields use the built-in serializers directly.
     */
    public static final KSerializer[] childSerializers = {new ArrayListSerializer(PremiumOrderResource.Companion.serializer()), null, null};

    
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        
        /**
         * Returns the one shared Serializer, so every caller works with the same descriptor.
         */
        public final KSerializer serializer() {
            return Serializer.INSTANCE;
        }
    }

    
    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE;
        public static final PluginGeneratedSerialDescriptor descriptor;

        
        static {
            // INSTANCE is assigned before the descriptor is built, because the descriptor is
            // constructed with a reference to this serializer.
            Serializer serializer = new Serializer();
            INSTANCE = serializer;
            // The JSON names differ from the Java fields: "is_trial_available" fills
            // isTrialAvailable and "refreshed_at" fills remoteTimestamp. The count 3 must match
            // the number of addElement() calls.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("pl.meltadex.shared.premium.data.network.PremiumInfoResource", serializer, 3);
            // The second argument marks optionality: orders is required and the other two are
            // optional. This matches the required mask 1 checked in the deserialization
            // constructor.
            pluginGeneratedSerialDescriptor.addElement("orders", false);
            pluginGeneratedSerialDescriptor.addElement("is_trial_available", true);
            pluginGeneratedSerialDescriptor.addElement("refreshed_at", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        
        public KSerializer[] childSerializers() {
            // Each child is wrapped with getNullable, so a null value is accepted for every field,
            // including the required orders list.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(PremiumInfoResource.getChildSerializers()[0]), BuiltinSerializersKt.getNullable(BooleanSerializer.INSTANCE), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE)};
        }

        @Override
        
        public PremiumInfoResource deserialize(Decoder decoder) {
            Long l;
            Boolean bool;
            List list;
            int i;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
            KSerializer[] serializers = PremiumInfoResource.getChildSerializers();
            List list2 = null;

            // When decodeSequentially() is true, all three elements are read by index in one pass and the mask is
            // set to 7 (1|2|4), so every field counts as present.
            if (compositeDecoder.decodeSequentially()) {
                // Passing null as the previous value means nothing earlier is handed to the
                // decoder in the sequential path.
                List list3 = (List) compositeDecoder.decodeNullableSerializableElement(descriptor, 0, serializers[0], null);
                Boolean bool2 = (Boolean) compositeDecoder.decodeNullableSerializableElement(descriptor, 1, BooleanSerializer.INSTANCE, null);
                list = list3;
                bool = bool2;
                l = (Long) compositeDecoder.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, null);
                i = 7;
            } else {
                l = null;
                bool = null;
                i = 0;
                // Bits 1, 2 and 4 record that orders, is_trial_available and refreshed_at were
                // seen. For example, input holding only "orders" ends with mask 1 and leaves the
                // other two null.
                boolean readMore = true;
                while (readMore) {
                    // -1 ends the object; any index other than 0 to 2 throws UnknownFieldException.
                    int iDecodeElementIndex = compositeDecoder.decodeElementIndex(descriptor);
                    if (iDecodeElementIndex == -1) {
                        readMore = false;
                    } else if (iDecodeElementIndex == 0) {
                        // The value read so far is passed back in, so if a key appears twice the
                        // decoder receives the earlier result.
                        list2 = (List) compositeDecoder.decodeNullableSerializableElement(descriptor, 0, serializers[0], list2);
                        i |= 1;
                    } else if (iDecodeElementIndex == 1) {
                        bool = (Boolean) compositeDecoder.decodeNullableSerializableElement(descriptor, 1, BooleanSerializer.INSTANCE, bool);
                        i |= 2;
                    } else {
                        if (iDecodeElementIndex != 2) {
                            throw new UnknownFieldException(iDecodeElementIndex);
                        }
                        l = (Long) compositeDecoder.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, l);
                        i |= 4;
                    }
                }
                list = list2;
            }
            compositeDecoder.endStructure(descriptor);
            // A mask without bit 1, such as 6 when orders is absent, makes the constructor throw
            // before any field is assigned.
            return new PremiumInfoResource(i, list, bool, l, (SerializationConstructorMarker) null);
        }

        
        public void serialize(Encoder encoder, PremiumInfoResource value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
            // Field writing is delegated to writeSelf, between beginStructure and endStructure.
            PremiumInfoResource.writeSelf(value, compositeEncoder, descriptor);
            compositeEncoder.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridges the untyped interface method to the typed overload. A value of another class
            // fails the cast with ClassCastException.
            serialize(encoder, (PremiumInfoResource) value);
        }

        @Override
        
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public PremiumInfoResource(List orders, Boolean isTrialAvailable, Long remoteTimestamp) {
        this.orders = orders;
        this.isTrialAvailable = isTrialAvailable;
        this.remoteTimestamp = remoteTimestamp;
    }

    public PremiumInfoResource(List list, Boolean bool, Long l, int i, DefaultConstructorMarker marker) {
        // Here a set bit means "use the default", not "was read". Bit 2 replaces bool with null
        // and bit 4 replaces l with null, so i = 6 keeps only the list. Bit 1 is not consulted,
        // since orders has no default.
        this(list, (i & 2) != 0 ? null : bool, (i & 4) != 0 ? null : l);
    }

    public static final KSerializer[] getChildSerializers() {
        return childSerializers;
    }

    public static final void writeSelf(PremiumInfoResource self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // orders is written every time, even when null, because the element is required.
        output.encodeNullableSerializableElement(serialDesc, 0, childSerializers[0], self.orders);
        // Optional fields are skipped when null, unless shouldEncodeElementDefault() asks for them anyway.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.isTrialAvailable != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, BooleanSerializer.INSTANCE, self.isTrialAvailable);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.remoteTimestamp != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, LongSerializer.INSTANCE, self.remoteTimestamp);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PremiumInfoResource)) {
            return false;
        }
        PremiumInfoResource premiumInfoResource = (PremiumInfoResource) other;
        // areEqual compares null-safely, so two instances with the same fields null are equal.
        return Intrinsics.areEqual(this.orders, premiumInfoResource.orders) && Intrinsics.areEqual(this.isTrialAvailable, premiumInfoResource.isTrialAvailable) && Intrinsics.areEqual(this.remoteTimestamp, premiumInfoResource.remoteTimestamp);
    }

    public final List getOrders() {
        return this.orders;
    }

    public final Long getRemoteTimestamp() {
        return this.remoteTimestamp;
    }

    @Override
    public int hashCode() {
        List list = this.orders;
        // A null field adds 0, and the running total is multiplied by 31 before the next field is
        // added, so an instance with all fields null hashes to 0.
        int iHashCode = (list == null ? 0 : list.hashCode()) * 31;
        Boolean bool = this.isTrialAvailable;
        int iHashCode2 = (iHashCode + (bool == null ? 0 : bool.hashCode())) * 31;
        Long l = this.remoteTimestamp;
        return iHashCode2 + (l != null ? l.hashCode() : 0);
    }

    public final Boolean isTrialAvailable() {
        return this.isTrialAvailable;
    }

    @Override
    public String toString() {
        return "PremiumInfoResource(orders=" + this.orders + ", isTrialAvailable=" + this.isTrialAvailable + ", remoteTimestamp=" + this.remoteTimestamp + ")";
    }

    // Deserialization constructor; bits of i mark which fields were read.
    public PremiumInfoResource(int i, List list, Boolean bool, Long l, SerializationConstructorMarker marker) {
        // If bit 1 is missing, the mask is handed to throwMissingFieldException with the required mask 1.
        if (1 != (i & 1)) {
            PluginExceptionsKt.throwMissingFieldException(i, 1, Serializer.INSTANCE.getDescriptor());
        }
        this.orders = list;
        // A field missing from the input is set to null whatever value was passed in for it.
        if ((i & 2) == 0) {
            this.isTrialAvailable = null;
        } else {
            this.isTrialAvailable = bool;
        }
        if ((i & 4) == 0) {
            this.remoteTimestamp = null;
        } else {
            this.remoteTimestamp = l;
        }
    }
}
