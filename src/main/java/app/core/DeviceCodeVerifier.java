/*
 * Holds byte helpers (unsigned comparison, NUL search, little-endian reads) and a check of a typed
 * code against a device code. verifySignature normalizes the typed code and base32-decodes it into
 * a 64-byte r and s pair. It rebuilds that pair as a DER signature and verifies it with
 * SHA256withECDSA, using an X.509-encoded EC public key, over a prefixed and normalized device
 * code.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class DeviceCodeVerifier {
    /**
     * Compares bytes as unsigned values, in order; if one array is a prefix of the other, the
     * shorter sorts first, e.g. {1} against {1, 0} gives -1.
     */
    public static final int compareBytes(byte[] left, byte[] right) {
        int min = Math.min(left.length, right.length);
        for (int i = 0; i < min; i++) {
            int diff = (left[i] & 255) - (right[i] & 255);
            if (diff != 0) {
                return diff;
            }
        }
        return left.length - right.length;
    }

    /**
     * Scans from i onward and returns -1 if there is no zero byte or if i is at or past the end.
     */
    public static final int indexOfNul(byte[] bytes, int i) {
        int length = bytes.length;
        while (i < length) {
            if (bytes[i] == 0) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static final byte[] encodeWithPrefix(char prefix, String text) {
        byte[] bytes = (prefix + text).getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return bytes;
    }

    // Upper-cases the code, maps look-alike letters to digits and keeps only Crockford base32 characters.
    public static String normalizeCode(String str) {
        Intrinsics.checkNotNullParameter(str, "s");
        String upperCase = str.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        String replaced = StringsKt.replace(StringsKt.replace(StringsKt.replace(upperCase, 'O', '0', false), 'I', '1', false), 'L', '1', false);
        StringBuilder builder = new StringBuilder();
        int length = replaced.length();
        for (int i = 0; i < length; i++) {
            char ch = replaced.charAt(i);
            if (StringsKt.indexOf("0123456789ABCDEFGHJKMNPQRSTVWXYZ", ch, 0, false) >= 0) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * The least significant byte comes first: {0x34, 0x12} yields 0x1234, and offset + 1 must lie
     * inside the array.
     */
    public static int readUInt16LE(byte[] bytes, int offset) {
        return ((bytes[offset] & 255) << 0) | ((bytes[offset + 1] & 255) << 8);
    }

    public static long readUInt32LE(byte[] bytes, int offset) {
        Intrinsics.checkNotNullParameter(bytes, "b");
        return (bytes[offset] & 255L) | ((bytes[offset + 1] & 255L) << 8) | ((bytes[offset + 2] & 255L) << 16) | ((bytes[offset + 3] & 255L) << 24);
    }

    /**
     * The high word is shifted into the top 32 bits, so values of 2^63 and above come back as
     * negative longs.
     */
    public static long readUInt64LE(byte[] bytes, int offset) {
        Intrinsics.checkNotNullParameter(bytes, "b");
        return readUInt32LE(bytes, offset) | (readUInt32LE(bytes, offset + 4) << 32);
    }

    /**
     * Returns false rather than throwing on any failure: bad key bytes, a wrong decoded length or
     * a signature that does not match.
     */
    public static boolean verifySignature(byte[] publicKey, String deviceCode, String code) {
        Intrinsics.checkNotNullParameter(deviceCode, "deviceCode");
        Intrinsics.checkNotNullParameter(code, "code");
        try {
            String normalized = normalizeCode(code);
            Intrinsics.checkNotNullParameter(normalized, "s");
            // Base32-decode the code into raw signature bytes.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int length = normalized.length();
            int i = 0;
            int buffer = 0;
            int bits = 0;
            byte[] decoded;
            while (true) {
                if (i >= length) {
                    decoded = stream.toByteArray();
                    break;
                }
                int value = StringsKt.indexOf("0123456789ABCDEFGHJKMNPQRSTVWXYZ", normalized.charAt(i), 0, false);
                if (value < 0) {
                    decoded = null;
                    break;
                }
                // Each symbol adds 5 bits; once 8 or more are pending, bits becomes the leftover
                // count and the top 8 pending bits are written. For example, two symbols give 10
                // bits: one byte out and 2 bits kept. The int keeps shifting left, but only its
                // low bits are read, so overflow does no harm.
                buffer = buffer << 5 | value;
                int nextBits = bits + 5;
                if (nextBits >= 8) {
                    bits -= 3;
                    stream.write(buffer >> bits & 0xff);
                } else {
                    bits = nextBits;
                }
                i++;
            }
            // Getting 64 bytes needs exactly 103 symbols: 103 × 5 = 515 bits gives 64 bytes with 3
            // spare bits, while 102 symbols give only 63 bytes and 104 give 65.
            if (decoded != null && decoded.length == 64) {
                PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKey));
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initVerify(key);
                // The signed message is a fixed prefix plus the device code, normalized the same
                // way as the typed code, so case and look-alike letters in either one do not
                // matter.
                byte[] bytes = ("blackouthandy:v1:" + normalizeCode(deviceCode)).getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                signature.update(bytes);
                // Re-encode the raw r || s pair as a DER sequence of two integers.
                byte[] rRaw = ArraysKt.copyOfRange(decoded, 0, 32);
                // toByteArray gives the minimal signed big-endian form, dropping leading zeros and
                // adding a 0x00 byte when the top bit is set, so each INTEGER is 1 to 33 bytes
                // long.
                byte[] rBytes = new BigInteger(1, rRaw).toByteArray();
                byte[] rDer = ArraysKt.plus(new byte[]{2, (byte) rBytes.length}, rBytes);
                byte[] sRaw = ArraysKt.copyOfRange(decoded, 32, 64);
                byte[] sBytes = new BigInteger(1, sRaw).toByteArray();
                byte[] sequence = ArraysKt.plus(rDer, ArraysKt.plus(new byte[]{2, (byte) sBytes.length}, sBytes));
                // 48 (0x30) is the DER SEQUENCE tag and 2 is the INTEGER tag; the content is at
                // most 70 bytes, so single-byte lengths are enough.
                return signature.verify(ArraysKt.plus(new byte[]{48, (byte) sequence.length}, sequence));
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }
}
