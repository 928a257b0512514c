package com.aldenor.orpheodroidui.stop.draganddrop.view.answer

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.OrpheoTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.draganddrop.Optional

/**
 * The "matching answer" activity shows an answer (text and picture) after
 * a successful or a failed attempt in a matching game.
 *
 *
 * To build this activity, use  [StopMatchingAnswerFragment.getCallingIntent].
 */
class StopMatchingAnswerFragment : StopFragment(), MatchingAnswerView {

    /**
     * -1 means play the audio from the start. 0 restored from a saved state seeks to position 0.
     */
    private var previousPosition = -1
    private var isPlaying = true
    private val presenter = MatchingAnswerPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.stop_draganddrop_matching_answer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
      if (savedInstanceState != null) {
        // On recreation the saved position is passed to the presenter. A missing key gives 0, not
        // -1.
        previousPosition = savedInstanceState.getInt("PreviousPosition", 0)
        isPlaying = savedInstanceState.getBoolean("IsPlaying", false)
      }

        initUi()
        // This must run before loadAnswer, which reads the view and persistence set here.
        presenter.setView(this)
        presenter.loadAnswer(mStop!!, mTour!!, previousPosition)
        // The points are added once, on the first view creation, not again after recreation.
        if (savedInstanceState == null) updateScore()
    }

    /**
     * Set up UI components.
     */
    private fun initUi() {
        // Set up fonts and texts
        requireView().findViewById<OrpheoTextView>(R.id.answerTextView).setTextSize(FontSize.body1)
        // The key follows the outcome, e.g. "matching_answer_text" on victory and
        // "quizz_lose_text" otherwise.
        requireView().findViewById<OrpheoTextView>(R.id.answerTextView).text = TourMLManager.getInstance().getProperty<String>(mStop, getPropKey("text"))
        requireView().findViewById<OrpheoTextView>(R.id.answerMessageTextView).setTextSize(FontSize.H5)
        requireView().findViewById<OrpheoTextView>(R.id.answerMessageTextView).text = TourMLManager.getInstance().getProperty<String>(mStop, getPropKey("message"))
        requireView().findViewById<ProgressBar>(R.id.answerProgressBar).visibility = View.GONE

        // Set up color for banner
        if (isVictory() && ThemeManager.getInstance().getProperty<Any>("theme_quizz_color_banner_right_answer") != null) {
            // The theme colour is read as an Int. Its nullness is checked in the condition above, so
            // the !! holds.
            requireView().findViewById<OrpheoTextView>(R.id.answerMessageTextView).setBackgroundColor(ThemeManager.getInstance().getProperty<Int>("theme_quizz_color_banner_right_answer")!!)
        } else if (!isVictory() && ThemeManager.getInstance().getProperty<Any>("theme_quizz_color_banner_wrong_answer") != null) {
            requireView().findViewById<OrpheoTextView>(R.id.answerMessageTextView).setBackgroundColor(ThemeManager.getInstance().getProperty<Int>("theme_quizz_color_banner_wrong_answer")!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops and releases the audio player through the presenter's disposables.
        presenter.destroy()
    }

    override fun context(): Context? {
        return context
    }

    override fun renderImage(bitmapOptional: Optional<Bitmap>) {
        requireView().findViewById<ProgressBar>(R.id.answerProgressBar).visibility = View.GONE
        // The Optional may hold null, which clears the image view.
        requireView().findViewById<ImageView>(R.id.answerImageView).setImageBitmap(bitmapOptional.value)
    }

    private fun isVictory(): Boolean {
        // Both missing arguments and a missing "VICTORY" flag count as a victory.
        val args = arguments
        // puts by default victory
        return args == null || args.getBoolean("VICTORY", true)
    }

    /**
     * Gets the property key for this activity.
     *
     * @param suffix Property suffix
     * @return if activity represents a victory, returns "matching_answer_" + suffix.
     * Else returns "quizz_lose_" + suffix
     */
    override fun getPropKey(suffix: String): String {
        // Example: "points" gives "matching_answer_points" on victory and "quizz_lose_points"
        // otherwise.
        return (if (isVictory()) "matching_answer_" else "quizz_lose_") + suffix
    }

    override fun pause() {
       //No op
    }

    override fun resume() {
        //No op
    }

    override fun clear() {
        //No op
    }

    override fun refresh() {
        //No op
    }

    /**
     * Gets the "points" property of the stop and adds it to the player's score.
     */
    private fun updateScore() {
        Log.d("MatchingAnswerActivity", "updateScore()")
        val propKey = getPropKey("points")
        val pointsPropertyValue = TourMLManager.getInstance().getProperty<String>(mStop, propKey)

        if (pointsPropertyValue != null) {
            try {
                // A non-integer value is logged and ignored, leaving the score unchanged.
                val points = pointsPropertyValue.toInt()
                ScenarioManager.addToScore(context!!, mTour!!, points)
            } catch (e: NumberFormatException) {
                Log.w("MatchingAnswerActivity", "updateScore: failed to parse points '$pointsPropertyValue'", e)
            }
        } else Log.d("MatchingAnswerActivity", "updateScore: no score defined in $propKey")
    }

    override fun preferredScreenOrientation(): Int {
        // Rotation follows the sensor while respecting the user's rotation lock.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    companion object {

        /**
         * Gets calling intent for this activity.
         *
         * @param context Calling context
         */
        fun getCallingIntent(context: Context, stopId: String): Intent {
            // The stop id is passed under "ARG_STOP_ID" to the hosting activity.
            val intent = Intent(context, StopMatchingAnswerActivity::class.java)
            intent.putExtra(ARG_STOP_ID, stopId)
            return intent
        }
    }

}
