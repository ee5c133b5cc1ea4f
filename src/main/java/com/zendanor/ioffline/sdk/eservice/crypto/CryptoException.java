package com.zendanor.ioffline.sdk.eservice.crypto;

/**
 * A book resource could not be decrypted.
 */
public class CryptoException extends Exception {

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
