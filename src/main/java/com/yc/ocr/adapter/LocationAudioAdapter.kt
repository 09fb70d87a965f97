/*
 * RecyclerView adapter that lists recorded audio items, plays one of them at a time through a
 * shared MediaPlayerUtils, and sends audio off for speech-to-text. Playback state is index, the
 * position of the playing row, plus a Handler that redraws that row every second. pause() stops
 * the player and clears both. For transcription, upFile returns a task id that is stored on the
 * item and in the database. getValue then asks for results by task id and writes the returned text
 * into the items. activity and helper must be assigned before rows are bound or clicked.
 */
package com.yc.ocr.adapter

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.yc.basis.base.CommonRecyclerAdapter
import com.yc.basis.base.RecyclerViewHolder
import com.yc.basis.http.BaseHttpListener
import com.yc.basis.share.SystemShareUtils
import com.yc.basis.utils.DataUtils
import com.yc.basis.utils.File10Util
import com.yc.basis.utils.SPUtils
import com.yc.basis.utils.Toaster
import com.yc.ocr.R
import com.yc.ocr.baidu.BaiDuUtils3
import com.yc.ocr.db.DBHelper2
import com.yc.ocr.dialog.LoginDialog
import com.yc.ocr.entity.DataEntity2
import com.yc.ocr.ui.LocationAudio2Activity
import com.yc.ocr.ui.TextNewsActivity
import com.yc.ocr.utils.MediaPlayerUtils

/**
 * 音频适配器
 */
