/*
 * Content provider that maps a fixed set of URI paths under one authority to SQLite table names
 * and MIME types, built on BaseProvider. The static block registers each path word with an integer
 * code. matchTable and getType both switch on the code that sUriMatcher returns for an incoming
 * URI, and a code with no case throws IllegalArgumentException. Callers address data through the
 * public *_CONTENT_URI constants, each formed from the authority plus the matching PATH_* string.
 */
package com.melvenix.android.dao;

import android.net.Uri;

public class MelvenixProvider extends BaseProvider {

    private static final String TAG = "MelvenixProvider";
    /**
     * Codes that the matcher returns for registered paths. Each must be distinct and must appear
     * in both switches below; otherwise a registered path resolves to the wrong table or throws.
     */
    private static final int STATUS = 0;
    private static final int GROUPSTATUS = 1;
    private static final int GROUPS = 2;
    private static final int USER = 3;
    private static final int INBOX = 4;
    private static final int TODO = 5;
    private static final int DRAFT = 6;
    private static final int TOPIC = 7;
    private static final int NETWORK = 8;
    private static final int DMTHREAD = 9;
    private static final int DM = 10;
    private static final int SIGN = 11;
    private static final int DIRECTMESSAGELION = 12;
    private static final int OUT_MSGUNREAD = 20;

    /**
     * Suffixes appended to the authority. The static block registers the same words without the
     * leading slash, so each pair must be edited together.
     */
    public static final String PATH_DMTHREAD = "/dmthread";
    public static final String PATH_DM = "/dm";
    public static final String PATH_STATUS = "/status";
    public static final String PATH_GROUPSTATUS = "/groupstatus";
    public static final String PATH_GROUPS = "/groups";
    public static final String PATH_USER = "/user";
    public static final String PATH_INBOX = "/inbox";
    public static final String PATH_TODO = "/todo";
    public static final String PATH_DRAFT = "/draft";
    public static final String PATH_TOPIC = "/topic";
    public static final String PATH_NETWORK = "/network";
    public static final String PATH_SIGN = "/sign";
    public static final String PATH_DIRECTMESSAGELION = "/directmessagelion";
    public static final String PATH_OUT_MSGUNREAD = "/out_msgunread";

    /**
     * Every type uses the vnd.android.cursor.dir prefix, which is the Android convention for a
     * cursor of zero or more rows. No item-type strings are declared.
     */
    public static final String STATUS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.status";
    public static final String GROUPSTATUS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.groupstatus";
    public static final String GROUPS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.groups";
    public static final String USER_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.user";
    public static final String INBOX_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.inbox";
    public static final String TODO_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.todo";
    public static final String DRAFT_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.draft";
    public static final String TOPIC_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.topic";
    public static final String NETWORK_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.network";
    public static final String DMTHREAD_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.dmthread";
    public static final String DM_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.dm";
    public static final String SIGN_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.sign";
    public static final String DIRECTMESSAGELION_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.DirectMessageLion";
    public static final String OUT_MSGUNREAD_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.Out_MsgUnread";

