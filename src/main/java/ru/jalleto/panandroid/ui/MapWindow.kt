/*
 * Image view that shows the map and turns raw touches into callbacks for a pluggable
 * OnGestureDetectorEvents handler. Each touch goes first to the scale detector and, unless a pinch
 * is in progress, to the tap/scroll/fling detector. Both detectors call back into this view, which
 * forwards to the handler. The view also passes its size to the MapTaskManager and MapAccess given
 * by setMapAccess, so size changes before that call reach neither of them.
 */
package ru.jalleto.panandroid.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.GestureDetectorCompat

import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapTaskManager

class MapWindow: AppCompatImageView, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet): super(ctx, attrs)
    constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int): super(ctx, attrs, defStyleAttr)

    /**
     * Both detectors are built with this view as listener, so their callbacks land in the
     * overrides below.
     */
    private val gestureDetector: GestureDetectorCompat = GestureDetectorCompat(context, this)
    private val scaleGestureDetector: ScaleGestureDetector = ScaleGestureDetector(context, this)

    private var mapAccess: MapAccess? = null
    private var gestureEventHandler: OnGestureDetectorEvents? = null
    private var mapTaskManager: MapTaskManager? = null

    fun showDefaultBackground() {
        setImageResource(R.drawable.ic_splash_image_vector)
    }

    fun setGestureEventHandler(gestureHandler: OnGestureDetectorEvents) {
        this.gestureEventHandler = gestureHandler
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        Log.i("MAPWIN", "onSizeChanged new: $w $h old: $oldw $oldh")
        super.onSizeChanged(w, h, oldw, oldh)
        // Nothing is forwarded until setMapAccess has supplied a manager.
        mapTaskManager?.onResize(w, h)
    }

    fun setMapAccess(newMapAccess: MapAccess, taskManager: MapTaskManager) {
        Log.i("MAPWIN", "setMapAccess $width $height")
        mapAccess = newMapAccess
        // A view not yet laid out has width and height 0; its size then reaches the manager later
        // through onSizeChanged instead.
        if ((width > 0) && (height > 0)) {
            mapAccess?.setNeededImageSize(width, height)
        }
        mapTaskManager = taskManager
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            // The scale detector sees every event so it can track a pinch; while one is active the
            // gesture detector is skipped, so two-finger moves do not also scroll or fling.
            scaleGestureDetector.onTouchEvent(event)
            if (scaleGestureDetector.isInProgress) {
                return true
            }
            return gestureDetector.onTouchEvent(event)
        }
        return super.onTouchEvent(event)
    }

    override fun onDown(e: MotionEvent): Boolean {
        gestureEventHandler?.let { return it.onDown(e) }
        // With no handler, returning false from the down event marks the touch unhandled, so the
        // view gets no further events of that gesture.
        return false
    }

    override fun onShowPress(e: MotionEvent) {
        gestureEventHandler?.onShowPress(e)
    }

    override fun onSingleTapUp(e: MotionEvent) : Boolean {
        gestureEventHandler?.let { return it.onSingleTapUp(e) }
        return false
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float) : Boolean {
        gestureEventHandler?.let { return it.onScroll(e1, e2, distanceX, distanceY) }
        return false
    }

    override fun onLongPress(e: MotionEvent) {
        gestureEventHandler?.onLongPress(e)
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float) : Boolean {
        gestureEventHandler?.let { return it.onFling(e1, e2, velocityX, velocityY) }
        return false
    }

    override fun onScale(detector: ScaleGestureDetector?) : Boolean {
        detector?.let {
            val centerX = detector.focusX
            val centerY = detector.focusY
            val scaleFactor = detector.scaleFactor
            gestureEventHandler?.onScalePick(scaleFactor, centerX, centerY)
        }
        // Returning true lets the detector treat the step as consumed, so the next scaleFactor is
        // relative to this one; for example 1.1 followed by 1.1 means about 1.21 overall.
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        gestureEventHandler?.onScalePickEnd()
    }

    override fun onScaleBegin(detector: ScaleGestureDetector) : Boolean {
        // Always accepts the pinch; returning false would make the detector ignore it.
        return true
    }

    /**
     * Parameters are nullable, and the Boolean result of onScalePick is not used by this view.
     */
    interface OnGestureDetectorEvents {
        fun onDown(e: MotionEvent?) : Boolean
        fun onShowPress(e: MotionEvent?)
        fun onSingleTapUp(e: MotionEvent?) : Boolean
        fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float) : Boolean
        fun onLongPress(e: MotionEvent?)
        fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float) : Boolean
        fun onScalePick(scaleFactor: Float, focusX: Float, focusY: Float): Boolean
        fun onScalePickEnd()
    }
}
