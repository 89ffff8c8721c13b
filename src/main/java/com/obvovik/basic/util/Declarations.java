/*
 * Holds the server endpoint URLs, all but one built by appending a script name to a single host,
 * along with shared string keys. Changing the host changes every URL built from it at class load.
 */
package com.obvovik.basic.util;

public class Declarations {

    public static final String host = "https://demo.school-portal.example/mobiAPI/";

    /**
     * Not final, so code can reassign this URL at run time.
     */
    public static String REQUERY_URL = host + "_pay.php";

    public static final String ACTIVATION_URL = host + "proSignUp.php";
    /**
     * These endpoints carry a fixed query parameter in the constant itself, so callers add further
     * parameters after it.
     */
    public static final String SUBJECT_URL = host + "getMyVideoForSubject.php?useridx=1";
    public static final String VIDEO_URL = host + "getMyVideo.php?useridx=1";
    public static final String ALLMESSAGES_URL = host + "getMyMessages.php?generalmanageridx=1";
    public static final String SENDMESSAGE_URL = host + "sendMyMessages.php";
    public static final String TERM_URL = host + "getClassesWithArms.php";
    public static final String ATTENDANCE_URL = host + "getStudentForAttendance.php";
    public static final String ATTENDANCE_SAVE_URL = host + "saveAttendance.php";
    public static final String RESULT_URL = host + "getResultMyChildren.php";
    public static final String PAY_URL = host + "payWithMyWallet.php";
    public static final String RECEIPT_URL = host + "getPaymentReceipt.php";
    public static final String PAY_HISTORY_URL = host + "getPaymentHistory.php";
    /**
     * Written out in full rather than built from host, so changing host does not change this URL,
     * and the string begins with a space.
     */
    public static final String FETCH_PAY_URL = " https://demo.school-portal.example/mobiAPI/getPaymentForMyChildren.php";
    /**
     * Also not final, unlike most of the URLs here.
     */
    public static String PAY_WEB_URL = host + "getPaymentOrderAndAPI.php";
    public static final String REFER_URL = host + "proStoreSchool.php";

    /**
     * Base path for an embedded YouTube player.
     */
    public static final String YOUTUBE_EMBED = "http://youtube.com/embed/";

    /**
     * String keys; changing one changes any stored key or lookup built from it.
     */
    public static final String USER_DATA = "userData";
    public static final String VIDEOS_DATA = "videosData";
    public static final String SUBJECT_DATA = "subjectsData";
    public static final String USER = "user";
    public static final String STATUS = "status";
    public static final String PHONE = "PHONE";
    public static final String MESSAGES = "Messages";
    public static final String EDUCATOR_URL = "EDUU_URL";
    public static final String RESULT_DATA = "R";
    public static final String SCHOOL_ARM = "school arms";
    public static final String ATT_ARM = "AT";
    public static final String PAY_RECEIPT = "RECEIPT_";
    public static final String PAY_HISTORY = "HISTORY_";

}
