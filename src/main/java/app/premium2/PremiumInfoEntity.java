package app.premium2;

import account.AccountInfo;

import app.core.Logger;

import df.h_2;

import he.j_2;
import he.s_2;

import hf.e1_2;
import hf.f2_2;
import hf.i_2;
import hf.k0_2;
import hf.u1_2;
import hf.v1_2;

import java.util.List;

/**
 * Stored snapshot of premium orders and loading flags. Equality and hashing include refreshedAt,
 * so two snapshots with the same orders but different refresh times are not equal.
 */
@h_2
public final class PremiumInfoEntity
{
    public static final Companion Companion = new Companion(null);

    /**
     * Indexed by serial element index. Slots 2–6 are null because those elements are booleans and
     * longs with no per-element serializer here.
     */
    public static final df.b_2[] childSerializers;

    public final List platformOrders;

    public final List accountOrders;

    public final long refreshedAt;

    public final boolean isTrialUsed;

    public final boolean isInitialAccountOrdersLoaded;

    public final boolean isHistoricPlatformOrdersLoaded;

    public final long remoteTimestamp;

    /**
     * Reads and writes PremiumInfoEntity by element index 0–6. The indices must stay the same
     * across the descriptor, e, d and writeSelf.
     */
    public static final class Serializer implements k0_2
    {
        public static final Serializer INSTANCE;

        public static final v1_2 descriptor;

