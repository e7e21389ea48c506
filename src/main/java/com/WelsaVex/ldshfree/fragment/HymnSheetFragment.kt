/*
 * Shows one hymn's sheet image in a zoomable tiled view, and shows a loading bar or an unavailable
 * message while there is no image to show. onCreateView restores the hymn from its saved id,
 * registers on the event bus, binds the views and sets up the tap gestures. onResume calls
 * showHymn, which asks CacheUtils for the image state. If the sheet still needs rendering, its
 * position is queued, and a matching RenderFinishedEvent calls showHymn again. The hymn must be
 * set through setHymn, or restored from saved state, before onResume, onSaveInstanceState or
 * onDestroyView read it.
 */
package com.WelsaVex.ldshfree.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PointF
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.GestureDetectorCompat
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.WelsaVex.ldshfree.Prefs
import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.activity.HymnActivity
import com.WelsaVex.ldshfree.database.Hymn
import com.WelsaVex.ldshfree.utils.BusProvider
import com.WelsaVex.ldshfree.utils.CacheUtils
import com.WelsaVex.ldshfree.utils.RenderQueue
import com.WelsaVex.ldshfree.utils.busEvents.RenderFinishedEvent
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

class HymnSheetFragment : Fragment() {

    lateinit var pb: ProgressBar
    lateinit var ivHymn: SubsamplingScaleImageView
    lateinit var tvUnavailable: TextView
    /**
     * A lateinit property, so reading it before setHymn or a state restore throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hymn: Hymn

    companion object {
        private val BUNDLE_KEY_HYMN_ID = "hymn_id"

        /**
         * Each colour channel becomes 255 minus its value, and alpha is kept; for example, red 30
         * becomes 225.
         */
        private val invertFilter: ColorMatrixColorFilter = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
                -1f, 0f, 0f, 0f, 255f,
                0f, -1f, 0f, 0f, 255f,
                0f, 0f, -1f, 0f, 255f,
                0f, 0f, 0f, 1f, 0f
        )))

        /**
         * The backgrounds are set first, so they turn black even if the reflection fails. In that
         * case only the stack trace is printed, and the tiles draw with their normal colours.
         */
        fun invertImageView(image: SubsamplingScaleImageView) {
            image.setTileBackgroundColor(Color.BLACK)
            image.setBackgroundColor(Color.BLACK)
            // Swap the view's private bitmap paint for one drawing with the inverting colour filter
            try {
                val field = image.javaClass.getDeclaredField("bitmapPaint")
                field.isAccessible = true
                val paint = Paint()
                paint.isAntiAlias = true
                paint.isFilterBitmap = true
                paint.isDither = true
                paint.colorFilter = invertFilter
                field.set(image, paint)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the fragment so that the call can be chained onto construction.
     */
    fun setHymn(hymn: Hymn): HymnSheetFragment {
        this.hymn = hymn
        return this
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        // A saved hymn id replaces any hymn given through setHymn before the view was recreated.
        if (null != savedInstanceState && savedInstanceState.containsKey(BUNDLE_KEY_HYMN_ID)) {
            val hymnId = savedInstanceState.getString(BUNDLE_KEY_HYMN_ID)
            this.hymn = Hymn.findById(hymnId)
        }

        // Paired with the unregister call in onDestroyView; while registered, this fragment
        // receives RenderFinishedEvent through onEventMainThread.
        BusProvider.getInstance().register(this);

        val v = inflater.inflate(R.layout.fragment_hymn_sheet, container, false)

        pb = v.findViewById(R.id.pbLoading) as ProgressBar
        ivHymn = v.findViewById(R.id.ivHymn) as SubsamplingScaleImageView
        tvUnavailable = v.findViewById(R.id.tvUnavailable) as TextView

        if (Prefs.invertHymns()) {
            invertImageView(ivHymn)
        }

        val detector = GestureDetectorCompat(activity, object : GestureDetector.SimpleOnGestureListener() {
            // A single tap is confirmed only after the double-tap timeout has passed, so a double
            // tap does not also toggle immersive mode.
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                BusProvider.getInstance().post(HymnActivity.ToggleImmersiveEvent());
                return true;
            }

            override fun onDoubleTap(e: MotionEvent?): Boolean {
                if (ivHymn.isReady) {
                    // Scroll back to the top of the sheet, keeping the horizontal position
                    val currentX = ivHymn.center?.x ?: 0f;
                    // A source y of 0 is the sheet's top edge. The animation is not interruptible,
                    // so touches during the 500 ms do not cancel it.
                    ivHymn.animateCenter(PointF(currentX, 0f)).withDuration(500L).withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD).withInterruptible(false).start();
                }

                return true;
            }
        });

        ivHymn.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                // When the detector reports an event as handled, returning true stops the image
                // view's own pan and zoom handling from receiving that event.
                return detector.onTouchEvent(motionEvent)
            }
        });

        return v
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the cache state is checked again each time the fragment returns
        // to the foreground.
        showHymn()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Only the id is saved; onCreateView looks the hymn up again with Hymn.findById.
        outState!!.putString(BUNDLE_KEY_HYMN_ID, hymn.id)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        BusProvider.getInstance().unregister(this);
        // Removes this hymn's position from the render queue, since no view is left waiting for
        // the result.
        RenderQueue.dequeueItem(hymn.position);
        super.onDestroyView()
    }

    public fun onEventMainThread(event: RenderFinishedEvent) {
        val renderedHymnPosition = event.hymnPosition;

        // Every registered sheet fragment receives each event, so events for other positions are
        // ignored.
        if (renderedHymnPosition == this.hymn.position) {
            showHymn();
        }
    }

    private fun showHymn() {
        val imageState = CacheUtils.getImageState(hymn.position);
        when (imageState) {
            CacheUtils.ImageState.AVAILBLE -> {
                // The width is 0 before the first layout, and loadImage divides the view width by
                // the bitmap width to get the initial scale.
                if (ivHymn.width > 0) {
                    loadImage()
                } else {
                    // Wait for the first layout so the view width is known
                    ivHymn.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            // Removed first, so the load runs only once per wait.
                            ivHymn.removeOnLayoutChangeListener(this)
                            loadImage()
                        }
                    })
                }
            }

            CacheUtils.ImageState.REQUIRES_RENDER -> {
                pb.visibility = View.VISIBLE;
                // A 1×1 blank bitmap replaces any sheet shown earlier while the render is pending.
                ivHymn.setImage(ImageSource.bitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

                RenderQueue.enqueueItem(hymn.position);
            }

            CacheUtils.ImageState.UNAVAILABLE -> {
                pb.visibility = View.GONE;
                tvUnavailable.visibility = View.VISIBLE;
            }
        }
    }

    private fun loadImage() {
        ivHymn.setOnImageEventListener(object : SubsamplingScaleImageView.OnImageEventListener {
            override fun onImageLoaded() {}
            override fun onPreviewLoadError(e: Exception?) {}
            override fun onTileLoadError(e: Exception?) {}
            override fun onImageLoadError(e: Exception?) {}
            // The progress bar is hidden only once the view reports it is ready to display the
            // image.
            override fun onReady() {
                pb.visibility = View.GONE
            }
        })

        val pathToImage = CacheUtils.getFilePath(hymn.position)

        // Read only the image dimensions, without decoding the bitmap
        val bOptions = BitmapFactory.Options()
        bOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(pathToImage, bOptions)
        val bitmapWidth = bOptions.outWidth

        // Keep the sheet fitted to the view width when the view is resized; the listener of an
        // earlier load is replaced, so each resize rescales once
        ivHymn.removeOnLayoutChangeListener(resizeListener)
        resizeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (left != oldLeft || right != oldRight) {
                    val oldWidth = oldRight - oldLeft
                    val newWidth = right - left
                    val oldScale = ivHymn.scale
                    // Keeps the same source width filling the view; for example, scale 0.5 at 1080
                    // px wide becomes 1920 × 0.5 / 1080 ≈ 0.889 at 1920 px.
                    val newScale = newWidth * oldScale / oldWidth
                    val center = ivHymn.center
                    // The new centre takes the current centre's x, and the source y that was at
                    // the view's top-left corner before the rescale.
                    val topCenter = ivHymn.viewToSourceCoord(0f, 0f)
                    ivHymn.setScaleAndCenter(newScale, PointF(center?.x ?: 0f, topCenter?.y ?: 0f))

                    // For example, a 1920 px view and a 2400 px sheet give a minimum of 0.8 and a
                    // maximum of 3.2.
                    ivHymn.minScale = newWidth.toFloat() / bitmapWidth
                    ivHymn.maxScale = ivHymn.minScale * MAX_SCALE_MULTIPLIER
                }
            }
        }
        ivHymn.addOnLayoutChangeListener(resizeListener)

        // For example, a 1080 px view and a 2160 px sheet start at scale 0.5, with a maximum of
        // 2.0.
        val initialScale = ivHymn.width.toFloat() / bitmapWidth
        // The custom type makes the view honour the minScale set below.
        ivHymn.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        ivHymn.minScale = initialScale
        ivHymn.maxScale = initialScale * MAX_SCALE_MULTIPLIER
        ivHymn.setImage(ImageSource.uri(pathToImage));
        // The requested centre is the source origin, the sheet's top-left corner.
        ivHymn.setScaleAndCenter(initialScale, PointF(0f, 0f))
    }

    /**
     * The maximum zoom as a multiple of the fit-to-width scale.
     */
    private val MAX_SCALE_MULTIPLIER = 4
    /**
     * Kept between loads so that the next loadImage can remove the previous listener before adding
     * its own.
     */
    private var resizeListener: View.OnLayoutChangeListener? = null
}
