/*
 * Draws a horizontal bar: a translucent full-width background, then a golden fill whose width
 * follows the progress fraction. setComplete starts a closing animation in which the fill's left
 * edge sweeps right over totalAnimationSteps frames. Each onDraw advances one step and invalidates
 * again until the sweep ends. Both rects are built lazily on the first draw and rebuilt after a
 * size change, and every constructor runs init so the paints exist before any draw.
 */
package com.WelsaVex.ldshfree.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.WelsaVex.ldshfree.R

class HymnProgressBar : View {


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle:Int): super(context, attrs, defStyle){
        init()
    }

    private fun init(){
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = resources.getColor(R.color.GoldenTransparent20)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = resources.getColor(R.color.Golden)
    }

    private var progress = 0f

    // this will be used to represent the entire progress bar regardless of progress (full width, full height)
    lateinit var backRect :RectF

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Clearing rect makes the next onDraw rebuild both rects from the new canvas height and
        // width.
        rect = null
        super.onSizeChanged(w, h, oldw, oldh)
    }

    lateinit var paint: Paint
    lateinit var backgroundPaint : Paint
    var rect: RectF? = null

    var animatingClosed = false
    var currentAnimationStep = 0
    var totalAnimationSteps = 30

    override fun onDraw(canvas: Canvas) {

        if (rect == null) {

            rect = RectF()
            rect!!.top = 0f
            rect!!.bottom = canvas.height.toFloat()

            backRect = RectF()
            backRect.top = 0f
            backRect.bottom = canvas.height.toFloat()
            backRect.left = 0f
            backRect.right = canvas.width.toFloat()
        }

        if (animatingClosed) {

            rect!!.right = canvas.width.toFloat()
            // With width 300 and 30 steps, step 10 puts the left edge at 100, so the fill shrinks
            // from the left. Step 30 puts it at 300, leaving it empty.
            rect!!.left = currentAnimationStep * canvas.width.toFloat() / totalAnimationSteps
            currentAnimationStep++

            if (currentAnimationStep > totalAnimationSteps) {
                // After step 30 is drawn the counter reaches 31, so the animation resets. Any
                // earlier step instead calls invalidate to schedule the next frame.
                currentAnimationStep = 0
                animatingClosed = false
            }else{
                this.invalidate()
            }
        } else {
            rect!!.left = 0f
            // With width 300, a progress of 0.5 fills up to 150.
            rect!!.right = canvas.width * progress
        }

        // The background is drawn first so the fill paints over it.
        canvas.drawRect(backRect,backgroundPaint)
        canvas.drawRect(rect!!, paint)
    }

    private fun animateClosed() {
        animatingClosed = true
        // Progress is zeroed so the bar draws empty once the animation ends.
        progress = 0f
        this.invalidate()
    }

    fun setProgress(newProgress:Float){
        progress = newProgress
        this.invalidate()
    }

    fun setComplete(){
        animateClosed()
    }
}
