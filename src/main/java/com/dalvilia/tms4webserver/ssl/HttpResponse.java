package com.dalvilia.tms4webserver.ssl;

import android.util.Log;

import com.cipher.tables.Hash;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

public class HttpResponse {

  private static short[] shortTable;
  private static int[] blockKey = {};
  private static int lengthBias = 20;
  private static int indexBase = -1728993320;
  private static int charBase = -1713781666;
  private static byte[] byteTable = {};
  private static boolean useCharInput = true;
  private static char[] substitutionTable = {};
  private static boolean useByteInput = true;
  private static int substitutionBias = 87;
  private static int blockBias = 22;
  private static long shuffleMask = 4465966614345760703L;
  private static char[] keyedSource = {};
  private static char teaKey3 = '\u0f34';
  private static char teaKey1 = '\u4ee9';
  private static char teaKey2 = '\ude1f';
  private static char teaKey0 = '\ua0b9';
  private static int cipherMaskInt = 0;
  private static char cipherMaskChar = '\0';
  private static long cipherMaskLong = 1063404246611873040L;
  private static char gridWidth = '\u0006';
  private static char[] gridTable = {};
  private static long tailMask = -3467534918503558853L;
  private static int reservedState = 1;
  private static int altVariant = 2;
  private static int defaultVariant = 3;
  private static int responseVariant = defaultVariant;
  private boolean debug = true;
  private String tag;
  private int statusCode;
  private long contentLength;
  private String body;
  private String prefixString;

  HttpResponse(final BufferedReader upstreamReader) throws IOException {
    this.tag = decryptInts(new int[]{}, 10).intern();
    this.prefixString = decryptString((byte) -46, (short) -51, 1713781750, 1728993320, -21).intern();
    this.statusCode = 410;

    String temp = upstreamReader.readLine();
    if (this.debug) {
      Log.e(this.tag, decryptBytes(null, 127, null, new byte[]{}).intern() + temp);
    }
    if (temp == null || temp.length() < 3) {
      Log.e(this.tag, decryptBlock(20, 5, new char[]{}, 121, false).intern());
      return;
    }

    StringTokenizer st = new StringTokenizer(temp);

    while ((temp = upstreamReader.readLine()) != null && temp.length() > 3) {
      if (this.debug) {
        Log.e(this.tag, decryptText(new char[]{}).intern() + temp);
      }
      if (temp.toLowerCase().startsWith(decryptKeyed(true, new byte[]{}, new int[]{}).intern())) {
        temp = temp.replaceAll(decryptString((byte) -60, (short) -93, 1713781757, 1728993333, -21).intern(), "").trim();
        this.contentLength = Long.parseLong(temp.substring(0, temp.indexOf(decryptBytes(null, 127, null, new byte[]{}).intern())));
        if (this.debug) {
          Log.e(this.tag, decryptPairs(new char[]{}).intern() + this.contentLength);
        }
      }
    }

    this.statusCode = this.contentLength == 0 ? 200 : 206;
    temp = st.nextToken();
    if (temp.equals(decryptString((byte) 98, (short) 11, 1713781737, 1728993343, -21).intern())
        || temp.equals(decryptBlock(4, 4, new char[]{}, 90, true).intern())) {
      this.body = st.nextToken();
      if (this.body.length() > 1 && this.body.startsWith(decryptInts(new int[]{}, 10).intern())) {
        body = body.substring(11);
      } else if (this.body.length() >= 12) {
        this.body = this.body.substring(12);
      }

      if (this.debug) {
        Log.e(this.tag, decryptCipher(0, '\ub3ef', new char[]{}, new char[]{}, new char[]{}).intern() + this.body);
      }
    } else {
      if (this.debug) {
        Log.e(this.tag, decryptText(new char[]{}).intern());
      }
      this.statusCode = 400;
    }
  }

  private static int tableHash(int x) {
    Hash table = Hash.instance;
    return (table.sBoxes[0][x >>> 24] + table.sBoxes[1][x >>> 16 & 0xff] ^ table.sBoxes[2][x >>> 8 & 0xff])
           + table.sBoxes[3][x & 0xff];
  }

