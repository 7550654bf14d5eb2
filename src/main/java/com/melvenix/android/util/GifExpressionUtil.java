/*
 * Loads an emoji package from an XML config in the app assets into a shared static list, copies
 * the package's images to external storage, and maps an item's file id or info text to an image
 * path. initEmoji runs first. It deletes the storage copy when the stored version differs from
 * EMOJI_VERSION. Then, on a background task, it parses the config once through initExpressionList
 * and parseXML, and copies the assets if the storage directory is missing. The lookups and
 * per-package getters all read mExpressionPackageList, so they find nothing until that task has
 * filled it. setGifExpressionNameAndInfo caches one package's names, infos and file ids in the
 * static fields for callers.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.os.Environment;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *
 *  GifExpressionUtil
 *  此类负责表情包逻辑处理，实现对表情包的中所有表情项的读取和加载
 *
 */
public class GifExpressionUtil {
    /**
     * Shared by every lookup. initExpressionList fills it once, and it stays empty if the config
     * cannot be read.
     */
    public static List<ExpressionPackage> mExpressionPackageList = new ArrayList<ExpressionPackage>();
    public static List<String> mFileIdsList;// 当前表情包的图片标识
    /**
     * These lists, together with mFileIdsList and mCurrentExpressionPackage, stay null until
     * setGifExpressionNameAndInfo replaces all of them together.
     */
    public static List<String> mNamesList;
    public static List<String> mInfosList;// 当前表情包的图片进行中文描述
    /**
     * Replaced by a new list on each getLogos call.
     */
    public static List<String> mLogosList;
    public static ExpressionPackage mCurrentExpressionPackage;

    /** 表情包相关标签 */
    private static String kExpressionName = "expression";
    /**
     * parseXML compares these tag and attribute names with equalsIgnoreCase. "name" serves both as
     * an attribute of entry and as a child tag of item.
     */
    private static String kEntryName = "entry";
    private static String kItemName = "item";
    private static String kNameName = "name";
    private static String kInfoName = "info";
    private static String kFileIdName = "file_id";
    private static String kLogoName = "logo";
    private static String kCountName = "count";

    /**
     * initEmoji compares this with the version stored in AppPrefs. Changing it makes the next
     * start delete everything under tempPath, so the background task copies the assets again.
     */
    private static int EMOJI_VERSION = 2;
    /**
     * Root of the storage copy. It ends in a separator, so a package name can be appended
     * directly, as getPathWithInfo and initEmoji do.
     */
    public static String tempPath = Environment.getExternalStorageDirectory()
            + File.separator + "kd_emp" + File.separator + "10201"
            + File.separator + "emoji" + File.separator;

    public static String getPathWithFileId(String fileId) {
        String emojiPath = null;
        boolean find = false;
        for (int i = 0; i < mExpressionPackageList.size(); i++) {

            ExpressionPackage ep = mExpressionPackageList.get(i);

            // The loop is bounded by the package's count attribute, not by the item list's size,
            // so count must not exceed the number of parsed items.
            for (int j = 0; j < ep.getCount(); j++) {

                ExpressionItem ei = ep.getmExpressionItemList().get(j);

                if (fileId.equalsIgnoreCase(ei.getFileId())) {
                    emojiPath = "assets://" + "default_emoji" + File.separator
                            + ep.getName() + File.separator + ei.getName();
                    find = true;
                    break;
                }
            }
            // The flag carries the inner break out to the outer loop, so the first match across
            // all packages wins.
            if (true == find) {
                break;
            }
        }
        return emojiPath;

    }

    public static String getPathWithInfo(String info) {
        String emojiPath = null;
        boolean find = false;
        for (int i = 0; i < mExpressionPackageList.size(); i++) {

            ExpressionPackage ep = mExpressionPackageList.get(i);

            for (int j = 0; j < ep.getCount(); j++) {

                ExpressionItem ei = ep.getmExpressionItemList().get(j);

                if (info.equalsIgnoreCase(ei.getInfo())) {
                    emojiPath = "file://" + tempPath + ep.getName()
                            + File.separator + ei.getName();
                    find = true;
                    break;
                }
            }
            if (true == find) {
                break;
            }
        }
        return emojiPath;
    }

