/*
 * The screen side of the matching game, driven by GamePresenter. loadGame calls showProgress and
 * setQuestion, then hideProgress and renderGame once assets arrive. newAnswer calls renderResult,
 * then revertResult for a wrong answer, or freeze and redirectToBravo once every option is right.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.game

import android.content.Context
import android.widget.ImageView
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption

/** The matching game's screen, driven by [GamePresenter]. */
interface GameView {
    fun context(): Context?

    fun setQuestion(question: String)

    fun renderGame(gameAsset: GameAsset)

    fun renderResult(isRight: Boolean, optionIndex: Int)

    fun revertResult(option: ImageOption, answer: ImageAnswer, imageView: ImageView)

    /** Stops the board from moving answers. */
    fun freeze()

    fun redirectToBravo()

    fun showProgress()

    fun hideProgress()
}
