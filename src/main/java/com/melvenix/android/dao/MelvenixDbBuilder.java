/*
 * Owns one process-wide SQLiteOpenHelper for melvenix.db and the bulk operations on its tables.
 * getDBHelper creates the helper lazily from the application context. clearAllTable empties the
 * listed tables through it, and getCurrentDBByGroupId chooses between this database and the
 * StoreManager one. The nested helper builds every table when the file is first opened. On a
 * version change it runs each table's createOrUpdate rather than dropping data. Each per-table
 * helper exposes a TABLE object that supplies the create, createOrUpdate, clear and delete calls
 * used here.
 */
package com.melvenix.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;

/**
 * Class MelvenixDbBuilder 维护DBHelper
 */
public class MelvenixDbBuilder {
    private static final String TAG = "MelvenixDbBuilder";
    static final Object DBLock = new Object();
    private static MelvenixDBHelper mDBHelper;

    private MelvenixDbBuilder() {

    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two helpers for the
     * same file. Every later call returns the cached instance.
     */
    public static synchronized MelvenixDBHelper getDBHelper() {
        if (mDBHelper != null)
            return mDBHelper;
        mDBHelper = new MelvenixDBHelper(MelvenixApplication.getContext());
        return mDBHelper;
    }

    /**
     * 清除数据库中数据
     */
    public static void clearAllTable() {
        // Opening the writable handle may itself run onCreate or onUpgrade on the first call. Only
        // the tables listed below are cleared: the LoginUser, XTAppChoose and XTAppRecommend
        // tables, which createTable builds, are left as they are.
        SQLiteDatabase db = getDBHelper().getWritableDatabase();
        // 群组列表数据
        GroupsDataHelper.GroupsDBInfo.TABLE.clear(db);
        // 首页时间线数据
        StatusDataHelper.StatusDBInfo.TABLE.clear(db);
        // 群组动态数据
        GroupStatusDataHelper.GroupStatusDBInfo.TABLE.clear(db);
        // 用户信息数据
        UserDataHelper.UserDBInfo.TABLE.clear(db);
        // 话题数据
        TopicDaoHelper.TopicDBInfo.TABLE.clear(db);
        // 说吧草稿数据
        StatusDraftHelper.DraftDBInfo.TABLE.clear(db);
        // 微博消息数据
        NetworkDaoHelper.NetworkDBInfo.TABLE.clear(db);
        // Checkin 签到信息
        SignDaoHelper.SignDBInfo.TABLE.clear(db);
        // 我的待办
        WorkDataHelper.WorkDBInfo.TABLE.clear(db);
        // 会话列表
        DirectMessageHelper.DirectMessageDBInfo.TABLE.clear(db);
        // 文档
        LocalDocumentsDaoHelper.DocumentDBInfo.TABLE.clear(db);
        // 话题，评论，文档附件
        AttachmentDaoHelper.AttachmentDBInfo.TABLE.clear(db);
        // 投票
        VoteDaoHelper.VoteDBInfo.TABLE.clear(db);
        // 投票选项
        VoteItemDaoHelper.VoteItemDBInfo.TABLE.clear(db);
        // 同事收藏
        ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.clear(db);
        // 最近访问
        ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.clear(db);
        // 用户信息
        UserInfoDaoHelper.UserInfoDB.TABLE.clear(db);
        // 我的接入
        InboxDataHelper.InboxDBInfo.TABLE.clear(db);
        // 应用中心
        AppContentDaoHelper.AppContentDBInfo.TABLE.clear(db);
        // 组织结构
        XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.clear(db);
        // 我的文件
        MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.clear(db);
        // 消息未读数
        XTMsgCacheDataHelper.MsgUnreadDBInfo.TABLE.clear(db);
    }

    /**
     * 根据groupId 获取当前数据库：外部群组用本库，其余用StoreManager的库
     */
    public static SQLiteDatabase getCurrentDBByGroupId(String groupId,
                                                       boolean isWritable) {
        SQLiteDatabase currentDB = null;
        // External groups by id use this helper's melvenix.db. All other groups use the
        // StoreManager database, so callers must not assume both kinds share one file.
        if (Group.isExtGroupByGroupId(groupId)) {
            // Only this branch goes through getDBHelper, so only lookups for external groups can
            // cause melvenix.db to be created or upgraded.
            if (isWritable)
                currentDB = getDBHelper().getWritableDatabase();
            else
                currentDB = getDBHelper().getReadableDatabase();
        } else {
            // Writable and read-only handles come from two different StoreManager accessors: the
            // static db() for writing and the instance's getReadOnlyDb() for reading.
            if (isWritable)
                currentDB = StoreManager.db();
            else
                currentDB = StoreManager.getInstance().getReadOnlyDb();
        }
        return currentDB;
    }

    /**
     * Database MelvenixDBHelper
     */
    public static class MelvenixDBHelper extends SQLiteOpenHelper {
        /**
         * File name inside the app's database directory. Changing it opens a new, empty database
         * instead of renaming the existing one.
         */
        private static final String DB_NAME = "melvenix.db";
        /**
         * Compared against the version stored in the file when it is opened. A fresh install calls
         * onCreate, while a file stored at, for example, 46 calls onUpgrade(db, 46, 47). Raising
         * this number is what makes existing installs pick up table changes. Lowering it makes
         * opening fail with SQLiteOpenHelper's default downgrade error.
         */
        private static final int VERSION = 47;

        /**
         * Private, so within this code instances come only from getDBHelper, which keeps one
         * helper per process.
         */
        private MelvenixDBHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        /**
         * Called by SQLiteOpenHelper only when melvenix.db does not yet exist.
         */
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        /**
         * oldVersion and newVersion are ignored. An upgrade from any earlier version runs the same
         * updateTable pass, so each table's createOrUpdate carries the migration and no table is
         * dropped first.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            updateTable(db);
        }

        /**
         * Deletes the tables listed. LocalDocuments, LoginUser, XTAppChoose and XTAppRecommend are
         * not in this list.
         */
        @SuppressWarnings("unused")
        private void dropTable(SQLiteDatabase db) {
            // 微博动态
            StatusDataHelper.StatusDBInfo.TABLE.delete(db);
            // 群组列表
            GroupsDataHelper.GroupsDBInfo.TABLE.delete(db);
            // 群组动态
            GroupStatusDataHelper.GroupStatusDBInfo.TABLE.delete(db);
            // 用户信息
            UserDataHelper.UserDBInfo.TABLE.delete(db);
            // 话题
            TopicDaoHelper.TopicDBInfo.TABLE.delete(db);
            // 说吧草稿
            StatusDraftHelper.DraftDBInfo.TABLE.delete(db);
            // 微博消息
            NetworkDaoHelper.NetworkDBInfo.TABLE.delete(db);
            // 签到信息
            SignDaoHelper.SignDBInfo.TABLE.delete(db);
            // 我的待办
            WorkDataHelper.WorkDBInfo.TABLE.delete(db);
            // 会话列表
            DirectMessageHelper.DirectMessageDBInfo.TABLE.delete(db);
            // 话题，评论，文档附件
            AttachmentDaoHelper.AttachmentDBInfo.TABLE.delete(db);
            // 投票
            VoteDaoHelper.VoteDBInfo.TABLE.delete(db);
            // 投票选项
            VoteItemDaoHelper.VoteItemDBInfo.TABLE.delete(db);
            // 同事收藏
            ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.delete(db);
            // 最近访问
            ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.delete(db);
            // 用户信息
            UserInfoDaoHelper.UserInfoDB.TABLE.delete(db);
            // 我的接入
            InboxDataHelper.InboxDBInfo.TABLE.delete(db);
            // 应用中心
            AppContentDaoHelper.AppContentDBInfo.TABLE.delete(db);
            // 组织结构
            XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.delete(db);
            // 我的文件
            MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.delete(db);
            // 消息未读数
            XTMsgCacheDataHelper.MsgUnreadDBInfo.TABLE.delete(db);
        }

        /**
         * Builds all 25 tables this database holds. A table added here must also be added to
         * updateTable. Installs that already have the file never run onCreate again, so they would
         * never receive the new table.
         */
        private void createTable(SQLiteDatabase db) {
            // 群组列表（最近访问）
            GroupsDataHelper.GroupsDBInfo.TABLE.create(db);
            // 微博动态列表
            StatusDataHelper.StatusDBInfo.TABLE.create(db);
            // 群组动态列表
            GroupStatusDataHelper.GroupStatusDBInfo.TABLE.create(db);
            //用户信息
            UserDataHelper.UserDBInfo.TABLE.create(db);
            // 话题
            TopicDaoHelper.TopicDBInfo.TABLE.create(db);
            // 说吧草稿
            StatusDraftHelper.DraftDBInfo.TABLE.create(db);
            // 微博消息
            NetworkDaoHelper.NetworkDBInfo.TABLE.create(db);
            // 签到信息
            SignDaoHelper.SignDBInfo.TABLE.create(db);
            // 外网最新访问用户登录表
            LoginUserDaoHelper.LoginUserDBInfo.TABLE.create(db);
            // 我的待办
            WorkDataHelper.WorkDBInfo.TABLE.create(db);
            // 会话列表
            DirectMessageHelper.DirectMessageDBInfo.TABLE.create(db);
            // 文档
            LocalDocumentsDaoHelper.DocumentDBInfo.TABLE.create(db);
            // 话题，评论，文档附件
            AttachmentDaoHelper.AttachmentDBInfo.TABLE.create(db);
            // 投票
            VoteDaoHelper.VoteDBInfo.TABLE.create(db);
            // 投票选项
            VoteItemDaoHelper.VoteItemDBInfo.TABLE.create(db);
            // 同事收藏
            ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.create(db);
            // 最近访问
            ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.create(db);
            // 用户信息
            UserInfoDaoHelper.UserInfoDB.TABLE.create(db);
            // 我的接入
            InboxDataHelper.InboxDBInfo.TABLE.create(db);
            // 应用中心
            AppContentDaoHelper.AppContentDBInfo.TABLE.create(db);
            // 应用中心已选列表
            XTAppChooseDaoHelper.PortalModelDBInfo.TABLE.create(db);
            // 应用中心推荐列表
            XTAppRecommendDaoHelper.RecommendPortalModelDBInfo.TABLE.create(db);
            // 组织结构
            XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.create(db);
            // 我的文件
            MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.create(db);
            // 消息未读数
            XTMsgCacheDataHelper.MsgUnreadDBInfo.TABLE.create(db);
        }

        /**
         * Follows createTable entry for entry and in the same order, so an upgraded install ends
         * up with the same set of tables as a fresh one.
         */
        private void updateTable(SQLiteDatabase db) {
            // 群组列表（最近访问）
            GroupsDataHelper.GroupsDBInfo.TABLE.createOrUpdate(db);
            // 微博动态列表
            StatusDataHelper.StatusDBInfo.TABLE.createOrUpdate(db);
            // 群组动态列表
            GroupStatusDataHelper.GroupStatusDBInfo.TABLE.createOrUpdate(db);
            //用户信息
            UserDataHelper.UserDBInfo.TABLE.createOrUpdate(db);
            // 话题
            TopicDaoHelper.TopicDBInfo.TABLE.createOrUpdate(db);
            // 说吧草稿
            StatusDraftHelper.DraftDBInfo.TABLE.createOrUpdate(db);
            // 微博消息
            NetworkDaoHelper.NetworkDBInfo.TABLE.createOrUpdate(db);
            // 签到信息
            SignDaoHelper.SignDBInfo.TABLE.createOrUpdate(db);
            // 外网最新访问用户登录表
            LoginUserDaoHelper.LoginUserDBInfo.TABLE.createOrUpdate(db);
            // 我的待办
            WorkDataHelper.WorkDBInfo.TABLE.createOrUpdate(db);
            // 会话列表
            DirectMessageHelper.DirectMessageDBInfo.TABLE.createOrUpdate(db);
            // 文档
            LocalDocumentsDaoHelper.DocumentDBInfo.TABLE.createOrUpdate(db);
            // 话题，评论，文档附件
            AttachmentDaoHelper.AttachmentDBInfo.TABLE.createOrUpdate(db);
            // 投票
            VoteDaoHelper.VoteDBInfo.TABLE.createOrUpdate(db);
            // 投票选项
            VoteItemDaoHelper.VoteItemDBInfo.TABLE.createOrUpdate(db);
            // 同事收藏
            ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.createOrUpdate(db);
            // 最近访问
            ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.createOrUpdate(db);
            // 用户信息
            UserInfoDaoHelper.UserInfoDB.TABLE.createOrUpdate(db);
            // 我的接入
            InboxDataHelper.InboxDBInfo.TABLE.createOrUpdate(db);
            // 应用中心
            AppContentDaoHelper.AppContentDBInfo.TABLE.createOrUpdate(db);
            // 应用中心已选列表
            XTAppChooseDaoHelper.PortalModelDBInfo.TABLE.createOrUpdate(db);
            // 应用中心推荐列表
            XTAppRecommendDaoHelper.RecommendPortalModelDBInfo.TABLE.createOrUpdate(db);
            // 组织结构
            XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.createOrUpdate(db);
            // 我的文件
            MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.createOrUpdate(db);
            // 消息未读数
            XTMsgCacheDataHelper.MsgUnreadDBInfo.TABLE.create(db);
        }
    }
}
