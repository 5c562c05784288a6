/*
 * Keeps a private SQLite database of users and dynamics, plus each dynamic's images, goods and
 * comments, and maps those rows to and from the model objects. The constructor opens the file and
 * creates each table if absent, and the other methods work through the database field it sets.
 * Writes build ContentValues and report success as a boolean, and list inserts stop after the
 * first failed row. Reads walk a cursor by fixed column index and rebuild linked objects through
 * getUser and the per-dynamic readers. Dynamics and their child rows are linked only by the
 * dynamicId column, so clearing has to touch each table.
 */
package com.calmevio.putianapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmevio.putianapp.model.CommentBO;
import com.calmevio.putianapp.model.DynamicBO;
import com.calmevio.putianapp.model.GoodBO;
import com.calmevio.putianapp.model.ImageBO;
import com.calmevio.putianapp.model.UserBO;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库，保存用户、动态、点赞、评论和图片等信息
 */
public class PutianDatabase {

    /**
     * Set by the constructor, and left null when opening failed; every query and write below goes
     * through it.
     */
    private SQLiteDatabase database;
    private Context context;
    private static final String DB_NAME = "putian.db";//数据库名称
    private static final String DYNAMIC_TABLE = "dynamicbo";
    private static final String USER_TABLE = "userbo";
    private static final String GOOD_TABLE = "goodbo";
    private static final String COMMENT_TABLE = "commentbo";
    private static final String IMAGE_TABLE = "imagebo";
    private static final String POST_TABLE = "postbo";//问答表
    private static final String ANSWER_TABLE = "answerbo";//回答表
    private static final String POST_REPLY_TABLE = "postReplybo";//回复表
    private static final int DB_VERSION = 1;//数据库版本

    /**
     * Column order fixes the cursor indexes used by getUser and getAllUsers: userId 0, userName 1,
     * userTel 2, userLevelName 3, userAvatar 4, backImageUrl 5, userSign 6, discountCoin 7,
     * sortKey 8. Adding or moving a column means updating those indexes.
     */
    private static final String CREATE_USER_TABLE = "create table if not exists userbo " +
            "(userId integer primary key ," +
            "userName varchar(200), " +
            " userTel varchar(200), " +
            "userLevelName varchar(200), " +
            "userAvatar  varchar(200)," +
            "backImageUrl varchar(200), " +
            "userSign varchar(200), " +
            "discountCoin integer," +
            "sortKey varchar(200) );";

    /**
     * Readers index this table as dynamicId 0, type 1, content 2, relationId 3, title 4, userId 5,
     * time 6, isSupport 7; userId holds the publisher and is the link used by getDynamicsByUser
     * and deleteDynamicsByUser.
     */
    private static final String CREATE_DYNAMIC_TABLE = "create table if not exists dynamicbo " +//动态表
            "(dynamicId integer primary key ," +
            "type int, " +
            "content varchar(200), " +
            "relationId int, " +
            "title varchar(200), " +
            "userId int," +
            "time int," +
            "isSupport int);";

    /**
     * The autoincrement id is never set by insertImages; an image belongs to a dynamic only
     * through dynamicId, and getImagesByDynamic reads imagepath at index 1.
     */
    private static final String CREATE_IMAGE_TABLE = "create table if not exists imagebo " +//图片表
            "(id integer primary key autoincrement, " +
            "imagepath varchar(300), " +
            "dynamicId int);";

    /**
     * Read as id 0, giveGoodTime 1, userId 2, dynamicId 3 by getGoodsByDynamic; id comes from the
     * GoodBO, so inserting a good whose id is already stored fails and returns false.
     */
    private static final String CREATE_GOOD_TABLE = "create table if not exists goodbo " +
            "(id integer primary key ," +//相当于goodId
            "giveGoodTime int, " +
            " userId int," +
            "dynamicId int);";

    /**
     * Read as id 0, comment 1, commentTime 2, commentByUserId 3, commentToUserId 4, dynamicId 5;
     * commentToUserId is not written when a comment has no target user.
     */
    private static final String CREATE_COMMENT_TABLE = "create table if not exists commentbo " +
            "(id integer primary key ," +//相当于commentId
            "comment varchar(300), " +
            "commentTime int, " +
            "commentByUserId int, " +
            "commentToUserId int, " +
            "dynamicId int);";

