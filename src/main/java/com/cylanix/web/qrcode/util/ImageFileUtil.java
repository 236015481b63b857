/*
 * Builds timestamped .jpg paths inside the 66pic folder at the root of external storage; both
 * methods return null when storage is not mounted.
 */
package com.cylanix.web.qrcode.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFileUtil {
    /**
     * @return 外部存储根目录下用于保存图片的66pic目录，外部存储未挂载时返回null
     */
    public static File getImageDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 获取根目录
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // 根目录下的66pic目录，不存在时新建
            File dir = new File(root, "66pic");
            if (!dir.exists()) dir.mkdirs();
            return dir;
        } else return null;
    }

    /**
     * 根据当前时间生成一个图片文件路径（不创建文件）
     *
     * @return 图片文件的绝对路径，目录不可用时返回null
     */
    public static String newImageFilePath() {
        File dir = getImageDir();
        if (dir == null) return null;
        long timestamp = System.currentTimeMillis();
        // The timestamp has second resolution, so calls at 12:00:05.100 and 12:00:05.900 produce
        // the same name; the default locale and time zone apply.
        String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(timestamp)) + ".jpg";
        return new File(dir, filename).getAbsolutePath();
    }
}
