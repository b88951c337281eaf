/*
 * Sends a JSON body by HTTP POST on an AsyncTask worker thread and turns the reply into one
 * string. doInBackground hands its parameters to post, which connects to the first parameter,
 * writes the second as the body, and joins the reply lines. It then parses them into a
 * DirectoryInfo and returns the first entry's size as text, or its file path when that size is 1.
 * Every header, method, charset, separator and log text post uses is built at run time by the
 * private static decoders. Those decoders read the shared static keys, tables and pools declared
 * at the top.
 */
package com.dalvilia.tms4webserver.http;

import android.os.AsyncTask;
import android.util.Log;

import com.crypto.box.SubstitutionTables;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class HttpPostTask extends AsyncTask<String, Void, String> {
	private static final char SEED_CHAR = '\u7fce';
	private static final char MAX_CHAR = '\uffff';
	/**
	 * cryptBlock reads indices 0 to 17 of the array it is given, so this needs at least 18 entries
	 * before decryptBlocks runs.
	 */
	private static int[] subkeys = {};
	private static char[] charPool = {};
	private static long headKey = -5370792929537226076L;
	private static long tableKey = 267897298185940468L;
	private static char[] table = {};
	private static int generatorIntKey = 0;
	private static char generatorCharKey = '\0';
	private static long generatorLongKey = -1822763271684454908L;
	private static int shiftDelta = 2;
	private static boolean useChars = true;
	private static char[] alphabet = {};
	private static boolean useBytes = true;
	private static int alphabetOffset = 273;
	private static long shuffleKey = -5117118425224892549L;

	/**
	 * When true, post logs the joined reply and the chosen file path.
	 */
	boolean debugLog = true;

	/**
	 * Changes key, state and data in place, and key and state need four slots each. keyMask
	 * toggles key[0] and seedOffset is added to state[2] before the loop.
	 */
	private static String decodeWithGenerator(int seedOffset, char keyMask,
			char[] state, char[] data, char[] key) {
		key[0] = (char) (keyMask ^ key[0]);
		state[2] += (char) seedOffset;
		for (int i = 0; i < data.length; i++) {
			// advanceGenerator writes key[(i + 3) % 4], which the next statement reads, so this
			// call must come first.
			advanceGenerator(key, state, i);
			data[i] = (char) (data[i] ^ key[(i + 3) % 4]
					^ generatorLongKey ^ generatorIntKey ^ generatorCharKey);
		}
		return new String(data);
	}

	private static String decodeFromTable(int length, int offset, char key) {
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			// The long product i * tableKey is cut to 16 bits by the cast, and offset + length
			// must stay within table.
			result[i] = (char) (table[offset + i] ^ i * tableKey ^ key);
		}
		return new String(result);
	}

	/*
	 * Moves the chars whose bit is set in the mask to the first four places.
	 */
	private static char[] unshuffle(long mask, char[] input) {
		char[] result = new char[input.length];
		int bodyIndex = 4;
		int headIndex = 0;
		for (int i = 0; i < input.length; i++) {
			// The shift distance is taken mod 64, so mask bits repeat past 64 chars. For six chars
			// and mask 0b101, the result is [in0, in2, in4, in5, in1, in3]: in4 and in5 go to the
			// head once the body is full.
			if ((mask >>> i & 1L) == 1L && headIndex < 4 || bodyIndex >= result.length) {
				result[headIndex] = input[i];
				headIndex++;
			} else {
				result[bodyIndex] = input[i];
				bodyIndex++;
			}
		}
		return result;
	}

	/**
	 * Always returns an even number, for example 8 gives 4, 6 gives 4, 7 gives 4 and 9 gives 6.
	 */
	private static int evenHalf(int value) {
		if (value % 2 == 0) {
			if (value % 4 == 0) {
				return value / 2;
			}
			return value / 2 + 1;
		}
		int half = value / 2;
		int next = half + 1;
		if (next % 2 == 0) {
			return next;
		}
		half += 2;
		return half;
	}

	/*
	 * Multiply-with-carry step: updates the key and carry arrays in place.
	 */
	private static void advanceGenerator(char[] key, char[] carry, int index) {
		// The new value and its carry both land in slot (index + 3) % 4, while slot index % 4
		// supplies the multiplier input.
		int product = key[index % 4] * 32718;
		int carryIndex = (index + 2) % 4;
		char next = (char) ((product + carry[carryIndex]) % 65535);
		int target = (index + 3) % 4;
		// The carry uses the old key[target], so it must be computed before the next line
		// overwrites that slot.
		carry[target] = (char) ((key[target] * 32718 + carry[carryIndex]) / 65535);
		key[target] = next;
	}

	private static int roundFunction(int value) {
		SubstitutionTables tables = SubstitutionTables.instance;
		int first = tables.boxes[0][(value >>> 24)];
		int second = tables.boxes[1][(value >>> 16 & 0xFF)];
		int third = tables.boxes[2][(value >>> 8 & 0xFF)];
		int fourth = tables.boxes[3][(value & 0xFF)];
		// Since + binds tighter than ^, this is ((first + second) ^ third) + fourth. The top byte
		// needs no mask because >>> 24 leaves only eight bits.
		return (first + second ^ third) + fourth;
	}

	/**
	 * data[0] is the per-string key, so the output is one char shorter, and each later char is
	 * XORed with i * head and headKey, truncated to 16 bits.
	 */
	private static String decodeWithHead(char[] data) {
		char head = data[0];
		char[] result = new char[data.length - 1];
		for (int i = 1; i < data.length; i++) {
			result[(i - 1)] = (char) (data[i] ^ i * head ^ headKey);
		}
		return new String(result);
	}

	/**
	 * Swaps in place, leaving the middle element of an odd-length array where it is.
	 */
	private static void reverseInts(int[] values) {
		for (int i = 0; i < values.length / 2; i++) {
			int swap = values[i];
			values[i] = values[(values.length - i - 1)];
			values[(values.length - i - 1)] = swap;
		}
	}

	/**
	 * Undoes unshuffle: the four head chars fill the positions whose mask bit is set, and once the
	 * body runs out, the remaining positions take head chars.
	 */
	private static char[] shuffle(char[] head, long mask, char[] body) {
		char[] result = new char[body.length + 4];
		int headIndex = 0;
		int bodyIndex = 0;
		for (int i = 0; i < result.length; i++) {
			if ((mask >>> i & 1L) == 1L && headIndex < 4 || bodyIndex >= body.length) {
				result[i] = head[headIndex];
				headIndex++;
			} else {
				result[i] = body[bodyIndex];
				bodyIndex++;
			}
		}
		return result;
	}

	/**
	 * Each char gets offset added and shiftDelta subtracted before it is rotated left by rotation,
	 * so [a, b, c] with rotation 1 becomes [b, c, a]; rotation must not exceed length.
	 */
	private static String decodeShifted(int length, int rotation, char[] source,
			int offset, boolean reverse) {
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			result[i] = (char) (source[i] + offset);
			result[i] -= shiftDelta;
		}
		if (rotation > 0) {
			char[] head = Arrays.copyOfRange(result, 0, rotation);
			char[] tail = Arrays.copyOfRange(result, rotation, length);
			int tailLength = length - rotation;
			System.arraycopy(tail, 0, result, 0, tailLength);
			System.arraycopy(head, 0, result, tailLength, rotation);
		}
		if (reverse) {
			char[] reversed = new char[length];
			for (int i = 0; i < length; i++) {
				reversed[i] = result[length - i - 1];
			}
			result = reversed;
		}
		return new String(result);
	}

	/*
	 * params holds offset into the pool, length, subtracted shift and rotation.
	 */
	private static String decodeFromPool(boolean reverse, byte[] flags, int[] params) {
		int offset = params[0];
		int length = params[1];
		int shift = params[2];
		int rotation = params[3];
		char[] result = new char[length];
		System.arraycopy(charPool, offset, result, 0, length);
		// With flags, each char is doubled, gets its flag bit added and has the previous decoded
		// char subtracted. Pool chars [3, 4] with flags [1, 0] give 6 + 1 - 0 = 7, then 8 - 7 = 1.
		if (flags != null) {
			char[] decoded = new char[length];
			char previous = '\0';
			for (int i = 0; i < length; i++) {
				if (flags[i] == 1) {
					decoded[i] = (char) ((result[i] << 1) + 1 - previous);
				} else {
					decoded[i] = (char) ((result[i] << 1) - previous);
				}
				previous = decoded[i];
			}
			result = decoded;
		}
		if (rotation > 0) {
			char[] head = Arrays.copyOfRange(result, 0, rotation);
			char[] tail = Arrays.copyOfRange(result, rotation, length);
			int tailLength = length - rotation;
			System.arraycopy(tail, 0, result, 0, tailLength);
			System.arraycopy(head, 0, result, tailLength, rotation);
		}
		// Rotation runs before reversal, and the two do not commute, so their order fixes the
		// output.
		if (reverse) {
			char[] reversed = new char[length];
			for (int i = 0; i < length; i++) {
				reversed[i] = result[length - i - 1];
			}
			result = reversed;
		}
		if (shift > 0) {
			for (int i = 0; i < length; i++) {
				result[i] -= params[2];
			}
		}
		return new String(result);
	}

	/**
	 * Needs at least four chars, because the four chars selected by shuffleKey become the XOR key
	 * for the rest.
	 */
	private static String decodeShuffled(char[] data) {
		char[] unshuffled = unshuffle(shuffleKey, data);
		char[] key = Arrays.copyOfRange(unshuffled, 0, 4);
		char[] body = Arrays.copyOfRange(unshuffled, 4, unshuffled.length);
		for (int i = 0; i < body.length; i++) {
			body[i] = (char) (body[i] ^ key[i % 4] ^ i * shuffleKey);
		}
		return new String(body);
	}

	/**
	 * useBytes is checked first, then useChars, and the input is read back to front. While
	 * useBytes is true, chars and ints are never read, which is why callers may pass null for
	 * them. Bytes are signed, so offset is added to them rather than subtracted.
	 */
	private static String decodeFromAlphabet(char[] chars, int offset, int[] ints,
			byte[] bytes) {
		char[] alphabetChars = alphabet;
		int delta = alphabetOffset;
		if (useBytes) {
			int length = bytes.length;
			char[] result = new char[length];
			for (int i = 0; i < length; i++) {
				result[i] = (char) (alphabetChars[bytes[length - 1 - i] + offset] - delta);
			}
			return new String(result);
		}
		if (useChars) {
			int length = chars.length;
			char[] result = new char[length];
			for (int i = 0; i < length; i++) {
				result[i] = (char) (alphabetChars[chars[length - 1 - i] - offset] - delta);
			}
			return new String(result);
		}
		int length = ints.length;
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			result[i] = (char) (alphabetChars[ints[length - 1 - i] - offset] - delta);
		}
		return new String(result);
	}

	/**
	 * Each pair of ints forms one 64-bit block, so data must have even length. Four ints give
	 * eight chars, and length trims the padding, for example to 7.
	 */
	private static String decryptBlocks(int[] data, int length) {
		char[] block = new char[4];
		char[] result = new char[data.length << 1];
		// cryptBlock reverses the key array in place while decrypting, so working on a clone keeps
		// the shared subkeys untouched.
		int[] keys = subkeys.clone();
		for (int i = 0; i < data.length; i += 2) {
			block[0] = (char) (data[i] >>> 16);
			block[1] = (char) data[i];
			block[2] = (char) (data[i + 1] >>> 16);
			block[3] = (char) data[i + 1];
			cryptBlock(block, keys, false);
			int target = i << 1;
			result[target] = block[0];
			result[target + 1] = block[1];
			result[target + 2] = block[2];
			result[target + 3] = block[3];
		}
		return new String(Arrays.copyOfRange(result, 0, length));
	}

	/**
	 * Splits a long into four 16-bit chars, lowest first, so 0x0004000300020001L becomes [1, 2, 3,
	 * 4].
	 */
	private static char[] longToChars(long value) {
		char[] result = new char[4];
		for (int i = 0; i < 4; i++) {
			result[i] = (char) (value >> (i << 4));
		}
		return result;
	}

	/*
	 * 16-round Feistel block cipher; decryption runs the subkeys in reverse order.
	 */
	private static int[] cryptBlock(char[] block, int[] keys, boolean encrypt) {
		int left = (block[0] << 16) + block[1];
		int right = (block[2] << 16) + block[3];
		if (!encrypt) {
			reverseInts(keys);
		}
		for (int round = 0; round < 16; round++) {
			int mixed = left ^ keys[round];
			left = right ^ roundFunction(mixed);
			right = mixed;
		}
		int outRight = keys[16] ^ left;
		int outLeft = keys[17] ^ right;
		int[] result = {};
		block[0] = (char) (outLeft >>> 16);
		block[1] = (char) outLeft;
		block[2] = (char) (outRight >>> 16);
		block[3] = (char) outRight;
		// Restores the caller's key order so the same array can serve the next block.
		if (!encrypt) {
			reverseInts(keys);
		}
		return result;
	}

	/**
	 * Uses the absolute value: 0 and 1 give false, 2 and 3 give true. For 9, trial division runs
	 * while divisor < 4 and stops at 3. Math.abs(Integer.MIN_VALUE) stays negative, so it returns
	 * false.
	 */
	private static boolean isPrime(int value) {
		int abs = Math.abs(value);
		int divisor = 2;
		if (abs < 2) {
			return false;
		}
		if (abs < 4) {
			return true;
		}
		for (; divisor < Math.sqrt(abs) + 1.0; divisor++) {
			if (abs % divisor == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same split as longToChars: four 16-bit chars, least significant first.
	 */
	private static char[] splitLong(long value) {
		char[] result = new char[4];
		for (int i = 0; i < 4; i++) {
			result[i] = (char) (value >> (i << 4));
		}
		return result;
	}

	protected String post(String... params) {
		if (params == null)
			return null;
		String webServiceUrl = params[0];
		String json = params[1];
		StringBuilder message = new StringBuilder();

		HttpURLConnection connection;
		BufferedReader bufReader;
		try {
			URL url = new URL(webServiceUrl);
			connection = (HttpURLConnection) url.openConnection();
			// The connect timeout is 5000 ms. It covers only connecting, not reading.
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestProperty(decryptBlocks(new int[] {}, 12).intern(),
					decodeFromPool(false, new byte[] {}, new int[] {}).intern());
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod(decodeWithHead(new char[] {}).intern());
			OutputStream os = connection.getOutputStream();
			os.write(json.getBytes(decodeFromTable(5, 0, '\uc5ea').intern()));
			os.close();
			bufReader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), decodeWithGenerator(57821057, '\u33a2',
							new char[] {}, new char[] {}, new char[] {}).intern()));
			String line;
			// readLine strips line terminators, so a decoded separator is appended after every
			// line.
			while ((line = bufReader.readLine()) != null) {
				message.append(line);
				message.append(decodeShifted(1, 1, new char[] {}, 12, false).intern());
			}
			if (debugLog) {
				Log.d(decodeFromAlphabet(null, 127, null, new byte[] {}).intern(),
						decodeWithGenerator(0, '\u8416', new char[] {}, new char[] {}, new char[] {})
								.intern()
								+ message.toString());
			}

		} catch (Exception e) {
			// Any failure while connecting, writing or reading prints the trace and yields null,
			// the same result as a reply with no path.
			e.printStackTrace();
			return null;
		}

		try {
			DirectoryInfo dirInfo = DirectoryInfo.fromJson(new JSONObject(message.toString()));
			if (dirInfo == null) {
				return null;
			}
			// Only the first entry is looked at. Any size other than 1 is returned as its decimal
			// text instead of a path.
			int size = ((DirectoryEntry) dirInfo.getEntries().get(0)).getSize();
			if (size != 1) {
				return String.valueOf(size);
			}
			String res = ((DirectoryEntry) dirInfo.getEntries().get(0)).getFilePath();
			if (res == null) {
				return null;
			}
			if (debugLog) {
				Log.d(decodeFromAlphabet(null, 127, null, new byte[] {}).intern(),
						decodeShuffled(new char[] {}).intern() + res);
			}
			// The reader and connection are released here, after the path is known.
			bufReader.close();
			connection.disconnect();
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The value returned here is what AsyncTask passes on to onPostExecute on the main thread.
	 */
	@Override
	protected String doInBackground(String... params) {

		return post(params);
	}
}
