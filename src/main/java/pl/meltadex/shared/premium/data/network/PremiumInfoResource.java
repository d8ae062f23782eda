package pl.meltadex.shared.premium.data.network;

import df.h_2;
import df.o_2;

import gf.c_2;
import gf.d_2;
import gf.e_2;

import he.j_2;
import he.s_2;

import hf.e1_2;
import hf.f2_2;
import hf.f_2;
import hf.i_2;
import hf.k0_2;
import hf.u1_2;
import hf.v1_2;

import java.util.List;

/**
 * Network model for premium info: "orders" must be present, while "is_trial_available" and
 * "refreshed_at" may be absent and then stay null.
 */
@h_2
public final class PremiumInfoResource {
    public final List orders;

    public final Boolean isTrialAvailable;

    public final Long remoteTimestamp;
    public static final Companion Companion = new Companion(null);

    /**
     * Only slot 0 needs a serializer here, for the order list; slots 1 and 2 are null and the
     * serializer names their element serializers directly.
     */
    public static final df.b_2[] childSerializers = {new f_2(PremiumOrderResource.Serializer.INSTANCE), null, null};

    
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
            // The JSON names differ from the Java fields: "is_trial_available" fills
            // isTrialAvailable and "refreshed_at" fills remoteTimestamp. The count 3 must match
            // the number of n() calls.
            v1_2 pluginGeneratedSerialDescriptor = new v1_2("pl.meltadex.shared.premium.data.network.PremiumInfoResource", serializer, 3);
            // The second argument marks the element as optional; only "orders" is passed false.
            pluginGeneratedSerialDescriptor.n("orders", false);
            pluginGeneratedSerialDescriptor.n("is_trial_available", true);
            pluginGeneratedSerialDescriptor.n("refreshed_at", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        
        public df.b_2[] e() {
            // Entries must stay in descriptor index order: 0 orders, 1 trial flag, 2 timestamp.
            return new df.b_2[]{ef.a_2.u(PremiumInfoResource.getChildSerializers()[0]), ef.a_2.u(i_2.a), ef.a_2.u(e1_2.a)};
        }

        @Override
        
        public PremiumInfoResource d(e_2 decoder) {
            Long l;
            Boolean bool;
            List list;
            int i;
            s_2.e(decoder, "decoder");
            ff.f_2 descriptor = a();
            c_2 compositeDecoder = decoder.b(descriptor);
            df.b_2[] serializers = PremiumInfoResource.getChildSerializers();
            List list2 = null;

            // When C() is true, all three elements are read by index in one pass and the mask is
            // set to 7 (1|2|4), so every field counts as present.
            if (compositeDecoder.C()) {
                List list3 = (List) compositeDecoder.l(descriptor, 0, serializers[0], null);
                Boolean bool2 = (Boolean) compositeDecoder.l(descriptor, 1, i_2.a, null);
                list = list3;
                bool = bool2;
                l = (Long) compositeDecoder.l(descriptor, 2, e1_2.a, null);
                i = 7;
            } else {
                l = null;
                bool = null;
                i = 0;
                boolean readMore = true;
                while (readMore) {
                    // -1 ends the object; any index other than 0 to 2 throws o_2.
                    int iDecodeElementIndex = compositeDecoder.n(descriptor);
                    if (iDecodeElementIndex == -1) {
                        readMore = false;
                    } else if (iDecodeElementIndex == 0) {
                        // The value read so far is passed back in, so a key that appears twice is
                        // handed its earlier value.
                        list2 = (List) compositeDecoder.l(descriptor, 0, serializers[0], list2);
                        // Mask bits: 1 orders, 2 trial flag, 4 timestamp. For example, "orders"
                        // plus "refreshed_at" gives 1|4 = 5.
                        i |= 1;
                    } else if (iDecodeElementIndex == 1) {
                        bool = (Boolean) compositeDecoder.l(descriptor, 1, i_2.a, bool);
                        i |= 2;
                    } else {
                        if (iDecodeElementIndex != 2) {
                            throw new o_2(iDecodeElementIndex);
                        }
                        l = (Long) compositeDecoder.l(descriptor, 2, e1_2.a, l);
                        i |= 4;
                    }
                }
                list = list2;
            }
            compositeDecoder.c(descriptor);
            // The mask goes to the constructor, which checks that bit 1 (orders) is set.
            return new PremiumInfoResource(i, list, bool, l, (f2_2) null);
        }

        
        public void serialize(gf.f_2 encoder, PremiumInfoResource value) {
            s_2.e(encoder, "encoder");
            s_2.e(value, "value");
            ff.f_2 descriptor = a();
            d_2 compositeEncoder = encoder.b(descriptor);
            PremiumInfoResource.writeSelf(value, compositeEncoder, descriptor);
            compositeEncoder.c(descriptor);
        }

        @Override
        public void b(gf.f_2 encoder, Object value) {
            serialize(encoder, (PremiumInfoResource) value);
        }

        @Override
        
        public ff.f_2 a() {
            return descriptor;
        }

        @Override
        public df.b_2[] c() {
            return k0_2.a_2.a(this);
        }
    }

    public PremiumInfoResource(List orders, Boolean isTrialAvailable, Long remoteTimestamp) {
        this.orders = orders;
        this.isTrialAvailable = isTrialAvailable;
        this.remoteTimestamp = remoteTimestamp;
    }

    public PremiumInfoResource(List list, Boolean bool, Long l, int i, j_2 marker) {
        // Here a set bit replaces the argument with null: i = 2 drops bool and i = 6 drops both.
        // Bit 1 is ignored, so list is always kept.
        this(list, (i & 2) != 0 ? null : bool, (i & 4) != 0 ? null : l);
    }

    public static final df.b_2[] getChildSerializers() {
        return childSerializers;
    }

    public static final void writeSelf(PremiumInfoResource self, d_2 output, ff.f_2 serialDesc) {
        // orders is always written, even when null.
        output.v(serialDesc, 0, childSerializers[0], self.orders);
        // Optional fields are skipped when null, unless p() asks for them anyway.
        if (output.p(serialDesc, 1) || self.isTrialAvailable != null) {
            output.v(serialDesc, 1, i_2.a, self.isTrialAvailable);
        }
        if (output.p(serialDesc, 2) || self.remoteTimestamp != null) {
            output.v(serialDesc, 2, e1_2.a, self.remoteTimestamp);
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
        return s_2.a(this.orders, premiumInfoResource.orders) && s_2.a(this.isTrialAvailable, premiumInfoResource.isTrialAvailable) && s_2.a(this.remoteTimestamp, premiumInfoResource.remoteTimestamp);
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
    public PremiumInfoResource(int i, List list, Boolean bool, Long l, f2_2 marker) {
        // If bit 1 is missing, the mask is handed to u1_2.a with the required mask 1.
        if (1 != (i & 1)) {
            u1_2.a(i, 1, Serializer.INSTANCE.a());
        }
        this.orders = list;
        // A clear bit sets the field to null, whatever value was passed in.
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
