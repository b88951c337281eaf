/*
 * Declares the Java side of a native library for encrypted files: JNI methods for file handles,
 * encryption, footers, policy contexts and license recryption, plus the integer constants for
 * hints, cipher ids, policy types and result codes. A static initializer loads the native library,
 * whose name is decoded at run time, and must finish before any native method can link. The
 * private helpers decode text from the static tables using the static seeds and offsets, so a
 * table and the constants used to read it must change together. shuffleChars and unshuffleChars
 * are inverses when given the same bit vector.
 */
package com.dalvilia.tms4encrypt;

import android.util.Log;

import java.util.Arrays;

public class TMS4Encrypt {

    /**
     * Hint values are distinct single bits (0x01, 0x08, 0x10, 0x40, 0x800, 0x1000, 0x10000), so
     * they can be OR-ed into one int without overlapping.
     */
    public final static int TMS4_HINT_PREPACK = 0x01;
    public final static int TMS4_HINT_IMEI = 0x08;
    public final static int TMS4_HINT_MAC_ADDRESS = 0x10;
    public final static int TMS4_HINT_EXTERNAL_STORAGE_SERIAL = 0x40;
    public final static int TMS4_HINT_STREAMING = 0x1000;
    public final static int TMS4_HINT_DEVICE_SERIAL = 0x800;
    public final static int TMS4_HINT_ONLINE = 0x10000;

    public final static int TMS4_CIPHER_ID_AES = 1;
    public final static int TMS4_CIPHER_ID_ARIA = 12;

    public final static int TMS4_POLICY_TYPE_NOT = 1 ;
    public final static int TMS4_POLICY_TYPE_COUNT = 2 ;

    public final static int TMS4_POLICY_TYPE_PERIOD = 4;
    public final static int TMS4_POLICY_IMEI = 9;
    public final static int TMS4_POLICY_MAC = 17;

    /**
     * Numerically 25 equals 9 | 17, the bitwise OR of the two policy values above.
     */
    public final static int TMS4_POLICY_MAC_IMEI = 25;

    // Error codes;
    public final static int TMS4E_OK                              = 0;
    public final static int TMS4E_INVALID_HINT                    = 1;
    public final static int TMS4E_SOURCE_OPEN_FAIL                = 2;
    public final static int TMS4E_READ_FAIL                       = 3;
    public final static int TMS4E_DESTINATION_ALREADY_EXIST       = 4;
    public final static int TMS4E_DESTINATION_OPEN_FAIL           = 5;
    public final static int TMS4E_ALLOCATE_MEMORY_FAIL            = 6;
    public final static int TMS4E_INVALID_MEDIASHELL4_EXTENSION   = 7;
    public final static int TMS4E_INVALID_MEDIASHELL4_FORMAT      = 8;
    public final static int TMS4E_INVALID_FILE_HANDLE             = 9;
    public final static int TMS4E_STAT_FAIL                       = 10;
    public final static int TMS4E_INVALID_IMEI                    = 11;
    public final static int TMS4E_INVALID_MAC_ADDRESS             = 12;
    public final static int TMS4E_INVALID_AUTH_URL                = 13;
    public final static int TMS4E_INTERNET_ACCESS_FAIL           = 14;
    public final static int TMS4E_GET_SYSTEM_INFO_FAIL            = 15;
    public final static int TMS4E_PERIOD_ERROR                    = 16;      // error number] period time error (period type)
    public final static int TMS4E_POLICY_LIFE_TIME_EXPIRED        = 17;
    public final static int TMS4E_POLICY_LIFE_COUNT_EXPIRED       = 18;
    public final static int TMS4E_PROGRAM_PERIOD_END              = 19;
    public final static int TMS4E_ALREADY_BIND_TO_MOBILE          = 20;
    public final static int TMS4E_TMS4WEBSERVER_INIT_FAIL         = 21;
    public final static int TMS4E_DALVILIA_CERTIFICATION_FAIL      = 22;
    public final static int TMS4E_NO_BIND_TO_MOBILE               = 23;      // error number] fail!(no bind)
    public final static int TMS4E_FOOTER_OPEN_FAIL                = 24;      // error number] footer open file error
    public final static int TMS4E_FOOTER_READ_FAIL                = 25;      // error number] footer read file error
    public final static int TMS4E_FOOTER_DCRYPT_FAIL              = 26;      // error number] footer decrypt error
    public final static int TMS4E_FILE_RENAME_FAIL                = 27;      // error number] file rename
    public final static int TMS4E_INVALID_CEK_IN_FOOTER           = 28;
    public final static int TMS4E_INVALID_CEK                     = 35;      // error number] fail!(invalid CEK)
    public final static int TMS4E_CEK_IS_NULL                     = 36;      // error number] fail!(null CEK)
    public final static int TMS4E_ERROR_INVALID_COMPANY_CODE      = 37;      // error number] fail - invalid company code
    public final static int TMS4E_AUTH_ERROR                      = 38;
    public final static int TMS4E_FOOTER_BUFFER_IS_NULL           = 39;      // error number] : invalid param(footer buffer is null)

