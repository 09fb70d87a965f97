/*
 * Starts MainActivity and checks the bottom tabs. The pager opens on page 0 with the first tab in
 * the highlight colour, and clicking the third tab moves to page 2, moves the highlight to that
 * tab and gives it a new top icon.
 */
package com.yc.ocr;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.yc.ocr.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class MainActivityTest extends AppTest {

    /** Job 1: the app starts on 首页; tapping a tab switches the page, its colour and its icon. */
    @Test
    public void tabsSwitchPageColourAndIcon() {
        MainActivity main = start(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.vp_main);
        TextView one = main.findViewById(R.id.tv_main_one);
        TextView three = main.findViewById(R.id.tv_main_three);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("首页", one.getText().toString());
        int selected = main.getColor(R.color.main_color);
        assertEquals(selected, one.getCurrentTextColor());
        // Index 1 of getCompoundDrawables is the top drawable; it is kept to check by identity
        // that selecting the tab sets a different drawable object.
        android.graphics.drawable.Drawable before = three.getCompoundDrawables()[1];

        three.performClick();
        // The page change may land after performClick returns, so this waits for it.
        await(() -> pager.getCurrentItem() == 2);
        assertEquals(selected, three.getCurrentTextColor());
        assertEquals(main.getColor(R.color.color_CCCCCC), one.getCurrentTextColor());
        assertNotSame(before, three.getCompoundDrawables()[1]);
        assertEquals("我的", three.getText().toString());
    }
}
