/*
 * Status bar helpers. They read the system status bar height, make the bar transparent with
 * content laid out beneath it while pushing a given view down by that height, and switch the bar
 * icons between dark and light.
 */
package com.yc.basis.satusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        // The height comes from the platform's status_bar_height dimen. It is 0 when the lookup
        // finds no resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 沉浸式：内容延伸到透明状态栏下，给标题 view 加上状态栏高度。
     */
    public static void setStatusBarHeight(View view) {
        if (view == null) return;
        Context c = view.getContext();
        if (c instanceof Activity) {
            Window w = ((Activity) c).getWindow();
            w.setStatusBarColor(Color.TRANSPARENT);
            View decor = w.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        int h = getStatusBarHeight(c);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed positive height grows; match_parent and wrap_content are negative constants
        // and stay as they are. Calling this twice on the same view adds the height twice.
        if (lp != null && lp.height > 0) lp.height += h;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
    }

    // dark 为 true 时状态栏文字和图标为深色
    public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (activity == null) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
