/*
 * Boots the app in Robolectric on a 360×640 dp xhdpi screen with native graphics. It registers
 * MediaStoreProvider under the "media" authority, starts the launcher activity that the package
 * manager reports, and draws its decor view into a PNG. Then it prints every visible, non-empty
 * text in depth-first order.
 */
package com.yc.ocr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动程序：在 Robolectric（这里的设备）里像手机一样启动应用：先 MyApp，再清单里的启动页；
 * 注册相册（MediaStore）替身，把第一屏存成 target/start.png，并打印屏幕上显示的文字。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Registered before any activity starts, so media queries made during startup resolve.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent, so the cast is unchecked.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Runs pending main-thread work, such as posted loads and layout, before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The decor view was measured by setup(); at xhdpi, 360×640 dp is about 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Uses the buildDir system property if set, otherwise "target" relative to the working
        // directory.
        String png = System.getProperty("buildDir", "target") + "/start.png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("启动页: " + main.getName() + "，截图: " + png);
        printTexts(root);
    }

    private void printTexts(View view) {
        // A hidden or fully off-screen view is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
