/*
 * Streams one byte range of a file to an output stream on its own thread: the path's bytes go
 * first as a header, then data read through the TMS4Encrypt interface. run() picks a buffer size
 * from the device model and SDK level, reads a first chunk sized to fit beside the header, and
 * writes header plus data. It then keeps reading whole buffers until a read returns zero or less,
 * a write throws, or the thread's interrupt flag is seen, and then closes the output. The private
 * static helpers build run()'s log text at run time from static key fields and tables, and they
 * update the shared counters stateM and stateT as they go.
 */
package com.dalvilia.tms4webserver.ssl;

import android.os.Build;
import android.util.Log;

import com.stringcipher.tables.SBoxTables;
import com.dalvilia.tms4encrypt.TMS4Encrypt;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class EncryptedFileStreamer extends RangeStreamThread {
    /**
     * Consulted only by decryptWithTables, and only when useSubstitution is false; it then picks
     * the dataArray branch over the sequence branch.
     */
    private static boolean useDefaultKeys = true;
    /**
     * Round count for teaEncryptBlock and teaDecryptBlock; teaBlockCipher has a parameter of the
     * same name that hides this field and loops a fixed 16 times.
     */
    private final static int rounds = 16;
    private final static char keyS = (char) 0xFFFF;
    private final static char keyW = (char) 0x9E37;
    /**
     * Multiplier in mixCharPair; at 0x7FCE the largest product plus carry (65535 * 32718 + 65535 =
     * 2144239665) still fits in an int.
     */
    private final static char keyP = (char) 0x7FCE;
    /**
     * Indexed by decryptWithTables, which subtracts substitutionOffset from each entry it reads.
     */
    private static char[] substitutionTable = new char[]{};
    private static boolean useSubstitution = true;
    private static int substitutionOffset = 134;
    /**
     * These three are XORed into every output char of decodeWithKey, with the result cut to 16
     * bits.
     */
    private static int xorSeedR = 0;
    private static char xorSeedU = (char) 0xCB3E;
    private static long maskQ = 0L;
    /**
     * Keys for decodeTeaString, passed to teaDecryptBlock in the order Y, V, C, B as k1 to k4.
     */
    private static char mixKeyB = (char) 0x955D;
    private static char mixKeyV = (char) 0x1C86;
    private static char mixKeyC = (char) 0xBE13;
    private static char mixKeyY = (char) 0xDE76;
    /**
     * Bit mask that tells permuteChars which positions hold key chars, and per-index multiplier in
     * decryptString.
     */
    private static long cipherKey = 6164586771955669018L;
    /**
     * Column count of the keyBytes grid in decodePairs; rows also wrap modulo this value, so the
     * grid is read as seedA by seedA cells.
     */
    private static char seedA = (char) 5;
    private static char[] keyBytes = new char[]{};
    /**
     * Subkey schedule for teaBlockCipher, which reads indices 0 to 17; intsToString clones it for
     * each call so the shared copy is never reversed.
     */
    private static int[] roundKeysTemplate = new int[]{};
    /**
     * Pool that decodeFromTable slices with params[0] as the offset and params[1] as the count.
     */
    private static char[] sourceChars = new char[]{};
    private static long mixKeyF = 5271577073089609151L;
    /**
     * Subtracted from every char in unshuffleToString after unshuffleValue is added; with run()'s
     * argument of 229 the net shift is +87.
     */
    private static int stepG = 142;
    // Scrambling counters; their parity only selects between equivalent paths.
    private static int stateM = 0, stateT = 1;
    /**
     * logEnabled gates most log output and the native TMS4ETellFile call inside the first message;
     * verboseLog also gates the hex dump of the first chunk and the per-chunk logs in the loop.
     */
    private boolean logEnabled = true, verboseLog = false;
    /**
     * Computed for each new instance from static tables that are set when the class loads. The
     * null arguments are never read, because useSubstitution is true and that branch uses only
     * orderArray.
     */
    private String logTag = decryptWithTables(null, 127, null, new byte[]{}).intern();
    /**
     * Checked for exact equality with Build.MODEL in run().
     */
    private String expectedModel = decodeWithKey(-727443743, (char) 0x4680, new char[]{}, new char[]{}, new char[]{}).intern();
    /**
     * Checked as a prefix of Build.MODEL in run().
     */
    private String modelPrefix = decodeTeaString(new char[]{}).intern();

    /**
     * The superclass receives the range, path and output; run() reads start, end, path, output and
     * bufferSize from it.
     */
    EncryptedFileStreamer(long start, long end, String path, OutputStream output) {
        super(start, end, path, output);
    }

    /**
     * Returns an even number near n / 2. Examples: 8 gives 4; 6 gives 3 + 1 = 4; 7 gives 3, and 3
     * + 1 = 4 is even so 4; 9 gives 4, and 5 is odd so 4 + 2 = 6.
     */
    private static int halfNearest(int n) {
        if (n % 2 == 0) {
            return (n % 4 == 0) ? n / 2 : n / 2 + 1;
        } else {
            int halfNear = n / 2;
            if ((halfNear + 1) % 2 == 0) {
                return halfNear + 1;
            } else {
                return halfNear + 2;
            }
        }
    }

    /**
     * Java's % keeps the sign of a, so remainder(-7, 5) is -2.
     */
    private static int remainder(int a, int b) {
        return a % b;
    }

    // Digraph decoding over keyBytes laid out in rows of seedA columns.
    private static String decodePairs(byte shiftAmount, char[] input, int length) {
        // Each char in input is read as a cell index into the grid: row = c / seedA, column = c %
        // seedA. Every index must stay below keyBytes.length.
        char[] key = keyBytes;
        char keyChar = seedA;
        char[] result = new char[length];
        int pairLength = length;
        if (length % 2 != 0) {
            // the trailing odd char is only shifted
            stateT = (stateM + 11) % 128;
            pairLength = length - 1;
            result[pairLength] = (char) (input[pairLength] - shiftAmount);
            stateM = (stateT + 41) % 128;
        }
        // Pairs of equal chars are only shifted back by shiftAmount. Pairs in the same column move
        // up one row. Pairs in the same row move left one column. Any other pair swaps columns.
        // Example with seedA 5: 7 (row 1, col 2) and 13 (row 2, col 3) become key[8] and key[12].
        for (int i = 0; i < pairLength; i += 2) {
            char first = input[i];
            char second = input[i + 1];
            boolean settle;
            if (first == second) {
                stateM = (stateT + 95) % 128;
                result[i] = (char) (first - shiftAmount);
                result[i + 1] = (char) (second - shiftAmount);
                if (stateM % 2 != 0) {
                    settle = true;
                } else {
                    stateT = (stateM + 55) % 128;
                    settle = stateT % 2 != 0;
                }
            } else {
                int firstDiv = divide(first, keyChar);
                int firstMod = remainder(first, keyChar);
                int secondDiv = divide(second, keyChar);
                int secondMod = remainder(second, keyChar);
                if (firstMod == secondMod) {
                    stateM = (stateT + 123) % 128;
                    // previousIndex wraps row 0 to row seedA - 1, so cell 2 and cell 7 (both
                    // column 2) map to rows 4 and 0, giving key[22] and key[2].
                    int prevFirstDiv = previousIndex(firstDiv, keyChar);
                    int prevSecondDiv = previousIndex(secondDiv, keyChar);
                    int newFirstIndex = linearIndex(prevFirstDiv, firstMod, keyChar);
                    int newSecondIndex = linearIndex(prevSecondDiv, secondMod, keyChar);
                    result[i] = key[newFirstIndex];
                    result[i + 1] = key[newSecondIndex];
                    stateM = (stateT + 81) % 128;
                    settle = stateM % 2 == 0;
                } else if (firstDiv == secondDiv) {
                    int prevFirstMod = previousIndex(firstMod, keyChar);
                    int prevSecondMod = previousIndex(secondMod, keyChar);
                    int newFirstIndex = linearIndex(firstDiv, prevFirstMod, keyChar);
                    int newSecondIndex = linearIndex(secondDiv, prevSecondMod, keyChar);
                    result[i] = key[newFirstIndex];
                    result[i + 1] = key[newSecondIndex];
                    stateT = (stateM + 83) % 128;
                    settle = true;
                } else {
                    int newFirstIndex = linearIndex(firstDiv, secondMod, keyChar);
                    int newSecondIndex = linearIndex(secondDiv, firstMod, keyChar);
                    result[i] = key[newFirstIndex];
                    result[i + 1] = key[newSecondIndex];
                    stateT = (stateM + 5) % 128;
                    settle = true;
                }
            }
            if (settle) {
                stateM = (stateT + 53) % 128;
            }
        }
        return new String(result);
    }

    /**
     * params holds offset, count, amount to subtract and rotation length. flags, when non-null,
     * must have at least count entries, and offset + count must fit inside sourceChars, or
     * arraycopy throws.
     */
    private static String decodeFromTable(boolean copyChars, byte[] flags, int[] params) {
        int charOffset = params[0];
        int charCount = params[1];
        int swapIndex = params[2];
        int fillCount = params[3];

        char[] source = sourceChars;
        char[] extractedChars = new char[charCount];
        System.arraycopy(source, charOffset, extractedChars, 0, charCount);
        char[] processedChars = extractedChars;

        if (flags != null) {
            stateM = (stateT + 113) % 128;
            char[] workBuffer = new char[charCount];
            char savedCell = 0;

            // Builds each char as twice the source char, plus its flag bit, minus the previous
            // output char. Example: source [3, 5], flags [1, 0] gives 6 + 1 - 0 = 7, then 10 - 7 =
            // 3.
            for (int i = 0; i < charCount; i++) {
                if (flags[i] == 1) {
                    workBuffer[i] = (char) ((extractedChars[i] << 1) + 1 - savedCell);
                    stateT = (stateM + 31) % 128;
                } else {
                    workBuffer[i] = (char) ((extractedChars[i] << 1) - savedCell);
                    stateM = (stateT + 95) % 128;
                }
                savedCell = workBuffer[i];
            }

            processedChars = workBuffer;
        }

        // Rotates left by fillCount, so "abcde" with fillCount 2 becomes "cdeab"; fillCount must
        // not exceed count.
        if (fillCount > 0) {
            char[] leadingChars = Arrays.copyOfRange(processedChars, 0, fillCount);
            char[] trailingChars = Arrays.copyOfRange(processedChars, fillCount, charCount);
            int shiftPoint = charCount - fillCount;
            System.arraycopy(trailingChars, 0, processedChars, 0, shiftPoint);
            System.arraycopy(leadingChars, 0, processedChars, shiftPoint, fillCount);
            stateT = (stateM + 87) % 128;
            if (stateT % 2 != 0 && copyChars) {
                stateM = (stateT + 75) % 128;
            }
        } else if (copyChars) {
            stateM = (stateT + 75) % 128;
        }

        if (copyChars) {
            char[] reversedChars = new char[charCount];
            stateM = (stateT + 91) % 128;
            for (int i = 0; i < charCount; i++) {
                reversedChars[i] = processedChars[charCount - i - 1];
            }
            processedChars = reversedChars;
        }

        // The same value, params[2], is subtracted from every char, and only when it is positive.
        if (swapIndex > 0) {
            stateT = (stateM + 23) % 128;
            for (int i = 0; i < charCount; i++) {
                stateM = (stateT + 87) % 128;
                processedChars[i] -= params[2];
                stateM = (stateT + 21) % 128;
            }
        }

        return new String(processedChars);
    }

    /**
     * Undoes teaEncryptBlock with the same four keys. sum starts at 0x9E37 * 16, cut to 16 bits
     * (0x9E370 becomes 0xE370), which is the sum the encryptor reaches after its last round.
     * Rounds are undone in reverse order, block[1] before block[0]. This works because only the
     * low 16 bits of each int term reach the char.
     */
    private static void teaDecryptBlock(char[] block, char k1, char k2, char k3, char k4) {
        char sum = (char) (0x9E37 * 0x10);
        for (int i = 0; i < rounds; i++) {
            block[1] -= ((sum + block[0]) ^ ((block[0] << 4) + k3) ^ ((block[0] >>> 5) + k4));
            block[0] -= ((sum + block[1]) ^ ((block[1] << 4) + k1) ^ ((block[1] >>> 5) + k2));
            sum -= 0x9E37;
        }
    }

    /**
     * Updates slot (index + 3) % 4 of both arrays from the old values, reading the old pair slot
     * before overwriting it. pair gets (pair[index % 4] * keyP + carry) % 65535, and anotherPair
     * gets the quotient of the old slot by 65535 as the next carry.
     */
    private static void mixCharPair(char[] pair, char[] anotherPair, int index) {
        char a = anotherPair[(index + 2) % 4];
        char newA = (char) ((pair[index % 4] * keyP + a) % 0xFFFF);
        char newB = (char) ((pair[(index + 3) % 4] * keyP + a) / 0xFFFF);
        anotherPair[(index + 3) % 4] = newB;
        pair[(index + 3) % 4] = newA;
    }

    /**
     * Splits a long into 16-bit pieces, lowest first, so 0x0001000200030004L becomes [4, 3, 2, 1];
     * longToCharsShifted does the same.
     */
    private static char[] longToChars(long value) {
        char[] result = new char[4];
        for (int i = 0; i < 4; i++) {
            result[i] = (char) (value >> (i << 4));
        }
        return result;
    }

    /**
     * The round function is ((S0[a] + S1[b]) ^ S2[c]) + S3[d], where a to d are the bytes of value
     * from high to low; + binds tighter than ^, which gives that grouping.
     */
    private static int feistelF(int value) {
        SBoxTables tables = SBoxTables.instance;
        return (tables.sBoxes[0][value >>> 24] + tables.sBoxes[1][value >>> 16 & 0xFF]
                ^ tables.sBoxes[2][value >>> 8 & 0xFF]) + tables.sBoxes[3][value & 0xFF];
    }

    /**
     * Steps back one with wraparound, so previousIndex(0, 5) is 4; nextIndex is the forward
     * counterpart, so nextIndex(4, 5) is 0.
     */
    private static int previousIndex(int index, int length) {
        return (index + length - 1) % length;
    }

    private static int linearIndex(int row, int col, int step) {
        return row * step + col;
    }

    /**
     * baseChars needs at least length entries. With run()'s arguments (13, 12) the rotation moves
     * the last char to the front: [c12, c0 ... c11].
     */
    private static String unshuffleToString(int length, int midPoint, char[] baseChars, int unshuffleValue, boolean onlyChars) {
        char[] extended = new char[length];
        for (int i = 0; i < length; i++) {
            extended[i] = (char) (baseChars[i] + unshuffleValue);
            extended[i] = (char) (extended[i] - stepG);
            stateT = (stateM + 45) % 128;
        }

        if (midPoint > 0) {
            stateM = (stateT + 77) % 128;
            char[] firstPart = Arrays.copyOfRange(extended, 0, midPoint);
            char[] secondPart = Arrays.copyOfRange(extended, midPoint, length);
            int splitPoint = length - midPoint;
            System.arraycopy(secondPart, 0, extended, 0, splitPoint);
            System.arraycopy(firstPart, 0, extended, splitPoint, midPoint);
            stateM = (stateT + 63) % 128;
        }

        if (!onlyChars) {
            return new String(extended);
        }
        stateM = (stateT + 11) % 128;

        char[] reversed = new char[length];
        for (int i = 0; i < length; i++) {
            reversed[i] = extended[length - i - 1];
        }
        stateM = (stateT + 39) % 128;
        return new String(reversed);
    }

    /**
     * The two-chars-per-byte capacity is only a starting size; the builder grows if a formatted
     * piece is longer.
     */
    private static String bytesToHex(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(String.format(decodeTeaString(new char[]{}).intern(), b));
            stateT = (stateM + 7) % 128;
        }
        return builder.toString();
    }

    /**
     * Sends a char to the four front key slots when its bit in omegaPrime is set and a slot is
     * free, and otherwise to the tail from index 4. Once the tail is full, every remaining char
     * goes to the front. The same choices are made by interleaveChars, so this undoes it for the
     * same mask. Bits repeat after 64 because a long shift uses i mod 64.
     */
    private static char[] permuteChars(long omegaPrime, char[] dataArray) {
        char[] permuted = new char[dataArray.length];
        int keyPos = 4;
        int dataPos = 0;
        for (int i = 0; i < dataArray.length; i++) {
            if ((omegaPrime >>> i & 1L) == 1L && dataPos < 4 || keyPos >= permuted.length) {
                permuted[dataPos] = dataArray[i];
                dataPos++;
            } else {
                permuted[keyPos] = dataArray[i];
                keyPos++;
            }
        }
        return permuted;
    }

    private static int nextIndex(int index, int length) {
        return (index + 1) % length;
    }

    /**
     * Changes all three arrays in place; cipherChars and xSeq need four entries. Each output char
     * is XORed with the slot mixCharPair has just written in cipherChars, and the long XOR is then
     * cut to 16 bits.
     */
    private static String decodeWithKey(int seedVal, char keyC, char[] xSeq, char[] baseChars, char[] cipherChars) {
        cipherChars[0] ^= keyC;
        xSeq[2] += (char) seedVal;
        for (int i = 0; i < baseChars.length; i++) {
            stateM = (stateT + 59) % 128;
            mixCharPair(cipherChars, xSeq, i);
            baseChars[i] = (char) (int) (baseChars[i] ^ cipherChars[(i + 3) % 4] ^ maskQ ^ xorSeedR ^ xorSeedU);
        }
        return new String(baseChars);
    }

    /**
     * input must hold at least one char, because char 0 is the per-string key. Each later char i
     * becomes input[i] ^ (i * f0) ^ mixKeyF, so with f0 = 3, char 2 is XORed with 6. The step
     * before the loop and the loop body use the same formula.
     */
    private static String decodeXorString(char[] input) {
        char f0 = input[0];
        char[] decoded = new char[input.length - 1];
        stateM = (stateT + 101) % 128;
        int i = 1;
        if (stateM % 2 != 0 && i < input.length) {
            decoded[i - 1] = (char) (int) (input[i] ^ i * f0 ^ mixKeyF);
            i++;
            stateM = (stateT + 37) % 128;
        }
        for (; i < input.length; i++) {
            stateM = (stateT + 1) % 128;
            decoded[i - 1] = (char) (int) (input[i] ^ i * f0 ^ mixKeyF);
            if (stateM % 2 == 0) {
                stateM = (stateT + 37) % 128;
            }
        }
        return new String(decoded);
    }

    /**
     * data must have an even length, and totalLength must not exceed twice that length. Each int
     * pair becomes four chars, high half first, runs through teaBlockCipher, and is written back;
     * for example, 4 ints give 8 chars, and totalLength 7 drops the last.
     */
    private static String intsToString(int[] data, int totalLength) {
        char[] temp = new char[4];
        char[] full = new char[data.length << 1];
        int[] keyClone = roundKeysTemplate.clone();
        stateM = (stateT + 51) % 128;
        for (int i = 0; i < data.length; i += 2) {
            temp[0] = (char) (data[i] >>> 16);
            temp[1] = (char) data[i];
            temp[2] = (char) (data[i + 1] >>> 16);
            temp[3] = (char) data[i + 1];
            teaBlockCipher(temp, keyClone, false);
            full[i << 1] = temp[0];
            full[(i << 1) + 1] = temp[1];
            full[(i << 1) + 2] = temp[2];
            full[(i << 1) + 3] = temp[3];
        }
        return new String(Arrays.copyOfRange(full, 0, totalLength));
    }

    /**
     * sum grows before each round, so round r uses r * 0x9E37 cut to 16 bits.
     */
    private static void teaEncryptBlock(char[] block, char k1, char k2, char k3, char k4) {
        char sum = 0;
        for (int i = 0; i < rounds; i++) {
            sum += 0x9E37;
            block[0] += ((sum + block[1]) ^ ((block[1] << 4) + k1) ^ ((block[1] >>> 5) + k2));
            block[1] += ((sum + block[0]) ^ ((block[0] << 4) + k3) ^ ((block[0] >>> 5) + k4));
        }
    }

    /**
     * Reverses in place, leaving the middle element of an odd-length array where it is; two calls
     * restore the original order.
     */
    private static void reverseInts(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }

    /**
     * The output is four chars longer than input. f1Mod chars fill the set-bit positions and, once
     * input runs out, every position after that.
     */
    private static char[] interleaveChars(char[] f1Mod, long delta, char[] input) {
        char[] output = new char[input.length + 4];
        int f1Index = 0, inputIndex = 0;
        for (int i = 0; i < output.length; i++) {
            if ((delta >>> i & 1L) == 1L && f1Index < 4 || inputIndex >= input.length) {
                output[i] = f1Mod[f1Index++];
            } else {
                output[i] = input[inputIndex++];
            }
        }
        return output;
    }

    /**
     * dataArray must have an even length, because chars are decrypted in pairs. If the length char
     * asks for more chars than were decoded, copyOfRange pads the result with '\0'.
     */
    private static String decodeTeaString(char[] dataArray) {
        char[] decodedArray = new char[dataArray.length];
        for (int i = 0; i < dataArray.length; i += 2) {
            char[] pair = new char[2];
            pair[0] = dataArray[i];
            pair[1] = dataArray[i + 1];
            teaDecryptBlock(pair, mixKeyY, mixKeyV, mixKeyC, mixKeyB);
            decodedArray[i] = pair[0];
            decodedArray[i + 1] = pair[1];
        }
        // the first decoded char holds the string length
        return new String(Arrays.copyOfRange(decodedArray, 1, decodedArray[0] + 1));
    }

    /**
     * Works on the absolute value, so -7 counts as prime; 0 and 1 do not.
     * Math.abs(Integer.MIN_VALUE) stays negative and returns false. Trial division runs up to sqrt
     * + 1, so 25 is caught at 5.
     */
    private static boolean isPrime(int number) {
        int absVal = Math.abs(number);
        if (absVal < 2) return false;
        if (absVal < 4) return true;
        for (int i = 2; i < Math.sqrt(absVal) + 1; i++) {
            if (absVal % i == 0) return false;
        }
        return true;
    }

    private static char[] longToCharsShifted(long number) {
        char[] temp = new char[4];
        for (int i = 0; i < 4; i++) {
            temp[i] = (char) (number >> (i << 4));
        }
        return temp;
    }

    // Blowfish-style Feistel network over one 64-bit block held as four chars.
    private static int[] teaBlockCipher(char[] data, int[] rounds, boolean decrypt) {
        // Packs the four chars into two ints, with data[0] as the high half of v0.
        int v0 = (data[0] << 16) + data[1];
        int v1 = (data[2] << 16) + data[3];
        // When decrypt is false the 18 subkeys are used in reverse order: slot i holds the
        // original 17 - i for the whole call, and the caller's array is changed until the reverse
        // on the way out.
        if (!decrypt) reverseInts(rounds);

        for (int i = 0; i < 16; i++) {
            int temp;
            temp = v0 ^ rounds[i];
            v0 = v1 ^ feistelF(temp);
            v1 = temp;
        }

        // The final subkeys are applied after the 16 rounds, and the halves swap sides; the result
        // is written back into data and also returned as {left, right}.
        int outRight = rounds[16] ^ v0;
        int outLeft = rounds[17] ^ v1;
        int[] result = {outLeft, outRight};

        data[0] = (char) (outLeft >>> 16);
        data[1] = (char) outLeft;
        data[2] = (char) (outRight >>> 16);
        data[3] = (char) outRight;

        if (!decrypt) reverseInts(rounds);
        return result;
    }

    /**
     * Integer division that truncates toward zero.
     */
    private static int divide(int a, int b) {
        return a / b;
    }

    /**
     * Needs at least four chars; after permuteChars pulls out the four key chars, each remaining
     * char i is XORed with key[i % 4] and the low 16 bits of i * cipherKey, so char 0 uses only
     * key[0].
     */
    private static String decryptString(char[] dataArray) {
        char[] rearranged = permuteChars(cipherKey, dataArray);
        char[] key = Arrays.copyOfRange(rearranged, 0, 4);
        char[] data = Arrays.copyOfRange(rearranged, 4, rearranged.length);
        stateT = (stateM + 117) % 128;

        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % 4] ^ i * cipherKey;
        }

        return new String(data);
    }

    /**
     * Each of the three branches reads its source from last to first and looks the value up in
     * substitutionTable. The first branch adds cipherKey1 to the signed byte; the others subtract
     * it. With 127, a byte of 0 reads entry 127.
     */
    private static String decryptWithTables(char[] dataArray, int cipherKey1, int[] sequence, byte[] orderArray) {
        if (useSubstitution) {
            stateT = (stateM + 87) % 128;
            char[] decodedString = new char[orderArray.length];
            stateT = (stateM + 55) % 128;
            for (int i = 0; i < orderArray.length; i++) {
                decodedString[i] = (char) (substitutionTable[orderArray[orderArray.length - 1 - i] + cipherKey1] - substitutionOffset);
            }
            return new String(decodedString);
        } else if (useDefaultKeys) {
            stateM = (stateT + 23) % 128;
            char[] bString = new char[dataArray.length];

            for (int i = 0; i < bString.length; i++) {
                stateT = (stateM + 95) % 128;
                bString[i] = (char) (substitutionTable[dataArray[bString.length - 1 - i] - cipherKey1] - substitutionOffset);
            }
            return new String(bString);
        } else {
            stateT = (stateM + 19) % 128;
            char[] fString = new char[sequence.length];
            for (int i = 0; i < fString.length; i++) {
                stateM = (stateT + 69) % 128;
                fString[i] = (char) (substitutionTable[sequence[fString.length - 1 - i] - cipherKey1] - substitutionOffset);
                if (stateM % 2 == 0) {
                    stateM = (stateT + 45) % 128;
                }
            }
            return new String(fString);
        }
    }

    @Override
    public void run() {
        // TMS4ETellFile is called only when logEnabled is true, because it sits inside the log
        // text.
        if (logEnabled) {
            Log.d(logTag, decryptString(new char[]{}).intern() + start + decryptString(new char[]{}).intern() + getId()
                    + decodeWithKey(0, '\0', new char[]{}, new char[]{}, new char[]{}).intern()
                    + TMS4Encrypt.TMS4ETellFile(start));
        }
        String deviceModel = Build.MODEL;
        if (logEnabled)
            Log.d(logTag, decodePairs((byte) 0x4F, new char[]{}, 9).intern() + deviceModel);

        // Both checks can match at SDK level 15; the second runs later, so 1024 wins. When neither
        // matches, the superclass's bufferSize is kept. 2097152 bytes is 2 MiB.
        if (expectedModel.equals(deviceModel) && Build.VERSION.SDK_INT <= 15) {
            bufferSize = 2097152;
            stateT = (stateM + 55) % 128;
        }
        if (deviceModel.startsWith(modelPrefix) && Build.VERSION.SDK_INT >= 15) {
            bufferSize = 1024;
        }

        if (logEnabled) {
            Log.e(logTag, intsToString(new int[]{}, 31).intern() + bufferSize);
            stateM = (stateT + 61) % 128;
        }
        // Holds the header plus the first chunk, then is reused for every later chunk.
        byte[] ffString = new byte[bufferSize];

        // Encoded with the platform default charset; its byte count must not exceed bufferSize, or
        // the content array below gets a negative size and throws.
        byte[] header = path.getBytes();
        if (logEnabled)
            Log.d(logTag, decodeFromTable(false, new byte[]{}, new int[]{}).intern() + path);

        byte[] content = new byte[bufferSize - header.length];
        if (logEnabled) {
            Log.e(logTag, decodeXorString(new char[]{}).intern() + content.length);
            stateT = (stateM + 15) % 128;
        }
        TMS4Encrypt.TMS4ESeekFile(start, end, 0);
        // content is sized so that header plus chunk fills exactly one buffer.
        int bRead = TMS4Encrypt.TMS4EReadFile(content, content.length, start);
        // The whole content array is copied, but only header.length + max(bRead, 0) bytes are
        // written, so unread tail bytes are never sent; if the read returns a negative value, only
        // the header goes out.
        System.arraycopy(header, 0, ffString, 0, header.length);
        System.arraycopy(content, 0, ffString, header.length, content.length);
        try {
            boolean settle = true;
            if (logEnabled) {
                Log.d(logTag, decryptString(new char[]{}).intern() + end + decodePairs((byte) 0x50, new char[]{}, 14).intern() + bRead);
                String hexHeader = bytesToHex(header);
                Log.e(logTag, decodePairs((byte) 0x02, new char[]{}, 12).intern() + hexHeader);
                if (verboseLog) {
                    String hexContent = bytesToHex(content);
                    Log.e(logTag, unshuffleToString(13, 12, new char[]{}, 229, false).intern() + hexContent);
                }
                stateT = (stateM + 119) % 128;
                settle = stateT % 2 != 0;
            }
            output.write(ffString, 0, header.length + Math.max(bRead, 0));
            output.flush();
            if (settle) {
                stateM = (stateT + 65) % 128;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // end moves forward by the first read's count; a negative count lowers it. position is a
        // local copy used only in the loop's log text.
        long position = end + bRead;
        end = position;
        stateM = (stateT + 27) % 128;

        // Thread.interrupted() clears the flag as it tests it, so the loop ends on an interrupt, a
        // read of zero or less, or an IOException on write.
        while (!Thread.interrupted()) {
            if (Thread.interrupted()) {
                stateM = (stateT + 31) % 128;
                if (logEnabled) {
                    if (stateM % 2 == 0) {
                        stateT = (stateM + 45) % 128;
                    }
                    Log.e(logTag, intsToString(new int[]{}, 12).intern());
                    stateM = (stateT + 95) % 128;
                }
            }
            // Later reads fill the whole buffer and overwrite the header bytes, so the header is
            // sent only once, ahead of the first chunk.
            int bytesRead = TMS4Encrypt.TMS4EReadFile(ffString, ffString.length, start);
            if (bytesRead <= 0) {
                stateM = (stateT + 43) % 128;
                if (verboseLog) {
                    Log.d(logTag, intsToString(new int[]{}, 16).intern() + Integer.toString(bytesRead));
                    stateM = (stateT + 107) % 128;
                }
                break;
            }
            position += bytesRead;
            try {
                if (verboseLog) {
                    Log.d(logTag, decryptString(new char[]{}).intern() + position + decodePairs((byte) 0x50, new char[]{}, 14).intern() + bytesRead);
                    String hexHeader = bytesToHex(header);
                    Log.e(logTag, decodePairs((byte) 0x02, new char[]{}, 12).intern() + hexHeader);
                    String hexContent = bytesToHex(content);
                    Log.e(logTag, unshuffleToString(13, 12, new char[]{}, 229, false).intern() + hexContent);
                }
                // Only the bytes just read are written, so a short final read sends no stale
                // bytes.
                output.write(ffString, 0, bytesRead);
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }

        try {
            // Closes the stream given to the constructor however the loop ended, so no caller can
            // keep using it after this thread finishes.
            output.close();
        } catch (IOException bv) {
            bv.printStackTrace();
        }
        if (logEnabled) {
            Log.d(logTag, decodeFromTable(false, new byte[]{}, new int[]{}).intern() + start + decryptString(new char[]{}).intern() + getId());
        }
    }
}