    private static final String CREATE_POST_TABLE = "create table if not exists postbo " +//问答表
            "(id integer primary key autoincrement," +
            "title text, " +
            "content text, " +
            "userId int, " +
            "postTime text, " +
            "thumbnailUrl text, " +
            "postTag int," +
            "categoryId int," +
            "replyCount int,isQuestion int, reward int, questionState int, isAnonymous int);";

    private static final String CREATE_ANSWER_TABLE = "create table if not exists answerbo " +//回答表
            "(id integer primary key autoincrement,content text,sumary text, postId int, userId int, answerTime text, goodCount int);";

    private static final String CREATE_POST_REPLY_TABLE = "create table if not exists postReplybo " +//回复表
            "(id integer primary key autoincrement,content text, userId int,postId int, replyOnWho int, replyTime text);";

    /**
     * 构造函数
     */
    public PutianDatabase(Context context) {
        this.context = context;
        // On failure the field is set to null and the constructor returns before creating any
        // table.
        try {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            database = null;
            return;
        }
        // Each statement uses if not exists, so constructing again keeps existing rows, and a
        // changed column list does not alter a table already on disk.
        database.execSQL(CREATE_USER_TABLE);
        database.execSQL(CREATE_DYNAMIC_TABLE);
        database.execSQL(CREATE_IMAGE_TABLE);
        database.execSQL(CREATE_GOOD_TABLE);
        database.execSQL(CREATE_COMMENT_TABLE);

        //问答表
        database.execSQL(CREATE_POST_TABLE);
        database.execSQL(CREATE_ANSWER_TABLE);
        database.execSQL(CREATE_POST_REPLY_TABLE);
    }

    /**
     * 清空数据库中的所有用户信息
     *
     * @return 清空成功返回true，否则返回false。
     */
    public boolean clearUsers() {
        // delete returns the number of removed rows, so an already empty table gives false.
        int rows = database.delete(USER_TABLE, null, null);
        return rows > 0;
    }

    /**
     * 将UserBO实例存储到数据库。
     */
    public boolean insertUser(UserBO user) {
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        // Concatenating with an empty string turns a null value into the text null before storing
        // it.
        values.put("userName", "" + user.getUserName());
        values.put("userTel", "" + user.getUserTel());
        values.put("userLevelName", "" + user.getUserLevelName());
        values.put("userAvatar", "" + user.getUserAvatar());
        values.put("userSign", "" + user.getUserSign());

        values.put("backImageUrl", "" + user.getBackImageUrl());
        // A single space stands for no coin value and is stored as 0; any other text must parse as
        // an integer or parseInt throws NumberFormatException, e.g. "12" is stored as 12.
        if (user.getDiscountCoin().equals(" ")) {
            values.put("discountCoin", 0);
        } else {
            values.put("discountCoin", Integer.parseInt(user.getDiscountCoin()));
        }
        values.put("sortKey", user.getSortKey());
        // insert returns the new row id, or -1 on failure such as a userId that is already stored,
        // so > -1 means the row was written.
        return database.insert(USER_TABLE, null, values) > -1;
    }

    /**
     * 将UserBO实例覆盖到数据库。如果已经存在相同的就删除原来的。
     */
    public boolean replaceUser(UserBO user) {
        // Only a positive id is deleted first; for 0 or less the insert runs alone and fails if
        // that id is already present.
        if (user.getUserId() > 0) {
            database.delete(USER_TABLE, "userId=" + user.getUserId(), null);
        }
        return insertUser(user);
    }

    /**
     * 根据userId读取UserBO。
     */
    public UserBO getUser(int userId) {
        UserBO user = null;
        // moveToFirst is false when no row has that id, so the method returns null; indexes follow
        // the column order of CREATE_USER_TABLE, not the order in which insertUser puts the
        // values.
        Cursor cursor = database.query(USER_TABLE, null, "userId=" + userId, null, null, null, null);
        if (cursor.moveToFirst()) {
            user = new UserBO();
            user.setUserId(cursor.getInt(0));
            user.setUserName(cursor.getString(1));
            user.setUserTel(cursor.getString(2));
            user.setUserLevelName(cursor.getString(3));
            user.setUserAvatar(cursor.getString(4));
            user.setBackImageUrl(cursor.getString(5));
            user.setUserSign(cursor.getString(6));
            // discountCoin is stored as an integer and turned back into text, so a single space
            // saved by insertUser reads back as "0".
            user.setDiscountCoin(cursor.getInt(7) + "");
            user.setSortKey(cursor.getString(8));
        }
        cursor.close();
        return user;
    }

