/*
 * Pairs a new-purchase flag with a PremiumOrderResource and converts the pair to and from
 * kotlinx.serialization formats under the names "is_new_purchase" and "order". Serializer
 * describes two required elements and decodes them while recording the ones seen in a bit mask. It
 * passes that mask to the deserialization constructor, which throws unless both arrived. Encoding
 * goes through writeSelf, and Companion.serializer exposes the single Serializer instance.
 */
package pl.meltadex.shared.premium.data.network;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

@Serializable
public final class VerificationResource {
    public final boolean isNewPurchase;

    public final PremiumOrderResource order;
    public static final Companion Companion = new Companion(null);

    
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        
        public final KSerializer serializer() {
            return Serializer.INSTANCE;
        }
    }

    
    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE;
        public static final PluginGeneratedSerialDescriptor descriptor;

        
        static {
            // INSTANCE is assigned first because the descriptor is built with a reference to this
            // serializer.
            Serializer serializer = new Serializer();
            INSTANCE = serializer;
            // The count 2 must match the two addElement() calls below.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("pl.meltadex.shared.premium.data.network.VerificationResource", serializer, 2);
            // false marks both elements as required, which matches the required mask 3 in the
            // constructor.
            pluginGeneratedSerialDescriptor.addElement("is_new_purchase", false);
            pluginGeneratedSerialDescriptor.addElement("order", false);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        
        public KSerializer[] childSerializers() {
            // Neither child is wrapped with getNullable, so both elements are decoded through
            // their non-null serializers.
            return new KSerializer[]{BooleanSerializer.INSTANCE, PremiumOrderResource.Companion.serializer()};
        }

        @Override
        
        public VerificationResource deserialize(Decoder decoder) {
            PremiumOrderResource premiumOrderResource;
            boolean newPurchase;
            int i;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
            // When decodeSequentially() is true, both elements are read in order and the mask is 3, so both count
            // as present.
            if (compositeDecoder.decodeSequentially()) {
                newPurchase = compositeDecoder.decodeBooleanElement(descriptor, 0);
                premiumOrderResource = (PremiumOrderResource) compositeDecoder.decodeSerializableElement(descriptor, 1, PremiumOrderResource.Companion.serializer(), null);
                i = 3;
            } else {
                // The flag starts as false and the order as null. These placeholders reach the
                // constructor only when a bit is missing, and then its check throws.
                boolean zDecodeBooleanElement = false;
                premiumOrderResource = null;
                // Despite its name, iDecodeElementIndex collects the seen-field bits: 1 for
                // is_new_purchase and 2 for order.
                int iDecodeElementIndex = 0;
                boolean readMore = true;
                while (readMore) {
                    int iDecodeElementIndex2 = compositeDecoder.decodeElementIndex(descriptor);
                    // -1 ends the object; any index other than 0 or 1 throws UnknownFieldException.
                    if (iDecodeElementIndex2 == -1) {
                        readMore = false;
                    } else if (iDecodeElementIndex2 == 0) {
                        zDecodeBooleanElement = compositeDecoder.decodeBooleanElement(descriptor, 0);
                        iDecodeElementIndex |= 1;
                    } else {
                        if (iDecodeElementIndex2 != 1) {
                            throw new UnknownFieldException(iDecodeElementIndex2);
                        }
                        // The order read so far is passed back in, so a repeated "order" key hands
                        // the earlier object to the decoder.
                        premiumOrderResource = (PremiumOrderResource) compositeDecoder.decodeSerializableElement(descriptor, 1, PremiumOrderResource.Companion.serializer(), premiumOrderResource);
                        iDecodeElementIndex |= 2;
                    }
                }
                newPurchase = zDecodeBooleanElement;
                i = iDecodeElementIndex;
            }
            compositeDecoder.endStructure(descriptor);
            // For example, input with only "order" leaves the mask at 2, so the constructor raises
            // a missing-field error rather than treating the flag as false.
            return new VerificationResource(i, newPurchase, premiumOrderResource, null);
        }

        
        public void serialize(Encoder encoder, VerificationResource value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
            VerificationResource.writeSelf(value, compositeEncoder, descriptor);
            compositeEncoder.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridges the untyped interface method to the typed overload. A value of another class
            // fails the cast with ClassCastException.
            serialize(encoder, (VerificationResource) value);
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

    public static final void writeSelf(VerificationResource self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Both fields are written unconditionally, since neither element is optional.
        output.encodeBooleanElement(serialDesc, 0, self.isNewPurchase);
        output.encodeSerializableElement(serialDesc, 1, PremiumOrderResource.Companion.serializer(), self.order);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VerificationResource)) {
            return false;
        }
        VerificationResource verificationResource = (VerificationResource) other;
        // The flag is compared by value and the order null-safely through areEqual.
        return this.isNewPurchase == verificationResource.isNewPurchase && Intrinsics.areEqual(this.order, verificationResource.order);
    }

    public final PremiumOrderResource getOrder() {
        return this.order;
    }

    @Override
    public int hashCode() {
        // order.hashCode() is called without a null check, so this expects order to be set. The
        // flag's hash is multiplied by 31 before the order's hash is added.
        return (Boolean.hashCode(this.isNewPurchase) * 31) + this.order.hashCode();
    }

    public final boolean isNewPurchase() {
        return this.isNewPurchase;
    }

    @Override
    public String toString() {
        return "VerificationResource(isNewPurchase=" + this.isNewPurchase + ", order=" + this.order + ")";
    }

    // Deserialization constructor; both fields are required.
    public VerificationResource(int i, boolean newPurchase, PremiumOrderResource premiumOrderResource, SerializationConstructorMarker marker) {
        // Both bits must be set. For example, a mask of 1 (boolean only) goes to throwMissingFieldException with 3.
        if (3 != (i & 3)) {
            PluginExceptionsKt.throwMissingFieldException(i, 3, Serializer.INSTANCE.getDescriptor());
        }
        this.isNewPurchase = newPurchase;
        // Fields are assigned only after the mask check has passed.
        this.order = premiumOrderResource;
    }
}