  // Sixteen Feistel rounds over one 64-bit block; without encrypt the key schedule is used reversed.
  private static int[] cipherBlock(char[] data, int[] key, boolean encrypt) {
    int left = (data[0] << 16) + data[1], right = (data[2] << 16) + data[3];
    if (!encrypt) {
      reverseInts(key);
    }

    for (int round = 0; round < 16; ++round) {
      int temp = left ^ key[round];
      left = right ^ tableHash(temp);
      right = temp;
    }

    int outRight = key[16] ^ left;
    int outLeft = key[17] ^ right;

    int[] output = new int[]{outLeft, outRight};
    data[0] = (char) (outLeft >>> 16);
    data[1] = (char) outLeft;
    data[2] = (char) (outRight >>> 16);
    data[3] = (char) outRight;

    if (!encrypt) {
      reverseInts(key);
    }

    return output;
  }

  private static boolean isByteRange(String data) {
    for (int pos = 1; pos < data.length(); pos++) {
      int delta = data.charAt(pos) - data.charAt(pos - 1);
      if (delta != (byte) delta) {
        return false;
      }
    }

    return true;
  }

  private static String decryptKeyed(boolean sub, byte[] modes, int[] layout) {
    int srcOffset = layout[0];
    int length = layout[1];
    int leOffset = layout[2];
    int shift = layout[3];

    char[] source = keyedSource;
    char[] work = new char[length];
    System.arraycopy(source, srcOffset, work, 0, length);

    if (modes != null) {
      char[] encoded = new char[length];
      char previous = 0;
      for (int i = 0; i < length; i++) {
        if ((int) modes[i] == 1) {
          encoded[i] = (char) ((work[i] << 1) + 1 - previous);
        } else {
          encoded[i] = (char) ((work[i] << 1) - previous);
        }
        previous = encoded[i];
      }
      work = encoded;
    }

    if (shift > 0) {
      char[] resultLayout = Arrays.copyOfRange(work, 0, shift);
      char[] newWork = Arrays.copyOfRange(work, shift, length);
      int i = length - shift;
      System.arraycopy(newWork, 0, work, 0, i);
      System.arraycopy(resultLayout, 0, work, i, shift);
    }

    if (leOffset > 0) {
      for (int i = 0; i < length; i++) {
        work[i] -= layout[2];
      }
    }

    if (sub) {
      char[] out = new char[length];
      for (int i = 0; i < length; i++) {
        out[i] = work[length - i - 1];
      }
      work = out;
    }

    return new String(work);
  }

  private static String decryptBytes(char[] sub, int layout, int[] layer, byte[] modes) {
    char[] table = substitutionTable;
    int b = substitutionBias;

    if (useByteInput) {
      char[] out = new char[modes.length];
      for (int i = 0; i < modes.length; i++) {
        out[i] = (char) (table[modes[modes.length - 1 - i] + layout] - b);
      }
      return new String(out);
    }

    if (useCharInput) {
      char[] out = new char[sub.length];

      for (int i = 0; i < sub.length; i++) {
        out[i] = (char) (table[sub[sub.length - 1 - i] - layout] - b);
      }
      return new String(out);
    }

    char[] out = new char[layer.length];
    for (int i = 0; i < out.length; i++) {
      out[i] = (char) (table[layer[out.length - 1 - i] - layout] - b);
    }
    return new String(out);
  }

  private static String decryptCipher(int offset, char seed, char[] d, char[] dst, char[] key) {
    key[0] = (char) (seed ^ key[0]);

    d[2] += offset;
    for (int pos = 0; (pos < dst.length); pos++) {
      mixBlock(key, d, pos);
      dst[pos] = (char) (dst[pos] ^ key[(pos + 3) % 4] ^ cipherMaskLong ^ cipherMaskInt ^ cipherMaskChar);
    }

    return new String(dst);
  }

  private static void reverseInts(int[] dst) {
    for (int pos = 0; pos < dst.length / 2; ++pos) {
      int temp = dst[pos];
      dst[pos] = dst[dst.length - pos - 1];
      dst[dst.length - pos - 1] = temp;
    }
  }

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

  private static int mod(final int a, final int b) {
    return a % b;
  }

