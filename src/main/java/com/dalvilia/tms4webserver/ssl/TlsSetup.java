/*
 * Builds TLS settings from a keystore held in the class as encoded Base64 text. decodeString and
 * decodeName turn embedded chars and numeric seeds into the keystore text and the type and
 * protocol names passed to the JCA factories. getKeyManagers loads that keystore into key managers
 * and caches them in a static field. installSslDefaults loads the same keystore as trust material,
 * builds an SSLContext, and installs its socket factory and a hostname verifier as defaults for
 * HttpsURLConnection. Neither method changes the static decoding fields.
 */
package com.dalvilia.tms4webserver.ssl;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TlsSetup {

  /**
   * Splits l into four 16-bit chars, lowest first: cs[i] takes bits 16*i to 16*i+15, so
   * 0x0001000200030004L gives {4, 3, 2, 1}.
   */
  private static char[] longToChars(long l) {
    char[] cs = new char[4];
    for (int i = 0; i < 4; i++)
      cs[i] = (char) (l >> (i * 16));
    return cs;
  }

  private static int keyCounter1 = 0;
  private static long keyCounter2 = 1498050532422478005L;
  private static long randomCursor = 0;
  private static char nameXorKey = '\ue843';

  // Embedded character table that decodeString reads from
  private static char[] encodedChars = {};

  private static final char highestChar = Character.MAX_VALUE;
  private static final char mostFrequentChar = 32718;

  // XOR-decodes length characters of the embedded table, starting at offset
  private static String decodeString(int length, int offset, char keySeed) {

    char[] result = new char[length];

    for (int i = 0; i < length; i++) {
      int encodedValue = encodedChars[offset + i];
      // Position i adds keyCounter2 * i to the XOR, so at i = 0 only keySeed is removed; the cast
      // keeps only the low 16 bits of the long.
      long decodedValue = encodedValue ^ (keyCounter2 * i) ^ keySeed;
      result[i] = (char) decodedValue;

    }

    return new String(result);
  }

  // Advances the generator state used by decodeName
  private static void mix(char[] randomState, char[] keyChars, int index) {
    // The product is at most 65535 * 32718 = 2,144,174,130, and adding a char keeps it below
    // Integer.MAX_VALUE, so the int cannot overflow.
    int ranVal1 = randomState[(index + 0) % 4] * mostFrequentChar;
    char ranVal2 = keyChars[(index + 2) % 4];
    char mixedSum = (char) ((ranVal1 + ranVal2) % highestChar);
    // This must read slot index+3 before the next line overwrites it, because the quotient uses
    // the old state value.
    char mixedOld = (char) ((randomState[(index + 3) % 4] * mostFrequentChar + ranVal2) / highestChar);
    randomState[(index + 3) % 4] = mixedSum;
    keyChars[(index + 3) % 4] = mixedOld;
  }

  // Decodes nameChars in place with a seeded generator and returns the result
  private static String decodeName(int key, char ck1, char[] keyChars, char[] nameChars, char[] randomState) {
    randomState[0] ^= ck1;
    // The compound assignment keeps only the low 16 bits of the char plus key.
    keyChars[2] += key;

    int i;
    for (i = 0; i < nameChars.length; i++) {
      mix(randomState, keyChars, i);
      // Each char is XORed with the slot mix has just written, so every output char depends on all
      // earlier steps. The returned String is a copy of the array, which was changed in place.
      nameChars[i] ^= randomState[(i + 3) % 4] ^ randomCursor ^ keyCounter1 ^ nameXorKey;
    }

    return new String(nameChars);
  }

  private static KeyManager[] keyManagers = null;

  static KeyManager[] getKeyManagers() throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
    // The cache is set only after a full load succeeds, so a call that throws leaves it null and
    // the next call loads again.
    if (keyManagers != null)
      return keyManagers;

    byte[] keystoreByteArray = Base64.decode(decodeString(2972, 0, (char) 0).intern(), Base64.DEFAULT);
    InputStream keystoreInputStream = new ByteArrayInputStream(keystoreByteArray);
    char[] keystorePassword = "".toCharArray();
    KeyStore keyStore = KeyStore.getInstance(decodeName(-1318184593, '\u85f2', new char[]{}, new char[]{}, new char[]{}).intern());
    keyStore.load(keystoreInputStream, keystorePassword);
    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    // Private keys are recovered with the password given here; if one cannot be recovered,
    // UnrecoverableKeyException is thrown to the caller.
    keyManagerFactory.init(keyStore, "".toCharArray());
    keyManagers = keyManagerFactory.getKeyManagers();
    return keyManagers;

  }

  /**
   * Loads the keystore again rather than using getKeyManagers, and uses it only for trust
   * managers. Every checked exception is thrown before the socket factory is installed, so a
   * caught failure leaves the earlier defaults unchanged.
   */
  public static void installSslDefaults() {
    try {

      byte[] keystoreByteArray = null;
      keystoreByteArray = Base64.decode(decodeString(2972, 0, (char) 0).intern(), Base64.DEFAULT);
      InputStream keystoreInputStream = new ByteArrayInputStream(keystoreByteArray);
      KeyStore keyStore = null;
      keyStore = KeyStore.getInstance(decodeName(-1318184593, '\u85f2', new char[]{}, new char[]{}, new char[]{}).intern());
      char[] keystorePassword = "".toCharArray();
      keyStore.load(keystoreInputStream, keystorePassword);
      TrustManagerFactory trustManagerFactory = null;
      trustManagerFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init(keyStore);

      SSLContext sslContext = SSLContext.getInstance(decodeName(754882832, '\uea5d', new char[]{}, new char[]{}, new char[]{}).intern());
      sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
      SSLSocketFactory factory = sslContext.getSocketFactory();
      // Affects only HttpsURLConnection instances created after this call.
      HttpsURLConnection.setDefaultSSLSocketFactory(factory);
      SSLEngine engine = sslContext.createSSLEngine();
      HttpsURLConnection.setDefaultHostnameVerifier(new AcceptAllHostnameVerifier());

    } catch (IOException e) {
      // Failures are only printed, so the caller cannot tell whether the defaults were installed.
      e.printStackTrace();
    } catch (CertificateException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (KeyStoreException e) {
      e.printStackTrace();
    } catch (KeyManagementException e) {
      e.printStackTrace();
    }
  }
}
