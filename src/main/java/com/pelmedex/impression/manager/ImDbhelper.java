/*
 * Opens impression.db at version 1 and, on first creation, makes all eight tables in one pass. No
 * column is a primary key, and DownloadStickerGroupTable is the only table with a UNIQUE
 * constraint. List rows can therefore repeat unless the code that writes them clears the table
 * first.
 */
package com.pelmedex.impression.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables that DbManager reads and writes. The list tables are caches of the server's
 * lists; the two download tables hold the sticker groups the user has downloaded.
 */
public class ImDbhelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "impression.db";
    private static final int DB_VERSION = 1;

    /**
     * Both gallery tables share this column list, which holds the same eight fields as
     * GalleryImageModel.
     */
    private static final String GALLERY_COLUMNS = "(rollimgid INTEGER, rollimgurl TEXT, title TEXT, description TEXT,"
            + " imgwidth INTEGER, imgheight INTEGER, type INTEGER, target TEXT)";

    public ImDbhelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names here have to match the names used by the code that reads and writes the
        // tables, character for character.
        db.execSQL("CREATE TABLE CardTable (id INTEGER, thumb_img_url TEXT, creat_time TEXT, original_img_url TEXT,"
                + " original_img_width INTEGER, original_img_heigh INTEGER, default_text TEXT, margin2top INTEGER,"
                + " margin2left INTEGER, editview_text_width INTEGER, editview_text_heigh INTEGER)");
        db.execSQL("CREATE TABLE WallPaperTable (id INTEGER, creat_time TEXT, thumb_img_url TEXT, original_img_url TEXT,"
                + " original_img_width INTEGER, original_img_heigh INTEGER)");
        // The emoji and sticker galleries use identical columns but separate tables, so each list
        // is cached on its own.
        db.execSQL("CREATE TABLE Emoji_GalleryImage " + GALLERY_COLUMNS);
        db.execSQL("CREATE TABLE Sticker_GalleryImage " + GALLERY_COLUMNS);
        // is_new is TEXT in both group tables, so it is stored and compared as a string, not as a
        // number.
        db.execSQL("CREATE TABLE EmojiGroupTable (id INTEGER, creat_time TEXT, thumb_img_url TEXT, title TEXT, content TEXT,"
                + " authorid INTEGER, thumb_img_width INTEGER, thumb_img_height INTEGER, is_new TEXT)");
        db.execSQL("CREATE TABLE StickerGroupTable (id INTEGER, authorid INTEGER, creat_time TEXT, thumb_img_url TEXT, title TEXT,"
                + " content TEXT, thumb_img_width INTEGER, thumb_img_height INTEGER, number_use INTEGER, is_new TEXT)");
        // One row per downloaded group: a second insert of the same group fails, and DbManager
        // reports that to its caller. Rows read back in the order saved, the user's order of the groups.
        db.execSQL("CREATE TABLE DownloadStickerGroupTable (groupid INTEGER UNIQUE, authorid INTEGER, thumb_img_url TEXT,"
                + " title TEXT, thumb_img_width INTEGER, thumb_img_height INTEGER)");
        // Sticker rows have no uniqueness and link to their group only by groupid, so several rows
        // share one groupid.
        db.execSQL("CREATE TABLE DownloadStickerTable (groupid INTEGER, img_url TEXT, thumb_img_width INTEGER,"
                + " thumb_img_height INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
