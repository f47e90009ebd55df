package com.melvira.www.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saving pictures to the system gallery. Both methods block, so call them off the main thread.
 */
public class ImageUtils {

    /**
     * Downloads the picture at url and saves it to the gallery; false when it could not be loaded.
     */
    public static boolean saveUrlImageToGallery(Context context, String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            if (bitmap != null) {
                saveImageToGallery(context, bitmap);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts bitmap into the system gallery as a JPEG named by the current time.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        String name = String.valueOf(System.currentTimeMillis());
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name);
    }
}