    /**
     * Returns the text between the first ':' and the first ']'; for example "[emoji:smile]" gives
     * indexes 7 to 12 and so "smile". With no ':' the start becomes 0. With no ']', or a ']'
     * before the ':', substring throws StringIndexOutOfBoundsException.
     */
    public static String getInfoFromContent(String content) {
        return content.substring(content.indexOf(':') + 1,
                content.indexOf(']'));
    }

    /**
     * <pre>
     * findEmojiExpression.
     *
     * 从输入的文字中找到相应的表情，并获取表情的相应info
     * </pre>
     *
     * @param content
     * @param regex
     * @return
     */
    public static String findEmojiExpression(String content, String regex) {

        String result = null;
        // The regex must have at least one capturing group, or group(1) throws. Matching ignores
        // case.
        Pattern pat = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher mat = pat.matcher(content);
        // Stops at the first match whose group 1 is not the empty string, including a group that
        // did not take part and so is null. If every match captures "", the result is "", and with
        // no match at all it stays null.
        while (mat.find()) {
            result = mat.group(1);
            if (!"".equalsIgnoreCase(result)) {
                break;
            }
        }
        return result;
    }

    /**
     * Builds one logo file name per package, in list order; parseXML has already added .png to
     * each. The new list is also stored in mLogosList.
     */
    public static List<String> getLogos() {
        List<String> logos = new ArrayList<String>();

        for (int i = 0; i < mExpressionPackageList.size(); i++) {
            logos.add(mExpressionPackageList.get(i).getLogo());
        }
        mLogosList = logos;

        return mLogosList;
    }

    /**
     * position indexes mExpressionPackageList and must be in range. The result lists the item
     * names in config order, each ending in .png.
     */
    public static List<String> getNamesFromOneType(int position) {
        List<String> names = new ArrayList<String>();

        ExpressionPackage ep = mExpressionPackageList.get(position);

        for (int i = 0; i < ep.getCount(); i++) {
            names.add(ep.getmExpressionItemList().get(i).getName());
        }

        return names;
    }

    /**
     * Same indexing and count bound as getNamesFromOneType, collecting info texts instead.
     */
    public static List<String> getInfosFromOneType(int position) {
        List<String> infos = new ArrayList<String>();

        ExpressionPackage ep = mExpressionPackageList.get(position);

        for (int i = 0; i < ep.getCount(); i++) {
            infos.add(ep.getmExpressionItemList().get(i).getInfo());
        }

        return infos;
    }

    public static List<String> getFileIdFromOneType(int postion) {
        List<String> fileIds = new ArrayList<String>();

        ExpressionPackage ep = mExpressionPackageList.get(postion);

        for (int i = 0; i < ep.getCount(); i++) {
            fileIds.add(ep.getmExpressionItemList().get(i).getFileId());
        }

        return fileIds;
    }

    /**
     * Rebuilds all three lists as new ArrayLists from the package at position and makes that
     * package current. Later changes to the package's items therefore show only after this runs
     * again.
     */
    public static void setGifExpressionNameAndInfo(int position) {
        mNamesList = getNamesFromOneType(position);
        mInfosList = getInfosFromOneType(position);
        mFileIdsList = getFileIdFromOneType(position);
        mCurrentExpressionPackage = mExpressionPackageList.get(position);
    }

    /**
     * The version check and delete run on the caller's thread. Parsing and copying run on
     * TaskManager, and the success and fail callbacks do nothing here.
     */
    public static void initEmoji(Context context) {
        int emojiVersion = AppPrefs.getEmojiVersion();
        // A stored version that differs from EMOJI_VERSION deletes the whole tree and records the
        // new version. The task below then finds tempPath missing and copies fresh assets.
        if (EMOJI_VERSION != emojiVersion) {
            deleteEmojiFile(new File(tempPath));
            AppPrefs.setEmojiVersion(EMOJI_VERSION);
        }

        // 读表情包配置文件
        TaskManager.runInConcurrentTaskManager(null,
                new TaskManager.TaskRunnable<Object>() {

                    @Override
                    public void success(Object data) {
                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        // Parsing comes first. initExpressionList returns early when the list
                        // already has entries, so repeated calls parse only once.
                        initExpressionList();
                        // Whether to copy depends only on tempPath existing, and only the xiaoluo
                        // asset folder is copied, into tempPath + "xiaoluo".
                        if (!isEmojiFileExist()) {
                            copyEmojiToSDard(context, "default_emoji/xiaoluo", tempPath + "xiaoluo");
                        }

                    }

                    @Override
                    public void fail(Object data, AbsException e) {
                    }
                });

    }