        static {
            Serializer inst = new Serializer();
            INSTANCE = inst;
            // Seven elements whose index order differs from the field declaration order:
            // remoteTimestamp is 5 and refreshedAt is 6, both after the three booleans.
            v1_2 pluginGeneratedSerialDescriptor = new v1_2("pl.meltadex.shared.premium.data.local.PremiumInfoEntity", inst, 7);
            pluginGeneratedSerialDescriptor.n("platformOrders", false);
            pluginGeneratedSerialDescriptor.n("accountOrders", false);
            pluginGeneratedSerialDescriptor.n("isTrialUsed", false);
            pluginGeneratedSerialDescriptor.n("isHistoricPlatformOrdersLoaded", false);
            pluginGeneratedSerialDescriptor.n("isInitialAccountOrdersLoaded", false);
            // Only the last two elements are optional. When they are absent, the mask constructor
            // fills in defaults.
            pluginGeneratedSerialDescriptor.n("remoteTimestamp", true);
            pluginGeneratedSerialDescriptor.n("refreshedAt", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        public ff.f_2 a()
        {
            return descriptor;
        }

        @Override
        public void b(gf.f_2 encoder, Object value)
        {
            serialize(encoder, (PremiumInfoEntity)value);
        }

        @Override
        public df.b_2[] c() {
            return k0_2.a_2.a(this);
        }

        @Override
        public df.b_2[] e() {
            df.b_2[] childSerializers = PremiumInfoEntity.getChildSerializers();
            // Fills the null slots of childSerializers: i_2.a for the three booleans at 2–4 and
            // e1_2.a for the two longs at 5–6.
            return new df.b_2[] {childSerializers[0], childSerializers[1], i_2.a, i_2.a, i_2.a, e1_2.a, e1_2.a};
        }

        @Override
        public PremiumInfoEntity d(gf.e_2 decoder)
        {
            List accountOrders;
            int mask;
            long remoteTimestamp;
            long refreshedAt;
            boolean isHistoricPlatformOrdersLoaded;
            boolean isInitialAccountOrdersLoaded;
            boolean isTrialUsed;
            List platformOrders;
            df.b_2[] childSerializers;
            int readMask;
            s_2.e(decoder, "decoder");
            ff.f_2 desc = a();
            gf.c_2 input = decoder.b(desc);
            childSerializers = PremiumInfoEntity.getChildSerializers();
            long readRefreshedAt = 0;
            // Sequential path: every element is read in index order, so all seven presence bits
            // are set (127 = 0b1111111).
            if (input.C()) {
                platformOrders = (List)input.m(desc, 0, childSerializers[0], null);
                accountOrders = (List)input.m(desc, 1, childSerializers[1], null);
                isTrialUsed = input.B(desc, 2);
                isHistoricPlatformOrdersLoaded = input.B(desc, 3);
                isInitialAccountOrdersLoaded = input.B(desc, 4);
                remoteTimestamp = input.j(desc, 5);
                refreshedAt = input.j(desc, 6);
                readMask = 127;
            } else {
                List readPlatformOrders = null;
                boolean readHistoricLoaded = false;
                List readAccountOrders = null;
                long readRemoteTimestamp = 0;
                boolean readTrialUsed = false;
                boolean readInitialLoaded = false;
                boolean reading = true;
                mask = 0;
                while (reading) {
                    // Indexed path: elements may arrive in any order, and -1 ends the loop. Each
                    // element read sets bit 1 << index, e.g. index 5 sets 32.
                    int index = input.n(desc);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            readPlatformOrders = (List)input.m(desc, 0, childSerializers[0], readPlatformOrders);
                            mask |= 1;
                            break;
                        case 1:
                            readAccountOrders = (List)input.m(desc, 1, childSerializers[1], readAccountOrders);
                            mask |= 2;
                            break;
                        case 2:
                            readTrialUsed = input.B(desc, 2);
                            mask |= 4;
                            break;
                        case 3:
                            readHistoricLoaded = input.B(desc, 3);
                            mask |= 8;
                            break;
                        case 4:
                            readInitialLoaded = input.B(desc, 4);
                            mask |= 16;
                            break;
                        case 5:
                            readRemoteTimestamp = input.j(desc, 5);
                            mask |= 32;
                            break;
                        case 6:
                            readRefreshedAt = input.j(desc, 6);
                            mask |= 64;
                            break;
                        default:
                            // Any index outside 0–6 aborts decoding instead of being skipped.
                            throw new df.o_2(index);
                    }
                }
                readMask = mask;
                long decodedRemoteTimestamp = readRemoteTimestamp;
                refreshedAt = readRefreshedAt;
                isHistoricPlatformOrdersLoaded = readHistoricLoaded;
                isInitialAccountOrdersLoaded = readInitialLoaded;
                isTrialUsed = readTrialUsed;
                accountOrders = readAccountOrders;
                platformOrders = readPlatformOrders;
                remoteTimestamp = decodedRemoteTimestamp;
            }
            input.c(desc);
            return new PremiumInfoEntity(readMask, platformOrders, accountOrders, isTrialUsed, isHistoricPlatformOrdersLoaded, isInitialAccountOrdersLoaded, remoteTimestamp, refreshedAt, null);
        }

        public void serialize(gf.f_2 encoder, PremiumInfoEntity value)
        {
            s_2.e(encoder, "encoder");
            s_2.e(value, "value");
            ff.f_2 desc = a();
            gf.d_2 output = encoder.b(desc);
            PremiumInfoEntity.writeSelf(value, output, desc);
            output.c(desc);
        }
    }

    public static final class Companion
    {
        public Companion() {
        }

        public final df.b_2 serializer()
        {
            return PremiumInfoEntity.Serializer.INSTANCE;
        }

        public /* synthetic */ Companion(j_2 marker) {
            this();
        }
    }

    static {
        // Both order lists use the same element serializer wrapped in hf.f_2. The other slots are
        // supplied by e.
        PremiumOrderEntity.PremiumOrderEntitySerializer premiumOrderEntitySerializer = PremiumOrderEntity.PremiumOrderEntitySerializer.INSTANCE;
        childSerializers = new df.b_2[] {new hf.f_2(premiumOrderEntitySerializer), new hf.f_2(premiumOrderEntitySerializer), null, null, null, null, null};
    }

