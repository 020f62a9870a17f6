/*
 * Stores lists of card, wallpaper, gallery image, emoji group, sticker group and downloaded
 * sticker rows in SQLite tables and reads them back into model objects. A single lazily created
 * instance holds one database handle. initDb must run once with a Context before anything else,
 * and each synchronized public operation then reopens the handle with openDb, works on it and
 * closes it with closeDb. A write to a table goes through a bulk method that deletes the old rows
 * and calls a per-row helper for each item, all inside one transaction. A read runs a SELECT,
 * copies each cursor row column by column into a new model and returns the list. The per-row
 * helpers and deleteAllData take the handle as they find it, so they only work while it is open,
 * as it is when the bulk methods reach them.
 */
package com.pelmedex.impression.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmedex.impression.model.CardModel;
import com.pelmedex.impression.model.EmojiGroupModel;
import com.pelmedex.impression.model.GalleryImageModel;
import com.pelmedex.impression.model.MyStickerGroup;
import com.pelmedex.impression.model.StickerGroupModel;
import com.pelmedex.impression.model.WallpaperModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the one access point for the app's SQLite tables. Each bulk add method replaces a whole
 * table's contents, and each bulk method and getter opens the database on entry and closes it on
 * exit, so no handle stays open between those calls. They are synchronized, so a call from another
 * thread waits for the running one instead of closing the handle under it.
 */
public class DbManager
{
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static DbManager instance = null;

