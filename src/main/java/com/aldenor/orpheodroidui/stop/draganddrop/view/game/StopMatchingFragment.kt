/*
 * Runs a drag-and-drop matching game for one stop. The options grid and answers list are built
 * from resource booleans and theme colors, and the stop and tour are then handed to GamePresenter.
 * The options adapter gets this fragment as its AnswerGameListener, so a drop on an option comes
 * back through processAnswer and checkAnswer and goes on to the presenter. The GameView overrides
 * (setQuestion, renderGame, renderResult, revertResult, redirectToBravo) update the screen or end
 * the game. Adapter state and media position are saved to the bundle and read back in
 * onViewCreated before loadGame, so renderGame can refill both adapters with what was left on
 * screen.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.game

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.draganddrop.AnimationState
import com.aldenor.orpheodroidui.stop.draganddrop.AnswerConsumer
import com.aldenor.orpheodroidui.stop.draganddrop.AnswerDropListener
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.AnswerGameListener
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.AnswersAdapter
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.GameHelper
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.OptionsAdapter
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.model.OptionRaw
import com.aldenor.orpheodroidui.stop.draganddrop.view.answer.StopMatchingAnswerFragment
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption

import kotlinx.android.synthetic.main.activity_matching.*

class StopMatchingFragment : StopFragment(),
    AnswerGameListener,
    GameView {

    // Defaults to true on a fresh start, but a restored bundle that lacks the key gives false.
    private var isPlaying: Boolean = true

    // Its isAnimated flag serves as a busy marker: animateBack starts a return animation only
    // while it is false.
    private val animationState = AnimationState()

    // The green and red defaults are replaced by theme colors in colorsInit, which also pushes
    // both colors into the options adapter.
    private var colorRightAnswer: Int = Color.GREEN

    private var colorWrongAnswer: Int = Color.RED

    // Receives this fragment as its AnswerGameListener, which is how processAnswer and checkAnswer
    // get called.
    private val optionsAdapter: OptionsAdapter = OptionsAdapter(this)
    private val answersAdapter: AnswersAdapter = AnswersAdapter()
    private val presenter: GamePresenter =
        GamePresenter()

    // Both lists are empty on a fresh start and filled from the bundle on recreation; renderGame
    // passes them to the adapters so they can restore placed and detached answers.
    private var optionsRaw: MutableList<OptionRaw> = mutableListOf()
    private var answersRaw: MutableList<Int> = mutableListOf()

    override fun preferredScreenOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_matching, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(view, savedInstanceState)

        // A value of -1 means no saved media position; it is passed unchanged to loadGame.
        var previousResumePoint = -1


        // The bundle is null on first creation, so this block is skipped and the defaults above
        // stay in place.
        savedInstanceState?.run {
            optionsRaw = getParcelableArrayList<OptionRaw>(RAW_OPTION)?.toMutableList() ?: mutableListOf()
            answersRaw = getIntegerArrayList(RAW_ANSWER)?.toMutableList() ?: mutableListOf()
            previousResumePoint = getInt(SAVED_INSTANCE_PREVIOUS_POSITION, -1)
            isPlaying = getBoolean(SAVED_INSTANCE_IS_PLAYING, false)
        }

        // Runs before the adapters are filled, so options are drawn with the theme colors from the
        // start.
        colorsInit()

        // Registers the view before loadGame below, so the presenter has a view to render into
        // when the game loads.
        presenter.setView(this)

        // The property is read twice; the second read is non-null-asserted because the first one
        // has just been checked.
        if (ThemeManager.getInstance().getProperty("theme_quizz_color_tabs_propositions") != null) {
            answersRelativeLayout.setBackgroundColor(
                ThemeManager.getInstance().getProperty(
                    "theme_quizz_color_tabs_propositions"
                )!!
            )
        }

        // The two branches cover both values of the same flag: 2 columns when it is false and 4
        // when it is true.
        if (!resources.getBoolean(R.bool.optionsRecycleViewHorizontal)) {
            optionsRecyclerView.layoutManager = GridLayoutManager(context, 2)
        } else if (resources.getBoolean(R.bool.optionsRecycleViewHorizontal)) {
            optionsRecyclerView.layoutManager = GridLayoutManager(context, 4)
        }

        optionsRecyclerView.adapter = optionsAdapter

        if (resources.getBoolean(R.bool.answerRecycleViewHorizontal)) {
            answersRecyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        } else if (!resources.getBoolean(R.bool.answerRecycleViewHorizontal)) {
            answersRecyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }

        answersRecyclerView.adapter = answersAdapter
        // Raises the recycled-view pool for view type 0 to 100 in both lists, so many item views
        // can be kept for reuse.
        answersRecyclerView.recycledViewPool.setMaxRecycledViews(0, 100)
        optionsRecyclerView.recycledViewPool.setMaxRecycledViews(0, 100)

        // Main container view to support gestures of movement for the answer to be placed
        AnswerDropListener(wrapperRelativeLayout, object : AnswerConsumer {
            // An answer dropped on the wrapper itself, outside any option, is handed back to the
            // answers list at its index.
            override fun consumeAnswer(index: Int) {
                answersAdapter.answerReturned(index)
            }

            // So does an answer released where no target takes it.
            override fun dragEndedWithoutDrop(index: Int) = consumeAnswer(index)

            // This consumer accepts every drop and is always free; right or wrong is judged only
            // through checkAnswer.
            override fun isRightAnswer(answerIndex: Int): Boolean {
                return true
            }

            override fun isFree(): Boolean {
                return true
            }
        })

        // Throws if mStop or mTour is null, so both must be set before the view is created.
        presenter.loadGame(mStop!!, mTour!!, previousResumePoint)

        questionTextView.setTextSize(FontSize.subtitle1)
    }

    private fun colorsInit() {
        colorRightAnswer = ThemeManager.getInstance().getColor(
            "theme_quizz_color_right_answer",
            Color.GREEN
        )

        colorWrongAnswer = ThemeManager.getInstance()
            .getColor("theme_quizz_color_wrong_answer", Color.RED)

        optionsAdapter.setColors(colorRightAnswer, colorWrongAnswer)
    }

    // Stores the detached answers as integers and the option state as parcelables, read back under
    // the same keys in onViewCreated.
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        with(savedInstanceState) {
            putIntegerArrayList(
                RAW_ANSWER,
                GameHelper.getDetachedAnswers(
                    answersAdapter.options
                )
            )
            putParcelableArrayList(
                RAW_OPTION,
                GameHelper.getOptionsState(
                    optionsAdapter.options
                )
            )

            // With no media player, -1 and false are written, matching the defaults used when
            // restoring.
            putInt(SAVED_INSTANCE_PREVIOUS_POSITION, presenter.mediaPlayer?.currentPosition ?: -1)
            putBoolean(SAVED_INSTANCE_IS_PLAYING, presenter.mediaPlayer?.isPlaying ?: false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // redirectToEnd also destroys the presenter, so after a game ends this call can run a
        // second time.
        presenter.destroy()
    }

    override fun context(): Context? {
        return context
    }

    /**
     * Set question view with passed text
     */
    override fun setQuestion(question: String) {
        questionTextView.text = question
    }

    override fun renderGame(gameAsset: GameAsset) {
        // fill options adapter
        optionsAdapter.fill(gameAsset, optionsRaw, answersRaw)
        answersAdapter.fill(gameAsset, answersRaw)
    }

    /**
     * Hand the user selection to the presenter in order to decide
     * if it is the right or wrong answer
     *
     * @param option user selected element
     * @param imageView view of the dropped answer
     */
    override fun processAnswer(option: ImageOption, imageView: ImageView) {
        // Passes the whole current options list along with the dropped option and its view.
        presenter.newAnswer(option, optionsAdapter.options, imageView)
    }

    /**
     * Interrogate game presenter in order to know if the operation
     * of drag and drop is a right operation
     */
    override fun checkAnswer(option: ImageOption, answer: ImageAnswer): Boolean {
        return presenter.checkAnswer(option, answer)
    }

    /**
     * Render the option as right or wrong, ending the game on a wrong
     * answer when defeat is enabled
     */
    override fun renderResult(isRight: Boolean, optionIndex: Int) {
        // The option is colored first; on a wrong answer with defeat enabled, the game then ends
        // at once as a loss.
        optionsAdapter.setAnswerResult(isRight, optionIndex)
        if (!isRight && isDefeatEnabled()) {
            redirectToEnd(false)
        }
    }

    override fun redirectToBravo() {
        redirectToEnd(true)
    }

    // Opens the answer screen with the stop id and a VICTORY flag, stops the presenter, and
    // finishes the current activity.
    private fun redirectToEnd(victory: Boolean) {
        val intent = StopMatchingAnswerFragment.getCallingIntent(context!!, mStop!!.id)
        intent.putExtra(ARG_STOP_ID, mStop?.id)
        intent.putExtra("VICTORY", victory)
        startActivity(intent)
        presenter.destroy()
        finishActivity()
    }

    /**
     * Show progress
     */
    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Hide Progress
     */
    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun refresh() {
    }

    /**
     * Revert result because of wrong answer by animating the
     * answer back to its origin
     * @param option user selected element
     * @param answer dropped answer
     * @param imageView view of the dropped answer
     */
    override fun revertResult(
        option: ImageOption,
        answer: ImageAnswer,
        imageView: ImageView
    ) {
        // Clearing the flag first means animateBack's guard always passes here, even after freeze
        // or an unfinished animation.
        animationState.isAnimated.set(false)
        animateBack(imageView, answer, option)
    }

    /**
     * Compute the location of the view on screen
     * @param view caller
     */
    private fun getPointInWindow(view: View): Point {
        val location = IntArray(2)
        // Screen coordinates are used for both views, so subtracting them gives offsets inside the
        // wrapper.
        view.getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    /**
     * Animate back to origin point the user selected item
     * in order to discard it from the drop area and reset the view status
     * @param userAnswerImageView
     * @param answer
     * @param option
     */
    private fun animateBack(
        userAnswerImageView: ImageView,
        answer: ImageAnswer,
        option: ImageOption
    ) {
        // Only one return animation runs at a time; a call made while the flag is set does
        // nothing.
        if (!animationState.isAnimated.get()) {
            animationState.isAnimated.set(true)
            // A temporary copy of the answer bitmap is laid over the dragged view and animated,
            // instead of moving the real item.
            val imgView = ImageView(context)
            imgView.setImageBitmap(answer.image)
            val pDragImage = getPointInWindow(userAnswerImageView)
            val pContainer = getPointInWindow(wrapperRelativeLayout)
            val param =
                RelativeLayout.LayoutParams(
                    userAnswerImageView.width,
                    userAnswerImageView.height
                )
            // For example, a dragged view at (400, 900) inside a wrapper at (0, 200) gets
            // leftMargin 400 and topMargin 700.
            param.leftMargin = pDragImage.x - pContainer.x
            param.topMargin = pDragImage.y - pContainer.y

            imgView.layoutParams = param
            wrapperRelativeLayout.addView(imgView)
            // The axis comes from a resource flag. The start value is the new view's translation,
            // which is 0 for a fresh view. The end value is the answers container's offset, e.g. a
            // container at x=1000 and a view at x=400 make it slide 600 px.
            val transitionAnimator =
                if (resources.getBoolean(R.bool.animationHorizontal)) {
                    ObjectAnimator.ofFloat(
                        imgView,
                        "translationX",
                        imgView.translationY,
                        getPointInWindow(answersRelativeLayout).x - pDragImage.x.toFloat()
                    )
                } else {
                    ObjectAnimator.ofFloat(
                        imgView,
                        "translationY",
                        imgView.translationX,
                        getPointInWindow(answersRelativeLayout).y - pDragImage.y.toFloat()
                    )
                }

            // The copy waits 500 ms before moving and then takes 100 ms, so a wrong result stays
            // visible briefly.
            transitionAnimator.startDelay = 500
            transitionAnimator.duration = 100
            transitionAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                // End and cancel do the same cleanup: they remove the copy, put the answer back in
                // the answers list, and clear the flag so later reverts can animate.
                override fun onAnimationEnd(animation: Animator?) {
                    wrapperRelativeLayout.removeView(imgView)
                    answersAdapter.returnAnswer(answer)
                    animationState.isAnimated.set(false)

                }

                override fun onAnimationCancel(animation: Animator?) {
                    wrapperRelativeLayout.removeView(imgView)
                    answersAdapter.returnAnswer(answer)
                    animationState.isAnimated.set(false)
                }

                override fun onAnimationStart(animation: Animator?) {
                    // The option is cleared only when the move actually begins, after the start
                    // delay.
                    optionsAdapter.revertAnswer(option)
                }
            })

            transitionAnimator.start()
        }
    }

    override fun freeze() {
        // Marks the animation state as busy; revertResult clears this flag again before it
        // animates.
        animationState.isAnimated.set(true)
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun clear() {
    }

    private fun isDefeatEnabled(): Boolean {
        // Defeat applies only to stops that define a quizz_lose_text property.
        return TourMLManager.getInstance().getProperty(mStop, "quizz_lose_text") != null
    }

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and onViewCreated.
         */
        const val RAW_ANSWER = "RAW_ANSWER"
        const val RAW_OPTION = "RAW_OPTION"
        const val SAVED_INSTANCE_PREVIOUS_POSITION = "PreviousPosition"
        const val SAVED_INSTANCE_IS_PLAYING = "IsPlaying"
    }
}
