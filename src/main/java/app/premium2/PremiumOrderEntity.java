/*
 * Holds one purchase order as an immutable record: product, price, expiry, trial and auto-resume
 * times, local and remote auto-renew flags, verification state and optional ids. The predicates
 * take `now` in epoch milliseconds and build on one another: isActive falls back on the seven-day
 * window of isPossiblyActive, isExpired negates isActive, and isStale ORs four checks.
 * isAutoRenewing throws when the remote flag is null, so the predicates test isVerified first, and
 * callers must keep that order. The nested serializer writes the fifteen fields by index through
 * write$Self and reads them back into the constructor that takes a `seen` mask. That constructor
 * requires the first eleven fields and fills the last four with defaults.
 */
package app.premium2;

import app.time.CurrentTimeKt;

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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class PremiumOrderEntity {
    /**
     * Private holder whose only job is to return the serializer singleton.
     */
    private static final PremiumOrderEntityCompanion Companion = new PremiumOrderEntityCompanion(null);
    /**
     * Zero means no resume is scheduled. isAutoResumeDue and isPossiblyActive both treat 0 as
     * unset.
     */
    public final long autoResumesAt;
    /**
     * Compared strictly against `now`: an order with expiresAt equal to now is no longer active
     * through the first branch of isActive.
     */
    public final long expiresAt;
    public final boolean hasPaymentIssue;
    /**
     * Null means no local value has been recorded. isAutoRenewingDiffers only reports a mismatch
     * when this is non-null.
     */
    public final Boolean isAutoRenewingLocal;
    /**
     * The only flag isAutoRenewing reads; a null here makes that method throw.
     */
    public final Boolean isAutoRenewingRemote;
    public final boolean isVerified;
    public final long orderId;
    public final String productId;
    public final double productPrice;
    /**
     * Only values 1 and 3 mean anything to the code shown here: isTrialOrLifetime treats 3 as true
     * at any time, and 1 as true only before trialExpiresAt.
     */
    public final int productType;
    public final String purchaseToken;
    public final String subscriptionId;
    public final long trialExpiresAt;
    /**
     * Time of the last refresh. isNotRefreshedRecently measures from it, and when it is missing at
     * construction or decoding the current time takes its place.
     */
    public final long updatedAt;
    public final Long userId;

    /**
     * Assigns every argument as given, with no checks; nullable fields, and productId, may be
     * null.
     */
    public PremiumOrderEntity(long orderId, String productId, int productType, double productPrice, long expiresAt, long trialExpiresAt, long autoResumesAt, Boolean isAutoRenewingRemote, Boolean isAutoRenewingLocal, boolean hasPaymentIssue, boolean isVerified, String subscriptionId, String purchaseToken, Long userId, long updatedAt) {
        this.orderId = orderId;
        this.productId = productId;
        this.productType = productType;
        this.productPrice = productPrice;
        this.expiresAt = expiresAt;
        this.trialExpiresAt = trialExpiresAt;
        this.autoResumesAt = autoResumesAt;
        this.isAutoRenewingRemote = isAutoRenewingRemote;
        this.isAutoRenewingLocal = isAutoRenewingLocal;
        this.hasPaymentIssue = hasPaymentIssue;
        this.isVerified = isVerified;
        this.subscriptionId = subscriptionId;
        this.purchaseToken = purchaseToken;
        this.userId = userId;
        this.updatedAt = updatedAt;
    }

    /**
     * Each mask bit from 0x1 to 0x4000 keeps the field at that parameter position from self and
     * ignores the passed argument. For example, mask 0x4001 keeps orderId and updatedAt and takes
     * the other thirteen from the arguments. The trailing Object is not read.
     */
    public static PremiumOrderEntity copy$default(PremiumOrderEntity self, long orderId, String productId, int productType, double productPrice, long expiresAt, long trialExpiresAt, long autoResumesAt, Boolean isAutoRenewingRemote, Boolean isAutoRenewingLocal, boolean hasPaymentIssue, boolean isVerified, String subscriptionId, String purchaseToken, Long userId, long updatedAt, int mask, Object unused) {
        return self.copy((mask & 1) != 0 ? self.orderId : orderId, (mask & 2) != 0 ? self.productId : productId, (mask & 4) != 0 ? self.productType : productType,
                (mask & 8) != 0 ? self.productPrice : productPrice, (mask & 0x10) != 0 ? self.expiresAt : expiresAt, (mask & 0x20) != 0 ? self.trialExpiresAt : trialExpiresAt,
                (mask & 0x40) != 0 ? self.autoResumesAt : autoResumesAt, (mask & 0x80) != 0 ? self.isAutoRenewingRemote : isAutoRenewingRemote, (mask & 0x100) != 0 ? self.isAutoRenewingLocal : isAutoRenewingLocal,
                (mask & 0x200) != 0 ? self.hasPaymentIssue : hasPaymentIssue, (mask & 0x400) != 0 ? self.isVerified : isVerified, (mask & 0x800) != 0 ? self.subscriptionId : subscriptionId,
                (mask & 0x1000) != 0 ? self.purchaseToken : purchaseToken, (mask & 0x2000) != 0 ? self.userId : userId, (mask & 0x4000) != 0 ? self.updatedAt : updatedAt);
    }

    /**
     * Returns a new instance. The original is left as it was, since every field is final.
     */
    public final PremiumOrderEntity copy(long orderId, String productId, int productType, double productPrice, long expiresAt, long trialExpiresAt, long autoResumesAt, Boolean isAutoRenewingRemote, Boolean isAutoRenewingLocal, boolean hasPaymentIssue, boolean isVerified, String subscriptionId, String purchaseToken, Long userId, long updatedAt) {
        return new PremiumOrderEntity(orderId, productId, productType, productPrice, expiresAt, trialExpiresAt, autoResumesAt, isAutoRenewingRemote, isAutoRenewingLocal, hasPaymentIssue, isVerified, subscriptionId, purchaseToken, userId, updatedAt);
    }

    public final long getOrderId() {
        return this.orderId;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final int getProductType() {
        return this.productType;
    }

    public final double getProductPrice() {
        return this.productPrice;
    }

    public final boolean isVerified() {
        return this.isVerified;
    }

    /**
     * False for unverified orders. For a verified order it calls isAutoRenewing, so a null remote
     * flag throws here. Example: verified, remote false, expiresAt 1000, now 2000 gives isActive
     * false, because isPossiblyActive fails on isAutoRenewing, so the order is expired.
     */
    public final boolean isExpired(long now) {
        return isVerified() && !isAutoRenewing() && !isActive(now);
    }

    public final String getSubscriptionId() {
        return this.subscriptionId;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final Long getUserId() {
        return this.userId;
    }

    /**
     * Needs a non-zero resume time strictly before now, for example autoResumesAt 5000 is not due
     * at now 5000 but is due at 5001. It never reads the auto-renew flags, so it cannot throw.
     */
    public final boolean isAutoResumeDue(long now) {
        long autoResumesAt = this.autoResumesAt;
        return isVerified && autoResumesAt != 0 && autoResumesAt < now;
    }

    public final long getTrialExpiresAt() {
        return this.trialExpiresAt;
    }

    public final long getAutoResumesAt() {
        return this.autoResumesAt;
    }

    public final long getExpiresAt() {
        return this.expiresAt;
    }

    /**
     * An unverified order fails both branches, since isPossiblyActive also tests isVerified first,
     * so no auto-renew flag is read. A verified, renewing order with no payment issue counts as
     * active for up to seven days after expiresAt, through the second branch.
     */
    public final boolean isActive(long now) {
        return (isVerified() && this.expiresAt > now) || isPossiblyActive(now);
    }

    /**
     * Reads only the remote flag; the local flag plays no part in this result.
     */
    public final boolean isAutoRenewing() {
        Boolean bool = this.isAutoRenewingRemote;
        if (bool != null) {
            return bool.booleanValue();
        }
        throw new RuntimeException("isAutoRenewing can't be called when null (check for isVerified first)");
    }

    /**
     * True only for a verified order whose local flag is set and is not equal to the remote one,
     * which includes a null remote flag. Example: local true, remote false gives true; local null
     * gives false whatever the remote flag is.
     */
    public final boolean isAutoRenewingDiffers() {
        Boolean bool;
        return isVerified() && (bool = this.isAutoRenewingLocal) != null && !Intrinsics.areEqual(bool, this.isAutoRenewingRemote);
    }

    public final Boolean isAutoRenewingLocal() {
        return this.isAutoRenewingLocal;
    }

    public final Boolean getIsAutoRenewingRemote() {
        return this.isAutoRenewingRemote;
    }

    public final boolean getHasPaymentIssue() {
        return this.hasPaymentIssue;
    }

    public final long getUpdatedAt() {
        return this.updatedAt;
    }

    // Expired within the last 7 days while still auto-renewing.
    public final boolean isPossiblyActive(long now) {
        // The window is (now - 604800000, now]. For now = 1,000,000,000 that is expiresAt above
        // 395,200,000 and at most 1,000,000,000. isAutoRenewing runs only after the verified,
        // payment-issue and auto-resume checks pass, so only such orders can throw on a null
        // remote flag.
        return isVerified() && !this.hasPaymentIssue && this.autoResumesAt == 0 && isAutoRenewing() && this.expiresAt <= now && this.expiresAt > now - 604800000;
    }

    /**
     * Short-circuits left to right, so later checks run only when earlier ones are false. It can
     * throw through isPossiblyActive or through isExpired inside isNotRefreshedRecently.
     */
    public final boolean isStale(long now) {
        return isPossiblyActive(now) || isNotRefreshedRecently(now) || isAutoRenewingDiffers() || isAutoResumeDue(now);
    }

    /**
     * Evaluates each predicate again on its own for the log text, so it can throw wherever isStale
     * can. The hasResumed label carries isAutoResumeDue's value. toString is appended, which
     * includes purchaseToken and userId.
     */
    public final String describeStaleness(long now) {
        return "isStale=" + isStale(now) + " (isPossiblyActive=" + isPossiblyActive(now) + ", notRefreshedRecently=" + isNotRefreshedRecently(now) + ", isAutoRenewingDiffers=" + isAutoRenewingDiffers() + ", hasResumed=" + isAutoResumeDue(now) + "), " + this;
    }

    /**
     * Does not check isVerified, so it also answers for unverified orders. Any productType other
     * than 1 or 3 gives false.
     */
    public final boolean isTrialOrLifetime(long now) {
        int productType = this.productType;
        return (productType == 1 && this.trialExpiresAt > now) || productType == 3;
    }

    // Not updated for more than a day.
    public final boolean isNotRefreshedRecently(long now) {
        // The gap must exceed 86400000 strictly: with updatedAt 0, now 86,400,000 gives false and
        // 86,400,001 gives true. Expired orders are left out, and that check can throw for a
        // verified order with a null remote flag.
        return isVerified() && !isExpired(now) && now - this.updatedAt > 86400000;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PremiumOrderEntity)) {
            return false;
        }
        PremiumOrderEntity entity = (PremiumOrderEntity) other;
        if (orderId != entity.orderId) {
            return false;
        }
        if (!Intrinsics.areEqual(productId, entity.productId)) {
            return false;
        }
        if (productType != entity.productType) {
            return false;
        }
        if (Double.compare(productPrice, entity.productPrice) != 0) {
            return false;
        }
        if (expiresAt != entity.expiresAt) {
            return false;
        }
        if (trialExpiresAt != entity.trialExpiresAt) {
            return false;
        }
        if (autoResumesAt != entity.autoResumesAt) {
            return false;
        }
        if (!Intrinsics.areEqual(isAutoRenewingRemote, entity.isAutoRenewingRemote)) {
            return false;
        }
        if (!Intrinsics.areEqual(isAutoRenewingLocal, entity.isAutoRenewingLocal)) {
            return false;
        }
        if (hasPaymentIssue != entity.hasPaymentIssue) {
            return false;
        }
        if (isVerified != entity.isVerified) {
            return false;
        }
        if (!Intrinsics.areEqual(subscriptionId, entity.subscriptionId)) {
            return false;
        }
        if (!Intrinsics.areEqual(purchaseToken, entity.purchaseToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(userId, entity.userId)) {
            return false;
        }
        return this.updatedAt == entity.updatedAt;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(orderId) * 31;
        String productId = this.productId;
        int result2 = ((((((result + (productId == null ? 0 : productId.hashCode())) * 31 + productType) * 31 + Double.hashCode(productPrice)) * 31
                + Long.hashCode(expiresAt)) * 31 + Long.hashCode(trialExpiresAt)) * 31 + Long.hashCode(autoResumesAt)) * 31;
        Boolean isAutoRenewingRemote = this.isAutoRenewingRemote;
        int result3 = (result2 + (isAutoRenewingRemote == null ? 0 : isAutoRenewingRemote.hashCode())) * 31;
        Boolean isAutoRenewingLocal = this.isAutoRenewingLocal;
        int result4 = (((result3 + (isAutoRenewingLocal == null ? 0 : isAutoRenewingLocal.hashCode())) * 31 + Boolean.hashCode(hasPaymentIssue)) * 31 + Boolean.hashCode(isVerified)) * 31;
        String subscriptionId = this.subscriptionId;
        int result5 = (result4 + (subscriptionId == null ? 0 : subscriptionId.hashCode())) * 31;
        String purchaseToken = this.purchaseToken;
        int result6 = (result5 + (purchaseToken == null ? 0 : purchaseToken.hashCode())) * 31;
        Long userId = this.userId;
        return (result6 + (userId != null ? userId.hashCode() : 0)) * 31 + Long.hashCode(updatedAt);
    }

    public String toString() {
        // Prints every field, including purchaseToken and userId, and describeStaleness passes
        // this text on.
        return "PremiumOrderEntity(orderId=" + this.orderId + ", productId=" + this.productId + ", productType=" + this.productType + ", productPrice=" + this.productPrice + ", expiresAt=" + this.expiresAt + ", trialExpiresAt=" + this.trialExpiresAt + ", autoResumesAt=" + this.autoResumesAt + ", isAutoRenewingRemote=" + this.isAutoRenewingRemote + ", isAutoRenewingLocal=" + this.isAutoRenewingLocal + ", hasPaymentIssue=" + this.hasPaymentIssue + ", isVerified=" + this.isVerified + ", subscriptionId=" + this.subscriptionId + ", purchaseToken=" + this.purchaseToken + ", userId=" + this.userId + ", updatedAt=" + this.updatedAt + ')';
    }

    // Used by the generated serializer; seen is a bitmask of the decoded fields.
    public PremiumOrderEntity(int seen, long orderId, String productId, int productType, double productPrice, long expiresAt, long trialExpiresAt, long autoResumesAt, Boolean isAutoRenewingRemote, Boolean isAutoRenewingLocal, boolean hasPaymentIssue, boolean isVerified, String subscriptionId, String purchaseToken, Long userId, long updatedAt, SerializationConstructorMarker serializationConstructorMarker) {
        // 2047 sets bits 0 to 10, the eleven elements registered as required. Example: seen 2046,
        // with orderId absent, gives 2046 & 2047 = 2046, so the missing-field exception is thrown
        // and names the absent elements through the descriptor.
        if (2047 != (seen & 2047)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 2047, PremiumOrderEntitySerializer.INSTANCE.getDescriptor());
        }
        this.orderId = orderId;
        this.productId = productId;
        this.productType = productType;
        this.productPrice = productPrice;
        this.expiresAt = expiresAt;
        this.trialExpiresAt = trialExpiresAt;
        this.autoResumesAt = autoResumesAt;
        this.isAutoRenewingRemote = isAutoRenewingRemote;
        this.isAutoRenewingLocal = isAutoRenewingLocal;
        this.hasPaymentIssue = hasPaymentIssue;
        this.isVerified = isVerified;
        // Bits 11 to 13 mark the optional nullable elements; when absent they become null,
        // whatever placeholder the decoder passed.
        if ((seen & 2048) == 0) {
            this.subscriptionId = null;
        } else {
            this.subscriptionId = subscriptionId;
        }
        if ((seen & 4096) == 0) {
            this.purchaseToken = null;
        } else {
            this.purchaseToken = purchaseToken;
        }
        if ((seen & 8192) == 0) {
            this.userId = null;
        } else {
            this.userId = userId;
        }
        // An absent updatedAt takes the clock time at decoding, so such a record reads as just
        // refreshed.
        this.updatedAt = (seen & 16384) == 0 ? CurrentTimeKt.currentTime().getMillis() : updatedAt;
    }

    /**
     * Only mask bits 2048, 4096, 8192 and 16384 are read. They replace subscriptionId,
     * purchaseToken and userId with null and updatedAt with the current time, the same defaults
     * deserialization uses.
     */
    public PremiumOrderEntity(long orderId, String productId, int productType, double productPrice, long expiresAt, long trialExpiresAt, long autoResumesAt, Boolean isAutoRenewingRemote, Boolean isAutoRenewingLocal, boolean hasPaymentIssue, boolean isVerified, String subscriptionId, String purchaseToken, Long userId, long updatedAt, int mask, DefaultConstructorMarker marker) {
        this(orderId, productId, productType, productPrice, expiresAt, trialExpiresAt, autoResumesAt, isAutoRenewingRemote, isAutoRenewingLocal, hasPaymentIssue, isVerified, (mask & 2048) != 0 ? null : subscriptionId, (mask & 4096) != 0 ? null : purchaseToken, (mask & 8192) != 0 ? null : userId, (mask & 16384) != 0 ? CurrentTimeKt.currentTime().getMillis() : updatedAt);
    }

    /**
     * Elements 0 to 10 are always written. Elements 11 to 14 are written only when the format asks
     * for defaults or the value differs from its default. Json.Default does not encode defaults,
     * so null optionals are left out of the JSON.
     */
    public static final void write$Self(PremiumOrderEntity premiumOrderEntity, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeLongElement(serialDesc, 0, premiumOrderEntity.orderId);
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        output.encodeNullableSerializableElement(serialDesc, 1, stringSerializer, premiumOrderEntity.productId);
        output.encodeIntElement(serialDesc, 2, premiumOrderEntity.productType);
        output.encodeDoubleElement(serialDesc, 3, premiumOrderEntity.productPrice);
        output.encodeLongElement(serialDesc, 4, premiumOrderEntity.expiresAt);
        output.encodeLongElement(serialDesc, 5, premiumOrderEntity.trialExpiresAt);
        output.encodeLongElement(serialDesc, 6, premiumOrderEntity.autoResumesAt);
        BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;
        output.encodeNullableSerializableElement(serialDesc, 7, booleanSerializer, premiumOrderEntity.isAutoRenewingRemote);
        output.encodeNullableSerializableElement(serialDesc, 8, booleanSerializer, premiumOrderEntity.isAutoRenewingLocal);
        output.encodeBooleanElement(serialDesc, 9, premiumOrderEntity.hasPaymentIssue);
        output.encodeBooleanElement(serialDesc, 10, premiumOrderEntity.isVerified);
        if (output.shouldEncodeElementDefault(serialDesc, 11) || premiumOrderEntity.subscriptionId != null) {
            output.encodeNullableSerializableElement(serialDesc, 11, stringSerializer, premiumOrderEntity.subscriptionId);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 12) || premiumOrderEntity.purchaseToken != null) {
            output.encodeNullableSerializableElement(serialDesc, 12, stringSerializer, premiumOrderEntity.purchaseToken);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 13) || premiumOrderEntity.userId != null) {
            output.encodeNullableSerializableElement(serialDesc, 13, LongSerializer.INSTANCE, premiumOrderEntity.userId);
        }
        // The default is a fresh clock reading, so updatedAt is skipped only if it equals the
        // current millisecond at write time; reading it back then yields the clock time at
        // decoding.
        if (output.shouldEncodeElementDefault(serialDesc, 14) || premiumOrderEntity.updatedAt != CurrentTimeKt.currentTime().getMillis()) {
            output.encodeLongElement(serialDesc, 14, premiumOrderEntity.updatedAt);
        }
    }

    public static final class PremiumOrderEntitySerializer implements GeneratedSerializer<PremiumOrderEntity> {
        public static final PremiumOrderEntitySerializer INSTANCE;
        public static final PluginGeneratedSerialDescriptor descriptor;

        static {
            PremiumOrderEntitySerializer premiumOrderEntitySerializer = new PremiumOrderEntitySerializer();
            INSTANCE = premiumOrderEntitySerializer;
            // Fifteen elements; each addElement call takes the next index, so the order below must
            // match the indices used in write$Self, childSerializers and deserialize.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("pl.meltadex.shared.premium.data.local.PremiumOrderEntity", premiumOrderEntitySerializer, 15);
            serialDescriptor.addElement("orderId", false);
            serialDescriptor.addElement("productId", false);
            serialDescriptor.addElement("productType", false);
            serialDescriptor.addElement("productPrice", false);
            serialDescriptor.addElement("expiresAt", false);
            serialDescriptor.addElement("trialExpiresAt", false);
            serialDescriptor.addElement("autoResumesAt", false);
            serialDescriptor.addElement("isAutoRenewingRemote", false);
            serialDescriptor.addElement("isAutoRenewingLocal", false);
            serialDescriptor.addElement("hasPaymentIssue", false);
            serialDescriptor.addElement("isVerified", false);
            // True marks the four elements that may be missing from input; they line up with bits
            // 11 to 14 of the seen mask.
            serialDescriptor.addElement("subscriptionId", true);
            serialDescriptor.addElement("purchaseToken", true);
            serialDescriptor.addElement("userId", true);
            serialDescriptor.addElement("updatedAt", true);
            descriptor = serialDescriptor;
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            LongSerializer longSerializer = LongSerializer.INSTANCE;
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            KSerializer<?> nullableProductId = BuiltinSerializersKt.getNullable(stringSerializer);
            BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;
            KSerializer<?> nullableIsAutoRenewingRemote = BuiltinSerializersKt.getNullable(booleanSerializer);
            KSerializer<?> nullableIsAutoRenewingLocal = BuiltinSerializersKt.getNullable(booleanSerializer);
            KSerializer<?> nullableSubscriptionId = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer<?> nullablePurchaseToken = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer<?> nullableUserId = BuiltinSerializersKt.getNullable(longSerializer);
            return new KSerializer<?>[]{longSerializer, nullableProductId, IntSerializer.INSTANCE, DoubleSerializer.INSTANCE, longSerializer, longSerializer, longSerializer, nullableIsAutoRenewingRemote, nullableIsAutoRenewingLocal, booleanSerializer, booleanSerializer, nullableSubscriptionId, nullablePurchaseToken, nullableUserId, longSerializer};
        }

        @Override
        public void serialize(Encoder encoder, PremiumOrderEntity value) {
            SerialDescriptor serialDesc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            PremiumOrderEntity.write$Self(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public PremiumOrderEntity deserialize(Decoder decoder) {
            SerialDescriptor serialDesc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            Long userId;
            String productId;
            int productType;
            String subscriptionId;
            boolean isVerified;
            boolean hasPaymentIssue;
            Boolean isAutoRenewingRemote;
            Boolean isAutoRenewingLocal;
            long trialExpiresAt;
            long expiresAt;
            String purchaseToken;
            long orderId;
            double productPrice;
            long autoResumesAt;
            long updatedAt;
            int seen;
            // When the decoder promises every element in index order, all fifteen are read
            // directly and seen is 32767, all fifteen bits. The constructor then keeps every
            // decoded value.
            if (input.decodeSequentially()) {
                orderId = input.decodeLongElement(serialDesc, 0);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                productId = input.decodeNullableSerializableElement(serialDesc, 1, stringSerializer, null);
                productType = input.decodeIntElement(serialDesc, 2);
                productPrice = input.decodeDoubleElement(serialDesc, 3);
                expiresAt = input.decodeLongElement(serialDesc, 4);
                trialExpiresAt = input.decodeLongElement(serialDesc, 5);
                autoResumesAt = input.decodeLongElement(serialDesc, 6);
                BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;
                isAutoRenewingRemote = input.decodeNullableSerializableElement(serialDesc, 7, booleanSerializer, null);
                isAutoRenewingLocal = input.decodeNullableSerializableElement(serialDesc, 8, booleanSerializer, null);
                hasPaymentIssue = input.decodeBooleanElement(serialDesc, 9);
                isVerified = input.decodeBooleanElement(serialDesc, 10);
                subscriptionId = input.decodeNullableSerializableElement(serialDesc, 11, stringSerializer, null);
                purchaseToken = input.decodeNullableSerializableElement(serialDesc, 12, stringSerializer, null);
                userId = input.decodeNullableSerializableElement(serialDesc, 13, LongSerializer.INSTANCE, null);
                updatedAt = input.decodeLongElement(serialDesc, 14);
                seen = 32767;
            } else {
                // The zero and null starts are placeholders for absent elements: the constructor
                // replaces absent optional ones and rejects absent required ones.
                isAutoRenewingRemote = null;
                productId = null;
                userId = null;
                subscriptionId = null;
                purchaseToken = null;
                isAutoRenewingLocal = null;
                trialExpiresAt = 0L;
                expiresAt = 0L;
                orderId = 0L;
                autoResumesAt = 0L;
                updatedAt = 0L;
                productPrice = 0.0;
                productType = 0;
                seen = 0;
                isVerified = false;
                hasPaymentIssue = false;
                boolean hasMore = true;
                // Runs until decodeElementIndex returns -1. A repeated element overwrites the
                // earlier value and leaves its bit set, and nullable elements receive the previous
                // value as their starting point.
                while (hasMore) {
                    int index = input.decodeElementIndex(serialDesc);
                    switch (index) {
                        case -1:
                            hasMore = false;
                            continue;
                        case 0:
                            orderId = input.decodeLongElement(serialDesc, 0);
                            seen |= 1;
                            continue;
                        case 1:
                            productId = input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, productId);
                            seen |= 2;
                            continue;
                        case 2:
                            productType = input.decodeIntElement(serialDesc, 2);
                            seen |= 4;
                            continue;
                        case 3:
                            productPrice = input.decodeDoubleElement(serialDesc, 3);
                            seen |= 8;
                            continue;
                        case 4:
                            expiresAt = input.decodeLongElement(serialDesc, 4);
                            seen |= 16;
                            continue;
                        case 5:
                            trialExpiresAt = input.decodeLongElement(serialDesc, 5);
                            seen |= 32;
                            continue;
                        case 6:
                            autoResumesAt = input.decodeLongElement(serialDesc, 6);
                            seen |= 64;
                            continue;
                        case 7:
                            isAutoRenewingRemote = input.decodeNullableSerializableElement(serialDesc, 7, BooleanSerializer.INSTANCE, isAutoRenewingRemote);
                            seen |= 128;
                            continue;
                        case 8:
                            isAutoRenewingLocal = input.decodeNullableSerializableElement(serialDesc, 8, BooleanSerializer.INSTANCE, isAutoRenewingLocal);
                            seen |= 256;
                            continue;
                        case 9:
                            hasPaymentIssue = input.decodeBooleanElement(serialDesc, 9);
                            seen |= 512;
                            continue;
                        case 10:
                            isVerified = input.decodeBooleanElement(serialDesc, 10);
                            seen |= 1024;
                            continue;
                        case 11:
                            subscriptionId = input.decodeNullableSerializableElement(serialDesc, 11, StringSerializer.INSTANCE, subscriptionId);
                            seen |= 2048;
                            continue;
                        case 12:
                            purchaseToken = input.decodeNullableSerializableElement(serialDesc, 12, StringSerializer.INSTANCE, purchaseToken);
                            seen |= 4096;
                            continue;
                        case 13:
                            userId = input.decodeNullableSerializableElement(serialDesc, 13, LongSerializer.INSTANCE, userId);
                            seen |= 8192;
                            continue;
                        case 14:
                            updatedAt = input.decodeLongElement(serialDesc, 14);
                            seen |= 16384;
                            continue;
                        default:
                            // An index outside 0 to 14 stops decoding. UnknownFieldException is a
                            // SerializationException, so PremiumDataCodec reports it as a JSON
                            // parser error.
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before the instance is built, so a missing-field failure in
            // the constructor comes after the whole input has been consumed.
            input.endStructure(serialDesc);
            return new PremiumOrderEntity(seen, orderId, productId, productType, productPrice, expiresAt, trialExpiresAt, autoResumesAt, isAutoRenewingRemote, isAutoRenewingLocal, hasPaymentIssue, isVerified, subscriptionId, purchaseToken, userId, updatedAt, null);
        }
    }

    public static final class PremiumOrderEntityCompanion {
        public PremiumOrderEntityCompanion() {
        }

        public PremiumOrderEntityCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the shared serializer singleton, whose descriptor is built once in its static
         * initializer.
         */
        public final KSerializer<PremiumOrderEntity> serializer() {
            return PremiumOrderEntitySerializer.INSTANCE;
        }
    }
}