  private static char[] shuffleLeft(long key, char[] data) {
    char[] left = new char[data.length];
    int alp = 4, al = 0;
    for (int i = 0; i < data.length; i++) {
      if ((key >>> i & 1) == 1 && al < 4 || alp >= left.length) {
        left[al++] = data[i];
      } else {
        left[alp++] = data[i];
      }
    }
    return left;
  }

  private static void encryptBlock(char[] d, char x0, char x1, char x2, char x3) {
    char sum = 0;
    for (int c = 0; c < 16; c++) {
      sum += 40503;
      d[0] += ((d[1] << 4) + x0) ^ (d[1] + sum) ^ ((d[1] >>> 5) + x1);
      d[1] += ((d[0] << 4) + x2) ^ (d[0] + sum) ^ ((d[0] >>> 5) + x3);
    }
  }

  private static int wrapIncrement(final int input, final int max) {
    return (input + 1) % max;
  }

  private static char[] shuffleRight(char[] left, long key, char[] data) {
    char[] right = new char[data.length + 4];
    int ar = 0, aa = 0;
    for (int i = 0; i < right.length; i++) {
      if ((key >>> i & 1) == 1 && ar < 4 || aa >= data.length) {
        right[i] = left[ar++];
      } else {
        right[i] = data[aa++];
      }
    }
    return right;
  }

  private static int wrapDecrement(final int input, final int max) {
    return (input + max - 1) % max;
  }

  private static char[] longToCharArray(long i) {
    char[] out = new char[4];
    for (int o = 0; o < 4; o++) {
      out[o] = (char) (i >> (o << 4));
    }
    return out;
  }

  private static int linearIndex(final int a, final int b, final int d) {
    return a * d + b;
  }

  private static int divide(final int a, final int b) {
    return a / b;
  }

  private static void decipherBlock(char[] d, char x0, char x1, char x2, char x3) {
    char sum = '\ue370';
    for (int c = 0; c < 16; c++) {
      d[1] -= ((d[0] << 4) + x2) ^ (d[0] + sum) ^ ((d[0] >>> 5) + x3);
      d[0] -= ((d[1] << 4) + x0) ^ (d[1] + sum) ^ ((d[1] >>> 5) + x1);
      sum -= 40503;
    }
  }

  private static String decryptText(char[] data) {
    long bitmask = shuffleMask;
    char[] left = shuffleLeft(bitmask, data);
    char[] l2 = Arrays.copyOfRange(left, 0, 4);
    char[] right = Arrays.copyOfRange(left, 4, left.length);

    for (int al = 0; al < right.length; al++) {
      right[al] = (char) (right[al] ^ (l2[al % 4] ^ al * bitmask));
    }
    return new String(right);
  }

  private static String decryptString(byte referencePos, short extendedSize, int copyCount, int startOfData, int plusLength) {
    StringBuilder sb = new StringBuilder();
    int length = (plusLength + lengthBias);
    // a length of -1 means the real length is stored in the table itself
    boolean lengthInTable = length == -1;
    if (lengthInTable) {
      if (byteTable != null) {
        length = (byte) (byteTable[indexBase + startOfData] + lengthBias);
      } else {
        length = (short) (shortTable[indexBase + startOfData] + lengthBias);
      }
    }

    if (length > 0) {
      int start = startOfData + length - 2 + indexBase;
      start = start + (lengthInTable ? 1 : 0);
      char current = (char) (copyCount + charBase);
      sb.append(current);
      for (int i = 1; i < length; i++) {
        if (byteTable != null) {
          current += (byte) (byteTable[start] + extendedSize) ^ referencePos;
        } else {
          current += (short) (shortTable[start] + extendedSize) ^ referencePos;
        }
        start--;
        sb.append(current);
      }
    }
    return sb.toString();
  }

  private static void mixBlock(char[] b, char[] c, int cur) {
    char finalki = (char) ((b[cur % 4] * 32718 + c[(cur + 2) % 4]) % 65535);
    c[(cur + 3) % 4] = (char) ((b[(cur + 3) % 4] * 32718 + c[(cur + 2) % 4]) / 65535);
    b[(cur + 3) % 4] = finalki;
  }

  private static char[] longToChars(long keyLong) {
    char[] c = {0, 0, 0, 0};
    for (int i = 0; i < 4; i++) c[i] = (char) (keyLong >> (i << 4));

    return c;
  }