    /**
     * For example, STATUS_CONTENT_URI ends in /status. The static block maps that to STATUS (0),
     * and matchTable maps it to the status_timeline table.
     */
    public static final Uri STATUS_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_STATUS);
    public static final Uri GROUPSTATUS_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_GROUPSTATUS);
    public static final Uri GROUPS_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_GROUPS);
    public static final Uri USER_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_USER);

    public static final Uri INBOX_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_INBOX);
    public static final Uri TODO_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_TODO);
    public static final Uri DRAFT_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_DRAFT);
    public static final Uri TOPIC_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_TOPIC);
    public static final Uri NETWORK_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_NETWORK);

    public static final Uri DMTHREAD_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_DMTHREAD);
    public static final Uri DM_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_DM);
    public static final Uri SIGN_CONTENT_URI = Uri
            .parse("content://com.haiersdkiyx.melvenix.provider" + PATH_SIGN);
    public static final Uri DIRECTMESSAGELION_CONTENT_URI = Uri.parse("content://com.haiersdkiyx.melvenix.provider" + PATH_DIRECTMESSAGELION);
    public static final Uri OUT_MSGUNREAD_CONTENT_URI = Uri.parse("content://com.haiersdkiyx.melvenix.provider" + PATH_OUT_MSGUNREAD);

    static {
        // 动态uri赋值
        addURI("status", STATUS);
        // A path registered here whose code is missing from matchTable or getType reaches their
        // default branch and throws.
        addURI("groupstatus", GROUPSTATUS);
        addURI("groups", GROUPS);
        addURI("user", USER);
        addURI("inbox", INBOX);
        addURI("todo", TODO);
        addURI("draft", DRAFT);
        addURI("topic", TOPIC);
        addURI("network", NETWORK);
        addURI("dmthread", DMTHREAD);
        addURI("dm", DM);
        addURI("sign", SIGN);
        addURI("directmessagelion", DIRECTMESSAGELION);
        addURI("out_msgunread", OUT_MSGUNREAD);
    }

    /**
     * Returns the table name for the URI's code. DRAFT, TOPIC, DMTHREAD, DM and SIGN are matched
     * but return an empty string instead of throwing. A URI with no registered code throws.
     */
    @Override
    protected String matchTable(Uri uri) {
        String tableName = null;
        switch (sUriMatcher.match(uri)) {
            // Table names do not always equal the path word. For example, /groups gives code 2 and
            // the table "groups", while /directmessagelion gives code 12 and "direct_message", and
            // /out_msgunread gives 20 and "MsgUnreadCacheItem".
            case STATUS:
                tableName = "status_timeline";
                break;
            case GROUPSTATUS:
                tableName = "group_status_timeline";
                break;
            case GROUPS:
                tableName = "groups";
                break;
            case USER:
                tableName = "users";
                break;
            case INBOX:
                tableName = "inbox";
                break;
            case TODO:
                tableName = "todo";
                break;
            case DRAFT:
                tableName = "";
                break;
            case TOPIC:
                tableName = "";
                break;
            case NETWORK:
                tableName = "networks";
                break;
            case DMTHREAD:
                tableName = "";
                break;
            case DM:
                tableName = "";
                break;
            case SIGN:
                tableName = "";
                break;
            case DIRECTMESSAGELION:
                tableName = "direct_message";
                break;
            case OUT_MSGUNREAD:
                tableName = "MsgUnreadCacheItem";
                break;
            // Reached by any URI whose matched code has no case above, including paths that were
            // never registered.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return tableName;
    }

    /**
     * Covers every registered code, including those that matchTable maps to an empty table name,
     * so a type lookup can succeed where a table lookup yields no name.
     */
    @Override
    public String getType(Uri uri) {
        switch (MelvenixProvider.sUriMatcher.match(uri)) {
            case STATUS:
                return STATUS_CONTENT_TYPE;
            case GROUPSTATUS:
                return GROUPSTATUS_CONTENT_TYPE;
            case GROUPS:
                return GROUPS_CONTENT_TYPE;
            case USER:
                return USER_CONTENT_TYPE;
            case INBOX:
                return INBOX_CONTENT_TYPE;
            case TODO:
                return TODO_CONTENT_TYPE;
            case DRAFT:
                return DRAFT_CONTENT_TYPE;
            case TOPIC:
                return TOPIC_CONTENT_TYPE;
            case NETWORK:
                return NETWORK_CONTENT_TYPE;
            case DMTHREAD:
                return DMTHREAD_CONTENT_TYPE;
            case DM:
                return DM_CONTENT_TYPE;
            case SIGN:
                return SIGN_CONTENT_TYPE;
            case DIRECTMESSAGELION:
                return DIRECTMESSAGELION_CONTENT_TYPE;
            case OUT_MSGUNREAD:
                return OUT_MSGUNREAD_CONTENT_TYPE;
            default:
                // The same failure as in matchTable, so an unknown URI fails the same way in both
                // methods.
                throw new IllegalArgumentException("Unknown URI "
                        + uri.toString());
        }
    }
}