class LocationAudioAdapter(context: Context, datas: List<DataEntity2>) :
    CommonRecyclerAdapter<DataEntity2>(
        context, datas, R.layout.activity_location_audio_item
    ) {
    /**
     * One player serves every row; only the row at index uses it.
     */
    var utils: MediaPlayerUtils
    /**
     * -1 means no row is playing; otherwise this is a position in mDatas.
     */
    var index = -1
    /**
     * Null while no refresh loop is running. A play click creates it and pause() clears it.
     */
    var mHandler: Handler? = null

    /**
     * lateinit: convert and the click handlers read it, so it must be set before binding or they
     * throw UninitializedPropertyAccessException.
     */
    lateinit var activity: LocationAudio2Activity

    lateinit var helper: DBHelper2;


    init {
        utils = MediaPlayerUtils()
        index = -1
        // When playback ends on its own, the row's flag is cleared and index is reset, so the next
        // handler tick finds -1 and calls pause().
        utils.setPlayOk(object : MediaPlayerUtils.PlayOk {
            override fun onCompletion(mp: MediaPlayer?) {
                if (index != -1) {
                    mDatas[index].isPlay = false
                    notifyItemChanged(index)
                    index = -1
                }
            }
        })
    }

    // Refreshes the playing item once a second until playback stops
    fun initHandler() {
        // The no-argument Handler uses the looper of the calling thread. Each tick redraws the
        // playing row and schedules itself again one second later. Once index is -1 it calls
        // pause(), which drops the handler and ends the loop.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (index != -1) {
                    notifyItemChanged(index)
                    sendEmptyMessageDelayed(1, 1000)
                } else {
                    pause()
                }
            }
        }
        if (mHandler != null) {
            // The first tick uses what = 1, which is the message pause() removes.
            mHandler!!.sendEmptyMessageDelayed(1, 1000)
        }
    }

    override fun convert(viewHolder: RecyclerViewHolder, item: DataEntity2, position: Int) {
        val ll_create_item_audio = viewHolder.getView<View>(R.id.ll_create_item_audio)
        val iv_create_item_audioPlay = viewHolder.getView<ImageView>(R.id.iv_create_item_audioPlay)
        val tv_create_item_startTime = viewHolder.getView<TextView>(R.id.tv_create_item_startTime)
        val tv_create_item_endTime = viewHolder.getView<TextView>(R.id.tv_create_item_endTime)
        val tv_create_item_audioName = viewHolder.getView<TextView>(R.id.tv_create_item_audioName)
        val sb_create_item_bar = viewHolder.getView<SeekBar>(R.id.sb_create_item_bar)
        val iv_create_item_delete = viewHolder.getView<ImageView>(R.id.iv_create_item_delete)
        val view_create_item_line = viewHolder.getView<View>(R.id.view_create_item_line)
        val iv_create_item_share = viewHolder.getView<View>(R.id.iv_create_item_share)
        val iv_create_item_zwz = viewHolder.getView<View>(R.id.iv_create_item_zwz)




        ll_create_item_audio.visibility = View.GONE
        // The last row hides its divider line.
        if (position == mDatas.size - 1) {
            view_create_item_line.visibility = View.GONE
        } else {
            view_create_item_line.visibility = View.VISIBLE
        }


        ll_create_item_audio.visibility = View.VISIBLE
        tv_create_item_endTime.text = item.endTime
        tv_create_item_audioName.text = File10Util.getName(item.path)

        // A playing row takes its current time and progress from the player. These values change
        // only because the handler tick calls notifyItemChanged each second.
        if (item.isPlay) {
            iv_create_item_audioPlay.setImageResource(R.drawable.zanting)
            tv_create_item_startTime.text = utils.time
            sb_create_item_bar.progress = utils.pro

            // If the stored end time differs from the player's formatted duration, it is
            // overwritten and saved through helper, so the row shows the right length after
            // playback stops.
            if (item.endTime != utils.calculateTime(utils.duration)) {
                item.endTime = utils.calculateTime(utils.duration)
                helper.updateHistory(item)
            }

            tv_create_item_endTime.text = item.endTime
        } else {
            iv_create_item_audioPlay.setImageResource(R.drawable.bofang)
            tv_create_item_startTime.text = "00:00:00"
            sb_create_item_bar.progress = 0
        }

        iv_create_item_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Deleting the playing row stops playback first, so index is not left pointing at
                // a removed position.
                if (index == position) {
                    pause()
                }
                activity.delete(item)
            }

        })

        iv_create_item_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SystemShareUtils.shareFile(item.path)
            }
        })
        iv_create_item_zwz.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!SPUtils.isLogin()) {
                    LoginDialog(activity).myShow()
                    return
                }



                // Three cases apply. With a task id and text, the text screen opens. With a task
                // id but no text, the results are requested again. With no task id, the file is
                // uploaded.
                if (!DataUtils.isEmpty(item.taskId)) {

                    if (!DataUtils.isEmpty(item.text)) {
                        val intent = Intent(mContext, TextNewsActivity::class.java)
                        intent.putExtra("pid", item.id)
                        intent.putExtra("value",item.text)
                        mContext.startActivity(intent)
                    } else {
                        Toaster.toast("已经提交转文字中，请稍后，可能需要几分钟。。。")

                        val strings = ArrayList<String>()

                        // Every item with a task id but no text is collected, so one request
                        // refreshes all pending rows. For example, if two of five items are
                        // pending, the request carries two ids.
                        for (i in mDatas.indices) {
                            if (!DataUtils.isEmpty(mDatas[i].taskId) && DataUtils.isEmpty(mDatas[i].text) && mDatas[i].taskId !== null) {
                                strings.add(mDatas[i].taskId)
                            }
                        }

                        if (strings.size > 0) {
                            getValue(strings)
                        }

                    }


                } else {

                    // A non-VIP user whose stored count under the key 文字 is above 1 gets the VIP
                    // prompt instead of an upload.
                    if (SPUtils.getNumber("文字") > 1 && !SPUtils.isVip()) {
                        activity.showVip()
                        return
                    }

                    activity.showLoadLayout()
                    // On success, the value's string is the task id. It is saved on the item and
                    // in the database, then queried at once.
                    BaiDuUtils3.upFile(item.path, object : BaseHttpListener() {
                        override fun success(value: Any?) {
                            val s = value.toString()
                            item.taskId = s
                            helper.updateAudio(item.id, s)

                            val strings = ArrayList<String>()
                            strings.add(s)
                            getValue(strings)

                            Toaster.toast("已经提交转文字中，请稍后，可能需要几分钟。。。")
                            notifyItemChanged(position)
                            activity.removeLoadLayout()
                        }

                        // The loading layout is removed on both success and error.
                        override fun error(msg: String?) {
                            Toaster.toast("语音转文字失败")
                            activity.removeLoadLayout()
                        }

                    })

                }

            }
        })



        sb_create_item_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Seeking only moves the player for the row that is playing; any other row's bar snaps
            // back to 0.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (index == position && item.isPlay) {
                    if (seekBar != null) {
                        utils.setSeekTo(seekBar.progress)
                    }
                } else {
                    sb_create_item_bar.progress = 0
                }
            }
        })
        iv_create_item_audioPlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // pause() resets index to -1, so after a pause, tapping the same row goes through
                // the other branch and restarts the file with initUrl.
                if (index == position) {
                    if (item.isPlay) {
                        item.isPlay = false
                        pause()
                    } else {
                        if (mHandler == null) {
                            initHandler()
                        }
                        item.isPlay = true
                        utils.initUrl(item.path)
                    }
                } else {
                    // Starting another row clears the earlier item's play flag and redraws that row,
                    // so only one item is shown as playing.
                    if (index != -1) {
                        mDatas[index].isPlay = false
                        notifyItemChanged(index)
                    }
                    index = position
                    item.isPlay = true
                    utils.initUrl(item.path)
                    if (mHandler == null) {
                        initHandler()
                    }
                }
            }
        })
    }

    /**
     * Stops the player and removes pending ticks. It then drops the handler, so the next play
     * creates a fresh one, and clears the playing row's flag and redraws it.
     */
    fun pause() {
        utils.pause()
        if (mHandler != null) {
            mHandler!!.removeMessages(0)
        }

        if (mHandler != null) {
            mHandler!!.removeMessages(1)
        }
        mHandler = null
        if (index != -1) {
            mDatas[index].isPlay = false
            notifyItemChanged(index)
        }
        index = -1
    }

    /**
     * On success, the result is cast to a map from task id to text. The database is updated first,
     * then each item whose task id is a key gets that text, and the whole list redraws.
     */
    fun getValue(strings: ArrayList<String>) {
        BaiDuUtils3.getValue(strings, object : BaseHttpListener() {

            override fun success(o: Any?) {
                val map = o as HashMap<String, String>

                helper.updateAudioTaskId(map)

                for (entity in mDatas) {
                    if (!DataUtils.isEmpty(entity.taskId) && map.containsKey(entity.taskId)) {
                        entity.text = map.get(entity.taskId).toString()
                    }
                }

                notifyDataSetChanged()
            }

            // On error nothing changes, so the items stay pending, and tapping a pending row
            // queries again.
            override fun error(msg: String?) {

            }
        })
    }
}
