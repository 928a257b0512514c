/*
 * Lists the matching game's answers as image tiles, and a long press starts dragging one. A
 * dragged or placed answer stays in the list but is hidden as detached, so list positions keep
 * matching each answer's index. answerReturned or returnAnswer shows it again. fill runs first and
 * restores the detached answers from the saved indexes.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import android.content.ClipData
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer

/**
 * The answers still to place; a long press drags one (its index as the drag's local state) and
 * takes it out of the list until it returns.
 */
class AnswersAdapter : RecyclerView.Adapter<AnswersAdapter.Holder>() {

    class Holder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    var options: List<ImageAnswer> = emptyList()
        private set

    /** Shows the game's answers, less those that the saved state detached. */
    fun fill(gameAsset: GameAsset, answersRaw: List<Int>) {
        options = gameAsset.answers
        // answersRaw holds answer indexes, which are also list positions because answers are
        // numbered in list order.
        answersRaw.forEach { options[it].isDetached = true }
        notifyDataSetChanged()
    }

    fun answerReturned(index: Int) = returnAnswer(options[index])

    fun returnAnswer(answer: ImageAnswer) {
        answer.isDetached = false
        // answer.index serves as the adapter position.
        notifyItemChanged(answer.index)
    }

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = parent.resources.getDimensionPixelSize(R.dimen.matching_item_size)
        return Holder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val answer = options[position]
        holder.imageView.setImageBitmap(answer.image)
        // Hiding with GONE instead of removing keeps the item count and positions fixed.
        holder.imageView.visibility = if (answer.isDetached) View.GONE else View.VISIBLE
        // The drag's local state is the position, which the drop targets read as the answer index.
        // The returned flag tells the view whether the long press was handled.
        holder.imageView.setOnLongClickListener { view ->
            view.startDragAndDrop(ClipData.newPlainText("answer", "$position"), View.DragShadowBuilder(view), position, 0).also {
                if (it) {
                    // The tile is hidden only if the drag really started; a false result leaves it
                    // shown.
                    answer.isDetached = true
                    notifyItemChanged(position)
                }
            }
        }
    }
}
