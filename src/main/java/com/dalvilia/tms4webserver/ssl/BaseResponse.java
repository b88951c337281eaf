/*
 * Abstract base for a response bound to a URI: subclasses write the body to an output stream and
 * report priority and status, while this class keeps the content length, a timeout and an optional
 * RangeStreamThread that stopStream and shutdown interrupt. getMimeType picks a type from a fixed
 * suffix check or from Android's MimeTypeMap. Log text, an exception message and the suffix and
 * type literals are produced at run time by private static decoders. These decoders share the
 * static keys set in the static initializer and use an add-and-rotate step, two XOR schemes, a
 * 16-round TEA-like cipher on 16-bit halves, and a 16-round Feistel cipher over a key schedule and
 * an S-box table.
 */
package com.dalvilia.tms4webserver.ssl;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dalvilia.tms4webserver.http.RequestInfo;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

public abstract class BaseResponse {
    /**
     * These keys and counters are static, so every instance and every thread shares one copy.
     */
    private static long xorKey;
    private static long permKey;
    private static char teaKeyB;
    private static final int rounds = 16;
    private static char teaKeyA;
    private static final char teaDelta = (char)0x9e37;
    private static char teaKeyD;
    private static char teaKeyC;
    private static int[] keySchedule;
    private static int charOffset;
    private static int stateA;
    private static int stateB;
    private boolean debugLog;
    int tagSeed;
    /**
     * Zero means the length is not known yet; getContentLength throws in that case.
     */
    long contentLength;
    String uri;
    private int timeout;
    RangeStreamThread streamThread;
    public int statusCode;