    public static DbManager getInstance()
    {
        // The outer check skips the lock once the instance exists. The inner check, under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (instance == null)
        {
            synchronized (DbManager.class)
            {
                if (instance == null)
                {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an object. Nothing touches the database until
     * initDb.
     */
    private DbManager()
    {

    }

    /**
     * Shared by every method. openDb replaces it after closeDb has closed it, so a reference taken
     * in one call is not the live handle in the next.
     */
    private SQLiteDatabase db;
    /**
     * Set only by initDb. openDb and closeDb go through it to reopen and close the database.
     */
    ImDbhelper dbHelper;
    private Context mContext;

    /**
     * Must run before any other method. Until it does, db and dbHelper are null, openDb leaves db
     * null, and the next use of db throws a NullPointerException. A second call replaces the
     * helper and the handle.
     */
    public synchronized void initDb(Context context)
    {
        mContext = context;
        dbHelper = new ImDbhelper(context);
        // Opens the database at once, so the handle stays open until the first public call closes
        // it.
        db = dbHelper.getReadableDatabase();

    }

    public synchronized void openDb()
    {
        // Reopens only a handle that exists and has been closed. An open handle is kept as it is,
        // and a null one (initDb never called) stays null.
        if (db != null && !db.isOpen())
        {
            db = dbHelper.getReadableDatabase();
        }
    }

    public synchronized void closeDb()
    {
        if (db != null && db.isOpen())
        {
            // Closing through the helper ends the database object the helper holds, so db.isOpen()
            // turns false and the next openDb asks the helper for a fresh one.
            dbHelper.close();
        }
    }



    //---------------------------------------- 卡片的数据存取 ------------------------------------

    /**
     * 插入一条卡片内容
     *
     * @param cardModel
     */
    public void addOneCard(CardModel cardModel)
    {
        // Not synchronized, and it does not open the database: it writes through the current
        // handle, so it works only while that handle is open, as it is inside addCards.
        ContentValues cv = new ContentValues();
        cv.put("id", cardModel.getId());
        cv.put("thumb_img_url", cardModel.getThumb_img_url());
        cv.put("creat_time", cardModel.getCreat_time());
        cv.put("original_img_url", cardModel.getOriginal_img_url());

        cv.put("original_img_width", cardModel.getOriginal_img_width());
        // The keys are column names and must match, spelling included, the names getAllCards reads
        // back. A key that is not a column of CardTable makes this insert fail.
        cv.put("original_img_heigh", cardModel.getOriginal_img_heigh());

        cv.put("default_text", cardModel.getDefault_text());
        cv.put("margin2top", cardModel.getMargin2top());
        cv.put("margin2left", cardModel.getMargin2left());
        cv.put("editview_text_width", cardModel.getEditview_text_width());
        cv.put("editview_text_heigh", cardModel.getEditview_text_heigh());

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
        // dropped here. A failed row is skipped and addCards still commits the rest.
        db.insert("CardTable", null, cv);
    }

    public synchronized void addCards(List<CardModel> cardModels)
    {
        // Reopens the handle that the previous public call closed.
        openDb();
        db.beginTransaction();
        try
        {
            // The delete runs inside the transaction, so if the inserts below are rolled back the
            // old rows stay. An empty list just clears the table.
            deleteAllData("CardTable");
            // A null list throws here, after the delete has run. The catch below then leaves the
            // transaction unmarked, so the delete is rolled back.
            for (int i = 0; i < cardModels.size(); i++)
            {
                addOneCard(cardModels.get(i));
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // Catching here skips setTransactionSuccessful, so endTransaction rolls back the delete
            // and every row inserted in this call. The caller gets no sign that this happened.
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            // Runs after endTransaction, so the commit or rollback has finished on an open handle
            // before the helper closes it.
            closeDb();
        }
    }

    /**
     * 获得所有的卡片内容
     *
     * @return 返回的List
     */
    public synchronized List<CardModel> getAllCards()
    {
        openDb();
        List<CardModel> cardModels = new ArrayList<>();
        // There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
        Cursor cursor = db.rawQuery("SELECT * FROM CardTable", null);
        try
        {
            while (cursor.moveToNext())
            {
                CardModel cardModel = new CardModel();
                // getColumnIndex gives -1 for a column the table lacks, and reading index -1
                // throws. The catch below then ends the loop, and the caller gets only the rows
                // built before that point.
                cardModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                cardModel.setCreat_time(cursor.getString(cursor.getColumnIndex("creat_time")));
                cardModel.setThumb_img_url(cursor.getString(cursor.getColumnIndex("thumb_img_url")));
                cardModel.setOriginal_img_url(cursor.getString(cursor.getColumnIndex("original_img_url")));

                cardModel.setOriginal_img_width(cursor.getInt(cursor.getColumnIndex("original_img_width")));
                cardModel.setOriginal_img_heigh(cursor.getInt(cursor.getColumnIndex("original_img_heigh")));

                // For a NULL column, getString gives null and getInt gives 0, so a missing width
                // or margin reads back as 0.
                cardModel.setDefault_text(cursor.getString(cursor.getColumnIndex("default_text")));
                cardModel.setMargin2top(cursor.getInt(cursor.getColumnIndex("margin2top")));
                cardModel.setMargin2left(cursor.getInt(cursor.getColumnIndex("margin2left")));

                cardModel.setEditview_text_width(cursor.getInt(cursor.getColumnIndex("editview_text_width")));
                cardModel.setEditview_text_heigh(cursor.getInt(cursor.getColumnIndex("editview_text_heigh")));

                cardModels.add(cardModel);

            }

        }
        catch (Exception e)
        {
            // Errors are only logged. The method still returns the list, which may hold fewer rows
            // than the table.
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            // Closes on every path through the try, including after an error, so the next public
            // call starts by reopening.
            closeDb();
        }
        // When the query itself succeeds, the result is never null: an empty table gives an empty
        // list.
        return cardModels;
    }

    //---------------------------------------- 卡片的数据存取(结束) --------------------------------


    //---------------------------------------- 壁纸的数据存取 ----------------------------

    public void addOneWallpager(WallpaperModel wallpaperModel)
    {
        // Writes the six wallpaper columns on the handle that addWallpapers has opened, in the
        // same way addOneCard does for cards.
        ContentValues cv = new ContentValues();
        cv.put("id", wallpaperModel.getId());
        cv.put("creat_time", wallpaperModel.getCreat_time());
        cv.put("thumb_img_url", wallpaperModel.getThumb_img_url());
        cv.put("original_img_url", wallpaperModel.getOriginal_img_url());
        cv.put("original_img_width", wallpaperModel.getOriginal_img_width());
        cv.put("original_img_heigh", wallpaperModel.getOriginal_img_heigh());
        db.insert("WallPaperTable", null, cv);
    }

    public synchronized void addWallpapers(List<WallpaperModel> wallpaperModelList)
    {
        openDb();
        db.beginTransaction();
        try
        {
            // Clears WallPaperTable inside the transaction, so a rolled-back refill keeps the old
            // wallpapers.
            deleteAllData("WallPaperTable");
            for (int i = 0; i < wallpaperModelList.size(); i++)
            {
                addOneWallpager(wallpaperModelList.get(i));
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            closeDb();
        }
    }

    /**
     * 获得所有的壁纸内容
     *
     * @return 返回的List
     */
    public synchronized List<WallpaperModel> getAllWallpapers()
    {
        openDb();
        List<WallpaperModel> wallpaperModels = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM WallPaperTable", null);
        try
        {
            while (cursor.moveToNext())
            {
                WallpaperModel wallpaperModel = new WallpaperModel();
                // The column names read here must match the keys written in addOneWallpager, or
                // the read throws and a shorter list is returned.
                wallpaperModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                wallpaperModel.setCreat_time(cursor.getString(cursor.getColumnIndex("creat_time")));
                wallpaperModel.setThumb_img_url(cursor.getString(cursor.getColumnIndex("thumb_img_url")));
                wallpaperModel.setOriginal_img_url(cursor.getString(cursor.getColumnIndex("original_img_url")));

                wallpaperModel.setOriginal_img_width(cursor.getInt(cursor.getColumnIndex("original_img_width")));
                wallpaperModel.setOriginal_img_heigh(cursor.getInt(cursor.getColumnIndex("original_img_heigh")));


                wallpaperModels.add(wallpaperModel);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            closeDb();
        }
        return wallpaperModels;
    }

    //-------------------------------------- 壁纸的数据存取(结束) ------------------------

    //--------------------------------------- 滚动图片的数据存取 --------------------

    public void addOneGalleryImage(GalleryImageModel galleryImageModel, String table_name)
    {
        // The caller picks the table, so the same eight columns are written to whichever gallery
        // table is named.
        ContentValues cv = new ContentValues();
        cv.put("rollimgid", galleryImageModel.getRollimgid());
        cv.put("rollimgurl", galleryImageModel.getRollimgurl());
        cv.put("title", galleryImageModel.getTitle());
        cv.put("description", galleryImageModel.getDescription());
        cv.put("imgwidth", galleryImageModel.getImgwidth());
        cv.put("imgheight", galleryImageModel.getImgheight());
        cv.put("type", galleryImageModel.getType());
        cv.put("target", galleryImageModel.getTarget());
        db.insert(table_name, null, cv);
    }

    public synchronized void addGalleryImages(List<GalleryImageModel> galleryImageModels, String table_name)
    {
        openDb();
        db.beginTransaction();
        try
        {
            // Only the named table is cleared and refilled, so replacing one gallery table leaves
            // the others untouched.
            deleteAllData(table_name);
            for (int i = 0; i < galleryImageModels.size(); i++)
            {
                addOneGalleryImage(galleryImageModels.get(i), table_name);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            closeDb();
        }
    }

    /**
     * 获得指定表中所有的滚动图片内容
     *
     * @return 返回的List
     */
    public synchronized List<GalleryImageModel> getGalleryImageModels(String table_name)
    {
        openDb();
        List<GalleryImageModel> galleryImageModels = new ArrayList<>();
        // The table name is joined into the SQL text, because ? binds only values and not table
        // names. It must name a table that has these eight columns.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table_name, null);
        try
        {
            while (cursor.moveToNext())
            {
                GalleryImageModel galleryImageModell = new GalleryImageModel();
                galleryImageModell.setRollimgid(cursor.getInt(cursor.getColumnIndex("rollimgid")));
                galleryImageModell.setRollimgurl(cursor.getString(cursor.getColumnIndex("rollimgurl")));
                galleryImageModell.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                galleryImageModell.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                galleryImageModell.setImgwidth(cursor.getInt(cursor.getColumnIndex("imgwidth")));
                galleryImageModell.setImgheight(cursor.getInt(cursor.getColumnIndex("imgheight")));
                // type is stored and read as an integer, while target is text.
                galleryImageModell.setType(cursor.getInt(cursor.getColumnIndex("type")));
                galleryImageModell.setTarget(cursor.getString(cursor.getColumnIndex("target")));
                galleryImageModels.add(galleryImageModell);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            closeDb();
        }
        return galleryImageModels;
    }

    //------------------------------ 滚动图片的数据存取(结束) ------------------------

    //------------------------------ 表情组的数据存取 ----------------------------------------------

    /**
     * 插入一条表情组信息
     *
     * @param emojiGroupModel  需要插入的表情组
     */
    public void addOneEmojiGroup(EmojiGroupModel emojiGroupModel)
    {
        ContentValues cv = new ContentValues();
        cv.put("id", emojiGroupModel.getId());
        // The model's created_time and thumb_url go into the creat_time and thumb_img_url columns,
        // and getAllEmojiGroups maps them back under the same names.
        cv.put("creat_time", emojiGroupModel.getCreated_time());
        cv.put("thumb_img_url", emojiGroupModel.getThumb_url());

        cv.put("title", emojiGroupModel.getTitle());

        cv.put("content", emojiGroupModel.getContent());
        cv.put("authorid", emojiGroupModel.getAuthorid());
        cv.put("thumb_img_width", emojiGroupModel.getThumb_img_width());
        cv.put("thumb_img_height", emojiGroupModel.getThumb_img_height());
        // The boolean is stored as the text "true" or "false" made by String.valueOf.
        cv.put("is_new", String.valueOf(emojiGroupModel.isIs_new()));

        db.insert("EmojiGroupTable", null, cv);
    }

    public synchronized void addEmojiGroups(List<EmojiGroupModel> emojiGroupModels)
    {
        openDb();
        db.beginTransaction();
        try
        {
            // Clears EmojiGroupTable inside the transaction, so if the refill is rolled back the
            // old groups stay.
            deleteAllData("EmojiGroupTable");
            for (int i = 0; i < emojiGroupModels.size(); i++)
            {
                addOneEmojiGroup(emojiGroupModels.get(i));
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            closeDb();
        }
    }

    /**
     * 获得所有的表情组内容
     *
     * @return 返回的List
     */
    public synchronized List<EmojiGroupModel> getAllEmojiGroups()
    {
        openDb();
        List<EmojiGroupModel> emojiGroupModels = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM EmojiGroupTable", null);
        try
        {
            while (cursor.moveToNext())
            {
                EmojiGroupModel groupModel = new EmojiGroupModel();
                groupModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                groupModel.setCreated_time(cursor.getString(cursor.getColumnIndex("creat_time")));
                groupModel.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_img_url")));

                groupModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));

                groupModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
                groupModel.setAuthorid(cursor.getInt(cursor.getColumnIndex("authorid")));

                groupModel.setThumb_img_width(cursor.getInt(cursor.getColumnIndex("thumb_img_width")));
                groupModel.setThumb_img_height(cursor.getInt(cursor.getColumnIndex("thumb_img_height")));
                // Boolean.parseBoolean turns the stored text back into a boolean: "true" in any
                // letter case gives true, while "false", null or any other text gives false. A row
                // written with is_new true therefore reads back true.
                groupModel.setIs_new(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_new"))));

                emojiGroupModels.add(groupModel);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            closeDb();
        }
        return emojiGroupModels;
    }

    //------------------------------------------- 表情组的数据存取(结束) --------------------------------

    //----------------------------------------- 贴纸组的数据存取 ------------------------------
    /**
     * 插入一条贴纸组信息
     * @param stickerGroupModel  需要插入的贴纸组
     */
    public void addOneStickerGroup(StickerGroupModel stickerGroupModel)
    {
        ContentValues cv = new ContentValues();
        cv.put("id", stickerGroupModel.getId());
        cv.put("authorid", stickerGroupModel.getAuthorid());
        cv.put("creat_time", stickerGroupModel.getCreated_time());
        cv.put("thumb_img_url", stickerGroupModel.getThumb_url());

        cv.put("title", stickerGroupModel.getTitle());

        cv.put("content", stickerGroupModel.getContent());

        cv.put("thumb_img_width", stickerGroupModel.getThumb_img_width());
        cv.put("thumb_img_height", stickerGroupModel.getThumb_img_height());
        // number_use is written like the other integer columns and comes back through getInt in
        // getAllStickerGroups.
        cv.put("number_use", stickerGroupModel.getNumber_use());
        cv.put("is_new", String.valueOf(stickerGroupModel.isIs_new()));

        db.insert("StickerGroupTable", null, cv);
    }

    public synchronized void addStickerGroups(List<StickerGroupModel> stickerGroupModels)
    {
        openDb();
        db.beginTransaction();
        try
        {
            // Replaces the whole of StickerGroupTable in one transaction, in the same way as the
            // other bulk adds.
            deleteAllData("StickerGroupTable");
            for (int i = 0; i < stickerGroupModels.size(); i++)
            {
                addOneStickerGroup(stickerGroupModels.get(i));
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            closeDb();
        }
    }

    /**
     * 获得所有的贴纸组内容
     *
     * @return 返回的List
     */
    public synchronized List<StickerGroupModel> getAllStickerGroups()
    {
        openDb();
        List<StickerGroupModel> stickerGroupModels = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM StickerGroupTable", null);
        try
        {
            while (cursor.moveToNext())
            {
                StickerGroupModel groupModel = new StickerGroupModel();
                groupModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                groupModel.setAuthorid(cursor.getInt(cursor.getColumnIndex("authorid")));

                groupModel.setCreated_time(cursor.getString(cursor.getColumnIndex("creat_time")));
                groupModel.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_img_url")));

                groupModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));

                groupModel.setContent(cursor.getString(cursor.getColumnIndex("content")));

                groupModel.setThumb_img_width(cursor.getInt(cursor.getColumnIndex("thumb_img_width")));
                groupModel.setThumb_img_height(cursor.getInt(cursor.getColumnIndex("thumb_img_height")));
                groupModel.setNumber_use(cursor.getInt(cursor.getColumnIndex("number_use")));
                // is_new comes back from text with the same rule as in getAllEmojiGroups: only
                // "true", ignoring case, gives true.
                groupModel.setIs_new(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_new"))));

                stickerGroupModels.add(groupModel);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            closeDb();
        }
        return stickerGroupModels;
    }

    //------------------------------ 贴纸组的数据存取(结束) ---------------------------------

    //------------------------------ 已下载贴纸的数据存取 ----------------------------------------------

    /**
     * 用新的列表替换已下载的贴纸组信息
     * @param myStickerGroups 新的List列表
     */
    public synchronized void addDownLoadStickerGroups(List<MyStickerGroup> myStickerGroups)
    {
        openDb();
        db.beginTransaction();
        try
        {
            // Only the group rows are replaced. Image rows in DownloadStickerTable are left alone.
            deleteAllData("DownloadStickerGroupTable");
            for (int i = 0; i < myStickerGroups.size(); i++)
            {
                // The boolean from addOneDownLoadStickerGroup is ignored here, so a row that fails
                // to insert does not stop the commit of the others.
                addOneDownLoadStickerGroup(myStickerGroups.get(i));
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            closeDb();
        }
    }

    /**
     * 插入一条已下载的贴纸组信息
     * @param myStickerGroup  需要插入的贴纸组
     * @return 插入是否成功
     */
    public boolean addOneDownLoadStickerGroup(MyStickerGroup myStickerGroup)
    {
        ContentValues cv = new ContentValues();
        // The model's id goes into groupid, the same column getDownloadStcikersById and
        // deleteOneDownloadeSticker filter DownloadStickerTable on.
        cv.put("groupid", myStickerGroup.getId());
        cv.put("authorid", myStickerGroup.getAuthor_id());

        cv.put("thumb_img_url", myStickerGroup.getThumb_img_url());

        cv.put("title", myStickerGroup.getTitle());

        cv.put("thumb_img_width", myStickerGroup.getThumb_img_width());
        cv.put("thumb_img_height", myStickerGroup.getThumb_img_height());
        // insert returns the new row id, or -1 on failure, so true means a row was written. Like
        // the other per-row helpers, it needs a handle that the caller has already opened.
        return db.insert("DownloadStickerGroupTable", null, cv) != -1L;
    }

    /**
     * 获得所有已下载的贴纸组
     *
     * @return 返回的List
     */
    public synchronized List<MyStickerGroup> getDownLoadStickerGroups()
    {
        openDb();
        List<MyStickerGroup> myStickerGroups = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM DownloadStickerGroupTable", null);
        try
        {
            while (cursor.moveToNext())
            {
                MyStickerGroup groupModel = new MyStickerGroup();
                // groupid is read back into id, mirroring the key used in
                // addOneDownLoadStickerGroup.
                groupModel.setId(cursor.getInt(cursor.getColumnIndex("groupid")));
                groupModel.setAuthor_id(cursor.getInt(cursor.getColumnIndex("authorid")));
                groupModel.setThumb_img_url(cursor.getString(cursor.getColumnIndex("thumb_img_url")));
                groupModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                groupModel.setThumb_img_width(cursor.getInt(cursor.getColumnIndex("thumb_img_width")));
                groupModel.setThumb_img_height(cursor.getInt(cursor.getColumnIndex("thumb_img_height")));
                myStickerGroups.add(groupModel);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            closeDb();
        }
        return myStickerGroups;
    }

    /**
     * 通过贴纸组的id获得贴纸的图片。
     * @param id 贴纸的组id
     * @return 返回的数据列表
     */
    public synchronized List<String> getDownloadStcikersById(int id)
    {
        openDb();
        List<String> sticker_urls = new ArrayList<>();
        // The id is passed as a string argument bound to ?; for example, id 7 is sent as "7" and
        // compared with groupid. Only img_url is read from each matching row.
        Cursor cursor = db.rawQuery("SELECT * FROM DownloadStickerTable where groupid=?", new String[]{String.valueOf(id)});
        try
        {
            while (cursor.moveToNext())
            {
                sticker_urls.add(cursor.getString(cursor.getColumnIndex("img_url")));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            closeDb();
        }
        return sticker_urls;
    }

    /**
     * 删除某一贴纸组下的所有已下载贴纸。
     * @param myStickerGroup 贴纸组
     */
    public synchronized void deleteOneDownloadeSticker(MyStickerGroup myStickerGroup)
    {
        openDb();
        // Deletes only the image rows in DownloadStickerTable for this group's id. The group's row
        // in DownloadStickerGroupTable stays, and a single statement needs no transaction.
        db.delete("DownloadStickerTable", " groupid=?", new String[]{String.valueOf(myStickerGroup.getId())});
        closeDb();
    }

    /**
     * 保存一个贴纸组下载的所有贴纸图片。
     * @param myStickerGroup 下载的贴纸组数据
     */
    public synchronized void addOneDownLoadStiker(MyStickerGroup myStickerGroup)
    {
        openDb();
        db.beginTransaction();
        try
        {
            // Unlike the bulk adds, nothing is cleared first. Rows stored for the same group by an
            // earlier call stay, so calling this twice for one group stores each url twice. If
            // getImage_urls() is null, the exception is caught and the transaction rolls back with
            // no rows kept.
            for (int i = 0; i < myStickerGroup.getImage_urls().size(); i++)
            {
                ContentValues cv = new ContentValues();
                cv.put("groupid", myStickerGroup.getId());

                cv.put("img_url", myStickerGroup.getImage_urls().get(i));

                // Every image row copies the group's thumb width and height, so all rows of one
                // group carry the same two sizes.
                cv.put("thumb_img_width", myStickerGroup.getThumb_img_width());
                cv.put("thumb_img_height", myStickerGroup.getThumb_img_height());
                db.insert("DownloadStickerTable", null, cv);
            }
            // Reached only if every insert returned without throwing. A single row that insert
            // rejects returns -1 and is skipped, so the rest are still committed.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            closeDb();
        }
    }

    //----------------------------------- 已下载贴纸的数据存取(结束) ------------------------------

    /**
     * 清空指定表中的所有数据。
     */
    public void deleteAllData(String table_name)
    {
        // Not synchronized, and it does not open the database: it runs on the handle opened by the
        // calling bulk method. Because it is called after beginTransaction, it is undone with the
        // rest on rollback. The table name is pasted into the SQL, so it must be a real table
        // name.
        db.execSQL("delete from " + table_name);
    }
}