  private static int halfRoundUp(int i) {
    if (i % 2 == 0) {
      return i % 4 == 0 ? i / 2 : (i / 2) + 1;
    } else {
      int half = i / 2;
      return (half + 1) % 2 == 0 ? (half + 1) : (half + 2);
    }
  }

  private static String decryptPairs(char[] key) {
    char[] buffer = new char[key.length];
    char[] block = new char[2];
    for (int i = 0; i < key.length; i += 2) {
      block[0] = key[i];
      block[1] = key[i + 1];
      decipherBlock(block, teaKey0, teaKey1, teaKey2, teaKey3);
      buffer[i] = block[0];
      buffer[i + 1] = block[1];
    }
    return new String(Arrays.copyOfRange(buffer, 1, buffer[0] + 1));
  }

  private static String decryptTail(char[] data) {
    char first = data[0];
    char[] block = new char[data.length - 1];
    for (int i = 1; i < data.length; ++i) block[i - 1] = (char) (data[i] ^ (i * first) ^ tailMask);

    return new String(block);
  }

  // Playfair-style decoding: each pair is looked up in gridTable, a grid gridWidth columns wide;
  // equal pairs and an odd trailing character are only shifted back by offset.
  private static String decryptChars(byte offset, char[] data, int length) {
    char[] grid = gridTable;
    char width = gridWidth;
    char[] out = new char[length];
    int pairLength = length;
    if (length % 2 != 0) {
      pairLength = length - 1;
      out[pairLength] = (char) (data[pairLength] - offset);
    }

    if (pairLength > 1) {
      for (int i = 0; i < pairLength; i += 2) {
        char first = data[i];
        char second = data[i + 1];
        if (first == second) {
          out[i] = (char) (first - offset);
          out[i + 1] = (char) (second - offset);
          continue;
        }

        int row1 = divide(first, width);
        int col1 = mod(first, width);
        int row2 = divide(second, width);
        int col2 = mod(second, width);
        if (col1 == col2) {
          out[i] = grid[linearIndex(wrapDecrement(row1, width), col1, width)];
          out[i + 1] = grid[linearIndex(wrapDecrement(row2, width), col2, width)];
        } else if (row1 == row2) {
          out[i] = grid[linearIndex(row1, wrapDecrement(col1, width), width)];
          out[i + 1] = grid[linearIndex(row2, wrapDecrement(col2, width), width)];
        } else {
          out[i] = grid[linearIndex(row1, col2, width)];
          out[i + 1] = grid[linearIndex(row2, col1, width)];
        }
      }
    }

    return new String(out);
  }

  private static String decryptInts(int[] dst, int copyCount) {
    char[] arr = new char[4];
    char[] buffer = new char[dst.length * 2];
    int[] keyoffset = blockKey.clone();
    for (int i = 0; i < dst.length; i += 2) {
      arr[0] = (char) (dst[i] >>> 16);
      arr[1] = (char) (dst[i]);
      arr[2] = (char) (dst[i + 1] >>> 16);
      arr[3] = (char) (dst[i + 1]);
      cipherBlock(arr, keyoffset, false);
      buffer[i << 1] = arr[0];
      buffer[(i << 1) + 1] = arr[1];
      buffer[(i << 1) + 2] = arr[2];
      buffer[(i << 1) + 3] = arr[3];
    }

    return new String(Arrays.copyOfRange(buffer, 0, copyCount));
  }

  private static String decryptBlock(int len, int shift, char[] data, int mod, boolean reverse) {
    char[] result = new char[len];

    for (int i = 0; i < result.length; ++i) {
      result[i] = (char) (data[i] + mod);
      result[i] -= blockBias;
    }

    if (shift > 0) {
      char[] sub1 = Arrays.copyOfRange(result, 0, shift);
      char[] sub2 = Arrays.copyOfRange(result, shift, len);
      System.arraycopy(sub2, 0, result, 0, result.length - shift);
      System.arraycopy(sub1, 0, result, result.length - shift, sub1.length);
    }

    if (reverse) {
      char[] output = new char[len];
      for (int i = 0; i < output.length; i++) {
        output[i] = result[result.length - i - 1];
      }
      result = output;
    }

    return new String(result);
  }