    /**
     * 将所有的用户信息以列表的形式读取到内容。
     */
    public List<UserBO> getAllUsers() {
        List<UserBO> list = new ArrayList<>();
        // No where clause or order, so the users come back in the database's own row order, and an
        // empty table gives an empty list.
        Cursor cursor = database.query(USER_TABLE, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            UserBO user = new UserBO();
            user.setUserId(cursor.getInt(0));
            user.setUserName(cursor.getString(1));
            user.setUserTel(cursor.getString(2));
            user.setUserLevelName(cursor.getString(3));
            user.setUserAvatar(cursor.getString(4));
            user.setBackImageUrl(cursor.getString(5));
            user.setUserSign(cursor.getString(6));
            user.setDiscountCoin(cursor.getInt(7) + "");
            user.setSortKey(cursor.getString(8));

            list.add(user);
        }
        cursor.close();
        return list;
    }

    /**
     * 将DynamicBO实例存储到数据库。
     */
    public boolean insertDynamic(DynamicBO dynamic) {
        ContentValues values = new ContentValues();

        values.put("dynamicId", dynamic.getDynamicId());
        values.put("type", dynamic.getType());
        values.put("content", dynamic.getContent());
        values.put("relationId", dynamic.getRelationId());
        values.put("title", dynamic.getTitle());
        values.put("time", dynamic.getTime());
        values.put("isSupport", dynamic.getIsSupport());
        // Without a publisher no userId is written, and the readers only look up a publisher for a
        // non-zero userId.
        if (dynamic.getPublishByWho() != null) {
            values.put("userId", dynamic.getPublishByWho().getUserId());
        }
        // The && chain short-circuits: once a step fails, the later image, good and comment
        // inserts are skipped, e.g. a dynamicId already stored makes this insert return -1 and
        // nothing else is written.
        boolean insertSuccess = (database.insert(DYNAMIC_TABLE, null, values) > -1);
        if (dynamic.getPhotoUrl() != null && dynamic.getPhotoUrl().size() > 0) {
            // Images take the dynamic's own id, while goods and comments keep the dynamicId set on
            // each of them.
            insertSuccess = insertSuccess && insertImages(dynamic.getPhotoUrl(), dynamic.getDynamicId());
        }
        if (dynamic.getGoodList() != null) {
            insertSuccess = insertSuccess && insertGoods(dynamic.getGoodList());
        }
        if (dynamic.getCommentsList() != null) {
            insertSuccess = insertSuccess && insertComments(dynamic.getCommentsList());
        }
        return insertSuccess;
    }

    /**
     * Stops inserting after the first failed row, skipping the rest and returning false; an empty
     * list inserts nothing and returns true.
     */
    public boolean insertGoods(List<GoodBO> goodBOs) {
        boolean insertSuccess = true;
        ContentValues values;
        for (GoodBO goodBO : goodBOs) {
            values = new ContentValues();
            values.put("dynamicId", goodBO.getGoodOnId());
            values.put("id", goodBO.getId());
            values.put("giveGoodTime", goodBO.getGiveGoodTime());
            values.put("userId", goodBO.getGoodByWho().getUserId());

            insertSuccess = insertSuccess && database.insert(GOOD_TABLE, null, values) > -1;
        }
        return insertSuccess;
    }

    /**
     * Single-row form of insertGoods; returns false when the id is already stored.
     */
    public boolean insertGood(GoodBO goodBO) {
        ContentValues values = new ContentValues();
        values.put("dynamicId", goodBO.getGoodOnId());
        values.put("id", goodBO.getId());
        values.put("giveGoodTime", goodBO.getGiveGoodTime());
        values.put("userId", goodBO.getGoodByWho().getUserId());

        return (database.insert(GOOD_TABLE, null, values) > -1);
    }

    /**
     * Single-row form of insertComments; a missing target user leaves commentToUserId unwritten.
     */
    public boolean insertComment(CommentBO commentBO) {
        ContentValues values = new ContentValues();

        values.put("id", commentBO.getCommentId());
        values.put("dynamicId", commentBO.getDynamicId());
        values.put("comment", commentBO.getComment());
        values.put("commentTime", commentBO.getCommentTime());
        values.put("commentByUserId", commentBO.getCommentByWho().getUserId());
        if (commentBO.getCommentOnWho() != null) {
            values.put("commentToUserId", commentBO.getCommentOnWho().getUserId());
        }

        return (database.insert(COMMENT_TABLE, null, values) > -1);
    }