    static {
        // Runs once when the class loads, before any decoder can read these keys.
        teaKeyA = 0xA507;
        teaKeyD = 0x87FA;
        keySchedule = new int[]{};
        xorKey = 8489243452010025061L;
        permKey = -5940743166711557952L;
        teaKeyC = 0xC699;
        teaKeyB = (char) 0x6ACB;
        charOffset = 186;
        stateA = 0;
        stateB = 1;
    }
    {
        // Instance initializers run before the constructor body, so debugLog is already true when
        // the constructor tests it.
        debugLog = true;
        tagSeed = 1852;
        streamThread = null;
    }
    BaseResponse(String mUri) {
        uri = mUri;
        if (debugLog) {
            Log.e(decodeXorString(new char[]{}).intern(), decodeStringA(new char[]{}).intern());
        }
    }
    /**
     * Adds key to each char and subtracts charOffset, both wrapping at 16 bits, then rotates left
     * by splitPoint and optionally reverses: with length 5 and splitPoint 2, abcde becomes cdeab,
     * and reversed it becomes baedc.
     */
    private static String unscrambleChars(int length, int splitPoint, char[] corrupted, int key, boolean reversed) {
        char[] clean = new char[length];
        stateA = (stateB + 73) % 128;
        int charIdx = 0;
        for (int i = 0; i < length; i++) {
            stateA = (stateB + 35) % 128;
            clean[i] = (char)(corrupted[i] + key);
            clean[i] -= charOffset;
            stateA = (stateB + 17) % 128;
        }
        if (splitPoint > 0) {
            // rotate left by splitPoint characters
            char[] part1 = Arrays.copyOfRange(clean, 0, splitPoint);
            char[] part2 = Arrays.copyOfRange(clean, splitPoint, length);
            System.arraycopy(part2, 0, clean, 0, length - splitPoint);
            System.arraycopy(part1, 0, clean, length - splitPoint, splitPoint);
        }
        if (reversed) {
            char[] reversedStr = new char[length];
            while (charIdx < length) {
                reversedStr[charIdx] = clean[length - charIdx - 1];
                charIdx++;
            }
            return new String(reversedStr);
        }
        return new String(clean);
    }
    private static void reverseArray(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }
    /**
     * Splits value into four 16-bit chars, lowest first: i << 4 gives shifts of 0, 16, 32 and 48
     * bits, and the char cast keeps the low 16 bits of each.
     */
    private static char[] splitLongToChars(long value) {
        char[] chars = new char[4];
        for (int i = 0; i < 4; i++) {
            chars[i] = (char)(value >> (i << 4 ));
        }
        return chars;
    }
    /**
     * At index i, a set bit i of mask takes the next primary char while fewer than 4 are used;
     * otherwise the next secondary char is taken, and once secondary runs out the rest come from
     * primary. The shift count on a long uses only its low 6 bits, so bits repeat past index 63.
     */
    private static char[] interleaveChars(char[] primary, long mask, char[] secondary) {
        char[] merged = new char[4 + secondary.length];
        int primaryIdx = 0;
        int secondaryIdx = 0;
        for (int i = 0; i < merged.length; i++) {
            boolean usePrimary = ((mask >>> i) & 1) == 1;
            if (usePrimary && primaryIdx < 4 || secondaryIdx >= secondary.length) {
                merged[i] = primary[primaryIdx];
                primaryIdx++;
                continue;
            }
            merged[i] = secondary[secondaryIdx];
            secondaryIdx++;
        }
        return merged;
    }
    // Feistel block cipher over a 64-bit block; the key schedule is reversed while decrypting
    private static int[] cipherBlock(char[] block, int[] keySchedule, boolean encrypting) {
        // Packs chars 0-1 and 2-3 into two 32-bit halves; the schedule must hold at least 18 ints,
        // because the final step reads entries 16 and 17.
        int left = (block[0] << 16) + block[1];
        int right = (block[2] << 16) + block[3];
        if (!encrypting) {
            // For an 18-entry schedule, reversing in place makes the rounds use keys 17 down to 2
            // and turns entries 16 and 17 into the original 1 and 0; the matching reversal after
            // the rounds restores the caller's array.
            reverseArray(keySchedule);
        }
        for (int round = 0; round < 16; round++) {
            int temp = right;
            right = left ^ keySchedule[round];
            left = temp ^ sboxSubstitute(right);
        }
        // Swapping the halves here undoes the last round's swap; the results are written back into
        // block and also returned.
        int finalSum = right ^ keySchedule[17];
        int finalVal2 = left ^ keySchedule[16];
        int[] result = new int[]{finalSum, finalVal2};
        block[0] = (char)(finalSum >>> 16);
        block[1] = (char)(finalSum);
        block[2] = (char)(finalVal2 >>> 16);
        block[3] = (char)(finalVal2);
        if (!encrypting) {
            reverseArray(keySchedule);
        }
        return result;
    }
    /**
     * Pulls four key chars out of data by the bits of permKey, then XORs each remaining char with
     * key[i % 4] and the low 16 bits of i * permKey.
     */
    private static String decodeStringA(char[] data) {
        char[] physicalData = permuteChars(permKey, data);
        char[] key = Arrays.copyOfRange(physicalData, 0, 4);
        char[] payload = Arrays.copyOfRange(physicalData, 4, physicalData.length);
        for (int i = 0; i < payload.length; i++) {
            stateA = (stateB + 63) % 128;
            char keyChar = key[i % 4];
            char sineByte = (char)(i * permKey);
            payload[i] ^= keyChar ^ sineByte;
        }
        return new String(payload);
    }
    /**
     * Takes the absolute value and tries divisors from 2 up to sqrt(num) + 1: 0 and 1 give false,
     * 2 and 3 give true, and 9 gives false at divisor 3. Math.abs leaves Integer.MIN_VALUE
     * negative, so that value returns false.
     */
    private static boolean isPrime(int num) {
        num = Math.abs(num);
        int root;
        if (num < 2) {
            return false;
        }
        if (num < 4) {
            return true;
        }
        for (root = 2; root < Math.sqrt(num) + 1; root++) {
            if (num % root == 0)
                return false;
        }
        return true;
    }
    /**
     * Separates the key from the payload: while fewer than 4 key chars are placed, a set bit i of
     * mask sends data[i] to slots 0-3; other chars fill slots from 4 onward, and once those are
     * full the rest go to the key slots.
     */
    private static char[] permuteChars(long mask, char[] data) {
        char[] payload = new char[data.length];
        int keyIdx = 0;
        int payloadIdx = 4;
        for (int i = 0; i < data.length; i++) {
            boolean usePayload = ((mask >>> i) & 1) == 1;
            if (usePayload && keyIdx < 4 || payloadIdx >= payload.length) {
                payload[keyIdx++] = data[i];
                continue;
            }
            payload[payloadIdx++] = data[i];
        }
        return payload;
    }
    // round function: combines four S-box lookups, one per byte
    private static int sboxSubstitute(int fValue) {
        com.cipher.tables.SBoxTable sboxInstance = com.cipher.tables.SBoxTable.INSTANCE;
        // Computes ((S0 + S1) ^ S2) + S3 over the bytes of fValue from high to low; >>> 24 already
        // limits the top index to 0-255, so it needs no mask.
        return
                ((sboxInstance.sBoxes[0][fValue >>> 24] + sboxInstance.sBoxes[1][(fValue >>> 16) & 0xFF])
                        ^ sboxInstance.sBoxes[2][(fValue >>> 8) & 0xFF])
                        + sboxInstance.sBoxes[3][fValue & 0xFF];
    }
    /**
     * data[0] is a seed that never changes: each later char is XORed with seed * i and the low 16
     * bits of xorKey, so the result is one char shorter than data, and data needs at least one
     * char.
     */
    private static String decodeXorString(char[] data) {
        char prevChar = data[0];
        char[] cleanData = new char[data.length - 1];
        for (int i = 1; i < data.length; i++) {
            stateB = (stateA + 113) % 128;
            if ((stateA + 113) % 2 == 0) {
                cleanData[i-1] = (char)(data[i] ^ prevChar * i ^ xorKey);
            } else {
                cleanData[i-1] = (char)(data[i] ^ prevChar * i ^ xorKey);
            }
        }
        return new String(cleanData);
    }
    /**
     * Arithmetic wraps at 16 bits; sum grows by 0x9E37 in each of the 16 rounds and ends at the
     * low 16 bits of 0x9E370, which is 0xE370.
     */
    private static void encipherBlock(char[] data, char keyA, char keyB, char keyC, char keyD) {
        char sum = 0;
        for (int i = 0; i < 16; i++) {
            sum += 0x9E37;
            data[0] += (data[1] + sum) ^ ((data[1] << 4) + keyA) ^ ((data[1] >>> 5) + keyB);
            data[1] += (data[0] + sum) ^ ((data[0] << 4) + keyC) ^ ((data[0] >>> 5) + keyD);
        }
    }
    /**
     * For positive input, returns the smallest even number not below numBlocks / 2: 5 gives 4, 6
     * gives 4, and 8 gives 4.
     */
    private static int halfCeil(int numBlocks) {
        int halfCeil = 0;
        if (numBlocks % 2 == 0) {
            if (numBlocks % 4 == 0) {
                halfCeil = numBlocks / 2;
            } else {
                halfCeil = numBlocks / 2 + 1;
            }
        } else {
            halfCeil = numBlocks / 2;
            halfCeil++;
            if (halfCeil % 2 == 0)
                return halfCeil;
            halfCeil++;
        }
        return halfCeil;
    }
    private static String decodeTeaString(char[] data) {
        char[] decipherBlock = new char[data.length];
        char[] block = new char[2];
        int idx = 0;
        // Each pass reads data[idx] and data[idx + 1], so data must have an even length.
        while (idx < data.length) {
            stateA = (stateB + 109) % 128;
            block[0] = data[idx];
            idx++;
            block[1] = data[idx];
            decipherBlock(block, teaKeyA, teaKeyB, teaKeyC, teaKeyD);
            decipherBlock[idx - 1] = block[0];
            decipherBlock[idx] = block[1];
            idx++;
            stateA = (stateB + 3) % 128;
        }
        // the first decoded char holds the string length
        return new String(Arrays.copyOfRange(decipherBlock, 1, decipherBlock[0] + 1));
    }
    /**
     * Each pair of ints is one 64-bit block of four chars; a private copy of keySchedule is used,
     * so the in-place reversals never touch the shared array. The output is cut to length chars,
     * and data must have an even count.
     */
    private static String decodeIntsToString(int[] data, int length) {
        char[] block = new char[4];
        char[] decipherBlock = new char[data.length << 1];
        int idx = 0;
        int[] keySched = keySchedule.clone();
        while (idx < data.length) {
            block[0] = (char) (data[idx] >>> 16);
            block[1] = (char) (data[idx]);
            idx++;
            block[2] = (char) (data[idx] >>> 16);
            block[3] = (char) (data[idx]);
            cipherBlock(block, keySched, false);
            // Steps back to the pair's first int so the four chars land at 2 * idx onward, then
            // moves past the pair.
            idx--;
            decipherBlock[idx << 1] = block[0];
            decipherBlock[(idx << 1) + 1] = block[1];
            decipherBlock[(idx << 1) + 2] = block[2];
            decipherBlock[(idx << 1) + 3] = block[3];
            idx += 2;
            stateB = (stateA + 29) % 128;
        }
        return new String(Arrays.copyOfRange(decipherBlock, 0, length));
    }
    // TEA-style decryption of a two-char block
    private static void decipherBlock(char[] data, char keyA, char keyB, char keyC, char keyD) {
        // Starts from 0xE370, the sum encipherBlock ends with, and undoes its rounds in reverse,
        // second half first.
        char sum = 0xE370;
        for (int i = 0; i < 16; i++) {
            data[1] -= (data[0] + sum) ^ ((data[0] << 4) + keyC) ^ ((data[0] >>> 5) + keyD);
            data[0] -= (data[1] + sum) ^ ((data[1] << 4) + keyA) ^ ((data[1] >>> 5) + keyB);
            sum -= 0x9E37;
        }
    }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    public abstract void writeResponse(OutputStream os,
                                       RequestInfo reqInfo, int clientId);
    public String getUri() {
        return uri;
    }
    public abstract int getPriority();
    /**
     * Interrupting only stops the thread if its run loop checks the interrupt or blocks
     * interruptibly; the reference is kept afterward.
     */
    void stopStream() {
        if (streamThread != null) {
            streamThread.interrupt();
        }
    }
    public abstract int getStatusCode();
    public long getContentLength() {
        // Returns the length when it is nonzero; zero counts as unset and throws
        // IllegalStateException with a decoded message.
        if (contentLength != 0) {
            return contentLength;
        } else {
            stateB = (stateA + 5) % 128;
            throw new IllegalStateException(decodeTeaString(new char[]{}).intern());
        }
    }
    String formatDate(long time) {
        Date date = new Date(time);
        // Date.toString uses the default time zone of the running process.
        return date.toString();
    }
    String getMimeType() {
        // A URI ending in the decoded 4-char suffix gets a fixed decoded 9-char type; any other
        // URI is looked up by extension, and MimeTypeMap returns null for an extension it does not
        // know.
        if (uri.endsWith(decodeIntsToString(new int[]{}, 4).intern())) {
            return unscrambleChars(9,4,new char[]{},281,false).intern();
        } else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri));
        }
    }
    public void shutdown() {
        // Interrupts any stream thread first, then calls getPriority and discards the value it
        // returns.
        stopStream();
        getPriority();
    }
}