    public final static int GET_NTP_TIME_FAIL                     = 101;      // error number] get ntp time fail
    public final static int TMS4E_INVALID_DEVICE_MODEL            = 102;      // error number] invalid device model
    public final static int TMS4E_INVALID_SDCARD_SERIAL           = 103;      // error number] invalid sd card serial
    public final static int TMS4E_INVALID_OWN_PACKAGE_NAME        = 104;



    public final static int TMS4E_AUTH_NOT_FOUND_DATA_FROM_DB     = 600;
    public final static int TMS4E_AUTH_DATABASE_ERROR             = 501;      // error number] database error
    public final static int TMS4E_AUTH_SERVER_ERROR	              = 500;      // error number] server error
    public final static int TMS4E_AUTH_NUMBER_FORMAT_ERROR	      = 550;      // error number] number format error
    public final static int TMS4E_AUTH_NOT_FOUND_DATA	          = 590;
    public final static int TMS4E_AUTH_NOT_RESPONSE_DATA          = 591;
    /**
     * CUSTOMER_KEY_NULL and TMS4E_AUTH_INVALID_USERID_CID both equal 700, and
     * CUSTOMER_KEY_NOT_MAPPING and TMS4E_AUTH_INVALID_USERID both equal 701, so a returned code
     * alone cannot tell either pair apart and a switch over them cannot list both names.
     */
    public final static int CUSTOMER_KEY_NULL                     = 700;      // error number] Customer Key is null
    public final static int CUSTOMER_KEY_NOT_MAPPING              = 701;
    public final static int TMS4E_AUTH_INVALID_CID                = 702;      // error number] fail -  invalid CID
    public final static int TMS4E_AUTH_INVALID_ADMINID_OR_UUID    = 703;      // error number] fail - invalid UUID or adminId
    public final static int TMS4E_AUTH_INVALID_USERID             = 701;      // error number] fail - invalid userId
    public final static int TMS4E_AUTH_INVALID_USERID_CID         = 700;      // error number] fail - invalid userId or CID
    public final static int TMS4E_AUTH_PARAM_IS_NULL              = 1001;     // error number] fail - invalid param


    /**
     * Handles and context pointers cross JNI as long values; the array parameters give the native
     * side a place to write results back, because Java passes array references rather than copies
     * of primitives.
     */
    public native static int TMS4EOpenFile(long fileHandle, long[] fileHandleOut);
    public native static int TMS4ECloseFile(long fileHandle);
    public native static int TMS4EFileEncrypt(String sourcePath, int mode, String destPath,
                                               String contentId, String userId, String uuid, String adminId, int cipherId,
                                               int hint, int policyType, int policyCount);
    public native static long TMS4EGetFileSize(long fileHandle);
    public native static int TMS4EReadFile(byte[] buf, int bufSize, long fileHandle);
    public native static int TMS4EWriteFile(byte[] buf, int bufSize, long fileHandle);
    public native static long TMS4ESeekFile(long fileHandle, long pos, int where);
    public native static long TMS4ECheckPosWriteFile(byte[] buf, int bufSize, int[] writePos, long fileHandle);
    public native static int TMS4ECheckKeyWriteFile(byte[] buf, int bufSize, long fileHandle);
    public native static long TMS4ETellFile(long fileHandle);
    public native static int TMS4ECloseHandle(long fileHandle);
    public native static int TMS4ECreateContext(byte[] contextBuffer, long contextBufferSize, long[] contextPointer);
    public native static int TMS4ECloseContext(long contextPointer);
    public native static int TMS4EReadPolicy(String sourcePath, String userId, String uuid,
                                              int checkFlag, long[] contextPointer);
    public native static int TMS4EReadPolicyEx(String sourcePath, String userId, String uuid,
                                              int localCheckFlag, long[] contextPointer);
    public native static int TMS4EReadPolicyExEx(String sourcePath, String userId,
                                                long[] contextPointer);
    public native static int TMS4ECreateContextEx(byte[] contextBuffer, long contextBufferSize,
                                                   String sourcePath, String userId, long checkFlag, long[] contextPointer);
    public native static int TMS4EPolicyRecrypt(String sourcePath, String destinationPath, String tmspolicy,
            int viewCount, boolean isPeriod, int validPeriod, boolean isTrial, int Trial, int isBreak);

