/*
 * A horizontal bar built in code. Its views are added in declaration order, so the fields fix the
 * left-to-right layout of back, title, score, close and menu. Screens toggle the buttons and
 * replace their listeners after construction.
 */
package com.aldenor.orpheodroidui.navigation

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.aldenor.orpheodroidui.R

/**
 * The screens' action bar: back, title, score, close and menu.
 */
class OrpheoActionBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Assumes the bar sits in an Activity context; otherwise this cast fails on tap.
     */
    val backButton = button(R.string.action_back) { (context as Activity).onBackPressed() }
    /**
     * Zero width with weight 1, so the title takes whatever space the buttons leave.
     */
    val titleView = TextView(context).also { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    val scoreView = TextView(context).also { it.visibility = GONE; addView(it) }
    val closeButton = button(R.string.action_close) { (context as Activity).finish() }
    /**
     * Does nothing until setOnClickMenuListener replaces the listener.
     */
    val menuButton = button(R.string.action_menu) {}

    private fun button(text: Int, onClick: View.OnClickListener) = Button(context).also {
        it.setText(text)
        it.setOnClickListener(onClick)
        addView(it)
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun displayBack(display: Boolean) {
        backButton.visibility = if (display) VISIBLE else GONE
    }

    fun displayClose(display: Boolean) {
        closeButton.visibility = if (display) VISIBLE else GONE
    }

    fun setOnClickBackListener(listener: View.OnClickListener) = backButton.setOnClickListener(listener)

    fun setOnClickMenuListener(listener: View.OnClickListener) = menuButton.setOnClickListener(listener)

    /** Shows the score once it is not zero. */
    fun setScore(score: Int) {
        // The text updates even while hidden; for example, a score of 0 is set but not shown.
        scoreView.text = score.toString()
        scoreView.visibility = if (score != 0) VISIBLE else GONE
    }
}
