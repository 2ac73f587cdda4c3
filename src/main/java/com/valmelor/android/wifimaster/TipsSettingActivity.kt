package com.valmelor.android.wifimaster

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.valmelor.android.base_api_keep.KeepStringDecoder
import com.valmelor.android.base_api_keep.R

class TipsSettingActivity : AppCompatActivity() {

    var animatorSet: AnimatorSet? = null

    // View 初始化
    private fun initViews() {
        val dialogTipsFinger = findViewById<ImageView>(R.id.dialog_tips_finger)
        startFingerAnimation(dialogTipsFinger)
        val tipsLayout = findViewById<FrameLayout>(R.id.tips_layout)
        tipsLayout.setOnTouchListener(View.OnTouchListener { view, event ->
            finish()
            false
        })
    }

    // 启动手指动画
    private fun startFingerAnimation(fingerView: ImageView) {
        KeepStringDecoder.decode(byteArrayOf(), byteArrayOf())
        KeepStringDecoder.decode(byteArrayOf(), byteArrayOf())
        val firstAnimator = ObjectAnimator.ofFloat(
            fingerView,
            KeepStringDecoder.decode(byteArrayOf(), byteArrayOf()),
            1f,
            1.3f
        )
        firstAnimator.duration = 800
        firstAnimator.repeatCount = ValueAnimator.INFINITE
        firstAnimator.repeatMode = ValueAnimator.REVERSE

        val secondAnimator = ObjectAnimator.ofFloat(
            fingerView,
            KeepStringDecoder.decode(byteArrayOf(), byteArrayOf()),
            1f,
            1.3f
        )
        secondAnimator.duration = 800
        secondAnimator.repeatCount = ValueAnimator.INFINITE
        secondAnimator.repeatMode = ValueAnimator.REVERSE

        animatorSet = AnimatorSet()
        animatorSet?.play(firstAnimator)?.with(secondAnimator)
        animatorSet?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tips_setting)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        animatorSet?.cancel()
    }
}