    public native static int TMS4EReadPolicyClose(long encryptContext);
    public native static int TMS4ERecryptCompLics(String sourcePath, int mode, String tmslics, String contentID,
                                              String adminID, String userID, String usageServer, String policy, String destPath,
                                              String watermark, int companyCode, int serialSvrIndex, int merchantID,
                                              int timeout, int assetTimeout);

    public native static int TMS4EEncryptContext(byte[] buf, int bufSize, long fileHandle, long encryptContext);
    public native static int TMS4EMakeFooter(long fileHandle, int hint, String contentID, String adminID,
                                               String userID, String tmsUUID, String authServerUrl,
                                               int cipherID, int policyType, int policyCount, int authorizeServer);
    public native static int TMS4EInitInstance(String optimizeOption);

    public native static int TMS4EGetHint(long encryptContext);
    public native static int TMS4EGetCompanyCode(long encryptContext);
    public native static int TMS4EGetEndTime(long encryptContext);
    public native static int TMS4EGetServiceLevel(long encryptContext);
    public native static int TMS4EGetPolicyType(long encryptContext);
    public native static int TMS4EGetPolicyCount(long encryptContext);
    public native static int TMS4EGetRemainingTime(String authServerUrl, int tmsType, String contentID, String userID, int timeout);
    public native static long TMS4EGetResumeFileSize(String licsFile);
    public native static String TMS4EGetSellerContentId(long encryptContext);
    public native static String TMS4EGetSellerId(long encryptContext);
    public native static String TMS4EGetUserId(long encryptContext);
    public native static String TMS4EGetUuid(long encryptContext);
    public native static String TMS4EGetUrl(long encryptContext);
    public native static String TMS4EGetWatermark(long encryptContext);
    public native static int TMS4ESetCEK(long encryptContext, long[] fileHandleOut, String algorithm);

    /**
     * Used only by decryptString; changing it changes every string that method decodes.
     */
    private static long maskSeed = -3776928132521459055L;
    private static short[] encryptedShorts;
    private static char[] encryptedChars = {};
    /**
     * Used by unshuffleChars, as the bit vector, and by unmaskChars, as the per-index mask.
     */
    private static long shuffleSeed = -3791299540225853521L;
    /**
     * lengthOffset, indexOffset and charOffset are added in buildDecodedText to the length, index
     * and first-character arguments, so callers pass values pre-shifted by the negated offsets.
     */
    private static int lengthOffset = 78;
    private static int indexOffset = -1798208978;
    private static int charOffset = -560234030;
    private static byte[] encryptedBytes = {};

    /**
     * Merges four head chars into baseStr, taking a head char where bit i of vector is set and
     * head chars remain, or once baseStr runs out. Example: vector 0b101, head "ABCD", base "xy"
     * gives A, x, B, y, then C and D after base runs out: "AxByCD". headStr needs at least four
     * chars, and shifts past 63 wrap because Java masks long shift distances to six bits.
     */
    private static char[] shuffleChars(char[] headStr, long vector, char[] baseStr){
        char[] shuffle = new char[baseStr.length + 4];
        int headIndex = 0, baseIndex = 0;
        for(int i = 0; i < shuffle.length; i++){
            if((((vector >>> i) & 1) == 1L && headIndex < 4) || baseIndex >= baseStr.length){
                shuffle[i] = headStr[headIndex++];
                continue;
            }
            shuffle[i] = baseStr[baseIndex++];
        }
        return shuffle;
    }

    /**
     * Splits a long into four 16-bit chars, lowest bits first. Example: 0x0001000200030004L gives
     * {4, 3, 2, 1}.
     */
    private static char[] splitLongToChars(long bigValue){
        char[] keys = new char[4];
        for(int i = 0; i < keys.length; i ++){
            keys[i] = (char)((bigValue >> 16*i));
        }
        return keys;
    }

    static String nativeLibraryName ;

    static {
        try {

            // Runs once, at class initialization, so the library is in place before any native
            // method is called.
            System.loadLibrary(decryptString(11, 0, '\u3352').intern());
        } catch (UnsatisfiedLinkError e) {
            Log.e(unmaskChars(new char[]{}).intern(),
                    buildDecodedText((byte) -107, (short) -32, 560234115, 1798208978, -79).intern() + e.toString());
        }

       // Assigned after the load attempt whether or not it succeeded, decoding the same table
       // slice as the load call.
       nativeLibraryName = decryptString(11, 0, '\u3352').intern();
  }

