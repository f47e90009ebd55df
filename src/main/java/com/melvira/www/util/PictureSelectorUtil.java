/*
 * Each constructor builds and launches a PictureSelector request for one mode: a camera photo,
 * album images from an activity or a fragment, or a single video. Every mode loads its images
 * through one shared Glide-based ImageEngine. The static helper turns a file into a MediaStore
 * image URI, first querying by file path and inserting a row when the query finds nothing.
 */
package com.melvira.www.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.File;

/**
 * Opens PictureSelector; creating one starts it. Results come back in the caller's
 * onActivityResult: the camera with PictureConfig.REQUEST_CAMERA, the album and video with
 * PictureConfig.CHOOSE_REQUEST. Pictures are compressed (LocalMedia.compressPath).
 */
public class PictureSelectorUtil {

    /**
     * The engine keeps no state, so every request shares this one.
     */
    private static final ImageEngine GLIDE_ENGINE = new GlideEngine();

    /**
     * 拍照
     */
    public PictureSelectorUtil(Activity activity) {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GLIDE_ENGINE)
                .isCompress(true)
                .forResult(PictureConfig.REQUEST_CAMERA);
    }

    /**
     * 相册，最多选 maxSelectNum 张
     */
    public PictureSelectorUtil(Activity activity, int maxSelectNum) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GLIDE_ENGINE)
                .maxSelectNum(maxSelectNum)
                .selectionMode(maxSelectNum > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .isCamera(false)
                .isCompress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * type "video": one video, picked from the album or recorded with the camera cell.
     */
    public PictureSelectorUtil(Activity activity, String type) {
        // Any other type launches nothing, and the new object only exists.
        if ("video".equals(type)) {
            PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofVideo())
                    .imageEngine(GLIDE_ENGINE)
                    .maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    /**
     * 相册（Fragment），最多选 maxSelectNum 张
     */
    public PictureSelectorUtil(Fragment fragment, int maxSelectNum) {
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GLIDE_ENGINE)
                .maxSelectNum(maxSelectNum)
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(true)
                .isCompress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * The MediaStore content uri of an image file, inserting the file into MediaStore when it
     * is not there yet; null when the file does not exist.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Matches rows whose DATA column equals the absolute path exactly.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            // The cursor is closed on both paths before returning.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            // Returns whatever insert gives, which can be null.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    private static class GlideEngine implements ImageEngine {

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView,
                              SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            // The long-image view is hidden, so every picture is shown in the plain ImageView.
            longImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(url).into(imageView);
            if (callback != null) {
                // Loading is marked as finished once the Glide load has started, not when it
                // completes.
                callback.onHideLoading();
            }
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            // Folder covers and grid cells are both center-cropped to fill their view.
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }
    }
}
