/*
 * Shows a dialog whose inflated layout is resized to the measured screen width and height. Every
 * constructor stores the context first and then calls initView, because the inflation reads
 * mContext.
 */
package com.valmelor.android.wifimaster.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valmelor.android.base_api_keep.R
import com.valmelor.android.common.DisplayUtils

/**
 * Full-screen tips dialog; both of its buttons simply dismiss it.
 */
class FingerTipsDialog : Dialog {
    /**
     * This context is used only for inflation. It must be set before initView runs.
     */
    private var mContext: Context? = null

    constructor(context: Context) : super(context) {
        mContext = context
        initView()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        mContext = context
        initView()
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(
        context,
        cancelable,
        cancelListener
    ) {
        mContext = context
        initView()
    }

    @SuppressLint("MissingInflatedId")
    private fun initView() {
        // The layout is inflated with a null parent, so the root's layout params are not applied.
        // The inner layout is therefore sized explicitly below.
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_finger_tips_layout, null)
        setContentView(view)
        val width = DisplayUtils.getScreenWidth(context)
        val height = DisplayUtils.getScreenHeight(context)
        val fingerLayout = view.findViewById<FrameLayout>(R.id.dialog_finger_layout)
        // The FrameLayout gets the exact screen size reported by DisplayUtils, for example 1080 by
        // 2340, so it covers the whole display.
        fingerLayout.layoutParams = FrameLayout.LayoutParams(width, height)

        // Clicks on the to_commit and to_cancel views are wired here. Both handlers end the dialog
        // the same way.
        view.findViewById<TextView>(R.id.to_commit).setOnClickListener {
            onCommitClick(it)
        }
        view.findViewById<TextView>(R.id.to_cancel).setOnClickListener {
            onCancelClick(it)
        }
    }

    /**
     * The clicked view is ignored and the dialog is simply dismissed.
     */
    private fun onCancelClick(view: View?) {
        dismiss()
    }

    private fun onCommitClick(view: View?) {
        dismiss()
    }
}
