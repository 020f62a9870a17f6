/*
 * Offers three entries, the sticker shop, an album picker and the camera, and passes the chosen
 * photo's file path to CompoundImage. Camera and album are started with startActivityForResult
 * under two request codes, and onActivityResult forwards only RESULT_OK results to doPhoto, which
 * turns each into a path. The camera result carries no path, so takePhoto stores the file name in
 * image_fileName, which onSaveInstanceState and onCreateView carry across a recreated fragment.
 */
package com.pelmedex.impression.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmedex.impression.R;
import com.pelmedex.impression.activity.CompoundImage;
import com.pelmedex.impression.activity.StickerGroupActivity;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class StickerFragment extends BaseFragment implements View.OnClickListener {
    private View parentView;
    private ImageView iv_sticker_group;
    private ImageView iv_sticker_album;
    private ImageView iv_sticker_camera;
    /**
     * MIME type for the album picker, so any image type is accepted.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request codes that doPhoto switches on to tell a camera result from an album result.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    private String image_fileName;
    private String photoPath;
    /**
     * Subfolder of the image loader's cache directory that holds camera photos.
     */
    private String temp_dir = "/temp";
    private Uri photoUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_sticker, container, false);
        // The camera's file name comes back with the state when the process was killed while the
        // camera was in front.
        if (savedInstanceState != null) {
            image_fileName = savedInstanceState.getString("image_fileName");
        }
        initView();
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreateView.
        outState.putString("image_fileName", image_fileName);
    }

    private void initView() {
        iv_sticker_group = (ImageView) parentView.findViewById(R.id.iv_sticker_group);
        iv_sticker_album = (ImageView) parentView.findViewById(R.id.iv_sticker_album);
        iv_sticker_camera = (ImageView) parentView.findViewById(R.id.iv_sticker_camera);
        iv_sticker_group.setOnClickListener(this);
        iv_sticker_album.setOnClickListener(this);
        iv_sticker_camera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sticker_group:
                goStickerShop();
                break;
            case R.id.iv_sticker_album:
                pickPhoto();
                break;
            case R.id.iv_sticker_camera:
                takePhoto();
                break;
            default:
                break;
        }
    }

    private void goStickerShop() {
        Intent intent = new Intent();
        intent.setClass(mainActivity, StickerGroupActivity.class);
        startActivity(intent);
    }

    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(IMAGE_UNSPECIFIED);
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    public void takePhoto() {
        try {
            // The camera needs mounted external storage; otherwise only a toast is shown. Any
            // failure while starting it, such as no activity to handle the intent, is caught and
            // toasted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // This field has to survive until onActivityResult, because the camera result
                // carries no path. It is rebuilt from this name, which the saved state keeps.
                image_fileName = "/" + System.currentTimeMillis() + ".jpg";
                // Example: a cache dir of /x/cache and a name of /123.jpg give
                // /x/cache/temp/123.jpg, the same path doPhoto rebuilds.
                File cacheDir = new File(StorageUtils.getCacheDirectory(getActivity()), temp_dir);
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }
                File imgFile = new File(cacheDir, image_fileName);
                photoUri = Uri.fromFile(imgFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.putExtra("orientation", 0);
                startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
            } else {
                Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "无法打开相机", Toast.LENGTH_LONG).show();
        }
    }

    private void doPhoto(int requestCode, Intent data) {
        switch (requestCode) {

            // 如果是调用相机拍照

            case SELECT_PIC_BY_TACK_PHOTO:

                // Rebuilt by joining strings; because image_fileName begins with a slash, the
                // result matches the File made in takePhoto.
                File imgfile = new File(StorageUtils.getCacheDirectory(getActivity()).getPath() + temp_dir + image_fileName);
                photoPath = imgfile.getAbsolutePath();
                setResalut(photoPath);
                break;

            // 从相册中选取图片的处理
            case SELECT_PIC_BY_PICK_PHOTO:
                // A null path means the album result could not be resolved to a file.
                photoPath = getPicPathByAlbum(data);
                if (photoPath == null) {
                    Toast.makeText(getActivity(), "选择图片格式有误", Toast.LENGTH_SHORT).show();
                } else {
                    setResalut(photoPath);
                }
                break;
        }

    }

    /**
     * A file URI gives its path directly; other URIs, such as content URIs, are resolved through
     * the media store. A null intent or data URI shows a toast and returns null.
     */
    public String getPicPathByAlbum(Intent data) {
        String image_path = null;
        if (data == null) {
            Toast.makeText(getActivity(), "选择图片失败请重试", Toast.LENGTH_LONG).show();
        } else {
            photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(getActivity(), "选择图片失败请重试", Toast.LENGTH_LONG).show();
            } else {
                String scheme = this.photoUri.getScheme();
                if ("file".equals(scheme)) {
                    image_path = this.photoUri.getPath();
                } else {
                    image_path = getPathFromAlbumUri(photoUri);
                }
            }
        }
        return image_path;
    }

    /**
     * Reads the DATA column of the first row; any exception, including a missing column from
     * getColumnIndexOrThrow, yields null. The cursor comes from managedQuery, so the activity
     * manages it, and it is closed here only below Ice Cream Sandwich.
     */
    public String getPathFromAlbumUri(Uri uri) {
        String path = null;
        try {
            String[] pojo = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getActivity().managedQuery(uri, pojo, null, null, null);
            if (cursor != null) {
                int colunm_index = cursor.getColumnIndexOrThrow(pojo[0]);
                cursor.moveToFirst();
                path = cursor.getString(colunm_index);
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            path = null;
        }
        return path;

    }

    public void setResalut(String photoPath) {
        // A null path shows a toast instead of opening the editor.
        if (photoPath != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CompoundImage.class);
            Bundle bundle = new Bundle();
            bundle.putString("pic_path", photoPath);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "选择图片文件不正确", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are dropped; the base class still receives every result.
        if (resultCode == Activity.RESULT_OK) {
            doPhoto(requestCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
