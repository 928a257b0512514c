/*
 * Shows each option of the matching game as a row: the option's image, the placed answer's image
 * above it, and a background colour for the result. Each bind makes the row a drop target that
 * takes answers only while the option is empty. A drop stores the answer on the option, shows it,
 * and hands it to the listener to judge. The listener reports back through setAnswerResult and
 * revertAnswer. Call setColors and fill before rows are bound, because the colours default to 0
 * and the answers to an empty list.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.draganddrop.AnswerConsumer
import com.aldenor.orpheodroidui.stop.draganddrop.AnswerDropListener
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.model.OptionRaw
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption

/**
 * The options: each shows its image, the answer dropped on it, and the result's colour. A free
 * option takes dropped answers and hands them to the listener.
 */
class OptionsAdapter(private val listener: AnswerGameListener) : RecyclerView.Adapter<OptionsAdapter.Holder>() {

    class Holder(val optionImage: ImageView, val answerImage: ImageView, itemView: FrameLayout) : RecyclerView.ViewHolder(itemView)

    var options: List<ImageOption> = emptyList()
        private set
    private var answers: List<ImageAnswer> = emptyList()
    private var colorRight = 0
    private var colorWrong = 0

    fun setColors(colorRight: Int, colorWrong: Int) {
        this.colorRight = colorRight
        this.colorWrong = colorWrong
    }

    /** Shows the game's options, with the right answers that the saved state placed. */
    fun fill(gameAsset: GameAsset, optionsRaw: List<OptionRaw>, answersRaw: List<Int>) {
        options = gameAsset.options
        answers = gameAsset.answers
        // zip pairs saved states with options by position and stops at the shorter list. Only
        // right entries are restored, so a saved wrong answer leaves its option empty.
        optionsRaw.zip(options).filter { (raw, _) -> raw.isRight }.forEach { (raw, option) ->
            option.answer = answers[raw.answerIndex]
            option.result = true
        }
        notifyDataSetChanged()
    }

    fun setAnswerResult(isRight: Boolean, optionIndex: Int) {
        // optionIndex is the option's number, which can differ from its list position, so the row
        // is found by searching.
        val position = options.indexOfFirst { it.index == optionIndex }
        options[position].result = isRight
        notifyItemChanged(position)
    }

    fun revertAnswer(option: ImageOption) {
        option.answer = null
        option.result = null
        // indexOf matches by identity, since ImageOption keeps the default equals.
        notifyItemChanged(options.indexOf(option))
    }

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = parent.resources.getDimensionPixelSize(R.dimen.matching_item_size)
        val item = FrameLayout(parent.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size) }
        val optionImage = ImageView(parent.context).also { item.addView(it, FrameLayout.LayoutParams(-1, -1)) }
        // Added second, the answer image is drawn over the option image; -1 is MATCH_PARENT.
        val answerImage = ImageView(parent.context).also { item.addView(it, FrameLayout.LayoutParams(-1, -1)) }
        return Holder(optionImage, answerImage, item)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = options[position]
        holder.optionImage.setImageBitmap(option.image)
        holder.answerImage.setImageBitmap(option.answer?.image)
        holder.itemView.setBackgroundColor(
            when (option.result) {
                true -> colorRight
                false -> colorWrong
                null -> Color.TRANSPARENT
            })
        // The new listener replaces the one set on the recycled row, so drops go to the option
        // bound now.
        AnswerDropListener(holder.itemView, object : AnswerConsumer {
            override fun consumeAnswer(index: Int) {
                // Set before processAnswer, because the judging reads option.answer.
                option.answer = answers[index]
                holder.answerImage.setImageBitmap(answers[index].image)
                listener.processAnswer(option, holder.answerImage)
            }

            override fun isRightAnswer(answerIndex: Int) = listener.checkAnswer(option, answers[answerIndex])

            // Checked when a drag starts, so an option that is already taken sits out the whole
            // drag.
            override fun isFree() = option.answer == null
        })
    }
}
