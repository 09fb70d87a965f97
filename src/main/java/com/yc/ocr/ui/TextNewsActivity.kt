/*
 * Shows a text from the intent for editing; the title bar's right button saves it to the history
 * row given by pid, copies it to the clipboard and closes.
 */
package com.yc.ocr.ui

import android.view.View
import com.yc.basis.base.BasisBaseActivity
import com.yc.basis.utils.DataUtils
import com.yc.basis.utils.Toaster
import com.yc.ocr.R
import com.yc.ocr.db.DBHelper2
import kotlinx.android.synthetic.main.activity_text.*

class TextNewsActivity : BasisBaseActivity() {

    lateinit var helper: DBHelper2
    lateinit var value : String
    var pid = -1
    override fun baseClick(v: View?) {
    }

    override fun initView() {
        setContentView(R.layout.activity_text)
        helper = DBHelper2(this)

        pid = intent.getIntExtra("pid",-1)
        // The "value" extra is required; without it the !! throws while the screen opens.
        value = intent.getStringExtra("value")!!

        et_text_msg.setText(value)
    }

    override fun initData() {
        titleLayout.setRightTvClick(View.OnClickListener {
            // Empty input is rejected by showing the field's hint as the message, leaving the row
            // untouched.
            if(DataUtils.isEmpty(et_text_msg)){
                Toaster.toast(et_text_msg.hint.toString())
                return@OnClickListener
            }
            helper.updateHistoryText(et_text_msg.text.toString(),pid)
            DataUtils.copy(et_text_msg.text.toString())
            Toaster.toast("已复制")
            finish()
        })
    }

    override fun onDestroy() {
        helper.close()
        super.onDestroy()
    }
}
