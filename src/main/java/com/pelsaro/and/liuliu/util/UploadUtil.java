package com.pelsaro.and.liuliu.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 选图（相册/拍照）并上传。
 * The screen keeps one instance, passes its onRequestPermissionsResult and onActivityResult on, and
 * uploads in postFile (an UploadThread with field "userfile"). The map from getParams() is sent as
 * form fields with that upload.
 */
public abstract class UploadUtil {

    public static final int REQUEST_CODE_PHOTO = 7101;
    public static final int REQUEST_CODE_CAMERA = 7102;
    public static final int REQUEST_PERMISSION_PHOTO = 7103;
    public static final int REQUEST_PERMISSION_CAMERA = 7104;

    private static final String FILE_PROVIDER_AUTHORITY = "com.pelsaro.and.liuliu.MyFileProvider";

    /** Params kept for a file between upload(...) and AppUtil.uploadFile, keyed by its path. */
    private static final Map<String, Map<String, Object>> pendingParams = new HashMap<String, Map<String, Object>>();

    /** The photo the camera is writing to. */
    private File cameraFile;

    /**
     * 上传文件（在UploadThread中）
     */
    public abstract void postFile(File file);

    /**
     * 随图片一起提交的参数，默认没有
     */
    public Map<String, Object> getParams() {
        return null;
    }

    /**
     * 相册选图（先申请读存储权限）
     */
    public void openPhoto(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_PHOTO);
                    return;
                }
                startPick(activity);
            }
        });
    }

    /**
     * 拍照（先申请相机权限）
     */
    public void openCamera(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasPermission(activity, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                    return;
                }
                startCamera(activity);
            }
        });
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION_PHOTO && requestCode != REQUEST_PERMISSION_CAMERA) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (!granted) {
            Toast.makeText(activity, requestCode == REQUEST_PERMISSION_PHOTO ? "没有读取相册的权限，无法选择图片" : "没有相机权限，无法拍照", Toast.LENGTH_LONG).show();
            return;
        }
        if (requestCode == REQUEST_PERMISSION_PHOTO) {
            startPick(activity);
        } else {
            startCamera(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PHOTO && requestCode != REQUEST_CODE_CAMERA) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            File file = cameraFile;
            cameraFile = null;
            if (file == null || !file.exists() || file.length() == 0) {
                Toast.makeText(activity, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            upload(activity, file);
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            Toast.makeText(activity, "没有选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        String path = imagePath(activity, uri);
        File file = null;
        if (path != null) {
            File f = new File(path);
            if (f.isFile() && f.canRead()) {
                file = f;
            }
        }
        if (file == null) {
            // No readable path (e.g. a provider without one): the image is copied into the cache.
            file = copyToCache(activity, uri);
        }
        if (file == null) {
            Toast.makeText(activity, "读取图片失败，请重新选择", Toast.LENGTH_SHORT).show();
            return;
        }
        upload(activity, file);
    }

    /**
     * Hands an image to postFile: stores it as the submitted image (SPUtil submit path) and keeps
     * getParams() to go along with this file's upload.
     */
    public void upload(Activity activity, File file) {
        SPUtil.setSubmitImagPath(activity, file.getPath());
        Map<String, Object> params = null;
        try {
            params = getParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (pendingParams) {
            if (params != null) {
                pendingParams.put(file.getPath(), new HashMap<String, Object>(params));
            } else {
                pendingParams.remove(file.getPath());
            }
        }
        postFile(file);
    }

    /**
     * The params kept for this file's upload (once), or null.
     */
    static Map<String, Object> takeParams(File file) {
        if (file == null) {
            return null;
        }
        synchronized (pendingParams) {
            return pendingParams.remove(file.getPath());
        }
    }

    private static boolean hasPermission(Activity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void startPick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "没有找到相册", Toast.LENGTH_SHORT).show();
        }
    }

    private void startCamera(Activity activity) {
        try {
            File dir = new File(AppUtil.getDiskCacheDir(activity), "camera");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, cameraFile);
            } else {
                uri = Uri.fromFile(cameraFile);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            cameraFile = null;
            Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * File path of a picked image: the uri's own path for file: uris, else the media DATA column.
     */
    private static String imagePath(Activity activity, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (i >= 0) {
                    return cursor.getString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static File copyToCache(Activity activity, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            File dir = new File(AppUtil.getDiskCacheDir(activity), "upload");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
