/*
 * Title bar that inflates basis_title into itself, defaults to a white background, and takes its
 * initial right text and title from the view's tag and contentDescription. The back button finds
 * the hosting Activity and calls onBackPressed. The setters make the right text visible when they
 * give it a listener, or text and colours.
 */
package com.yc.basis.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yc.basis.R;

/**
 * 标题栏：返回、标题、右侧文字。布局里可用 android:tag 给右侧文字，android:contentDescription 给标题。
 */
public class TitleLayout extends FrameLayout {

    private final TextView right;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.basis_title, this);
        // Only applied when the layout set no background.
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        right = findViewById(R.id.tv_title_right);
        if (getTag() != null) right.setText(getTag().toString());
        if (getContentDescription() != null) ((TextView) findViewById(R.id.tv_title)).setText(getContentDescription());
        findViewById(R.id.iv_title_back).setOnClickListener(v -> {
            // Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity is found;
            // if none is found, back does nothing.
            Context c = getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (c instanceof Activity) ((Activity) c).onBackPressed();
        });
    }

    public void setRightTvClick(View.OnClickListener listener) {
        right.setVisibility(VISIBLE);
        right.setOnClickListener(listener);
    }

    public void setTvRight(String text, int textColor, int bgColor) {
        right.setText(text);
        right.setTextColor(textColor);
        right.setBackgroundColor(bgColor);
        right.setVisibility(VISIBLE);
    }
}