  public boolean hasBody() {
    return body != null;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public long getContentLength() {
    return contentLength;
  }

  public String getBody() {
    return body;
  }

  public String formatReport(long contentRangeBegin, long contentRangeEnd, String authHeader, String path) {

    StringBuilder date = new StringBuilder(new Date(System.currentTimeMillis()).toString());

    switch (statusCode) {
      case 200: {
        String response;

        if (responseVariant != altVariant && responseVariant != defaultVariant) {
          response = decryptChars((byte) 91, new char[]{}, 25).intern()
              .concat(prefixString)
              .concat(decryptPairs(new char[]{}).intern())
              .concat(String.valueOf(contentRangeEnd))
              .concat(decryptBytes(null, 127, null, new byte[]{}).intern())
              .concat("0")
              .concat(decryptKeyed(false, new byte[]{}, new int[]{}).intern())
              .concat(String.valueOf(authHeader))
              .concat(decryptBytes(null, 127, null, new byte[]{}).intern())
              .concat(String.valueOf(path))
              .concat(decryptChars((byte) 117, new char[]{}, 18).intern())
              .concat(String.valueOf(contentRangeEnd))
              .concat(decryptCipher(0, '\0', new char[]{}, new char[]{}, new char[]{}).intern())
              .concat(date.toString())
              .concat(decryptInts(new int[]{}, 4).intern());
        } else {
          response = decryptChars((byte) 91, new char[]{}, 25).intern()
              .concat(prefixString)
              .concat(decryptBlock(33, 3, new char[]{}, 99, false).intern())
              .concat(String.valueOf(contentRangeEnd))
              .concat(decryptBytes(null, 127, null, new byte[]{}).intern())
              .concat("0")
              .concat(decryptKeyed(false, new byte[]{}, new int[]{}).intern())
              .concat(String.valueOf(authHeader))
              .concat(decryptBytes(null, 127, null, new byte[]{}).intern())
              .concat(String.valueOf(path))
              .concat(decryptChars((byte) 117, new char[]{}, 18).intern())
              .concat(String.valueOf(contentRangeEnd))
              .concat(decryptCipher(0, '\0', new char[]{}, new char[]{}, new char[]{}).intern())
              .concat(date.toString())
              .concat(decryptInts(new int[]{}, 4).intern());
        }

        if (this.debug) {
          Log.e(this.tag, response);
        }

        return response;
      }
      case 206: {
        String response = decryptPairs(new char[]{}).intern()
            .concat(prefixString)
            .concat(decryptBlock(33, 3, new char[]{}, 99, false).intern())
            .concat(String.valueOf(contentRangeEnd))
            .concat(decryptBytes(null, 127, null, new byte[]{}).intern())
            .concat("0")
            .concat(decryptKeyed(false, new byte[]{}, new int[]{}).intern())
            .concat(String.valueOf(authHeader))
            .concat(decryptInts(new int[]{}, 23).intern())
            .concat(String.valueOf(this.contentLength))
            .concat(decryptBytes(null, 127, null, new byte[]{}).intern())
            .concat(String.valueOf(contentRangeEnd - 1))
            .concat(decryptTail(new char[]{}).intern())
            .concat(String.valueOf(contentRangeEnd))
            .concat(decryptChars((byte) 117, new char[]{}, 18).intern())
            .concat(String.valueOf(contentRangeEnd - contentLength))
            .concat(decryptCipher(0, '\0', new char[]{}, new char[]{}, new char[]{}).intern())
            .concat(date.toString())
            .concat(String.valueOf(decryptInts(new int[]{}, 4).intern()));

        if (this.debug) {
          Log.e(this.tag, response);
        }

        return response;
      }
      case 404: {
        String response = decryptPairs(new char[]{}).intern();

        if (this.debug) {
          Log.e(this.tag, response);
        }

        return response;
      }
      case 400: {
        String response = decryptString((byte) 7, (short) 25, 1713781738, 1728993346, -21).intern();

        if (this.debug) {
          Log.e(this.tag, response);
        }

        return response;
      }
    }

    throw new IllegalArgumentException(decryptChars((byte) 7, new char[]{}, 20).intern());
  }

}
