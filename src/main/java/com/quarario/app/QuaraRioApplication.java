/*
 * Sets up process-wide state when the app starts. onCreate stores itself in a static instance,
 * opens SharedPreferences under R.string.share_name, copies the raw database resource into the
 * app's databases directory and keeps that path in databaseFilename, configures the global
 * Universal Image Loader, and then creates a MyDataBaseHelper for "quarario.db" at version 100.
 * Static fields hold user session values and shared image display options for any class to read.
 */
package com.quarario.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.quarario.activity.R;
import com.quarario.sql.MyDataBaseHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class QuaraRioApplication extends Application {

    private static QuaraRioApplication instance = null;

    /**
     * Session values are kept as mutable statics for app-wide access; this class only declares
     * them.
     */
    public static String name;
    public static String avater;
    public static String email;
    public static String phone;
    public static String Id;
    public static String token;
    public static String uniqueid;

    // name,email,phone,Id,token

    private SharedPreferences preferences;// 访问首选项


    /**
     * Returns null until onCreate has run.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance returns the system-created object instead of building
        // a new one.
        instance = this;
        // Read once, under the name from R.string.share_name, in private mode.
        if (preferences == null)
            preferences = getSharedPreferences(getResources().getString(
                    R.string.share_name), Context.MODE_PRIVATE);
        // The disc cache folder "QuaraRio/Cache" is resolved through StorageUtils before the
        // loader configuration refers to it.
        File cachaDir = StorageUtils.getOwnCacheDirectory(
                getApplicationContext(), "QuaraRio/Cache");
        // Runs on the main thread during startup; the result is null if the copy fails.
        databaseFilename = openDatabase(this);
        // Decodes to at most 480x800, uses three threads below normal priority, and serves
        // requests LIFO so the newest image loads first; memory uses a 2 MB LRU and disc an
        // unlimited cache named by hash code.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cachaDir))
                .memoryCacheSizePercentage(13)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs().build();

        // Must run before any ImageLoader display call, which is why it sits in onCreate.
        ImageLoader.getInstance().init(config);

        helper = new MyDataBaseHelper(getApplicationContext(), "quarario.db",
                null, 100);
    }

    public MyDataBaseHelper helper;

    /**
     * 用于图片的加载显示策略
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.test2)
            .showImageOnLoading(R.color.image_bg)
            .resetViewBeforeLoading(true).cacheInMemory(true)
            .cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.ARGB_4444).build();

    /**
     * Before onCreate this builds a new object that never went through onCreate, so its
     * preferences and helper stay null.
     */
    public static QuaraRioApplication getInstance() {
        if (instance == null)
            instance = new QuaraRioApplication();
        return instance;
    }

    /**
     * 包名
     */
    public static final String PACKAGE_NAME = "com.quarario.activity";
    /**
     * 数据库文件保存位置
     */
    public static final String DATABASE_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath()
            + "/" + PACKAGE_NAME + "/databases";
    /**
     * 数据库路径
     */
    public static String databaseFilename = "";
    /**
     * 数据库名字
     */
    public static final String DATABASE_FILENAME = "region.db";

    /**
     * 打开数据库
     */
    public static String openDatabase(Context context) {
        try {
            // On a device where getDataDirectory() is "/data" this gives
            // "/data/data/com.quarario.activity/databases/region.db".
            String databaseFilenames = DATABASE_PATH + "/" + DATABASE_FILENAME;
            // mkdir creates only the last directory, so the parent path must already exist.
            File dir = new File(DATABASE_PATH);
            if (!dir.exists()) {
                dir.mkdir();
            }

            // Any existing copy is deleted on every call, so the raw resource always replaces it
            // and the check below passes once the delete succeeds.
            if (new File(databaseFilenames).exists()) {

                new File(databaseFilenames).delete();
            }

            if (!(new File(databaseFilenames).exists())) {
                // try-with-resources closes both streams; data is copied in 8 KB chunks until read
                // returns a value that is not positive.
                try (InputStream is = context.getResources().openRawResource(
                        R.raw.aaa);
                        FileOutputStream fos = new FileOutputStream(databaseFilenames)) {
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                }
            }
            // Returns the full file path, which onCreate stores in databaseFilename.
            return databaseFilenames;
        } catch (Exception e) {
            // Any failure while creating, deleting or copying prints the stack trace and returns
            // null instead of throwing.
            try {
                e.printStackTrace();
                return null;
            } catch (Exception e2) {
                return null;

            }
        }
    }



}
