/*
 * Shows a profile screen built only from string extras on the launching Intent: user id, mobile
 * number, nickname and avatar URL. The id and mobile values go straight into their text views.
 * Nickname and avatar are applied only when present. A copy control puts the id on the clipboard
 * through AppUtil, and a back control finishes the activity.
 */
package com.pelsaro.and.liuliu.activity.index

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.pelsaro.and.liuliu.BaseActivity
import com.pelsaro.and.liuliu.R
import com.pelsaro.and.liuliu.util.AppUtil

class PersonCenterActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_person_center)

        setActionBarTitle("个人中心")
        val uid = intent.getStringExtra("uid")
        val mobile = intent.getStringExtra("mobile")
        val nickname = intent.getStringExtra("nickname")
        val headimgurl = intent.getStringExtra("headimgurl")

        // The listener captures the uid read at creation, so it copies that same value on every
        // tap.
        findViewById<TextView>(R.id.tv_mine_id_copy).setOnClickListener {
            AppUtil.copy(activity, uid)
        }

        findViewById<TextView>(R.id.tv_mine_id).text = uid
        findViewById<TextView>(R.id.tv_mine_mobile).text = mobile


        // The bind label is shown when a nickname or an avatar URL (or both) was passed; with
        // neither, it keeps the visibility set in the layout.
        if (nickname != null) {
            findViewById<TextView>(R.id.tv_mine_nickname).text = nickname
            findViewById<TextView>(R.id.tv_person_center_bind).visibility = View.VISIBLE
        }


        if (headimgurl != null) {
            // CircleCrop through bitmapTransform makes Glide draw the loaded image cropped to a
            // circle.
            Glide.with(this).load(headimgurl).apply(RequestOptions.bitmapTransform(CircleCrop())).into(findViewById<ImageView>(R.id.iv_mine_avatar))
            findViewById<TextView>(R.id.tv_person_center_bind).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.tv_mine_back).setOnClickListener {
            finish()
        }


    }
}
