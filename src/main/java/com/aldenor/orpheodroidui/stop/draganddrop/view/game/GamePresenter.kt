package com.aldenor.orpheodroidui.stop.draganddrop.view.game

import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption
import java.io.IOException

/**
 * Presenter of the matching game. The stop's question is its property `matching_question`; its
 * options are the assets of usage `matching_option_<n>`, its answers (propositions) those of usage
 * `matching_proposition_<n>`, right on option n, in the order of the stop's asset refs; the game
 * audio has usage `matching_audio`.
 */
class GamePresenter {

    private var view: GameView? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var destroyed = false

    var mediaPlayer: MediaPlayer? = null
        private set

    fun setView(view: GameView) {
        this.view = view
    }

    /** Downloads the stop's assets, then renders the game and plays the audio from the resume point (-1: the start). */
    fun loadGame(stop: Stop, tour: Tour, previousResumePoint: Int) {
        val view = view!!
        val context = view.context()!!
        val dataPersistence = DataFilesPersistence(context)
        view.showProgress()
        view.setQuestion(TourMLManager.getInstance().getProperty(stop, "matching_question") ?: "")
        DownloadManager.getInstance().downloadStopAssets(context, tour, stop, dataPersistence, object : DownloadAssetHandler {
            override fun onDownloadedAllAssets() {
                val gameAsset = readGame(stop, tour, dataPersistence)
                val audio = dataPersistence.getSource(TourMLManager.getInstance().getAsset(tour, stop, "matching_audio"))
                mainHandler.post {
                    if (destroyed) return@post
                    view.hideProgress()
                    view.renderGame(gameAsset)
                    audio?.let { play(it.filePath, previousResumePoint) }
                }
            }

            override fun onError(e: Throwable) {
                Log.e("GamePresenter", "Game loading error", e)
                mainHandler.post { if (!destroyed) view.hideProgress() }
            }
        })
    }

    private fun readGame(stop: Stop, tour: Tour, dataPersistence: IDataPersistence): GameAsset {
        val options = mutableListOf<ImageOption>()
        val answers = mutableListOf<ImageAnswer>()
        stop.assetRefList.orEmpty().forEach { ref ->
            val usage = ref.usage ?: return@forEach
            val image = { dataPersistence.getSource(TourMLManager.getInstance().getAsset(tour, stop, usage))?.let { BitmapFactory.decodeFile(it.filePath) } }
            if (usage.startsWith(OPTION)) {
                options += ImageOption(usage.removePrefix(OPTION).toInt(), image())
            } else if (usage.startsWith(PROPOSITION)) {
                answers += ImageAnswer(answers.size, usage.removePrefix(PROPOSITION).toInt(), image())
            }
        }
        return GameAsset(options, answers)
    }

    /** An audio file that fails to prepare is logged, and the game goes on without it. */
    private fun play(path: String, position: Int) {
        val player = MediaPlayer()
        try {
            player.setDataSource(path)
            player.prepare()
        } catch (e: IOException) {
            Log.e("GamePresenter", "Audio playing error", e)
            player.release()
            return
        }
        if (position != -1) player.seekTo(position)
        player.start()
        mediaPlayer = player
    }

    fun checkAnswer(option: ImageOption, answer: ImageAnswer): Boolean = answer.optionIndex == option.index

    /**
     * Judges the answer dropped on the option: a wrong one goes back, and when every option is
     * right the board freezes and the victory screen opens.
     */
    fun newAnswer(option: ImageOption, options: List<ImageOption>, imageView: ImageView) {
        val view = view ?: return
        val answer = option.answer ?: return
        val isRight = checkAnswer(option, answer)
        view.renderResult(isRight, option.index)
        if (!isRight) {
            // renderResult may have ended the game
            if (!destroyed) view.revertResult(option, answer, imageView)
        } else if (options.all { it.result == true }) {
            view.freeze()
            view.redirectToBravo()
        }
    }

    fun destroy() {
        destroyed = true
        mediaPlayer?.release()
        mediaPlayer = null
    }

    companion object {
        const val OPTION = "matching_option_"
        const val PROPOSITION = "matching_proposition_"
    }
}
