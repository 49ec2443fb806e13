/*
 * Splash content made of one ImageView on a white background. It shows the plugin drawable
 * sy_splash_picture, scaled to fit inside the view with its aspect ratio kept, and uses the
 * default duration from SplashConfig.
 */
package com.torritor.sy.sdk.core.fun.splash.config;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.plugin.sy.base.res.PluginEntry;

/**
 * 图片闪屏：全屏显示插件资源 sy_splash_picture，白色底
 */
public class PictureSplashConfig extends SplashConfig {

    @Override
    public View createView(Activity activity) {
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Drawable drawable = PluginEntry.getDrawableByName(activity, "sy_splash_picture");
        // If the drawable is missing, the splash is a blank white view shown for the same time.
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
        return imageView;
    }
}