    /**
     * Bits 1–16 (mask 31) mark the five required elements. For example, seen = 23 lacks bit 8, so
     * isHistoricPlatformOrdersLoaded was not read and u1_2.a receives seen and 31.
     */
    public /* synthetic */ PremiumInfoEntity(int seen, List platformOrders, List accountOrders, boolean isTrialUsed, boolean isHistoricPlatformOrdersLoaded, boolean isInitialAccountOrdersLoaded, long remoteTimestamp, long refreshedAt, f2_2 serializationMarker) {
        if (31 != (seen & 31)) {
            u1_2.a(seen, 31, Serializer.INSTANCE.a());
        }
        this.platformOrders = platformOrders;
        this.accountOrders = accountOrders;
        this.isTrialUsed = isTrialUsed;
        this.isHistoricPlatformOrdersLoaded = isHistoricPlatformOrdersLoaded;
        this.isInitialAccountOrdersLoaded = isInitialAccountOrdersLoaded;
        if ((seen & 32) == 0) {
            this.remoteTimestamp = 0L;
        } else {
            this.remoteTimestamp = remoteTimestamp;
        }
        if ((seen & 64) == 0) {
            // The default refreshedAt comes from a call made at construction time, not from a
            // fixed constant.
            this.refreshedAt = id.a_2.b(null, 1, null).d();
        } else {
            this.refreshedAt = refreshedAt;
        }
    }

    /**
     * Both lists are passed to s_2.e before being stored. The remaining values are stored as
     * given.
     */
    public PremiumInfoEntity(List platformOrders, List accountOrders, boolean isTrialUsed, boolean isHistoricPlatformOrdersLoaded, boolean isInitialAccountOrdersLoaded, long remoteTimestamp, long refreshedAt) {
        s_2.e(platformOrders, "platformOrders");
        s_2.e(accountOrders, "accountOrders");
        this.platformOrders = platformOrders;
        this.accountOrders = accountOrders;
        this.isTrialUsed = isTrialUsed;
        this.isHistoricPlatformOrdersLoaded = isHistoricPlatformOrdersLoaded;
        this.isInitialAccountOrdersLoaded = isInitialAccountOrdersLoaded;
        this.remoteTimestamp = remoteTimestamp;
        this.refreshedAt = refreshedAt;
    }

    /**
     * Only bits 32 and 64 of mask matter. They replace remoteTimestamp with 0 and refreshedAt with
     * the id.a_2 value, matching the decode defaults.
     */
    public /* synthetic */ PremiumInfoEntity(List platformOrders, List accountOrders, boolean isTrialUsed, boolean isHistoricPlatformOrdersLoaded, boolean isInitialAccountOrdersLoaded, long remoteTimestamp, long refreshedAt, int mask, j_2 marker) {
        this(platformOrders, accountOrders, isTrialUsed, isHistoricPlatformOrdersLoaded, isInitialAccountOrdersLoaded, (mask & 32) != 0 ? 0L : remoteTimestamp, (mask & 64) != 0 ? id.a_2.b(null, 1, null).d() : refreshedAt);
    }

    /**
     * The five required elements are always written. Elements 5 and 6 are skipped when they equal
     * their decode defaults, unless output.p asks for that index anyway.
     */
    public static final void writeSelf(PremiumInfoEntity self, gf.d_2 output, ff.f_2 serialDesc) {
        df.b_2[] serializers = childSerializers;
        output.z(serialDesc, 0, serializers[0], self.platformOrders);
        output.z(serialDesc, 1, serializers[1], self.accountOrders);
        output.o(serialDesc, 2, self.isTrialUsed);
        output.o(serialDesc, 3, self.isHistoricPlatformOrdersLoaded);
        output.o(serialDesc, 4, self.isInitialAccountOrdersLoaded);
        if (output.p(serialDesc, 5) || self.remoteTimestamp != 0) {
            output.f(serialDesc, 5, self.remoteTimestamp);
        }
        // The comparison is against a value computed now. If that value differs from the one used
        // when the object was built, refreshedAt is written.
        if (output.p(serialDesc, 6) || self.refreshedAt != id.a_2.b(null, 1, null).d()) {
            output.f(serialDesc, 6, self.refreshedAt);
        }
    }

