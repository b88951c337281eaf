/*
 * Holds shared constants: mode identifiers, a message code, customer keys, flag and permission
 * request codes, and fixed logging switches.
 */
package play.onetosix.discplayer.common;

public class Define {
    /**
     * The four mode values (2000 to 2003) differ from each other, so a single int can hold the
     * mode.
     */
    public static final int SDCARD = 2001;
    public static final int DOWNLOAD = 2000;
    public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
    public static final int STREAMING = 2002;
    public static final int PREPACKAGING = 2003;

    /** お客様キー（SDカードモード） */
    public static final String SDCARD_KEY = "samplecn01";

    /** お客様キー（ストリーミングモード） */
    public static final String STREAMING_KEY = "samplecs01";

    public static final String CUSTOMER_KEY = "";

    /**
     * These flag values differ from each other and from every other int constant here.
     */
    public static final int SDCARD_MCM_ACTIVITY_FLAG = 10111;
    public static final int DOWNLOAD_MCM_ACTIVITY_FLAG = 10112;
    public static final int MCM_SETTING_FLAG = 1011;

    public static final int REQUEST_PERMISSIONS_REQUEST_CODE  = 99;

    /** デベロッパーモード */
    public static final boolean DEVELOPER_MODE = false;

    /** デコードのログ出力 */
    public static final boolean VIEWLOG = true;

    /** ファイル書き込み */
    public static final boolean VIEWLOG_WRITE = false;

}
