package pl.meltadex.shared.premium.data.network;

import df.h_2;
import df.o_2;

import ff.f_2;

import gf.c_2;
import gf.d_2;
import gf.e_2;

import he.j_2;
import he.s_2;

import hf.f2_2;
import hf.i_2;
import hf.k0_2;
import hf.u1_2;
import hf.v1_2;

/**
 * Result of a purchase verification. Both "is_new_purchase" and "order" are required.
 */
@h_2
public final class VerificationResource {
    public final boolean isNewPurchase;

    public final PremiumOrderResource order;
    public static final Companion Companion = new Companion(null);

    
    public static final class Companion {
        public Companion() {
        }

        public Companion(j_2 marker) {
            this();
        }

        
        public final df.b_2 serializer() {
            return Serializer.INSTANCE;
        }
    }

    
    public static final class Serializer implements k0_2 {
        public static final Serializer INSTANCE;
        public static final v1_2 descriptor;

        
        static {
            Serializer serializer = new Serializer();
            INSTANCE = serializer;
            // The count 2 must match the two n() calls below.
            v1_2 pluginGeneratedSerialDescriptor = new v1_2("pl.meltadex.shared.premium.data.network.VerificationResource", serializer, 2);
            // Both elements pass false, so neither is optional.
            pluginGeneratedSerialDescriptor.n("is_new_purchase", false);
            pluginGeneratedSerialDescriptor.n("order", false);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        
        public df.b_2[] e() {
            // Order matches descriptor indices: 0 the boolean, 1 the order.
            return new df.b_2[]{i_2.a, PremiumOrderResource.Serializer.INSTANCE};
        }

        @Override
        
        public VerificationResource d(e_2 decoder) {
            PremiumOrderResource premiumOrderResource;
            boolean newPurchase;
            int i;
            s_2.e(decoder, "decoder");
            f_2 descriptor = a();
            c_2 compositeDecoder = decoder.b(descriptor);
            // When C() is true, both elements are read in order and the mask is 3, so both count
            // as present.
            if (compositeDecoder.C()) {
                newPurchase = compositeDecoder.B(descriptor, 0);
                premiumOrderResource = (PremiumOrderResource) compositeDecoder.m(descriptor, 1, PremiumOrderResource.Serializer.INSTANCE, null);
                i = 3;
            } else {
                // The boolean starts as false, so a missing key is not visible here. Only the mask
                // in the constructor catches it.
                boolean zDecodeBooleanElement = false;
                premiumOrderResource = null;
                int iDecodeElementIndex = 0;
                boolean readMore = true;
                while (readMore) {
                    int iDecodeElementIndex2 = compositeDecoder.n(descriptor);
                    // -1 ends the object; any index other than 0 or 1 throws o_2.
                    if (iDecodeElementIndex2 == -1) {
                        readMore = false;
                    } else if (iDecodeElementIndex2 == 0) {
                        zDecodeBooleanElement = compositeDecoder.B(descriptor, 0);
                        // Mask bits: 1 is_new_purchase, 2 order. If only "order" is present, the
                        // mask is 2 and fails the required 3.
                        iDecodeElementIndex |= 1;
                    } else {
                        if (iDecodeElementIndex2 != 1) {
                            throw new o_2(iDecodeElementIndex2);
                        }
                        premiumOrderResource = (PremiumOrderResource) compositeDecoder.m(descriptor, 1, PremiumOrderResource.Serializer.INSTANCE, premiumOrderResource);
                        iDecodeElementIndex |= 2;
                    }
                }
                newPurchase = zDecodeBooleanElement;
                i = iDecodeElementIndex;
            }
            compositeDecoder.c(descriptor);
            // The constructor checks the mask against 3.
            return new VerificationResource(i, newPurchase, premiumOrderResource, null);
        }

        
        public void serialize(gf.f_2 encoder, VerificationResource value) {
            s_2.e(encoder, "encoder");
            s_2.e(value, "value");
            f_2 descriptor = a();
            d_2 compositeEncoder = encoder.b(descriptor);
            VerificationResource.writeSelf(value, compositeEncoder, descriptor);
            compositeEncoder.c(descriptor);
        }

        @Override
        public void b(gf.f_2 encoder, Object value) {
            serialize(encoder, (VerificationResource) value);
        }

        @Override
        
        public f_2 a() {
            return descriptor;
        }

        @Override
        public df.b_2[] c() {
            return k0_2.a_2.a(this);
        }
    }

    public static final void writeSelf(VerificationResource self, d_2 output, f_2 serialDesc) {
        // Both fields are always written; neither is skipped.
        output.o(serialDesc, 0, self.isNewPurchase);
        output.z(serialDesc, 1, PremiumOrderResource.Serializer.INSTANCE, self.order);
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
        return this.isNewPurchase == verificationResource.isNewPurchase && s_2.a(this.order, verificationResource.order);
    }

    public final PremiumOrderResource getOrder() {
        return this.order;
    }

    @Override
    public int hashCode() {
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
    public VerificationResource(int i, boolean newPurchase, PremiumOrderResource premiumOrderResource, f2_2 marker) {
        // Both bits must be set. For example, a mask of 1 (boolean only) goes to u1_2.a with 3.
        if (3 != (i & 3)) {
            u1_2.a(i, 3, Serializer.INSTANCE.a());
        }
        this.isNewPurchase = newPurchase;
        this.order = premiumOrderResource;
    }
}
