/*
 * Keeps the in-memory record of downloaded sticker groups (an ordered list plus a set of their
 * ids) loaded from DbManager, builds server requests for the gallery, group list, group detail and
 * usage count, and tracks one StickerImageDownLoadManger per group whose download has started.
 * initSticker must run before any member that touches these collections, since they stay null
 * until then. A finished download comes back through addOneDownloadStickerGroup, which writes the
 * database first and only then updates the list and set. Deleting by position clears the list
 * entry, the id, the database rows and the group's temp folder, in that order.
 */
package com.pelmedex.impression.manager;

import android.content.Context;

import com.pelmedex.impression.model.GalleryImageModel;
import com.pelmedex.impression.model.MyStickerGroup;
import com.pelmedex.impression.model.StickerDetailModel;
import com.pelmedex.impression.model.StickerGroupModel;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.net.RequestVo;
import com.pelmedex.impression.net.ServerConfig;
import com.pelmedex.impression.net.parser.AddStickerDownLoadPaerser;
import com.pelmedex.impression.net.parser.StickerDetailPaerser;
import com.pelmedex.impression.net.parser.EmojiGroupGalleryPaerser;
import com.pelmedex.impression.net.parser.StickerGroupPaerser;
import com.pelmedex.impression.utils.BaseStorageManager;
import com.pelmedex.impression.utils.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single shared instance, reached only through getInstance.
 */
