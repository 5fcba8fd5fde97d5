/*
 * Writes bitmaps to files and makes width-scaled copies in the file cache folder. Thumbnail
 * decodes the source, scales it, then hands the result to save.
 */
package com.obsalin.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class GraphicHelper {
    /**
     * 保存图片，png 扩展名存为 PNG，其余存为 JPEG
     */
    public static void save(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // The format follows only the lower-case ".png" suffix. Any other name, ".PNG"
            // included, is written as JPEG at quality 90, which PNG ignores.
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // Write errors are only printed, and Thumbnail still returns its path.
            e.printStackTrace();
        }
    }

    /**
     * 按宽度等比缩放，存入文件缓存目录，返回新文件路径
     */
    public static String Thumbnail(String src, String name, int width) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        // The multiply is done in long so large images cannot overflow int. A 4000x3000 source at
        // width 800 gives 3000*800/4000 = 600.
        int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
        // An existing file with the same name is overwritten.
        String path = AppConfig.fileCache + name;
        save(Bitmap.createScaledBitmap(bitmap, width, height, true), path);
        return path;
    }
}
