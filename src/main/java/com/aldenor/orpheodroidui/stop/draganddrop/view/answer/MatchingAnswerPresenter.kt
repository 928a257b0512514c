/*
 * Plays a stop's answer audio and shows its answer image, using property keys supplied by the
 * view. For audio, it downloads the matching asset, looks up its local file through persistence,
 * and then starts a MediaPlayer. For the image, it downloads the stop's assets, decodes the first
 * one whose usage matches, and hands it to the view on the main thread. setView must run before
 * loadAnswer, because it sets the view and the persistence that every download and lookup uses.
 * Every subscription goes into one CompositeDisposable, so destroy cancels pending work and
 * releases the player.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.answer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.util.Log

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.stop.draganddrop.Optional

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class MatchingAnswerPresenter {

    /**
     * Set in loadAnswer's success callback just before createMediaPlayer subscribes, which reads
     * it when it subscribes.
     */
    private var audioFilePath: String? = null

    private lateinit var view: MatchingAnswerView
    private lateinit var dataPersistence: DataFilesPersistence
    private val compositeDisposable = CompositeDisposable()

    fun setView(view: MatchingAnswerView) {
        this.view = view
        dataPersistence = DataFilesPersistence(view.context())
    }

    fun destroy() {
        compositeDisposable.dispose()
    }

    fun loadAnswer(mStop: Stop, mTour: Tour, previousPosition: Int) {
        // The key depends on the view, for example "matching_answer_audio" for a victory or
        // "quizz_lose_audio" otherwise.
        val asset: Asset? = TourMLManager.getInstance().getAsset(mTour, mStop, view.getPropKey("audio"))
        if (asset != null && view.context() != null) {
            // getLoadSource runs only after the download succeeds, so the file lookup never comes
            // before the download.
            val subscription: Disposable = downloadAsset(view.context()!!, asset) //
                .flatMap { getLoadSource(dataPersistence, asset) } //
                .subscribe({ db ->
                    audioFilePath = db.filePath
                    // A previousPosition of -1 plays from the start. Playback errors are only
                    // logged.
                    val disposable = createMediaPlayer(previousPosition).subscribe({}, { e ->
                        Log.e("MatchingAnswerPresenter", "Audio playing error", e)
                    })
                    compositeDisposable.add(disposable)
                }, { e -> Log.e("MatchingAnswerPresenter", "Audio loading error", e) })
            compositeDisposable.add(subscription)
        }

        // The image loads independently of the audio, even when there is no audio asset or the
        // audio fails.
        loadImage(mStop, mTour)
    }

    private fun loadImage(mStop: Stop, mTour: Tour) {
      val context: Context? = view.context()
      if (context == null) return

      // firstElement stops after the first matching asset. If none matches, flatMapSingle signals
      // NoSuchElementException, which reaches AnswerObserver.onError. subscribeOn moves the
      // download subscription to the io scheduler. Results arrive on the main thread.
      compositeDisposable.add(downloadAnswerAssets(context, mTour, mStop)
          .filter { it.assetRef.usage == view.getPropKey("image") }
          .firstElement()
          .flatMapSingle { getImageFromAsset(it) }
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribeWith(AnswerObserver()))
    }

  private fun downloadAnswerAssets(context: Context, mTour: Tour, mStop: Stop): Observable<DownloadAsset> {
    // Bridges the handler's callbacks one-to-one onto the emitter, so the stream ends when the
    // handler completes or fails.
    return Observable.create { emitter: ObservableEmitter<DownloadAsset> ->
      DownloadManager.getInstance().downloadStopAssets(
          context,
          mTour,
          mStop,
          dataPersistence,
          object : DownloadAssetHandler {
            override fun onNext(result: DownloadAsset) {
              emitter.onNext(result)
            }

            override fun onComplete() {
              emitter.onComplete()
            }

            override fun onError(e: Throwable) {
              emitter.onError(e)
            }
          }
      )
    }
  }

  /**
   * BitmapFactory.decodeFile returns null for a file it can't decode, so the Optional may hold
   * null.
   */
  private fun getImageFromAsset(asset: DownloadAsset): Single<Optional<Bitmap>> {
    return Single.create { subscriber ->
      getLoadSource(dataPersistence, asset.asset).subscribe({ sourceDB ->
        subscriber.onSuccess(Optional(BitmapFactory.decodeFile(sourceDB.filePath)))
      }, { error ->
        subscriber.onError(error)
      })
    }
  }

    /**
     * Creates a media player for the audio file, starting at the given position.
     * If given position is -1, it will start from the beginning.
     */
    private fun createMediaPlayer(previousPosition: Int = -1): Observable<MediaPlayer> {
        return Observable.create<MediaPlayer> { subscriber ->
            val mediaPlayer = MediaPlayer()

            // Disposing the subscription, for example through destroy, releases the player.
            subscriber.setDisposable(object : Disposable {
                private var disposed = false

                override fun dispose() {
                    mediaPlayer.release()
                    disposed = true
                }

                override fun isDisposed(): Boolean = disposed
            })
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener { _, what, extra ->
                subscriber.onError(IllegalStateException("MediaPlayer error $what ($extra)"))
                true
            }
            mediaPlayer.setOnCompletionListener { subscriber.onComplete() }

            // prepare works synchronously. An exception thrown here or by setDataSource becomes
            // onError through Observable.create.
            mediaPlayer.setDataSource(audioFilePath)
            mediaPlayer.prepare()
            // Only -1 skips seeking, so a saved position of 0 still seeks to 0.
            if (previousPosition != -1) {
                mediaPlayer.seekTo(previousPosition)
            }
            mediaPlayer.start()

            // The player is emitted once. The stream then stays open until playback completes or
            // fails.
            subscriber.onNext(mediaPlayer)
        }
    }


    /**
     * A missing source becomes an error, so callers never receive a null SourceDB.
     */
    private fun getLoadSource(dataPersistence: IDataPersistence, asset: Asset?): Single<SourceDB> {
        return Single.create { subscriber ->
            val sourceDB: SourceDB? = dataPersistence.getSource(asset)
            if (sourceDB != null) {
                subscriber.onSuccess(sourceDB)
            } else {
                subscriber.onError(IllegalStateException("No source found for asset"))
            }
        }
    }

    /**
     * The first result ends the Single, and any later results are ignored. A completion without
     * any result does not end it.
     */
    private fun downloadAsset(context: Context, asset: Asset): Single<DownloadAsset> {
        return Single.create { emitter ->
            DownloadManager.getInstance().downloadAsset(context, asset, dataPersistence, object : DownloadAssetHandler {
                override fun onNext(result: DownloadAsset) {
                    emitter.onSuccess(result)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    emitter.onError(e)
                }
            })
        }
    }

    /**
     * Its callbacks arrive on the main thread because of observeOn in loadImage. Failures are only
     * logged, so the image is simply not shown.
     */
    inner class AnswerObserver : DisposableSingleObserver<Optional<Bitmap>>() {
        override fun onSuccess(bitmapOptional: Optional<Bitmap>) {
            view.renderImage(bitmapOptional)
        }

        override fun onError(e: Throwable) {
            Log.e("MatchingAnswerPresenter", "Image loading error", e)
        }
    }
}