    public static boolean isEmojiFileExist() {
        File file = new File(tempPath);
        return file.exists();
    }

    /**
     * <pre>
     * 删除某路径下所有的文件.
     *
     * deleteEmojiFile.
     * </pre>
     *
     * @param file
     */
    public static void deleteEmojiFile(File file) {
        // Deletes depth-first, children before their directory, because File.delete removes only
        // empty directories. A path that does not exist is left alone, and the results of delete
        // are ignored.
        if (file.exists()) {
            // 判断是文件还是文件夹
            if (file.isFile()) {
                // 删除文件
                file.delete();
            } else if (file.isDirectory()) {
                // 循环删除该文件夹下的所有文件
                File childFile[] = file.listFiles();
                // listFiles returns null when the directory cannot be listed. That case is handled
                // like an empty directory.
                if (childFile == null || childFile.length == 0) {
                    // 如果文件夹为空，则直接删除
                    file.delete();
                } else {
                    for (File f : childFile) {
                        deleteEmojiFile(f);
                    }
                    // 删除自身
                    file.delete();
                }
            }
        }
    }

    /**
     * <pre>
     * 表情拷贝至sd卡.
     *
     * copyEmojiToSDard.
     *
     *
     * </pre>
     *
     * @param context
     * @param assertPath
     * @param SDPath
     */
    public static void copyEmojiToSDard(Context context, String assertPath,
                                        String SDPath) {
        try {
            // 获取assets目录下的所有文件及目录名,如果是文件，那么其文件下数组为0
            String fileName[] = context.getAssets().list(assertPath);

            // AssetManager.list returns an empty array for a plain file, so a non-empty listing is
            // taken to be a directory and recreated with mkdirs.
            if (fileName.length > 0) {// 如果是目录
                File file = new File(SDPath);
                file.mkdirs();
                for (String fileNames : fileName) {
                    // Both paths get the child name for the recursive call and are cut back at the
                    // last separator afterwards, so each child starts from its parent's paths. For
                    // example, default_emoji/xiaoluo becomes default_emoji/xiaoluo/a.png and then
                    // returns to default_emoji/xiaoluo.
                    assertPath += File.separator + fileNames;
                    SDPath += File.separator + fileNames;

                    copyEmojiToSDard(context, assertPath, SDPath);

                    assertPath = assertPath.substring(0,
                            assertPath.lastIndexOf(File.separator));
                    SDPath = SDPath.substring(0,
                            SDPath.lastIndexOf(File.separator));
                }
            } else {// 如果是文件
                // Copies in 1 KB chunks until read returns -1. The nested finally blocks close the
                // output, then the input, even when a write fails.
                InputStream is = context.getAssets().open(assertPath);
                try {
                    FileOutputStream fos = new FileOutputStream(new File(SDPath));
                    try {
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        while (true) {
                            count++;
                            int len = is.read(buffer);
                            if (len == -1) {
                                break;
                            }

                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            // Each recursive call catches its own IOException, so a failure on one file is printed
            // and the parent loop still copies the rest.
            e.printStackTrace();

        }
    }

    /**
     * Parses only the bundled xiaoluo config and adds it as the single package. Returns at once
     * when the list already holds entries.
     */
    public static void initExpressionList() {
        if (GifExpressionUtil.mExpressionPackageList == null
                || mExpressionPackageList.isEmpty()) {
            GifExpressionUtil.mExpressionPackageList = new ArrayList<ExpressionPackage>();
        } else {
            return;
        }

        ExpressionPackage expressionPackage;
        try {
            InputStream is = MelvenixApplication.getContext().getAssets()
                    .open("default_emoji/xiaoluo/xiaoluo_config.xml");
            try {
                // parseXML returns null when the XML has no entry element or fails early. setUri
                // then throws NullPointerException, which these catch blocks do not handle.
                expressionPackage = GifExpressionUtil.parseXML(is);
            } finally {
                is.close();
            }
            expressionPackage.setUri("assets://" + "default_emoji"
                    + File.separator + "xiaoluo" + File.separator);
            GifExpressionUtil.mExpressionPackageList.add(expressionPackage);

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-parses one package. An entry start tag creates the package from its name, logo and
     * count attributes. Each item start tag begins a new item whose name, info and file_id
     * children are read with nextText, and the item is added on its end tag. If there are several
     * entries, only the last is returned. Parse and I/O errors are printed, and whatever was built
     * so far, possibly null, is returned.
     */
    public static ExpressionPackage parseXML(InputStream is) {

        ExpressionPackage expressionPackage = null;
        try {


            XmlPullParserFactory pullFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser pullParser = pullFactory.newPullParser();

            pullParser.setInput(is, "UTF-8");
            int eventType = pullParser.getEventType();

            ExpressionItem expressionItem = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String localName = pullParser.getName();
                        if (kExpressionName.equalsIgnoreCase(localName)) {
                        } else if (kEntryName.equalsIgnoreCase(localName)) {
                            expressionPackage = new ExpressionPackage();
                            for (int i = 0; i < pullParser.getAttributeCount(); i++) {
                                String lName = pullParser.getAttributeName(i);
                                if (kNameName.equalsIgnoreCase(lName)) {
                                    expressionPackage.setName(pullParser
                                            .getAttributeValue(i));
                                } else if (kLogoName.equalsIgnoreCase(lName)) {
                                    expressionPackage.setLogo(pullParser
                                            .getAttributeValue(i) + ".png");
                                } else if (kCountName.equalsIgnoreCase(lName)) {
                                    // A count that is not a number throws NumberFormatException,
                                    // which the catch blocks here do not handle.
                                    expressionPackage.setCount(Integer
                                            .parseInt(pullParser
                                                    .getAttributeValue(i)));
                                }
                            }
                        } else if (kItemName.equalsIgnoreCase(localName)) {
                            expressionItem = new ExpressionItem();
                        } else if (kNameName.equalsIgnoreCase(localName)) {
                            // name, info and file_id tags must sit inside an item, because
                            // expressionItem is null before the first one. ".png" is appended so
                            // the name matches the image file that the path lookups use.
                            expressionItem.setName(pullParser.nextText()
                                    + ".png");
                        } else if (kInfoName.equalsIgnoreCase(localName)) {
                            expressionItem.setInfo(pullParser.nextText());
                        } else if (kFileIdName.equalsIgnoreCase(localName)) {
                            expressionItem.setFileId(pullParser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        String localName = pullParser.getName();
                        if (kItemName.equalsIgnoreCase(localName)) {
                            // An item end tag before any entry finds expressionPackage null.
                            expressionPackage.getmExpressionItemList().add(
                                    expressionItem);
                        } else if (kEntryName.equalsIgnoreCase(localName)) {
                        } else if (kExpressionName.equalsIgnoreCase(localName)) {
                        }
                        break;

                    default:
                        break;
                }
                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return expressionPackage;
    }

    /**
     * count comes from the config attribute and is the loop bound for every lookup. The
     * no-argument constructor starts with an empty list so parseXML can append to it, while the
     * four-argument one keeps the list it is given.
     */
    public static class ExpressionPackage {
        private String logo;// 表情包的logo
        private String name;// 表情包名
        private String uri;
        private int count;// 该表情包的表情数量
        private List<ExpressionItem> mExpressionItemList;// 该表情包中的所有表情

        public ExpressionPackage() {
            mExpressionItemList = new ArrayList<ExpressionItem>();
        }

        public ExpressionPackage(String logo, String name, int count,
                                 List<ExpressionItem> mExpressionItem) {
            super();
            this.logo = logo;
            this.name = name;
            this.count = count;
            this.mExpressionItemList = mExpressionItem;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ExpressionItem> getmExpressionItemList() {
            return mExpressionItemList;
        }

        public void setmExpressionItemList(
                List<ExpressionItem> mExpressionItem) {
            this.mExpressionItemList = mExpressionItem;
        }
    }

    /**
     * name is the image file name with .png; getPathWithInfo matches on info and getPathWithFileId
     * matches on file_id.
     */
    public static class ExpressionItem {
        private String info;// 该表情的中文描述
        private String name;// 该表情对应的图片
        private String file_id;// 该表情对应的图片标示

        public ExpressionItem() {
        }

        public ExpressionItem(String name, String info) {
            super();
            this.name = name;
            this.info = info;
        }

        public ExpressionItem(String name, String info, String file_id) {
            super();
            this.name = name;
            this.info = info;
            this.file_id = file_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getFileId() {
            return file_id;
        }

        public void setFileId(String file_id) {
            this.file_id = file_id;
        }
    }

}
