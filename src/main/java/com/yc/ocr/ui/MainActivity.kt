/*
 * Builds the three-tab main screen by filling inherited lists with pages, tab labels, selected and
 * unselected icons and label colors, then empties the audio cache directory.
 */
package com.yc.ocr.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.yc.basis.ui.BasisMainVpActivity
import com.yc.basis.utils.DrawableUtil
import com.yc.basis.utils.File10Util
import com.yc.basis.widget.ViewPagerFixed
import com.yc.ocr.R
import com.yc.ocr.ui.fragment.MeFragment
import com.yc.ocr.ui.fragment.OneFragment
import com.yc.ocr.ui.fragment.TwoFragment
import java.io.File

class MainActivity : BasisMainVpActivity() {

    override fun initView() {
        setContentView(R.layout.activity_main)
        // ViewPager 初始化
        pager = findViewById<ViewPagerFixed>(R.id.vp_main)
        // 数据
        mData.add(OneFragment())
        mData.add(TwoFragment())
        mData.add(MeFragment())

        // 初始化文本和图片
        textViews.add(findViewById<TextView>(R.id.tv_main_one))
        textViews.add(findViewById<TextView>(R.id.tv_main_two))
        textViews.add(findViewById<TextView>(R.id.tv_main_three))
        drawablesY.add(DrawableUtil.getDrawable(R.drawable.shouye_s))
        drawablesY.add(DrawableUtil.getDrawable(R.drawable.wendang_s))
        drawablesY.add(DrawableUtil.getDrawable(R.drawable.wode_s))
        drawablesN.add(DrawableUtil.getDrawable(R.drawable.shouye))
        drawablesN.add(DrawableUtil.getDrawable(R.drawable.wendang))
        drawablesN.add(DrawableUtil.getDrawable(R.drawable.wode))
        colorN = resources.getColor(R.color.color_CCCCCC)
        colorY = resources.getColor(R.color.main_color)

        deleteCache()
    }

    private fun deleteCache() {
        // The directory must exist, since listFiles() returns null otherwise and !! throws; only
        // its direct files are removed, not nested ones.
        for (file in File(File10Util.getBasePath("audioCache")).listFiles()!!) {
            file.delete()
        }
    }

    override fun baseClick(v: View?) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first page, OneFragment, receives activity results.
        mData[0].onActivityResult(requestCode, resultCode, data)

    }
}
