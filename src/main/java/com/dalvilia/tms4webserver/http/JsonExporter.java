/*
 * Serializes a count and a list of RequestInfo records into a JSON string, building every JSON key
 * at run time with one of several private decoding routines rather than from a literal. The
 * decoders read static char arrays (table, payload) and numeric constants, and apply rotation,
 * reversal, shifting, XOR and a 16-round transform on two-char blocks. Callers set entries and
 * count through the chained setters, then call toJson, which interns each decoded key before using
 * it. Two static int counters are advanced modulo 128 by the decoders and the entry loop; they are
 * read only to compute each other and to decide whether to skip one update.
 */
package com.dalvilia.tms4webserver.http;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonExporter {
    /**
     * Source chars for decodeString, which copies params[1] chars starting at index params[0].
     */
    private static char[] table = {};
    /**
     * Subtracted from every char in decodeShift; decodeXor has a parameter with the same name that
     * hides this field there.
     */
    private static int offset = 154;
    /**
     * In permute, bit i of this value routes input char i; decodeKeyed also multiplies it by each
     * data index for its XOR.
     */
    private static long key = -5921830503693897428L;
    /**
     * Multiplied by the char index in decodeXor, which keeps only the low 16 bits of the product.
     */
    private static long salt = 298673593555072887L;
    private static char[] payload = {};

    // Block cipher keys (A, B, C, D)
    private static char keyA = '\u86d1';
    private static char keyB = '\u3930';
    private static char keyC = '\u4c96';
    private static char keyD = '\ub6f5';

    // Not referenced by any decoder
    private static final char keyJ = '\u9e37';

    // Rounds of the block cipher
    private static final int ROUNDS = 16;

    // State management
    private static int stateA = 0;
    /**
     * Every update is taken modulo 128, so both counters stay in 0..127.
     */
    private static int stateB = 1;

    /**
     * Raw list; toJson casts each element to RequestInfo.
     */
    private List entries;
    /**
     * Written to the JSON exactly as set; nothing here derives it from the size of entries.
     */
    private int count;
    /**
     * Builds a string from a slice of table, then undoes the steps in a fixed order: running
     * difference, left rotation, reversal, subtraction of shift; params holds start, length, shift
     * and rotation in that order.
     */
    private static String decodeString(boolean reverse, byte[] oddFlags, int[] params) {
        int start = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] table = JsonExporter.table;
        char[] chars = new char[length];
        System.arraycopy(table, start, chars, 0, length);

        // Undo the running difference; a flag of 1 marks an odd value
        if (oddFlags != null) {
            // Each output is twice the stored char plus its flag minus the previous output, e.g.
            // stored {3,4} with flags {1,0} gives 7, then 8-7=1.
            char[] decoded = new char[length];
            char previous = 0;
            for (int i = 0; i < length; i++) {
                stateB = (stateA + 71) % 128;
                if (oddFlags[i] == 1) {
                    stateB = (stateA + 119) % 128;
                    decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((chars[i] << 1) - previous);
                    stateA = (stateB + 65) % 128;
                }
                previous = decoded[i];
                stateA = (stateB + 109) % 128;
            }
            chars = decoded;
            stateB = (stateA + 5) % 128;
        }

        // Rotate left by the given amount
        if (rotation > 0) {
            // Moves the first rotation chars to the end, e.g. "abcde" with rotation 2 becomes
            // "cdeab".
            char[] head = Arrays.copyOfRange(chars, 0, rotation);
            char[] tail = Arrays.copyOfRange(chars, rotation, length);
            int tailLength = length - rotation;
            System.arraycopy(tail, 0, chars, 0, tailLength);
            System.arraycopy(head, 0, chars, tailLength, rotation);
        }

        // Reversal runs after the rotation, so swapping these two steps would give a different
        // string.
        if (reverse) {
            char[] reversed = new char[length];
            stateA = (stateB + 99) % 128;
            for (int i = 0; i < length; i++) {
                stateA = (stateB + 125) % 128;
                reversed[i] = chars[length - i - 1];
                stateB = (stateA + 69) % 128;
            }
            chars = reversed;
            stateA = (stateB + 49) % 128;
        }

        // Char subtraction wraps modulo 65536, so a shift larger than a char's value wraps around
        // to the top of the range.
        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                stateB = (stateA + 125) % 128;
                chars[i] -= shift;
            }
        }
        return new String(chars);
    }

    /**
     * Runs ROUNDS rounds on the two-char block in place; each round adds to sum and then updates
     * tmp[0] from tmp[1] using k1 and k2, and tmp[1] from tmp[0] using k3 and k4.
     */
    private static void mixBlock(char[] tmp, char k1, char k2, char k3, char k4) {

        char sum = 0;
        for (int z = 0; z < ROUNDS; z++) {
            sum = (char) (sum + 40503);
            tmp[0] += ((tmp[1] + sum) ^ ((tmp[1] << 4) + k1) ^ ((tmp[1] >>> 5) + k2));
            tmp[1] += ((tmp[0] + sum) ^ ((tmp[0] << 4) + k3) ^ ((tmp[0] >>> 5) + k4));

        }


    }
    /**
     * Splits a long into four 16-bit chars, low half first; 0x0001000200030004 gives {4,3,2,1}.
     */
    private static char[] longToChars(long value) {

        char[] out = new char[4];
        int i = 0;
        while (i < out.length) {
            out[i] = (char) (value >> (i << 4));
            i++;
        }
        return out;
    }
    /**
     *
     * @param cArray1 the small array (4 chars)
     * @param number  mask (1 -> take from cArray1, 0 -> take from cArray2)
     * @param cArray2 the big array (data)
     */
    private static char[] interleaveKey(char[] cArray1, long number, char[] cArray2) {
        int idx1 = 0;
        int idx2 = 0;

        char[] result = new char[cArray2.length + 4];

        // Loop through every position of the result
        for (int i = 0; i < result.length; i++) {

            // With mask 0b101, key {k0..k3} and data {d0,d1}, the result is k0,d0,k1,d1, then
            // k2,k3, because the data is used up and the last two slots fall back to the key.
            boolean takeFromKey = ((number >>> i) & 1L) == 1L && idx1 < 4;
            boolean forceDataSide = idx2 >= cArray2.length;

            if (takeFromKey || forceDataSide) {
                // Take char from the key array
                result[i] = cArray1[idx1];
                idx1++;
            } else {
                // Take char from the data array
                result[i] = cArray2[idx2];
                idx2++;
            }
        }
        return result;
    }
    /**
     * XORs each payload char at offset+i with the low 16 bits of i*salt and with xorKey; offset
     * here is the parameter, not the static field.
     */
    private static String decodeXor(int length, int offset, char xorKey) {
        char[] out = new char[length];

        stateB = (stateA + 107) % 128;

        for (int i = 0; i < length; i++) {
            out[i] = (char) (payload[i + offset] ^ (i * salt) ^ xorKey);
            stateB = (stateA + 99) % 128;
        }

        return new String(out);
    }
    /**
     * Adds factor and subtracts the static offset from each char, so the net shift is factor-154
     * (264 gives +110), then rotates left by delta and optionally reverses.
     */
    private static String decodeShift(int length, int delta, char[] input, int factor, boolean reverse) {
        char[] result = new char[length];

        // Step 1: Shift each character
        for (int index = 0; index < length; index++) {
            stateA = (stateB + 95) % 128;
            result[index] = (char) (input[index] + factor);
            result[index] -= offset;
        }

        // Step 2: Rotate left by delta
        // An even counter after the rotation skips the next counter update
        boolean skipStateUpdate = false;
        if (delta > 0) {
            stateB = (stateA + 1) % 128;
            char[] rotated = Arrays.copyOfRange(result, 0, delta);
            char[] rest = Arrays.copyOfRange(result, delta, length);

            int rotationSize = length - delta; // size of the "rest" part
            System.arraycopy(rest, 0, result, 0, rotationSize); // copy rest to front
            System.arraycopy(rotated, 0, result, rotationSize, delta); // copy rotated to end
            stateB = (stateA + 119) % 128;
            skipStateUpdate = stateB % 2 == 0;
        }

        // Step 3: Reverse the order
        if (reverse) {
            if (!skipStateUpdate) {
                stateA = (stateB + 113) % 128;
            }
            char[] rev = new char[length];
            for (int index = 0; index < length; index++) {
                rev[index] = result[length - index - 1]; // copy
            }
            result = rev;
            stateA = (stateB + 45) % 128;
        }
        return new String(result);
    }
    /**
     * Inverts mixBlock when given the same four keys in the same order, undoing the rounds from
     * last to first.
     */
    private static void unmixBlock(char[] temp, char xor1, char xor2, char add, char sub) {
        // Equals the value of sum after the 16th round of mixBlock, so the first inverse round
        // uses the right sum.
        char sum = '\ue370';
        for (int z = 0; z < ROUNDS; z++) {
            temp[1] -= ((temp[0] + sum) ^ ((temp[0] << 4) + add) ^ ((temp[0] >>> 5) + sub));
            temp[0] -= ((temp[1] + sum) ^ ((temp[1] << 4) + xor1) ^ ((temp[1] >>> 5) + xor2));
            sum -= 40503;
        }

    }
    /**
     * Bit i of flags sends input char i to the four-slot header; the others fill the tail from
     * index 4. With flags 0b11 and six chars, chars 0,1 go to slots 0,1, chars 2,3 to slots 4,5,
     * and chars 4,5 to slots 2,3.
     */
    private static char[] permute(long flags, char[] input) {
        char[] out = new char[input.length];
        int index = 4, front = 0, i = 0;

        // Step 1: Reorder chars according to bitmask
        while (i < input.length) {
            boolean highBit = ((flags >>> i) & 1) == 1;
            // Once the tail is full, every remaining char goes to the header.
            if ((highBit && front < 4) || out.length <= index) {
                out[front] = input[i]; // put into the header
                front++;
            } else {
                out[index] = input[i]; // put into the tail
                index++;
            }
            i++;
        }

        return out;
    }
    /**
     * Reorders the input with permute, strips the four-char header, and XORs the rest with the
     * header repeated and the low 16 bits of i*key.
     */
    private static String decodeKeyed(char[] encoded) {
        // Step 1: Permute chars based on the bitmask
        char[] permuted = permute(JsonExporter.key, encoded);

        int i;

        // Step 2: Split header we need to remove
        char[] header = Arrays.copyOfRange(permuted, 0, 4);
        permuted = Arrays.copyOfRange(permuted, 4, permuted.length);

        // Step 3: XOR data with header and an index-derived key
        for (i = 0; i < permuted.length; i++) {
            permuted[i] ^= header[i % 4]; // repeat header cyclically
            permuted[i] ^= (i * JsonExporter.key);
            stateB = (stateA + 39) % 128;
        }

        // Step 4: Return final string
        return new String(permuted);
    }
    /**
     * Decodes two chars per step with unmixBlock using keyA..keyD; the first decoded char gives
     * the text length, so {3,'a','b','c',...} yields "abc".
     */
    private static String decodeBlocks(char[] encrypted) {
        char[] decrypted = new char[encrypted.length];
        char[] buffer = new char[2];

        stateA = (stateB + 5) % 128;
        // An odd counter takes the first block without a counter update
        boolean skipStateUpdate = stateA % 2 != 0;

        // Each step reads positions i and i+1, so the input length must be even.
        for (int i = 0; i < encrypted.length; i += 2) {
            if (!skipStateUpdate) {
                stateA = (stateB + 15) % 128;
            }
            skipStateUpdate = false;

            // Take two chars into buffer
            buffer[0] = encrypted[i];
            buffer[1] = encrypted[i + 1];

            // Decrypt the block
            unmixBlock(buffer, keyA, keyB, keyC, keyD);

            // Store decrypted chars
            decrypted[i] = buffer[0];
            decrypted[i + 1] = buffer[1];
            stateB = (stateA + 103) % 128;
        }

        // The first char holds the length of the text
        char length = decrypted[0];
        return new String(Arrays.copyOfRange(decrypted, 1, length + 1));
    }

    public List getEntries() { return entries; }
    /**
     * Setters return this so that count and entries can be set in one chained call.
     */
    public JsonExporter setCount(int count) { this.count = count; return this; }
    public JsonExporter setEntries(List entries) { this.entries = entries; return this; }
    public int getCount() { return count; }

    /**
     * Puts count under one decoded key and an array of per-entry objects under another, each entry
     * carrying host name, request method, request path and content type.
     */
    public String toJson() {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put(decodeShift(5, 3, new char[] {}, 264,
                    false).intern(), getCount());

            JSONArray entriesJson = new JSONArray();
            // Entries must be set beforehand; iteration starts here without a null check.
            Iterator iterator = this.getEntries().iterator();

            while (iterator.hasNext()) {
                // Any element that is not a RequestInfo throws ClassCastException, which is not
                // caught here.
                RequestInfo info = (RequestInfo) iterator.next();
                JSONObject infoJson = new JSONObject();
                infoJson.put(decodeString(false, new byte[] {}, new int[] {}).intern(), info.getHostName());
                infoJson.put(decodeKeyed(new char[] {}).intern(), info.getRequestMethod());
                infoJson.put(decodeXor(6, 0, '\u80a1').intern(), info.getRequestPath());
                infoJson.put(decodeXor(3, 6, '\u5799').intern(), info.getContentType());
                entriesJson.put(infoJson);
                stateA = (stateB + 17) % 128;
            }

            // The array is attached only after every entry has been added.
            wrapper.put(decodeBlocks(new char[] {}).intern(), entriesJson);
            return wrapper.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