    /**
     * Stops at the first failed insert, skipping the remaining comments; an empty list returns
     * true.
     */
    public boolean insertComments(List<CommentBO> commentBOs) {
        boolean insertSuccess = true;
        ContentValues values;
        for (CommentBO commentBO : commentBOs) {
            values = new ContentValues();
            values.put("id", commentBO.getCommentId());
            values.put("dynamicId", commentBO.getDynamicId());
            values.put("comment", commentBO.getComment());
            values.put("commentTime", commentBO.getCommentTime());
            values.put("commentByUserId", commentBO.getCommentByWho().getUserId());
            if (commentBO.getCommentOnWho() != null) {
                values.put("commentToUserId", commentBO.getCommentOnWho().getUserId());
            }

            insertSuccess = insertSuccess && (database.insert(COMMENT_TABLE, null, values) > -1);
        }
        return insertSuccess;
    }

    /**
     * Every image gets the dynamicId passed in rather than one from the ImageBO; only the path is
     * stored and SQLite assigns the id.
     */
    public boolean insertImages(List<ImageBO> images, int dynamicId) {
        boolean insertSuccess = true;
        ContentValues values;
        for (ImageBO imageBO : images) {
            values = new ContentValues();
            values.put("imagepath", imageBO.getImage());
            values.put("dynamicId", dynamicId);

            insertSuccess = insertSuccess && (database.insert(IMAGE_TABLE, null, values) > -1);
        }
        return insertSuccess;
    }

    /**
     * Removes only the dynamic row, leaving its images, goods and comments in their tables, unlike
     * clearDynamics and deleteDynamicsByUser; returns false when no row had that id.
     */
    public boolean deleteDynamic(DynamicBO dynamicBO) {
        int rows = database.delete(DYNAMIC_TABLE, "dynamicId=" + dynamicBO.getDynamicId(), null);
        return rows > 0;
    }

    /**
     * 将所有的动态信息以列表的形式读取到内存。
     */
    public List<DynamicBO> getAllDynamics() {
        List<DynamicBO> list = new ArrayList<>();
        // Ordered by time desc, so the newest dynamic comes first.
        Cursor cursor = database.query(DYNAMIC_TABLE, null, null, null, null, null, "time desc");
        while (cursor.moveToNext()) {
            DynamicBO dynamic = new DynamicBO();

            dynamic.setDynamicId(cursor.getInt(0));
            dynamic.setType(cursor.getInt(1));
            dynamic.setContent(cursor.getString(2));
            dynamic.setRelationId(cursor.getInt(3));
            dynamic.setTitle(cursor.getString(4));
            // Index 5, the userId, is skipped here and handled below.
            dynamic.setTime(cursor.getLong(6));
            dynamic.setIsSupport(cursor.getInt(7));

            // A userId of 0 skips the lookup; for a non-zero id whose user is not stored, getUser
            // returns null and the publisher stays null.
            if (cursor.getInt(5) != 0) {
                dynamic.setPublishByWho(getUser(cursor.getInt(5)));
            }

            // Each row triggers further queries: one each for comments, goods and images, plus a
            // getUser per good and per comment author or target, e.g. 3 comments without targets
            // and 2 goods cost 3 list queries and 5 user lookups.
            dynamic.setCommentsList(getCommentsByDynamic(cursor.getInt(0)));
            dynamic.setGoodList(getGoodsByDynamic(cursor.getInt(0)));
            dynamic.setPhotoUrl(getImagesByDynamic(cursor.getInt(0)));
            list.add(dynamic);
        }
        cursor.close();
        return list;
    }

    public List<DynamicBO> getDynamicsByUser(int userId) {
        List<DynamicBO> list = new ArrayList<>();
        // Same mapping as getAllDynamics, but only images are loaded; setCommentsList and
        // setGoodList are not called here.
        Cursor cursor = database.query(DYNAMIC_TABLE, null, "userId=" + userId, null, null, null, "time desc");
        while (cursor.moveToNext()) {
            DynamicBO dynamic = new DynamicBO();

            dynamic.setDynamicId(cursor.getInt(0));
            dynamic.setType(cursor.getInt(1));
            dynamic.setContent(cursor.getString(2));
            dynamic.setRelationId(cursor.getInt(3));
            dynamic.setTitle(cursor.getString(4));
            dynamic.setTime(cursor.getLong(6));
            dynamic.setIsSupport(cursor.getInt(7));
            if (cursor.getInt(5) != 0) {
                dynamic.setPublishByWho(getUser(cursor.getInt(5)));
            }

            dynamic.setPhotoUrl(getImagesByDynamic(cursor.getInt(0)));
            list.add(dynamic);
        }
        cursor.close();
        return list;
    }

