/*
 * Holds the current user's data received from the network and converts it to and from its
 * serialized form. The nested Serializer fixes the seven element names and their order.
 * Deserialize reads the elements into locals and records each one seen as a bit in a mask. It then
 * builds the object through the mask-checking constructor, which rejects input missing any
 * element. Serialize writes the fields back in the same index order through writeSelf. The public
 * constructor is for building instances in code and checks the non-null fields.
 */
package user.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import pl.meltadex.shared.premium.data.network.PremiumInfoResource;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

/**
 * Network resource representing information about the current user.
 */
@Serializable
public final class UserResource {
    /**
     * Single instance through which callers obtain the serializer.
     */
    public static final Companion Companion = new Companion(null);
    public final long id;
    public final String username;
    /** The email of this user, may be {@code null}. */
    public final String email;
    public final String deviceId;
    public final String authToken;
    /**
     * Serialized under the name premium, not premiumInfo, as set in the descriptor.
     */
    public final PremiumInfoResource premiumInfo;
    public final String status;

    /**
     * Called by the deserializer with a bit per element read: bit 0 for id up to bit 6 (0x40) for
     * status. The marker argument only gives the signature its own shape and is passed as null.
     */
    public UserResource(int seenMask, long id, String username, String email, String deviceId, String authToken,
            PremiumInfoResource premiumInfo, String status, SerializationConstructorMarker marker) {
        // all seven properties are required
        if (127 != (seenMask & 0x7f)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 127, Serializer.INSTANCE.getDescriptor());
        }
        this.id = id;
        this.username = username;
        this.email = email;
        this.deviceId = deviceId;
        this.authToken = authToken;
        this.premiumInfo = premiumInfo;
        this.status = status;
    }

    /**
     * Writes elements in index order 0 to 6, matching the descriptor; changing an index here
     * without changing the descriptor and deserialize would misalign fields.
     */
    public static final void writeSelf(UserResource self, CompositeEncoder output, SerialDescriptor descriptor) {
        output.encodeLongElement(descriptor, 0, self.id);
        output.encodeStringElement(descriptor, 1, self.username);
        // Email is the only element written through a nullable serializer, so a null value is
        // encoded instead of failing.
        output.encodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, self.email);
        output.encodeStringElement(descriptor, 3, self.deviceId);
        output.encodeStringElement(descriptor, 4, self.authToken);
        output.encodeSerializableElement(descriptor, 5, PremiumInfoResource.Serializer.INSTANCE, self.premiumInfo);
        output.encodeStringElement(descriptor, 6, self.status);
    }

    public final PremiumInfoResource getPremiumInfo() {
        return premiumInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserResource)) {
            return false;
        }
        UserResource other = (UserResource) o;
        if (id != other.id) {
            return false;
        }
        if (!Intrinsics.areEqual(username, other.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(email, other.email)) {
            return false;
        }
        if (!Intrinsics.areEqual(deviceId, other.deviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(authToken, other.authToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(premiumInfo, other.premiumInfo)) {
            return false;
        }
        if (!Intrinsics.areEqual(status, other.status)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain over fields in declaration order; a null email
        // contributes 0, and every other field is assumed non-null here.
        int result = (Long.hashCode(id) * 31 + username.hashCode()) * 31;
        String email = this.email;
        return ((((result + (email == null ? 0 : email.hashCode())) * 31 + deviceId.hashCode()) * 31
                + authToken.hashCode()) * 31 + premiumInfo.hashCode()) * 31 + status.hashCode();
    }

    @Override
    public String toString() {
        return "UserResource(id=" + id + ", username=" + username + ", email=" + email + ", deviceId=" + deviceId
                + ", authToken=" + authToken + ", premiumInfo=" + premiumInfo + ", status=" + status + ")";
    }

    /**
     * Only email is left unchecked, so it may be null; each other reference argument throws if
     * null.
     */
    public UserResource(long id, String username, String email, String deviceId, String authToken,
            PremiumInfoResource premiumInfo, String status) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(authToken, "authToken");
        Intrinsics.checkNotNullParameter(premiumInfo, "premiumInfo");
        Intrinsics.checkNotNullParameter(status, "status");
        this.id = id;
        this.username = username;
        this.email = email;
        this.deviceId = deviceId;
        this.authToken = authToken;
        this.premiumInfo = premiumInfo;
        this.status = status;
    }

    /**
     * Stateless singleton that converts between the serialized form and the field order set by the
     * descriptor below.
     */
    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        public static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // Seven elements, all added with optional false, so a key must be present in input
            // even for email, whose value may still be null.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                    "pl.meltadex.shared.user.data.network.UserResource", INSTANCE, 7);
            serialDescriptor.addElement("id", false);
            serialDescriptor.addElement("username", false);
            serialDescriptor.addElement("email", false);
            // Serial names use snake case for device_id and auth_token; callers matching raw
            // payloads must use these names, not the field names.
            serialDescriptor.addElement("device_id", false);
            serialDescriptor.addElement("auth_token", false);
            serialDescriptor.addElement("premium", false);
            serialDescriptor.addElement("status", false);
            descriptor = serialDescriptor;
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (UserResource) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        /**
         * Returned in element index order; index 2 is wrapped as nullable to match email's
         * encoding.
         */
        @Override
        public KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            KSerializer nullableString = BuiltinSerializersKt.getNullable(stringSerializer);
            return new KSerializer[]{LongSerializer.INSTANCE, stringSerializer, nullableString, stringSerializer,
                    stringSerializer, PremiumInfoResource.Serializer.INSTANCE, stringSerializer};
        }

        @Override
        public UserResource deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            // When the format guarantees elements arrive in index order, all seven are read
            // directly without asking for indices.
            boolean sequential = input.decodeSequentially();
            String username = null;
            String status;
            PremiumInfoResource premiumInfo;
            String deviceId;
            String authToken;
            String email;
            long id;
            int seenMask;
            if (sequential) {
                id = input.decodeLongElement(descriptor, 0);
                username = input.decodeStringElement(descriptor, 1);
                email = (String) input.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, null);
                deviceId = input.decodeStringElement(descriptor, 3);
                authToken = input.decodeStringElement(descriptor, 4);
                premiumInfo = (PremiumInfoResource) input.decodeSerializableElement(descriptor, 5,
                        PremiumInfoResource.Serializer.INSTANCE, null);
                status = input.decodeStringElement(descriptor, 6);
                // Every element was read on the sequential path, so all seven bits are set at
                // once.
                seenMask = 127;
            } else {
                authToken = null;
                premiumInfo = null;
                status = null;
                id = 0L;
                seenMask = 0;
                int reading = 1;
                email = null;
                deviceId = null;
                // Runs until the decoder returns -1, the end-of-structure index; elements may
                // arrive in any order.
                while (reading != 0) {
                    int index = input.decodeElementIndex(descriptor);
                    switch (index) {
                        case -1:
                            reading = 0;
                            continue;
                        case 0:
                            id = input.decodeLongElement(descriptor, 0);
                            seenMask |= 1;
                            continue;
                        case 1:
                            username = input.decodeStringElement(descriptor, 1);
                            seenMask |= 2;
                            continue;
                        case 2:
                            // The previous value is passed so that a repeated key can be merged or
                            // replaced by the element serializer; plain string and long elements
                            // simply overwrite.
                            email = (String) input.decodeNullableSerializableElement(descriptor, 2,
                                    StringSerializer.INSTANCE, email);
                            seenMask |= 4;
                            continue;
                        case 3:
                            deviceId = input.decodeStringElement(descriptor, 3);
                            seenMask |= 8;
                            continue;
                        case 4:
                            authToken = input.decodeStringElement(descriptor, 4);
                            seenMask |= 0x10;
                            continue;
                        case 5:
                            premiumInfo = (PremiumInfoResource) input.decodeSerializableElement(descriptor, 5,
                                    PremiumInfoResource.Serializer.INSTANCE, premiumInfo);
                            seenMask |= 0x20;
                            continue;
                        case 6:
                            status = input.decodeStringElement(descriptor, 6);
                            seenMask |= 0x40;
                            continue;
                        // Any index outside 0 to 6 and not -1 fails the whole decode.
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(descriptor);
            // Elements never seen keep their initial null or 0 values, but the constructor's mask
            // check rejects that case before the object is used.
            return new UserResource(seenMask, id, username, email, deviceId, authToken, premiumInfo, status, null);
        }

        /**
         * Checks its arguments, then opens a structure, writes the fields via writeSelf and closes
         * it; the call order begin, write, end is required by the encoder.
         */
        public void serialize(Encoder encoder, UserResource value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            UserResource.writeSelf(value, output, descriptor);
            output.endStructure(descriptor);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the shared Serializer instance instead of creating a new one.
         */
        public final KSerializer serializer() {
            return Serializer.INSTANCE;
        }

        public Companion() {}
    }
}
