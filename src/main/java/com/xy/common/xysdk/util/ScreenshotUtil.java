/*
 * Captures the current window as a bitmap and writes a bitmap as a JPEG under external storage.
 * captureScreen renders the decor view through its drawing cache and copies the result out.
 * saveScreenshot compresses at quality 60, then broadcasts a media scan so galleries list the new
 * file.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtil {
    /**
     * 截取屏幕图片
     *
     * @param activity 活动上下文
     * @return 屏幕截图
     */
    public static Bitmap captureScreen(Activity activity) {
        // 屏幕的根视图
        View view = activity.getWindow().getDecorView();
        // The cache is turned on only for this capture and is turned off and destroyed before
        // returning, which is why the bitmap is copied out first. null is returned when no cache
        // could be built.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // 获取组件树形图的bitmap
        Bitmap cache = view.getDrawingCache();
        Bitmap screenBitmap = null;
        if (cache != null) {
            // 以不改变cache的方式创建一个新的bitmap
            screenBitmap = Bitmap.createBitmap(cache, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return screenBitmap;
    }

    /**
     * 保存图片到外部存储的xyyou目录并通知相册扫描
     *
     * @param context 上下文
     * @param bitmap 要保存的图片
     * @return 是否保存成功
     */
    public static boolean saveScreenshot(Context context, Bitmap bitmap) {
        // 构建保存路径（外部存储/xyyou）
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xyyou";
        File dir = new File(savePath);
        
        // 确保目录存在
        if (!dir.exists()) {
            // mkdir creates only the xyyou folder itself; if it cannot, opening the stream below
            // throws and the method returns false.
            dir.mkdir();
        }

        // 文件名：xyyou + 当前时间戳 + .jpg
        String fileName = "xyyou" + System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fileName);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // 压缩图片并保存
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();

            // 通知相册更新，显示最新截图
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);

            // Returns what compress reported; any exception on the way yields false instead.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