    /**
     * goodOnId comes from the argument rather than index 3, and each good's user comes from
     * getUser, which is null if that user is not stored.
     */
    public List<GoodBO> getGoodsByDynamic(int dynamicId) {
        List<GoodBO> list = new ArrayList<>();
        Cursor cursor = database.query(GOOD_TABLE, null, "dynamicId=" + dynamicId, null, null, null, null);
        while (cursor.moveToNext()) {
            GoodBO good = new GoodBO();
            good.setId(cursor.getInt(0));
            good.setGoodOnId(dynamicId);
            good.setGoodByWho(getUser(cursor.getInt(2)));
            good.setGiveGoodTime(cursor.getInt(1));

            list.add(good);
        }
        cursor.close();
        return list;
    }

    public List<CommentBO> getCommentsByDynamic(int dynamicId) {
        List<CommentBO> list = new ArrayList<>();
        Cursor cursor = database.query(COMMENT_TABLE, null, "dynamicId=" + dynamicId, null, null, null, null);
        while (cursor.moveToNext()) {
            CommentBO comment = new CommentBO();

            comment.setCommentId(cursor.getInt(0));
            comment.setComment(cursor.getString(1));
            comment.setCommentTime(cursor.getLong(2));
            comment.setCommentByWho(getUser(cursor.getInt(3)));
            // Only a positive target id is looked up; otherwise commentOnWho is left unset.
            if (cursor.getInt(4) > 0) {
                comment.setCommentOnWho(getUser(cursor.getInt(4)));
            }
            comment.setDynamicId(dynamicId);

            list.add(comment);
        }
        cursor.close();
        return list;
    }

    public List<ImageBO> getImagesByDynamic(int dynamicId) {
        List<ImageBO> list = new ArrayList<>();
        // Only the path at index 1 is copied, so the row id and dynamicId are not kept on the
        // ImageBO.
        Cursor cursor = database.query(IMAGE_TABLE, null, "dynamicId=" + dynamicId, null, null, null, null);
        while (cursor.moveToNext()) {
            ImageBO imageBO = new ImageBO();

            imageBO.setImage(cursor.getString(1));

            list.add(imageBO);
        }
        cursor.close();
        return list;
    }

    /**
     * A null list inserts nothing and returns true; after the first failing dynamic, the remaining
     * ones are skipped by the short-circuit.
     */
    public boolean insertDynamics(List<DynamicBO> dynamics) {
        boolean insertSuccess = true;
        if (dynamics != null) {
            for (DynamicBO dynamic : dynamics) {
                insertSuccess = insertSuccess && insertDynamic(dynamic);
            }
        }
        return insertSuccess;
    }

    public boolean clearDynamics() {
        // Dynamic rows are cleared together with their images, goods and comments; an empty
        // dynamic table returns false.
        int rows = database.delete(DYNAMIC_TABLE, null, null);
        // All image, good and comment rows go, including any whose dynamicId matched no dynamic
        // row.
        database.delete(IMAGE_TABLE, null, null);
        database.delete(GOOD_TABLE, null, null);
        database.delete(COMMENT_TABLE, null, null);
        return rows > 0;
    }

    public boolean deleteDynamicsByUser(int userId) {
        // Matches the userId column of the dynamic table, and returns false when no row matched.
        // The images, goods and comments of those dynamics are deleted with them.
        String[] args = {String.valueOf(userId)};
        // Children are deleted before the dynamics because this subquery finds them through the
        // dynamic rows; deleting the dynamics first would leave the children unmatched.
        String ofUser = "dynamicId in (select dynamicId from " + DYNAMIC_TABLE + " where userId=?)";
        database.delete(IMAGE_TABLE, ofUser, args);
        database.delete(GOOD_TABLE, ofUser, args);
        database.delete(COMMENT_TABLE, ofUser, args);
        int rows = database.delete(DYNAMIC_TABLE, "userId=" + userId, null);
        return rows > 0;
    }
}