public class StickerGroupManager extends BaseManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static StickerGroupManager ourInstance;

    /**
     * Ids of downloaded groups, kept in step with myStickerGroupList; setStickerGroup marks server
     * models by looking them up here.
     */
    private Set<Integer> localStickerSets;

    /**
     * Downloaded groups in display order; deleteOneDownLoadStickerGroup and the two-argument add
     * take indexes into this list.
     */
    private List<MyStickerGroup> myStickerGroupList;

    //保存的是已开始下载的表情组对应的下载管理器
    private Map<Integer, StickerImageDownLoadManger> stickerImageDownLoadMangerMap;

    //缓存的表情组对象数据
    private Map<Integer, StickerGroupModel> cacheStickerGroupMap;
    /**
     * Set by initSticker and handed to each StickerImageDownLoadManger built in downLoadImages.
     */
    private Context context;

    /**
     * The null check repeats inside the class lock so two threads racing on the first call still
     * build only one instance.
     */
    public static StickerGroupManager getInstance() {
        if (ourInstance == null) {
            synchronized (StickerGroupManager.class) {
                if (ourInstance == null) {
                    ourInstance = new StickerGroupManager();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Every call replaces the set and both maps, so managers of downloads already started and
     * cached groups are dropped. If the database returns null, myStickerGroupList stays null and
     * the id set stays empty.
     */
    public void initSticker(Context context){
        this.context = context;
        localStickerSets = new HashSet<>();
        stickerImageDownLoadMangerMap = new HashMap<>();
        cacheStickerGroupMap = new HashMap<>();
        myStickerGroupList = getDBDownLoadStcikerGroups();
        if (myStickerGroupList!= null && myStickerGroupList.size()>0){
            for (int i = 0; i< myStickerGroupList.size(); i++){
                localStickerSets.add(myStickerGroupList.get(i).getId());
            }
        }
    }

    /**
     * Returns the live map, so callers' puts and removes change the manager's cache directly.
     */
    public Map<Integer, StickerGroupModel> getCacheStickerGroupMap() {
        return cacheStickerGroupMap;
    }

    public Map<Integer, StickerImageDownLoadManger> getStickerImageDownLoadMangerMap() {
        return stickerImageDownLoadMangerMap;
    }

    /**
     * Memory changes only after the database save succeeds; a null group or a failed save returns
     * false and leaves list and set untouched. StickerImageDownLoadManger calls this once all
     * images are saved.
     */
    public boolean addOneDownloadStickerGroup(MyStickerGroup myStickerGroup) {
        if (myStickerGroup != null) {
            if (savaOneDownLoadStickerGroup(myStickerGroup)) {
                myStickerGroupList.add(myStickerGroup);
                localStickerSets.add(myStickerGroup.getId());
                return true;
            }
        }
        return false;
    }

    /**
     * position indexes myStickerGroupList, so an out-of-range value throws from List.remove before
     * anything else changes.
     */
    public void deleteOneDownLoadStickerGroup(int position) {
        MyStickerGroup myStickerGroup = myStickerGroupList.remove(position);
        localStickerSets.remove(myStickerGroup.getId());
        DbManager.getInstance().deleteOneDownloadeSticker(myStickerGroup);
        // Removes the downloaded image files kept under the temp folder named by the group id.
        deleteStickerGroup(String.valueOf(myStickerGroup.getId()));
    }

    /**
     * Only the in-memory list changes; neither the id set nor the database is touched.
     */
    public void addOneDownloadStickerGroup(int poision, MyStickerGroup toMyStickerGroup) {
        myStickerGroupList.add(poision, toMyStickerGroup);
    }

    public List<MyStickerGroup> getDownLoadStickerGroupList() {
        return myStickerGroupList;
    }

    public Set<Integer> getLocalStickerSets() {
        return localStickerSets;
    }

    public  List<MyStickerGroup> getDBDownLoadStcikerGroups(){
        return DbManager.getInstance().getDownLoadStickerGroups();
    }

   /**
    * The manager's constructor starts its download thread at once, so the listener is attached
    * after the download has begun. put replaces any earlier manager stored for the same id.
    */
   public void downLoadImages(MyStickerGroup myStickerGroup, StickerImageDownLoadManger.ImageDownLoadListener imageDownLoadListener) {
        StickerImageDownLoadManger stickerImageDownLoadManger = new StickerImageDownLoadManger(context,myStickerGroup);
        if(imageDownLoadListener != null)
            stickerImageDownLoadManger.addImageDownLoadListener(imageDownLoadListener);
        stickerImageDownLoadMangerMap.put(myStickerGroup.getId(),stickerImageDownLoadManger);
    }

    /**
     * Returns null when no download was started for groupID.
     */
    public  StickerImageDownLoadManger getStickerImageDownLoadManger(int groupID){
        return stickerImageDownLoadMangerMap.containsKey(groupID)? stickerImageDownLoadMangerMap.get(groupID):null;
    }

    /**
     * Asks for at most 5 gallery images; EmojiGroupGalleryPaerser turns the reply into the list
     * given to cb.
     */
    public void getStickerGroupGallery(Context context, DataCallback<List<GalleryImageModel>> cb) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("limit", String.valueOf(5));
        EmojiGroupGalleryPaerser mJsonParser = new EmojiGroupGalleryPaerser();
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        mRequestVo.requestUrl = ServerConfig.url("getChartletrollimg.do");
        mRequestVo.jsonParser = mJsonParser;
        mRequestVo.requestDataMap = param;
        super.getDataFromServer(context, mRequestVo, cb);
    }

    /**
     * Pages of 6 groups; when is_refresh is false, time is sent as "date". is_refresh is unboxed,
     * so passing null throws.
     */
    public void getStickerGroupList(Context context, DataCallback<List<StickerGroupModel>> cb, Boolean is_refresh, String time) {
        HashMap<String, String> param = new HashMap<String, String>();

        if (!is_refresh) {
            param.put("date", time);
        }
        param.put("limit", String.valueOf(6));
        param.put("refresh", String.valueOf(is_refresh));
        StickerGroupPaerser mJsonParser = new StickerGroupPaerser();
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        mRequestVo.requestUrl = ServerConfig.url("getChartletpackage.do");
        mRequestVo.jsonParser = mJsonParser;
        mRequestVo.requestDataMap = param;
        super.getDataFromServer(context, mRequestVo, cb);
    }


    /**
     * Deletes only the files directly inside the group folder; a non-empty subfolder would make
     * the final delete fail. Returns false when the folder does not exist.
     */
    public boolean deleteStickerGroup(String group_id) {
        File group_dir = new File(BaseStorageManager.getInstance().getStickerTempDir() + File.separator + group_id);
        if (group_dir.isDirectory()) {
            File fileList[] = group_dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                fileList[i].delete();
            }
        }

        return group_dir.delete();
    }

    /**
     * is_from_list picks the request: true sends the model's author id with requestType "list",
     * false sends author "0" with "chartletrollimg", and the parser flag is set to match.
     */
    public void getStickerDetail(Context context, DataCallback<StickerDetailModel> cb, StickerGroupModel stickerGroupModel, boolean is_from_list) {
        StickerDetailPaerser mJsonParser = new StickerDetailPaerser();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("packageid", String.valueOf(stickerGroupModel.getId()));

        if (is_from_list) {
            param.put("authorid", String.valueOf(stickerGroupModel.getAuthorid()));
            param.put("requestType", "list");
            mJsonParser.setIs_from_list(true);
        } else {
            param.put("authorid", "0");
            param.put("requestType", "chartletrollimg");
            mJsonParser.setIs_from_list(false);
        }
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        mRequestVo.requestUrl = ServerConfig.url("getChartletByPid.do");
        mRequestVo.jsonParser = mJsonParser;
        mRequestVo.requestDataMap = param;
        super.getDataFromServer(context, mRequestVo, cb);
    }

    /**
     * 判断是否下载
     */
    public void setStickerGroup(List<StickerGroupModel> stickerGroupModels) {
        // Models are changed in place: each is flagged downloaded exactly when its id is in
        // localStickerSets.
        for (int i = 0; i < stickerGroupModels.size(); i++) {
            if (localStickerSets.contains(stickerGroupModels.get(i).getId())) {
                stickerGroupModels.get(i).setIs_download(true);
            } else {
                stickerGroupModels.get(i).setIs_download(false);
            }
        }
        Logger.i("List<StickerGroupModel>", Arrays.toString(stickerGroupModels.toArray()));
    }

    /**
     * Reads all stored groups from the database, then flags the downloaded ones before returning
     * them.
     */
    public List<StickerGroupModel> getAllLocalCacheStcikerGroups(){
        List<StickerGroupModel>  stickerGroupModels= DbManager.getInstance().getAllStickerGroups();
        setStickerGroup(stickerGroupModels);
        return  stickerGroupModels;
    }

    /**
     * Replaces each group's image_urls with the strings stored for its id; a group for which the
     * database returns null keeps its current URLs. The same live list is returned.
     */
    public  List<MyStickerGroup> getDownLoadStcikerGroupsWithStickers(){
        for (int i = 0; i < myStickerGroupList.size(); i ++) {
            MyStickerGroup myStickerGroup = myStickerGroupList.get(i);
            List<String> stringListTemp = DbManager.getInstance().getDownloadStcikersById(myStickerGroup.getId());
            if (stringListTemp != null && myStickerGroupList.size() > 0) {
                myStickerGroup.getImage_urls().clear();
                myStickerGroup.getImage_urls().addAll(stringListTemp);
            }
        }
        return  myStickerGroupList;
    }

    /**
     * Returns true only when the group row is added; the database is closed on both paths.
     */
    private boolean savaOneDownLoadStickerGroup(MyStickerGroup myStickerGroup) {
        boolean isOk = false;
        // Held on the database manager, so no other thread's call closes the handle in between.
        synchronized (DbManager.getInstance()) {
        DbManager.getInstance().openDb();

            // Sticker rows are written only after the group row is added, and their result does
            // not change isOk.
            if (DbManager.getInstance().addOneDownLoadStickerGroup(myStickerGroup)) {
                DbManager.getInstance().addOneDownLoadStiker(myStickerGroup);
                DbManager.getInstance().closeDb();
                isOk = true;
            }else{
                DbManager.getInstance().closeDb();
            }
        }
        return isOk;
    }

    /**
     * Writes the list to the database only; the in-memory list and id set stay as they are.
     */
    public void saveDownLoadStickerGroups(List<MyStickerGroup> newList){
        DbManager.getInstance().addDownLoadStickerGroups(newList);
    }

    /**
     * Reports one use of package packageid to the server; AddStickerDownLoadPaerser yields the
     * Integer passed to cb.
     */
    public void addOneEmojiUsed(Context context,int packageid, DataCallback<Integer> cb) {
        HashMap<String, String> param = new HashMap<>();
        param.put("packageid", String.valueOf(packageid));
        AddStickerDownLoadPaerser mJsonParser = new AddStickerDownLoadPaerser();
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        mRequestVo.requestUrl = ServerConfig.url("addChartletPackageNOU.do");
        mRequestVo.jsonParser = mJsonParser;
        mRequestVo.requestDataMap = param;
        super.getDataFromServer(context, mRequestVo, cb);
    }

}
