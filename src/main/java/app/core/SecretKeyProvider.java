/*
 * Contract for getting a SecretKey by alias. AndroidKeyProvider backs it with the Android
 * keystore, and FixedKeyProvider returns a constant key.
 */
package app.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import javax.crypto.SecretKey;

public interface SecretKeyProvider {
    SecretKey getSecretKey(String keyAlias) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException;
}
