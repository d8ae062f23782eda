/*
 * Stores a PremiumInfoEntity for a DataStore as a four-byte format marker followed by a payload:
 * the entity's JSON encrypted with AesGcmCipher or, if encryption fails, the same JSON as trimmed
 * Base64 text. readFrom reads the marker, reverses the matching transformation and parses the
 * JSON. Each decode, decrypt, parse or short-read failure is logged and becomes a
 * CorruptionException. writeTo hands the work to encode, and getDefaultValue supplies an empty
 * entity.
 */
package app.premium2;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.okio.OkioSerializer;

import app.core.AesGcmCipher;
import app.core.Base64Kt;
import app.core.Logger;

import java.io.EOFException;
import java.nio.charset.Charset;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

import okio.BufferedSink;
import okio.BufferedSource;

import pl.meltadex.shared.util.DecryptionException;
import pl.meltadex.shared.util.EncodingException;
import pl.meltadex.shared.util.EncryptionException;

/**
 * Holds no fields, so the single INSTANCE can serve every DataStore that uses it.
 */
public final class PremiumDataCodec implements OkioSerializer<PremiumInfoEntity> {
    public static final PremiumDataCodec INSTANCE = new PremiumDataCodec();

    @Override
    public PremiumInfoEntity getDefaultValue() {
        // Builds a value with two empty lists, false flags and zero longs; DataStore returns it
        // when no stored file exists yet.
        PremiumInfoEntity premiumInfoEntity = new PremiumInfoEntity(CollectionsKt.emptyList(), CollectionsKt.emptyList(), false, false, false, 0L, 0L, 64, null);
        return premiumInfoEntity;
    }

    @Override
    public Object readFrom(BufferedSource source, Continuation<? super PremiumInfoEntity> continuation) {
        try {
            try {
                // Format marker: 60417 = encrypted payload, 60418 = Base64 fallback
                int switch_id = source.readInt();
                // readByteArray consumes everything after the marker, so the payload has no length
                // prefix and must be the last thing in the file.
                byte[] bytesLeft = source.readByteArray();
                String decoded;
                switch (switch_id) {
                    case 60417:
                        // The whole remainder goes to decrypt, and the plaintext is read as UTF-8
                        // JSON, matching the bytes that encode encrypts.
                        decoded = StringsKt.decodeToString(AesGcmCipher.instance.decrypt(bytesLeft));
                        break;
                    case 60418:
                        // Reverses the fallback write: bytes to text, trim, Base64-decode, then
                        // UTF-8 JSON. The trim tolerates surrounding whitespace in the stored
                        // text.
                        decoded = StringsKt.decodeToString(Base64Kt.decodeBase64(StringsKt.trim(StringsKt.decodeToString(bytesLeft)).toString()));
                        break;
                    default:
                        // Any other marker is rejected directly; this CorruptionException is not
                        // one of the caught types below, so it leaves through the outer catch
                        // unchanged.
                        throw new CorruptionException("unsupported format", null);
                }
                Json json = Json.Default;
                // Json.Default rejects unknown keys and missing required fields with a
                // SerializationException, which the first handler turns into "json parser error".
                return json.decodeFromString(PremiumInfoEntity.Companion.serializer(), decoded);
            } catch (SerializationException e) {
                Logger.INSTANCE.logThrowableWithMessage(e, "cannot parse premium data");
                throw new CorruptionException("json parser error", null);
            } catch (DecryptionException e2) {
                Logger.INSTANCE.logThrowableWithMessage(e2, "cannot decrypt premium data");
                throw new CorruptionException("decryption error", null);
            } catch (EncodingException e3) {
                Logger.INSTANCE.logThrowableWithMessage(e3, "cannot decode premium data");
                throw new CorruptionException("decode error", null);
            } catch (EOFException e4) {
                Logger.INSTANCE.logThrowableWithMessage(e4, "cannot read premium data");
                throw new CorruptionException("read error", null);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object writeTo(PremiumInfoEntity premiumInfoEntity, BufferedSink sink, Continuation<? super Unit> continuation) {
        try {
            return encode(premiumInfoEntity, sink, continuation);
        } catch (java.io.IOException e) {
            // A failed write reaches DataStore unchanged, as in readFrom.
            throw sneakyThrow(e);
        }
    }

    /**
     * Serializes to JSON, takes the UTF-8 bytes and tries to encrypt them. The encrypt call comes
     * before any sink write, so when it fails nothing has been written yet and the fallback can
     * write a complete record of its own. Unit.INSTANCE is the value the coroutine contract
     * expects.
     */
    public Object encode(PremiumInfoEntity premiumInfoEntity, BufferedSink sink, Continuation<? super Unit> continuation) throws java.io.IOException {
        String jsonData = Json.Default.encodeToString(PremiumInfoEntity.Companion.serializer(), premiumInfoEntity);
        Charset charset = Charsets.UTF_8;
        byte[] rawData = Intrinsics.areEqual(charset, charset) ? StringsKt.encodeToByteArray(jsonData) : jsonData.getBytes(charset);
        try {
            byte[] encryptedData = AesGcmCipher.instance.encrypt(rawData);
            // Marker first, then payload, the order readFrom reads them in.
            sink.writeInt(60417);
            sink.write(encryptedData);
        } catch (EncryptionException e) {
            Logger.INSTANCE.logThrowableWithMessage(e, "cannot encrypt premium data");
            String base64Data = StringsKt.trim(Base64Kt.encodeBase64(rawData)).toString();
            Charset charset2 = Charsets.UTF_8;
            byte[] rawData2 = Intrinsics.areEqual(charset2, charset2) ? StringsKt.encodeToByteArray(base64Data) : base64Data.getBytes(charset2);
            sink.writeInt(60418);
            sink.write(rawData2);
        }
        return Unit.INSTANCE;
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
