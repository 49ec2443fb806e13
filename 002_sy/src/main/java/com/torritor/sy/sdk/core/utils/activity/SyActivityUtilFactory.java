/*
 * Contract of the activity utility module implemented by SyActivityFactory: clearing preferences,
 * meta-data, unit conversion, saving images, orientation, assets and launching URLs or activities.
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.app.Activity;
import android.graphics.Bitmap;

import com.torritor.sy.sdk.core.entity.Orientation;
import com.torritor.sy.sdk.core.listener.UtilModule;

import java.io.IOException;
import java.io.InputStream;

public interface SyActivityUtilFactory extends UtilModule {

    void clearSharedPreferencesCache();

    /**
     * SyActivityFactory returns null when the key is absent.
     */
    String getMetaData(String key);

    String getMetaData(String key, String def);

    float dp2px(int dp);

    float dimension(int id);

    float dimensionByName(String name,float defaultVal);

    /**
     * sp转像素
     */
    public float Sp2px(int value);

    void downloadForPhoto(Bitmap bitmap, String fileName);

    void downloadForPhoto(String url);

    Orientation getOrientation(Activity context);

    boolean isLandscape(Activity context);

    /**
     * Returns true when the top activity's class name contains activityName.
     */
    boolean isTopActivity(String activityName);

    String getAssetsFile(String name);

    /**
     * The caller must close the returned stream.
     */
    InputStream getAssetsInputStream(String fileName) throws IOException ;

    void intentLoadUrl(String url);

    void intentTo(Class<? extends Activity> target);

}
