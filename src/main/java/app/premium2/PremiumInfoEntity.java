/*
 * Holds the stored premium snapshot and its kotlinx.serialization serializer: two
 * PremiumOrderEntity lists, three booleans, remoteTimestamp and refreshedAt.
 * Serializer.deserialize records each element index it reads as a bit in a mask and passes the
 * mask to the synthetic constructor. That constructor rejects input that lacks any of the five
 * required elements and fills in remoteTimestamp and refreshedAt when they are absent. serialize
 * goes through writeSelf, which can leave out those same two values. The staleness checks scan
 * both lists with PremiumOrderEntity.isStale and look for verified platform orders with no user;
 * isStale and shouldRefresh combine these results for a given time.
 */
package app.premium2;

import account.AccountInfo;

import app.core.Logger;

import kotlinx.serialization.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.time.CurrentTimeKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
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
public final class PremiumInfoEntity
{
    public static final Companion Companion = new Companion(null);

    /**
     * getChildSerializers returns this same array, and both deserialize and writeSelf read from
     * it, so writing into it changes how both encode and decode.
     */
    public static final KSerializer[] childSerializers;

    public final List<PremiumOrderEntity> platformOrders;

    public final List<PremiumOrderEntity> accountOrders;

    /**
     * Declared before the booleans but it is serial element 6, after remoteTimestamp; encode and
     * decode indices follow the descriptor, not declaration order. It is also the default now for
     * isStale$default, shouldRefresh$default and buildPremiumState$default.
     */
    public final long refreshedAt;

    public final boolean isTrialUsed;

    public final boolean isInitialAccountOrdersLoaded;

    public final boolean isHistoricPlatformOrdersLoaded;

    /**
     * Element 5. It is 0 when absent from decoded input, and writeSelf leaves out a 0 unless the
     * format encodes defaults.
     */
    public final long remoteTimestamp;

    /**
     * Element names, their indices and which elements are optional are all fixed by the descriptor
     * built in the static block below; every index used in deserialize and writeSelf must match
     * it.
     */
    public static final class Serializer implements GeneratedSerializer
    {
        public static final Serializer INSTANCE;

        public static final PluginGeneratedSerialDescriptor descriptor;

