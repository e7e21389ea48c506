/*
 * Draws a right-pointing chevron as a stroked two-segment path, inset from each edge by the stroke
 * width plus padding. init reads the styled attributes into colors and a stroke width, then builds
 * a normal paint and a disabled copy of it. The path is built on the first draw and cleared on a
 * size change so it is rebuilt to fit. When the view is clickable and enabled, touch handling
 * changes the normal paint to the pressed color on down and back on up or cancel. setColor changes
 * both the stored color and the paint.
 */
package com.WelsaVex.ldshfree.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.WelsaVex.ldshfree.R
import com.WelsaVex.ldshfree.utils.Px

open class Arrow : View
{
    // Default of 4 dp in pixels; onDraw also uses it as the inset from each edge.
    private var strokeWidth = Px.fromDP(4f).toFloat()
    private var color = Color.GRAY
    private var colorPressed = Color.GRAY
    private var colorDisabled = Color.GRAY
    var arrowPath: Path? = null
    lateinit var arrowPaint: Paint
    lateinit var arrowPaintDisabled: Paint

    constructor(context: Context) : super(context)
    {
        init(context, null)
    }

    constructor(context: Context, attrs : AttributeSet) : super(context, attrs)
    {
        init(context, attrs)
    }

    constructor(context: Context, attrs : AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    {
        init(context, attrs)
    }

    private fun init(context: Context, attrs : AttributeSet?)
    {
        val a: TypedArray = context.obtainStyledAttributes(
                attrs, R.styleable.Arrow)

        for(i:Int in 0..a.indexCount-1)
        {
            val attr = a.getIndex(i)
            when(attr)
            {
                R.styleable.Arrow_arrowColor -> color = a.getColor(attr, color)
                // Setting a pressed color is what makes the view clickable, which turns on the
                // press feedback in onTouchEvent.
                R.styleable.Arrow_arrowColorPressed -> { colorPressed = a.getColor(attr, colorPressed); isClickable = true }
                R.styleable.Arrow_arrowColorDisabled -> { colorDisabled = a.getColor(attr, colorDisabled)}
                R.styleable.Arrow_arrowStrokeWidth -> strokeWidth = a.getDimension(attr, strokeWidth)
            }
        }
        // The TypedArray must not be read after recycle, so every value is copied into fields
        // first.
        a.recycle()

        arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        arrowPaint.style = Paint.Style.STROKE
        arrowPaint.strokeWidth = strokeWidth
        arrowPaint.color = color
        // The copy is made after arrowPaint is fully set up, so it shares the stroke and style and
        // differs only in color.
        arrowPaintDisabled = Paint(arrowPaint)
        arrowPaintDisabled.color = colorDisabled
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    {
        super.onSizeChanged(w, h, oldw, oldh)
        // The next draw builds the path again for the new size
        arrowPath = null
    }

    override fun onDraw(canvas: Canvas)
    {
        // The path is built lazily on first draw, once the view size is known
        if(arrowPath == null)
        {
            // Example: a 100x100 px view with a 4 px stroke and no padding gives left 4, top 4,
            // right 96, bottom 96, and the tip at y = (96-4)/2+4 = 50, using integer division.
            val left = (strokeWidth + paddingLeft).toInt()
            val top = (strokeWidth + paddingTop).toInt()
            val right = (width - strokeWidth - paddingRight).toInt()
            val bottom = (height - strokeWidth - paddingBottom).toInt()

            arrowPath = Path()
            arrowPath!!.moveTo(left.toFloat(), top.toFloat())
            arrowPath!!.lineTo(right.toFloat(), ((bottom - top) / 2 + top).toFloat())
            arrowPath!!.lineTo(left.toFloat(), bottom.toFloat())
        }

        if(isEnabled)
        {
            canvas.drawPath(arrowPath, arrowPaint)
        }
        else
        {
            canvas.drawPath(arrowPath, arrowPaintDisabled)
        }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean
    {
        // Non-clickable views skip the color swap and get the default touch handling.
        if(!isClickable)
        {
            return super.onTouchEvent(event)
        }

        if(isEnabled)
        {
            when (event.action)
            {
                MotionEvent.ACTION_DOWN ->
                {
                    // Only the normal paint changes, so a later disable still draws with the
                    // disabled color.
                    arrowPaint.color = colorPressed
                    invalidate()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                {
                    arrowPaint.color = color
                    invalidate()
                }
            }
            return super.onTouchEvent(event)
        }

        // A disabled but clickable view takes every event without passing it to super, so no click
        // is delivered.
        return  true
    }

    fun setColor(color:Int)
    {
        // The stored color is updated too because ACTION_UP resets the paint to it.
        this.color = color
        arrowPaint.color = color
        invalidate()
    }
}
