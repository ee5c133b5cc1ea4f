/*
 * Decrypts AES-CBC data for the SDK and returns the plaintext as a String: Base64 strings such as
 * node values, tokens, identifiers and keys, and whole files such as EPUB pages read from paths or
 * content URIs. Keys and IVs come from caller arguments, from the shared "KsharedKey" and
 * "KsharedIv" entries of ReadProperties, or, in decrypt(File), from literals. Several methods
 * first try PKCS5 padding and, on a padding or block-size failure, call a matching NoPadding
 * method that repeats the read and the decryption. File contents are drained into memory through
 * doCopy before doFinal runs. Checked exceptions never leave the public methods: they are printed
 * and the method returns null.
 */
package com.zendanor.ioffline.sdk.eservice.crypto;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This Class is responsible for decrypting the data to the encrypted files
 */
@SuppressLint("NewApi")
public class DecryptionTool {

    /**
     * Bare algorithm name used for every SecretKeySpec; decryptStringData also passes it to
     * Cipher.getInstance, which leaves mode and padding to the provider's defaults.
     */
    private static final String ALGORITHM = "AES";
    /**
     * CBC with PKCS5 padding: doFinal checks and strips 1 to 16 trailing pad bytes, and throws
     * BadPaddingException when the last block does not end in valid padding, as with a wrong key
     * or IV or unpadded data; e.g. 48 ciphertext bytes ending in four 0x04 bytes give 44 plaintext
     * bytes.
     */
    private static final String PADDING = "AES/CBC/PKCS5Padding";
    /**
     * CBC without padding: the input length must be a multiple of 16 bytes or
     * IllegalBlockSizeException follows, and the output is as long as the input, so any pad bytes
     * stay in the returned String.
     */
    private static final String NO_PADDING = "AES/CBC/NoPadding";

    /**
     * Only Base64-decodes, with no decryption, and builds a String in the platform charset (UTF-8
     * on Android); malformed Base64 makes android.util.Base64 throw IllegalArgumentException to
     * the caller. The four synchronized methods all lock DecryptionTool.class, so they run one at
     * a time with respect to each other but not to the unsynchronized methods.
     */
    @SuppressLint("NewApi")
    public synchronized static String DecodeIefNodeValues(String value) {
        byte[] valueDecoded = android.util.Base64.decode(value, android.util.Base64.DEFAULT);
        return new String(valueDecoded);
    }