    public final PremiumInfoEntity copy(List platformOrders, List accountOrders, boolean isTrialUsed, boolean isHistoricPlatformOrdersLoaded, boolean isInitialAccountOrdersLoaded, long remoteTimestamp, long refreshedAt) {
        s_2.e(platformOrders, "platformOrders");
        s_2.e(accountOrders, "accountOrders");
        return new PremiumInfoEntity(platformOrders, accountOrders, isTrialUsed, isHistoricPlatformOrdersLoaded, isInitialAccountOrdersLoaded, remoteTimestamp, refreshedAt);
    }

    /**
     * Diagnostic text built from the same three checks as isStale.
     */
    public final String describeStaleness(AccountInfo accountInfo, long now) {
        return "ANY_PO_STALE=" + anyPlatformOrderStale(now) + ", ANY_AO_STALE=" + anyAccountOrderStale(now) + ", HAS_UNASSIGNED_PO=" + hasUnassignedPlatformOrder(accountInfo);
    }

    public final List getAccountOrders() {
        return this.accountOrders;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PremiumInfoEntity)) {
            return false;
        }
        PremiumInfoEntity premiumInfoEntity = (PremiumInfoEntity) other;
        if (!s_2.a(this.platformOrders, premiumInfoEntity.platformOrders) || !s_2.a(this.accountOrders, premiumInfoEntity.accountOrders) || this.isTrialUsed != premiumInfoEntity.isTrialUsed || this.isHistoricPlatformOrdersLoaded != premiumInfoEntity.isHistoricPlatformOrdersLoaded || this.isInitialAccountOrdersLoaded != premiumInfoEntity.isInitialAccountOrdersLoaded || this.remoteTimestamp != premiumInfoEntity.remoteTimestamp) {
            return false;
        }
        return this.refreshedAt == premiumInfoEntity.refreshedAt;
    }

    public final List getPlatformOrders() {
        return this.platformOrders;
    }

    public final long getRefreshedAt() {
        return this.refreshedAt;
    }

    public final long getRemoteTimestamp() {
        return this.remoteTimestamp;
    }

    /**
     * Calls hashCode on both lists directly, so both must be non-null.
     */
    @Override
    public int hashCode() {
        return (((((this.platformOrders.hashCode() * 31 + this.accountOrders.hashCode()) * 31 + Boolean.hashCode(this.isTrialUsed)) * 31
                + Boolean.hashCode(this.isHistoricPlatformOrdersLoaded)) * 31 + Boolean.hashCode(this.isInitialAccountOrdersLoaded)) * 31
                + Long.hashCode(this.remoteTimestamp)) * 31 + Long.hashCode(this.refreshedAt);
    }

    // A verified platform order not yet bound to a user, while an account is present
    public final boolean hasUnassignedPlatformOrder(AccountInfo accountInfo) {
        // A null account always gives false, whatever the orders. An empty platform list also
        // gives false.
        if (accountInfo != null) {
            for (Object order : this.platformOrders) {
                PremiumOrderEntity premiumOrderEntity = (PremiumOrderEntity) order;
                if (premiumOrderEntity.getIsVerified() && premiumOrderEntity.getUserId() == null) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isHistoricPlatformOrdersLoaded() {
        return this.isHistoricPlatformOrdersLoaded;
    }

    public final boolean isInitialAccountOrdersLoaded() {
        return this.isInitialAccountOrdersLoaded;
    }

    /**
     * Stops at the first stale account order. An empty list gives false.
     */
    public final boolean anyAccountOrderStale(final long now) {
        for (Object order : this.accountOrders) {
            if (((PremiumOrderEntity) order).isStale(now)) {
                return true;
            }
        }
        return false;
    }

    public final boolean anyPlatformOrderStale(final long now) {
        for (Object order : this.platformOrders) {
            if (((PremiumOrderEntity) order).isStale(now)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any platform order is stale, any account order is stale, or (with an account
     * present) a verified platform order has no userId.
     */
    public final boolean isStale(AccountInfo accountInfo, long now) {
        return anyPlatformOrderStale(now) || anyAccountOrderStale(now) || hasUnassignedPlatformOrder(accountInfo);
    }

    /**
     * Bit 2 marks now as omitted, in which case refreshedAt is used as the reference time.
     */
    public static /* synthetic */ boolean isStale$default(PremiumInfoEntity premiumInfoEntity, AccountInfo accountInfo, long now, int mask, Object handler) {
        if ((mask & 2) != 0) {
            now = premiumInfoEntity.refreshedAt;
        }
        return premiumInfoEntity.isStale(accountInfo, now);
    }

    public final boolean isTrialUsed() {
        return this.isTrialUsed;
    }

    /**
     * Returns true when nothing is stale. When something is stale, it returns true only if didFail
     * is set and no platform order is stale.
     */
    public final boolean shouldRefresh(AccountInfo accountInfo, boolean didFail, long now) {
        boolean stale = isStale(accountInfo, now);
        // True only when the staleness comes from account orders or an unassigned platform order.
        boolean willFail = didFail && stale && !anyPlatformOrderStale(now);
        Logger.INSTANCE.info("[PREMIUM] PremiumInfoEntity::shouldRefresh, isStale=" + stale + ", willFail=" + willFail);
        return !stale || willFail;
    }

    /**
     * Bit 4 marks now as omitted, in which case refreshedAt is used.
     */
    public static /* synthetic */ boolean shouldRefresh$default(PremiumInfoEntity premiumInfoEntity, AccountInfo accountInfo, boolean didFail, long now, int mask, Object handler) {
        if ((mask & 4) != 0) {
            now = premiumInfoEntity.refreshedAt;
        }
        return premiumInfoEntity.shouldRefresh(accountInfo, didFail, now);
    }

    @Override
    public String toString() {
        return "PremiumInfoEntity(platformOrders=" + this.platformOrders + ", accountOrders=" + this.accountOrders + ", isTrialUsed=" + this.isTrialUsed + ", isHistoricPlatformOrdersLoaded=" + this.isHistoricPlatformOrdersLoaded + ", isInitialAccountOrdersLoaded=" + this.isInitialAccountOrdersLoaded + ", remoteTimestamp=" + this.remoteTimestamp + ", refreshedAt=" + this.refreshedAt + ")";
    }

    public static final df.b_2[] getChildSerializers() {
        return childSerializers;
    }

    /**
     * Bits 1 to 64 map to the seven parameters in order. A set bit keeps this instance's value for
     * that parameter.
     */
    public static /* synthetic */ PremiumInfoEntity copy$default(PremiumInfoEntity premiumInfoEntity, List platformOrders, List accountOrders, boolean isTrialUsed, boolean isHistoricPlatformOrdersLoaded, boolean isInitialAccountOrdersLoaded, long remoteTimestamp, long refreshedAt, int mask, Object handler) {
        if ((mask & 1) != 0) {
            platformOrders = premiumInfoEntity.platformOrders;
        }
        if ((mask & 2) != 0) {
            accountOrders = premiumInfoEntity.accountOrders;
        }
        if ((mask & 4) != 0) {
            isTrialUsed = premiumInfoEntity.isTrialUsed;
        }
        if ((mask & 8) != 0) {
            isHistoricPlatformOrdersLoaded = premiumInfoEntity.isHistoricPlatformOrdersLoaded;
        }
        if ((mask & 16) != 0) {
            isInitialAccountOrdersLoaded = premiumInfoEntity.isInitialAccountOrdersLoaded;
        }
        if ((mask & 32) != 0) {
            remoteTimestamp = premiumInfoEntity.remoteTimestamp;
        }
        return premiumInfoEntity.copy(platformOrders, accountOrders, isTrialUsed, isHistoricPlatformOrdersLoaded, isInitialAccountOrdersLoaded, remoteTimestamp, (mask & 64) != 0 ? premiumInfoEntity.refreshedAt : refreshedAt);
    }
}