    private static boolean hasByteSizedSteps(String encryptedText) {
        for (int i = 1; i < encryptedText.length(); i++) {

            int distanceFromCurrentTo = (encryptedText.charAt(i) - encryptedText.charAt( i - 1) );
            byte charDistance = (byte)distanceFromCurrentTo;

            // if char distance cannot fit in byte
            if (distanceFromCurrentTo != charDistance) {
                return false;
            }

        }
        return true;
    }

    //  暗号化された文字列から元の文字列に戻すメソッド
    private static String decryptString(int strByteLength, int initialStartIndex, char decryptKey) {
        char[] resultCharArray = new char[strByteLength];

        for(int i = 0; i < strByteLength; i++) {
            // The XOR is evaluated as a long and the cast keeps its low 16 bits; at i = 0 the seed
            // term is zero, so the first char is masked by decryptKey alone. encryptedChars must
            // hold at least initialStartIndex + strByteLength entries.
            resultCharArray[i] = (char)(encryptedChars[i + initialStartIndex] ^ i*maskSeed ^ decryptKey); //, initialStartIndex 位置から ストリング文字数がバイト配列として格納されているので,Longに暗号鍵として保存しているキーをかけて複合化する(mask)
        }
        return new String(resultCharArray);        // char　の配列を、Stringに変換して、復号文字列を作る
    }

    /**
     * Inverse of shuffleChars for the same vector: chars at set bit positions fill slots 0 to 3,
     * the rest fill slot 4 onward, and once the tail slots are full the remaining chars go to the
     * key slots. Example: "AxByCD" with 0b101 gives "ABCDxy".
     */
    private static char[] unshuffleChars(long seedNum, char[] carray){
        char[] unshuffle = new char[carray.length];
        int targetIndex = 4, keyIndex = 0;
        for(int i = 0; i < carray.length; i ++){
            if((((seedNum >>> i) & 1) == 1L && keyIndex < 4) || targetIndex >= unshuffle.length){
                unshuffle[keyIndex++] = carray[i];
                continue;
            }
            unshuffle[targetIndex++] = carray[i];
        }
        return unshuffle;
    }

    /**
     * Expects at least four chars: after unshuffling, the first four are the keys and the rest are
     * the payload.
     */
    private static String unmaskChars(char[] maskStr){

        char[] shuffles = unshuffleChars(shuffleSeed, maskStr);
        char[] keys = Arrays.copyOfRange(shuffles, 0, 4);
        char[] targetStr = Arrays.copyOfRange(shuffles, 4, shuffles.length);

        for(int k = 0; k<targetStr.length;k++) {
            // Each payload char is XOR-ed with key k mod 4 and with the low 16 bits of k times
            // shuffleSeed, so the keys repeat every four chars.
            targetStr[k] = (char) (targetStr[k] ^ keys[k % 4] ^ k*shuffleSeed);
        }
        return new String(targetStr);
    }

    // Builds a string from a start character and running deltas read backwards from the byte (or short) table
    private static String buildDecodedText(byte xorKey, short addend, int firstChar, int index, int length) {
        StringBuilder outputBuilder = new StringBuilder();
        int count = length + lengthOffset;
        boolean lengthFromTable = count == -1;
        if (lengthFromTable) {
            // the length is stored in the table itself
            if (encryptedBytes != null) {
                count = (byte) (encryptedBytes[indexOffset + index] + lengthOffset);
            } else {
                count = (short) (encryptedShorts[indexOffset + index] + lengthOffset);
            }
        }
        // A zero or negative count returns an empty string without touching the table.
        if (count > 0) {
            // Deltas are read backwards. Example, with base b = index + indexOffset: a count of 3
            // from the arguments reads b+1 then b, while a count of 3 from the table reads b+2
            // then b+1, leaving b as the stored length.
            int position = index + count - 2 + indexOffset + (lengthFromTable ? 1 : 0);
            char current = (char) (firstChar + charOffset);
            outputBuilder.append(current);
            for (int k = 1; k < count; k++) {
                // The byte table is used whenever encryptedBytes is non-null; the short table is
                // read only when encryptedBytes is null.
                if (encryptedBytes != null) {
                    // The cast applies to the sum with addend, then the result is sign-extended
                    // and XOR-ed with xorKey, and the compound assignment narrows the running
                    // total back to char.
                    current += (byte) (encryptedBytes[position] + addend) ^ xorKey;
                } else {
                    current += (short) (encryptedShorts[position] + addend) ^ xorKey;
                }
                position--;
                outputBuilder.append(current);
            }
        }
        return outputBuilder.toString();
    }
}