    /**
     * Decrypts a Base64 value with the shared key from ReadProperties and a caller-supplied IV
     * under CBC/PKCS5. The IV string must give exactly 16 bytes, or init throws
     * InvalidAlgorithmParameterException; the key must give 16, 24 or 32 bytes, or
     * InvalidKeyException follows; both end in null. DecryptWithOutPaddingIefNodeValues is the
     * NoPadding counterpart with the same arguments; no retry happens here.
     */
    @SuppressLint("NewApi")
    public synchronized static String DecryptIefNodeValues(String ivKey, String value) {
        String sharedKey = ReadProperties.newInstance().getResource().get("KsharedKey");
        byte[] key = sharedKey.getBytes();
        byte[] valueToBeDecrypted = value.getBytes();
        byte[] iv = ivKey.getBytes();
        byte[] decrypted = null;

        try {
            Key aesKey = new SecretKeySpec(key, ALGORITHM);
            // Base64 decoding runs inside the try, but its IllegalArgumentException is not among
            // the caught types and propagates.
            byte[] valueDecoded = android.util.Base64.decode(valueToBeDecrypted, android.util.Base64.DEFAULT);
            Cipher cipher1 = Cipher.getInstance(PADDING);
            cipher1.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            decrypted = cipher1.doFinal(valueDecoded);
            return new String(decrypted);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }



    /**
     * Same as DecryptIefNodeValues except that the IV also comes from the shared "KsharedIv"
     * property, so key and IV are both fixed by configuration.
     */
    @SuppressLint("NewApi")
    public synchronized static String DecryptIpefNodeValues(String value) {
        String sharedKey = ReadProperties.newInstance().getResource().get("KsharedKey");
        byte[] key = sharedKey.getBytes();
        byte[] valueToBeDecrypted = value.getBytes();
        String sharedIVKey = ReadProperties.newInstance().getResource().get("KsharedIv");
        byte[] decrypted = null;
        byte[] iv = sharedIVKey.getBytes();

        try {
            Key aesKey = new SecretKeySpec(key, ALGORITHM);
            byte[] valueDecoded = android.util.Base64.decode(valueToBeDecrypted, android.util.Base64.DEFAULT);
            Cipher cipher1 = Cipher.getInstance(PADDING);
            cipher1.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            decrypted = cipher1.doFinal(valueDecoded);
            return new String(decrypted);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            // A block-size error gets no retry: CBC decryption needs a multiple of 16 input bytes
            // with either padding, so NoPadding would fail the same way.
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
            // A padding failure retries the same input with NoPadding; the call re-enters the
            // class lock already held, which Java allows. The retry keeps every decrypted byte,
            // e.g. 32 decoded bytes give 32 bytes of text with nothing stripped.
            return DecryptIpefNodeValuesWithOutPadding(value);
        }
        return null;
    }

    /**
     * NoPadding counterpart of DecryptIpefNodeValues, also callable directly; the decoded length
     * must be a multiple of 16, and the whole output, trailing bytes included, becomes the String.
     */
    @SuppressLint("NewApi")
    public synchronized static String DecryptIpefNodeValuesWithOutPadding(String value) {
        String sharedKey = ReadProperties.newInstance().getResource().get("KsharedKey");
        byte[] key = sharedKey.getBytes();
        byte[] valueToBeDecrypted = value.getBytes();
        String sharedIVKey = ReadProperties.newInstance().getResource().get("KsharedIv");
        byte[] decrypted = null;
        byte[] iv = sharedIVKey.getBytes();

        try {
            Key aesKey = new SecretKeySpec(key, ALGORITHM);
            byte[] valueDecoded = android.util.Base64.decode(valueToBeDecrypted, android.util.Base64.DEFAULT);
            Cipher cipher1 = Cipher.getInstance(NO_PADDING);
            cipher1.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            decrypted = cipher1.doFinal(valueDecoded);
            return new String(decrypted);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * NoPadding counterpart of DecryptIefNodeValues with the shared key and the caller's IV; since
     * no pad check runs, a wrong key or IV yields garbled text rather than an exception.
     */
    @SuppressLint("NewApi")
    public synchronized static String DecryptWithOutPaddingIefNodeValues(String ivKey, String value) {
        String sharedKey = ReadProperties.newInstance().getResource().get("KsharedKey");
        byte[] key = sharedKey.getBytes();
        byte[] valueToBeDecrypted = value.getBytes();
        byte[] iv = ivKey.getBytes();
        byte[] decrypted = null;

        try {
            Key aesKey = new SecretKeySpec(key, ALGORITHM);
            byte[] valueDecoded = android.util.Base64.decode(valueToBeDecrypted, android.util.Base64.DEFAULT);
            Cipher cipher1 = Cipher.getInstance(NO_PADDING);
            cipher1.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            decrypted = cipher1.doFinal(valueDecoded);
            return new String(decrypted);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }





    /**
     * Convert file to bytes
     * @param downloadedFile
     * @return
     */
    private static byte[] convertFileToBytes(File downloadedFile)  {
        FileInputStream inputStream;
        // The buffer is sized from File.length() cast to int and filled by one read call. On
        // IOException the array is still returned as it stands, sized to the file but holding only
        // what was read before the failure.
        byte[] downloadedFileBytes = new byte[(int) downloadedFile.length()];
        try {
            inputStream = new FileInputStream(downloadedFile);
            inputStream.read(downloadedFileBytes);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return downloadedFileBytes;
    }



    /**
     * Decode base 64 bytes to byte array
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static byte[] decodeToByteArray(final byte[] buf, final int bufLen) {
        return Base64.decode(buf, Base64.DEFAULT );
    }

    /**
     * Returns String from decrypted content of the input File
     *       as it can be any file type which is decrypted
     *
     * @param originalFile
     * @return
     */
    public static String decrypt(File originalFile)
    {
        // Decrypts the whole file with NoPadding using a key and IV written as literals in this
        // method, so the file size must be a multiple of 16 bytes; any other size raises
        // IllegalBlockSizeException, which the broad catch turns into null.
        byte[] iv ="87a11fd284f63ef4".getBytes();
        byte[] ivBytes;
        try {
            byte[] decodedBytes = convertFileToBytes(originalFile);
            Cipher decr = Cipher.getInstance("AES/CBC/NoPadding"); // AES
            SecretKeySpec secretKeySpec = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
            ivBytes = new byte[16];
            // len is the smaller of the two lengths, so the IV is always exactly 16 bytes: a
            // 10-byte literal would copy 10 bytes and leave 6 zeros, a 20-byte one only its first
            // 16.
            int len = iv.length > ivBytes.length ? ivBytes.length : iv.length;
            System.arraycopy(iv, 0, ivBytes, 0, len);
            decr.init(Cipher.DECRYPT_MODE,secretKeySpec,new IvParameterSpec(ivBytes));
            decodedBytes = decr.doFinal(decodedBytes);
            String result = new String(decodedBytes);
            StringBuffer buffer = new StringBuffer(result);

            return buffer.toString();


        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns decrypted Input file
     * @param filePath
     * @param key
     * @param iv
     * @param context
     * @return
     */
    public static String decryptEpubBookPage(String filePath, String key, String iv, Context context) {


        // Reads a local file, decrypts it with the caller's key and IV through the "BC" provider
        // with PKCS5 padding, and on a padding or block-size failure hands the same arguments to
        // decryptWithoutPadding. context is only passed on to that method.
        String epubBookPage = null;
        byte[] ivBytes = iv.getBytes();
        byte[] headerKeyBytes = key.getBytes();
        try {
            //Content
            filePath = filePath.replace("file://", "").replace("//OEBPS", "/OEBPS");
            // A missing or unreadable file throws FileNotFoundException, an IOException caught
            // below, so the method returns null.
            InputStream inputStream = new FileInputStream(filePath);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // doCopy closes both streams; toByteArray still works afterwards because closing a
            // ByteArrayOutputStream has no effect.
            doCopy(inputStream, byteArrayOutputStream);
            Key secretKey = new SecretKeySpec(headerKeyBytes, ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance(PADDING, "BC");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }
            byte[] headerData = byteArrayOutputStream.toByteArray();
            Log.d("ENCRYPTED DATA", new String(headerData));
            try {
                // Either failure retries with NoPadding, and the retry reads the file from disk
                // again because this input stream is already closed.
                headerData = cipher.doFinal(headerData);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                return decryptWithoutPadding(filePath, key, iv, context);
            } catch (BadPaddingException e) {
                e.printStackTrace();
                return decryptWithoutPadding(filePath, key, iv, context);
            }

            // Harmless second close; doCopy has already closed this stream.
            byteArrayOutputStream.close();
            Log.d("CONTENT", "Decrypted length: " + headerData.length);

            epubBookPage = new String(headerData);
            return epubBookPage;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        }
        return null;
    }

    /**
     * Returns decrypted Input file
     * with the given key and IV
     *
     * @param filePath
     * @param key
     * @param iv
     * @param context
     * @return
     */
    public static String decryptEpubBookPageWithKeyAndSharedIV(String filePath, Context context, String key, String iv) {


        // Decrypts with caller-supplied key and IV, both encoded explicitly as UTF-8; note the
        // argument order (filePath, context, key, iv), unlike decryptEpubBookPage. It uses the
        // default provider and falls back to decryptWithoutPaddingWithRandomKeyandIV with the same
        // key and iv strings.
        byte[] headerKeyBytes = new byte[0];
        byte[] ivBytes;
        String epubBookPage = null;
        try {
            // getBytes("UTF-8") declares UnsupportedEncodingException, an IOException, so it is
            // handled by the same catch as file errors.
            headerKeyBytes = key.getBytes("UTF-8");
            ivBytes = iv.getBytes("UTF-8");
            //Content
            InputStream inputStream;
            if (filePath.contains("nav.xhtml")) {
                inputStream = new FileInputStream(new File(filePath));
            } else if (filePath.endsWith(".opf")) {
                inputStream = new FileInputStream(new File(filePath));
            } else if (filePath.endsWith(".ncx")) {
                inputStream = new FileInputStream(new File(filePath));
            } else {
                inputStream = context.getContentResolver().openInputStream(Uri.parse(filePath));
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Key secretKey = new SecretKeySpec(headerKeyBytes, ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            doCopy(inputStream, byteArrayOutputStream);
            byte[] headerData = byteArrayOutputStream.toByteArray();
            Log.d("ENC", new String(headerData));

            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance(PADDING);

                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                // Both exceptions hand the same strings to the NoPadding reader, which opens the
                // source a second time because doCopy closed the first stream.
                headerData = cipher.doFinal(headerData);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                return decryptWithoutPaddingWithRandomKeyandIV(filePath,  context, key, iv);
            } catch (BadPaddingException e) {
                e.printStackTrace();
                return decryptWithoutPaddingWithRandomKeyandIV(filePath,  context, key, iv);
            }

            byteArrayOutputStream.close();


            epubBookPage = new String(headerData);
            return epubBookPage;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        }
        return null;
    }

    /**
     * Returns decrypted Input file using the given key, padded or cut
     * to 16 bytes, and the shared IV
     *
     * @param filePath
     * @param context
     * @return epub book page
     */
    public static String decryptEpubBookPageWithRandomKeyAndSharedIV(String filePath, Context context, String keyValue) {
        // Arrays.copyOf forces the key to 16 bytes, giving AES-128 either way: a 10-byte key gets
        // 6 zero bytes appended, a 20-byte key keeps its first 16. The IV is the shared
        // "KsharedIv" property.
        String sivKey = ReadProperties.newInstance().getResource().get("KsharedIv");
        byte[] headerKeyBytes = Arrays.copyOf(keyValue.getBytes(), 16);
        byte[] ivBytes = sivKey.getBytes();

        String epubBookPage = null;

        try {
            //Content
            InputStream inputStream;
            // Same file-versus-URI rule as decryptEpubBookPageWithKeyAndSharedIV.
            if (filePath.contains("nav.xhtml")) {
                inputStream = new FileInputStream(new File(filePath));
            } else if (filePath.endsWith(".opf")) {
                inputStream = new FileInputStream(new File(filePath));
            } else if (filePath.endsWith(".ncx")) {
                inputStream = new FileInputStream(new File(filePath));
            } else {
                inputStream = context.getContentResolver().openInputStream(Uri.parse(filePath));
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Key secretKey = new SecretKeySpec(headerKeyBytes, ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance(PADDING, "BC");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }
            doCopy(inputStream, byteArrayOutputStream);
            byte[] headerData = byteArrayOutputStream.toByteArray();
            try {
                headerData = cipher.doFinal(headerData);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                // The fallback gets the adjusted 16 key bytes turned back into a String, plus the
                // raw shared IV string. It re-encodes the key as UTF-8, which yields the same 16
                // bytes when they form valid UTF-8, as ASCII keys and zero filler do.
                return decryptWithoutPaddingWithRandomKeyandIV(filePath,  context, new String(headerKeyBytes, StandardCharsets.UTF_8), sivKey);
            } catch (BadPaddingException e) {
                e.printStackTrace();
                return decryptWithoutPaddingWithRandomKeyandIV(filePath,  context, new String(headerKeyBytes, StandardCharsets.UTF_8), sivKey);
            }
            byteArrayOutputStream.close();
            epubBookPage = new String(headerData);
            return epubBookPage;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        }
        return null;
    }

    /**
     * Returns Random key decrypted with master key and IV
     *
     * @param masterKey
     * @param keyValue
     * @return random key
     */
    public static String decryptRandomKeyWithMasterKeyAndIV(String masterKey, String keyValue) {
        // masterKey carries the Base64 ciphertext, and the bytes of keyValue form the AES key; the
        // IV is the shared property. PKCS5 padding is required here, with no NoPadding retry.
        String decryptedRandomKey = null;
        byte[] key = keyValue.getBytes();
        String sivKey = ReadProperties.newInstance().getResource().get("KsharedIv");
        byte[] iv = sivKey.getBytes();
        byte[] valueToBeDecrypted = masterKey.getBytes();
        try {
            Key secretKey = new SecretKeySpec(key, ALGORITHM);
            byte[] decodeValue = android.util.Base64.decode(valueToBeDecrypted, android.util.Base64.DEFAULT);
            //Using the key and iv to decrypt
            Cipher cipher1 = Cipher.getInstance(PADDING);
            cipher1.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] semiDecrypted = cipher1.doFinal(decodeValue);
            decryptedRandomKey = new String(semiDecrypted);
            return decryptedRandomKey;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns decrypted Retail user token using Shared key and IV
     *
     * @param retailUserToken
     * @return retail user token
     */
    public static String decryptRetailUserString(String retailUserToken) {
        // Decrypts a Base64 token with the shared key and IV under PKCS5 padding. Only
        // BadPaddingException triggers the NoPadding retry; a block-size error returns null
        // because NoPadding needs the same multiple-of-16 length.
        String retailuserTokenDecrypted = null;
        try {
            String sharedKey = ReadProperties.newInstance().getResource().get("KsharedKey");
            byte[] key = sharedKey.getBytes();
            String sharedIVKey = ReadProperties.newInstance().getResource().get("KsharedIv");
            byte[] sharedIv = sharedIVKey.getBytes();
            byte[] valueToBeDecrypted = retailUserToken.getBytes();
            //Creating the secret key spec for Aes Algorithm
            Key secretKey = new SecretKeySpec(key, ALGORITHM);
            //Decode value from base64 to byte array
            byte[] decodeValue = android.util.Base64.decode(valueToBeDecrypted, android.util.Base64.DEFAULT);
            //Using the key and iv to decrypt
            Cipher cipher = Cipher.getInstance(PADDING);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(sharedIv));
            byte[] semiDecrypted = cipher.doFinal(decodeValue);
            retailuserTokenDecrypted = new String(semiDecrypted);
            return retailuserTokenDecrypted;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return decryptRetailUserStringWithNoPadding(retailUserToken);
        }
        return null;
    }

    /**
     * Standalone NoPadding variant, also reached from decryptRetailUserString. The output keeps
     * all decoded bytes, e.g. a token that decodes to 32 bytes decrypts to 32 bytes, any pad bytes
     * at the end included.
     */
    public static String decryptRetailUserStringWithNoPadding(String retailUserToken) {
        String retailuserTokenDecrypted = null;
        String sharedKey = ReadProperties.newInstance().getResource().get("KsharedKey");
        byte[] key = sharedKey.getBytes();
        String sharedIVKey = ReadProperties.newInstance().getResource().get("KsharedIv");
        byte[] sharedIv = sharedIVKey.getBytes();
        byte[] valueToBeDecrypted = retailUserToken.getBytes();
        try {
            //Creating the secret key spec for Aes Algorithm
            Key secretKey = new SecretKeySpec(key, ALGORITHM);
            //Decode value from base64 to byte array
            byte[] decodeValue = android.util.Base64.decode(valueToBeDecrypted, android.util.Base64.DEFAULT);
            //Using the key and iv to decrypt
            Cipher cipher = Cipher.getInstance(NO_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(sharedIv));
            byte[] semiDecrypted = cipher.doFinal(decodeValue);
            retailuserTokenDecrypted = new String(semiDecrypted);
            return retailuserTokenDecrypted;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns decrypted data using key
     *
     * @param inputString
     * @param keyValue
     * @return
     */
    public static String decryptStringData(String inputString, String keyValue) {
        // No Base64 step here: the UTF-8 bytes of inputString go straight to doFinal as
        // ciphertext. The cipher is requested as plain "AES" with no IV, so the provider's default
        // mode and padding decide the processing, and keyValue must give 16, 24 or 32 bytes.
        byte[] decryptedData = null;
        String receivedDecyptedData = null;
        try {
            byte[] keyBytes = keyValue.getBytes();
            byte[] valueBytes = inputString.getBytes(StandardCharsets.UTF_8);
            Key secretKey = new SecretKeySpec(keyBytes, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            decryptedData = cipher.doFinal(valueBytes);
            receivedDecyptedData = new String(decryptedData);
            return receivedDecyptedData;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }


        return null;
    }


    /**
     * Returns decrypted unique identifier using Shared key and IV
     *
     * @param uniqueIdentifier
     * @return
     */
    public static String decryptUniqueIdentifierWithSharedKeyAndIV(String uniqueIdentifier) {
        // Same shared-key, shared-IV, PKCS5 decryption as decryptRetailUserString, but a padding
        // failure simply returns null with no NoPadding retry.
        String sharedKey = ReadProperties.newInstance().getResource().get("KsharedKey");
        byte[] key = sharedKey.getBytes();
        String sharedIVKey = ReadProperties.newInstance().getResource().get("KsharedIv");
        byte[] sharedIv = sharedIVKey.getBytes();
        byte[] valueToBeDecrypted = uniqueIdentifier.getBytes();
        try {
            //Creating the secret key spec for Aes Algorithm
            Key secretKey = new SecretKeySpec(key, ALGORITHM);
            //Decode value from base64 to byte array
            byte[] decodeValue = android.util.Base64.decode(valueToBeDecrypted, android.util.Base64.DEFAULT);
            //Using the key and iv to decrypt
            Cipher cipher = Cipher.getInstance(PADDING);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(sharedIv));
            byte[] semiDecrypted = cipher.doFinal(decodeValue);
            return new String(semiDecrypted);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns decrypted Input file without padding
     *
     * @param filePath
     * @param key
     * @param iv
     * @param context
     * @return
     */
    public static String decryptWithoutPadding(String filePath, String key, String iv, Context context) {

        String epubBookPage = null;
        byte[] ivBytes = iv.getBytes();
        byte[] headerKeyBytes = key.getBytes();
        filePath = filePath.replace("file://", "").replace("//OEBPS", "/OEBPS");
        try {
            InputStream inputStream = new FileInputStream(filePath);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            doCopy(inputStream, byteArrayOutputStream);
            Key secretKey = new SecretKeySpec(headerKeyBytes, ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance(NO_PADDING, "BC");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }
            byte[] headerData = byteArrayOutputStream.toByteArray();
            try {
                // The BadPaddingException catch is required because doFinal declares it; a file
                // size that is not a multiple of 16 raises IllegalBlockSizeException.
                headerData = cipher.doFinal(headerData);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                return null;
            } catch (BadPaddingException e) {
                e.printStackTrace();
                return null;
            }

            byteArrayOutputStream.close();
            epubBookPage = new String(headerData);
            return epubBookPage;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        }
        return null;
    }
    /**
     * Returns decrypted Input file without padding
     * and with random key and shared IV
     *
     * @param filePath
     * @param context
     * @param key
     * @param iv
     * @return
     */
    public static String decryptWithoutPaddingWithRandomKeyandIV(String filePath,  Context context, String key, String iv) {

        // NoPadding fallback for decryptEpubBookPageWithKeyAndSharedIV and
        // decryptEpubBookPageWithRandomKeyAndSharedIV. Key and IV are the UTF-8 bytes of the given
        // strings, and the source follows the same nav.xhtml/.opf/.ncx rule, written here as one
        // condition. The key is used as given, so it must already be 16, 24 or 32 bytes; the cut
        // to 16 happens only in the random-key caller.
        byte[] ivBytes;
        String epubBookPage = null;
        byte[] headerKeyBytes = new byte[0];
        try {
            headerKeyBytes = key.getBytes("UTF-8");
            ivBytes = iv.getBytes("UTF-8");

            InputStream inputStream;
            if (filePath.contains("nav.xhtml") || filePath.endsWith(".opf") || filePath.endsWith(".ncx")) {
                inputStream = new FileInputStream(new File(filePath));
            } else {
                inputStream = context.getContentResolver().openInputStream(Uri.parse(filePath));
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Key secretKey = new SecretKeySpec(headerKeyBytes, ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance(NO_PADDING, "BC");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }
            doCopy(inputStream, byteArrayOutputStream);
            byte[] headerData = byteArrayOutputStream.toByteArray();
            try {
                // A length that is not a multiple of 16 ends here with null; no further retry
                // exists.
                headerData = cipher.doFinal(headerData);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                return null;
            } catch (BadPaddingException e) {
                e.printStackTrace();
                return null;
            }

            byteArrayOutputStream.close();
            epubBookPage = new String(headerData);
            return epubBookPage;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        }
        return null;
    }

    /**
     * Returns decrypted Input file without padding
     * and with shared key and SharedIV
     *
     * @param filePath
     * @param context
     * @return
     */
    public static String decryptWithoutPaddingWithSharedKeyandIV(String filePath, Context context) {

        byte[] ivBytes;
        String epubBookPage = null;
        String sharedKey = ReadProperties.newInstance().getResource().get("KsharedKey");
        byte[] headerKeyBytes = sharedKey.getBytes();
        String sharedIVKey = ReadProperties.newInstance().getResource().get("KsharedIv");
        ivBytes = sharedIVKey.getBytes();
        try {
            //Content
            InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(filePath));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Key secretKey = new SecretKeySpec(headerKeyBytes, ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance(NO_PADDING, "BC");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }
            doCopy(inputStream, byteArrayOutputStream);
            byte[] headerData = byteArrayOutputStream.toByteArray();
            try {
            headerData = cipher.doFinal(headerData);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                return null;
            } catch (BadPaddingException e) {
                e.printStackTrace();
                return null;
            }
            byteArrayOutputStream.close();
            epubBookPage = new String(headerData);
            return epubBookPage;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        }
        return null;
    }


    /**
     * Copies the input stream into the output stream and closes both
     *
     * @param in
     * @param out
     * @throws IOException
     */
    private static void doCopy(InputStream in, OutputStream out) throws IOException {
        // Reads in 4096-byte chunks until read returns -1, writing exactly the count each read
        // reports; a 10,000-byte file, for instance, may arrive as reads of 4096, 4096 and 1808
        // bytes. Because the finally block closes both streams even when a read or write fails,
        // callers must not reuse either stream afterwards.
        try {
            int bytesRead;
            byte[] buffer = new byte[4096];
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } finally {
            in.close();
            out.close();
        }
    }


}