        static {
            Serializer inst = new Serializer();
            // INSTANCE is set before the descriptor is built because the descriptor takes this
            // serializer as its generated serializer.
            INSTANCE = inst;
            // The count 7 must equal the number of addElement calls below.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("pl.meltadex.shared.premium.data.local.PremiumInfoEntity", inst, 7);
            // The second argument is isOptional. false makes the element required, and these five
            // are the ones checked by mask 31 in the synthetic constructor.
            pluginGeneratedSerialDescriptor.addElement("platformOrders", false);
            pluginGeneratedSerialDescriptor.addElement("accountOrders", false);
            pluginGeneratedSerialDescriptor.addElement("isTrialUsed", false);
            pluginGeneratedSerialDescriptor.addElement("isHistoricPlatformOrdersLoaded", false);
            pluginGeneratedSerialDescriptor.addElement("isInitialAccountOrdersLoaded", false);
            // Optional elements 5 and 6 correspond to bits 32 and 64 of the decode mask.
            pluginGeneratedSerialDescriptor.addElement("remoteTimestamp", true);
            pluginGeneratedSerialDescriptor.addElement("refreshedAt", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        public SerialDescriptor getDescriptor()
        {
            return descriptor;
        }

        @Override
        public void serialize(Encoder encoder, Object value)
        {
            // Bridge for the untyped interface method; a value that is not a PremiumInfoEntity
            // throws ClassCastException here.
            serialize(encoder, (PremiumInfoEntity)value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // Delegates to the interface default because the class has no type parameters.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public KSerializer[] childSerializers() {
            KSerializer[] childSerializers = PremiumInfoEntity.getChildSerializers();
            // Fills the null slots of childSerializers: BooleanSerializer.INSTANCE for the three booleans at 2–4 and
            // LongSerializer.INSTANCE for the two longs at 5–6.
            return new KSerializer[] {childSerializers[0], childSerializers[1], BooleanSerializer.INSTANCE, BooleanSerializer.INSTANCE, BooleanSerializer.INSTANCE, LongSerializer.INSTANCE, LongSerializer.INSTANCE};
        }

        @Override
        public PremiumInfoEntity deserialize(Decoder decoder)
        {
            List accountOrders;
            int mask;
            long remoteTimestamp;
            long refreshedAt;
            boolean isHistoricPlatformOrdersLoaded;
            boolean isInitialAccountOrdersLoaded;
            boolean isTrialUsed;
            List platformOrders;
            KSerializer[] childSerializers;
            int readMask;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            // beginStructure has to come before any element read; the endStructure call after
            // decoding closes it.
            CompositeDecoder input = decoder.beginStructure(desc);
            childSerializers = PremiumInfoEntity.getChildSerializers();
            long readRefreshedAt = 0;
            // A format that guarantees every element in index order skips the index loop. All
            // seven elements are then read, so the mask is 127, bits 1 through 64.
            if (input.decodeSequentially()) {
                platformOrders = (List)input.decodeSerializableElement(desc, 0, childSerializers[0], null);
                accountOrders = (List)input.decodeSerializableElement(desc, 1, childSerializers[1], null);
                isTrialUsed = input.decodeBooleanElement(desc, 2);
                isHistoricPlatformOrdersLoaded = input.decodeBooleanElement(desc, 3);
                isInitialAccountOrdersLoaded = input.decodeBooleanElement(desc, 4);
                remoteTimestamp = input.decodeLongElement(desc, 5);
                refreshedAt = input.decodeLongElement(desc, 6);
                readMask = 127;
            } else {
                // The locals start at placeholder values. If an element never arrives, its bit
                // stays clear, so the constructor either throws (required element) or substitutes
                // a default (optional element).
                List readPlatformOrders = null;
                boolean readHistoricLoaded = false;
                List readAccountOrders = null;
                long readRemoteTimestamp = 0;
                boolean readTrialUsed = false;
                boolean readInitialLoaded = false;
                boolean reading = true;
                mask = 0;
                while (reading) {
                    // -1 is CompositeDecoder.DECODE_DONE and ends the loop.
                    int index = input.decodeElementIndex(desc);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            // The value read so far is passed in, in case the element appears
                            // again in the input.
                            readPlatformOrders = (List)input.decodeSerializableElement(desc, 0, childSerializers[0], readPlatformOrders);
                            // Each case sets bit 1 << index. For example, reading elements 0–4 and
                            // 6 gives mask 95: the required check 95 & 31 = 31 passes, and bit 32
                            // is clear, so remoteTimestamp becomes 0.
                            mask |= 1;
                            break;
                        case 1:
                            readAccountOrders = (List)input.decodeSerializableElement(desc, 1, childSerializers[1], readAccountOrders);
                            mask |= 2;
                            break;
                        case 2:
                            readTrialUsed = input.decodeBooleanElement(desc, 2);
                            mask |= 4;
                            break;
                        case 3:
                            readHistoricLoaded = input.decodeBooleanElement(desc, 3);
                            mask |= 8;
                            break;
                        case 4:
                            readInitialLoaded = input.decodeBooleanElement(desc, 4);
                            mask |= 16;
                            break;
                        case 5:
                            readRemoteTimestamp = input.decodeLongElement(desc, 5);
                            mask |= 32;
                            break;
                        case 6:
                            readRefreshedAt = input.decodeLongElement(desc, 6);
                            mask |= 64;
                            break;
                        default:
                            // Any index the decoder reports above 6 aborts decoding.
                            throw new UnknownFieldException(index);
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
            input.endStructure(desc);
            // The synthetic constructor validates the mask and applies the defaults; the trailing
            // null fills the unused SerializationConstructorMarker.
            return new PremiumInfoEntity(readMask, platformOrders, accountOrders, isTrialUsed, isHistoricPlatformOrdersLoaded, isInitialAccountOrdersLoaded, remoteTimestamp, refreshedAt, null);
        }

        public void serialize(Encoder encoder, PremiumInfoEntity value)
        {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            // beginStructure, writeSelf and endStructure must run in this order, mirroring
            // deserialize.
            CompositeEncoder output = encoder.beginStructure(desc);
            PremiumInfoEntity.writeSelf(value, output, desc);
            output.endStructure(desc);
        }
    }

    public static final class Companion
    {
        public Companion() {
        }

        public final KSerializer serializer()
        {
            // The same shared instance that the static block creates.
            return PremiumInfoEntity.Serializer.INSTANCE;
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Both order lists use the same element serializer wrapped in ArrayListSerializer. The other slots are
        // supplied by e.
        PremiumOrderEntity.PremiumOrderEntitySerializer premiumOrderEntitySerializer = PremiumOrderEntity.PremiumOrderEntitySerializer.INSTANCE;
        childSerializers = new KSerializer[] {new ArrayListSerializer(premiumOrderEntitySerializer), new ArrayListSerializer(premiumOrderEntitySerializer), null, null, null, null, null};
    }

    /**
     * Bits 1–16 (mask 31) mark the five required elements. For example, seen = 23 lacks bit 8, so
     * isHistoricPlatformOrdersLoaded was not read and throwMissingFieldException receives seen and 31.
     */
    public /* synthetic */ PremiumInfoEntity(int seen, List platformOrders, List accountOrders, boolean isTrialUsed, boolean isHistoricPlatformOrdersLoaded, boolean isInitialAccountOrdersLoaded, long remoteTimestamp, long refreshedAt, SerializationConstructorMarker serializationMarker) {
        if (31 != (seen & 31)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 31, Serializer.INSTANCE.getDescriptor());
        }
        this.platformOrders = platformOrders;
        this.accountOrders = accountOrders;
        this.isTrialUsed = isTrialUsed;
        this.isHistoricPlatformOrdersLoaded = isHistoricPlatformOrdersLoaded;
        this.isInitialAccountOrdersLoaded = isInitialAccountOrdersLoaded;
        // Bit 32 clear means element 5 was not read, so the passed placeholder is replaced by 0.
        if ((seen & 32) == 0) {
            this.remoteTimestamp = 0L;
        } else {
            this.remoteTimestamp = remoteTimestamp;
        }
        // Bit 64 clear uses the clock at decode time, so decoding the same input twice can produce
        // unequal entities.
        if ((seen & 64) == 0) {
            this.refreshedAt = CurrentTimeKt.currentTime().getMillis();
        } else {
            this.refreshedAt = refreshedAt;
        }
    }

    /**
     * Both lists are checked for null (checkNotNullParameter) before being stored. The remaining values are stored as
     * given.
     */
    public PremiumInfoEntity(List platformOrders, List accountOrders, boolean isTrialUsed, boolean isHistoricPlatformOrdersLoaded, boolean isInitialAccountOrdersLoaded, long remoteTimestamp, long refreshedAt) {
        Intrinsics.checkNotNullParameter(platformOrders, "platformOrders");
        Intrinsics.checkNotNullParameter(accountOrders, "accountOrders");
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
     * currentTime(), matching the decode defaults.
     */
    public /* synthetic */ PremiumInfoEntity(List platformOrders, List accountOrders, boolean isTrialUsed, boolean isHistoricPlatformOrdersLoaded, boolean isInitialAccountOrdersLoaded, long remoteTimestamp, long refreshedAt, int mask, DefaultConstructorMarker marker) {
        this(platformOrders, accountOrders, isTrialUsed, isHistoricPlatformOrdersLoaded, isInitialAccountOrdersLoaded, (mask & 32) != 0 ? 0L : remoteTimestamp, (mask & 64) != 0 ? CurrentTimeKt.currentTime().getMillis() : refreshedAt);
    }

    public static final void writeSelf(PremiumInfoEntity self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Slots 0 and 1 are the same list serializers that deserialize reads with; elements are
        // written in descriptor order 0 to 6.
        KSerializer[] serializers = childSerializers;
        output.encodeSerializableElement(serialDesc, 0, serializers[0], self.platformOrders);
        output.encodeSerializableElement(serialDesc, 1, serializers[1], self.accountOrders);
        output.encodeBooleanElement(serialDesc, 2, self.isTrialUsed);
        output.encodeBooleanElement(serialDesc, 3, self.isHistoricPlatformOrdersLoaded);
        output.encodeBooleanElement(serialDesc, 4, self.isInitialAccountOrdersLoaded);
        // A remoteTimestamp of 0 is left out unless the format asks for defaults. Decoding then
        // restores 0, so the value comes back unchanged.
        if (output.shouldEncodeElementDefault(serialDesc, 5) || self.remoteTimestamp != 0) {
            output.encodeLongElement(serialDesc, 5, self.remoteTimestamp);
        }
        // refreshedAt is left out only when it equals the clock's current millisecond and defaults
        // are not requested; decoding then takes a fresh clock reading instead.
        if (output.shouldEncodeElementDefault(serialDesc, 6) || self.refreshedAt != CurrentTimeKt.currentTime().getMillis()) {
            output.encodeLongElement(serialDesc, 6, self.refreshedAt);
        }
    }

    public final PremiumInfoEntity copy(List platformOrders, List accountOrders, boolean isTrialUsed, boolean isHistoricPlatformOrdersLoaded, boolean isInitialAccountOrdersLoaded, long remoteTimestamp, long refreshedAt) {
        // Same null checks as the public constructor. Every value must be passed; copy$default
        // supplies the unchanged ones.
        Intrinsics.checkNotNullParameter(platformOrders, "platformOrders");
        Intrinsics.checkNotNullParameter(accountOrders, "accountOrders");
        return new PremiumInfoEntity(platformOrders, accountOrders, isTrialUsed, isHistoricPlatformOrdersLoaded, isInitialAccountOrdersLoaded, remoteTimestamp, refreshedAt);
    }

    public final String describeStaleness(AccountInfo accountInfo, long now) {
        // Evaluates each of the three conditions behind isStale separately, with no short-circuit,
        // so all three appear in the text; buildPremiumState appends this string to its report.
        return "ANY_PO_STALE=" + anyPlatformOrderStale(now) + ", ANY_AO_STALE=" + anyAccountOrderStale(now) + ", HAS_UNASSIGNED_PO=" + hasUnassignedPlatformOrder(accountInfo);
    }

    public final List<PremiumOrderEntity> getAccountOrders() {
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
        // All seven fields take part. The lists are compared with List equality through
        // Intrinsics.areEqual, so element order matters.
        if (!Intrinsics.areEqual(this.platformOrders, premiumInfoEntity.platformOrders) || !Intrinsics.areEqual(this.accountOrders, premiumInfoEntity.accountOrders) || this.isTrialUsed != premiumInfoEntity.isTrialUsed || this.isHistoricPlatformOrdersLoaded != premiumInfoEntity.isHistoricPlatformOrdersLoaded || this.isInitialAccountOrdersLoaded != premiumInfoEntity.isInitialAccountOrdersLoaded || this.remoteTimestamp != premiumInfoEntity.remoteTimestamp) {
            return false;
        }
        return this.refreshedAt == premiumInfoEntity.refreshedAt;
    }

    public final List<PremiumOrderEntity> getPlatformOrders() {
        return this.platformOrders;
    }

    public final long getRefreshedAt() {
        return this.refreshedAt;
    }

    public final long getRemoteTimestamp() {
        return this.remoteTimestamp;
    }

    @Override
    public int hashCode() {
        // Folds the same seven fields in the same order that equals checks, multiplying by 31 each
        // step; int overflow just wraps. This keeps hashCode consistent with equals.
        return (((((this.platformOrders.hashCode() * 31 + this.accountOrders.hashCode()) * 31 + Boolean.hashCode(this.isTrialUsed)) * 31
                + Boolean.hashCode(this.isHistoricPlatformOrdersLoaded)) * 31 + Boolean.hashCode(this.isInitialAccountOrdersLoaded)) * 31
                + Long.hashCode(this.remoteTimestamp)) * 31 + Long.hashCode(this.refreshedAt);
    }

    // A verified platform order not yet bound to a user, while an account is present
    public final boolean hasUnassignedPlatformOrder(AccountInfo accountInfo) {
        // A null accountInfo gives false without scanning, and an empty platformOrders list also
        // gives false.
        if (accountInfo != null) {
            for (Object order : this.platformOrders) {
                PremiumOrderEntity premiumOrderEntity = (PremiumOrderEntity) order;
                // Returns at the first match; accountOrders are never scanned here.
                if (premiumOrderEntity.isVerified() && premiumOrderEntity.getUserId() == null) {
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

    public final boolean anyAccountOrderStale(final long now) {
        // Stops at the first stale order; an empty list gives false.
        for (Object order : this.accountOrders) {
            if (((PremiumOrderEntity) order).isStale(now)) {
                return true;
            }
        }
        return false;
    }

    public final boolean anyPlatformOrderStale(final long now) {
        // Same rule as anyAccountOrderStale but over platformOrders.
        for (Object order : this.platformOrders) {
            if (((PremiumOrderEntity) order).isStale(now)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isStale(AccountInfo accountInfo, long now) {
        // The checks run in this order and stop at the first true. For example, a stale platform
        // order returns true without scanning account orders or checking for unassigned ones.
        return anyPlatformOrderStale(now) || anyAccountOrderStale(now) || hasUnassignedPlatformOrder(accountInfo);
    }

    public static /* synthetic */ boolean isStale$default(PremiumInfoEntity premiumInfoEntity, AccountInfo accountInfo, long now, int mask, Object handler) {
        // Bit 2 marks now as omitted; it then defaults to refreshedAt, not the clock.
        if ((mask & 2) != 0) {
            now = premiumInfoEntity.refreshedAt;
        }
        return premiumInfoEntity.isStale(accountInfo, now);
    }

    public final boolean isTrialUsed() {
        return this.isTrialUsed;
    }

    public final boolean shouldRefresh(AccountInfo accountInfo, boolean didFail, long now) {
        boolean stale = isStale(accountInfo, now);
        // Stale with didFail set and no stale platform order means the staleness came only from
        // account orders or an unassigned platform order.
        boolean willFail = didFail && stale && !anyPlatformOrderStale(now);
        Logger.INSTANCE.info("[PREMIUM] PremiumInfoEntity::shouldRefresh, isStale=" + stale + ", willFail=" + willFail);
        // Not stale gives true. When stale, it gives true only if willFail. For example: a stale
        // account order with didFail=false gives false, the same with didFail=true gives true, and
        // a stale platform order gives false whatever didFail is.
        return !stale || willFail;
    }

    public static /* synthetic */ boolean shouldRefresh$default(PremiumInfoEntity premiumInfoEntity, AccountInfo accountInfo, boolean didFail, long now, int mask, Object handler) {
        // Bit 4 marks now as omitted, so the entity's own refreshedAt is used.
        if ((mask & 4) != 0) {
            now = premiumInfoEntity.refreshedAt;
        }
        return premiumInfoEntity.shouldRefresh(accountInfo, didFail, now);
    }

    @Override
    public String toString() {
        return "PremiumInfoEntity(platformOrders=" + this.platformOrders + ", accountOrders=" + this.accountOrders + ", isTrialUsed=" + this.isTrialUsed + ", isHistoricPlatformOrdersLoaded=" + this.isHistoricPlatformOrdersLoaded + ", isInitialAccountOrdersLoaded=" + this.isInitialAccountOrdersLoaded + ", remoteTimestamp=" + this.remoteTimestamp + ", refreshedAt=" + this.refreshedAt + ")";
    }

    public static final KSerializer[] getChildSerializers() {
        // Returns the array itself, not a copy; slots 2 to 6 are null here.
        return childSerializers;
    }

    public static /* synthetic */ PremiumInfoEntity copy$default(PremiumInfoEntity premiumInfoEntity, List platformOrders, List accountOrders, boolean isTrialUsed, boolean isHistoricPlatformOrdersLoaded, boolean isInitialAccountOrdersLoaded, long remoteTimestamp, long refreshedAt, int mask, Object handler) {
        // Each set bit 1, 2, 4, …, 64 keeps the current field for parameters one to seven. For
        // example, mask 96 keeps remoteTimestamp and refreshedAt and takes the other five from the
        // arguments.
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
