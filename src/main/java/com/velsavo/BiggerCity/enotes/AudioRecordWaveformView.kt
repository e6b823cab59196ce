package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class AudioRecordWaveformView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val paint = Paint()
    private val amplitudes: ArrayList<Float> = ArrayList()
    private val spikes: ArrayList<RectF> = ArrayList()

    /* dynamically sets the maximum spikes which can be displayed */
    private var maxSpikes = 0

    /* width of the canvas on which the spikes are drawn */
    private var viewWidth = 0f

    /* The spikes radius */
    private val radius: Float = 6f

    /* The width of the amplitude spikes on the screen */
    private val spikeWidth: Float = 9f

    /* The distance between two spikes in the waveform */
    private val spikeDistance = Utilities.dpToPx(3)

    /* The height of the canvas on which the spikes are drawn */
    private val viewHeight = Utilities.dpToPx(50)

    init {
        paint.color = ContextCompat.getColor(context, R.color.colorPrimaryText)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        /* we need to adjust the amplitude bars once the entire width of the layout is available on the screen */
        if (viewWidth == 0f) {
            viewWidth = width.toFloat()
            maxSpikes = (viewWidth / (spikeWidth + spikeDistance)).toInt()
        }

        for (i in spikes) canvas.drawRoundRect(i, radius, radius, paint)
    }

    fun addAmplitude(amplitude: Float) {
        // Integer division by 100, capped at viewHeight px; e.g. 12,345 gives 123. A zero is
        // raised to 1 so a spike still shows.
        var normalizedHeight = (amplitude.toInt() / 100).coerceAtMost(viewHeight).toFloat()
        if (normalizedHeight == 0F) normalizedHeight = 1f
        amplitudes.add(normalizedHeight)

        // if the number of spikes required to be drawn is more than what we can draw,
        // remove the old spikes
        if (spikes.size == maxSpikes) spikes.removeAt(0)


        // The new spike sits one slot per existing spike in from the right edge, centred
        // vertically in viewHeight.
        val rectF = RectF(
            viewWidth - spikes.size * (spikeDistance + spikeWidth),
            (viewHeight / 2 - normalizedHeight / 2),
            viewWidth - spikes.size * (spikeDistance + spikeWidth) + spikeWidth,
            (viewHeight / 2) + normalizedHeight / 2
        )
        spikes.add(rectF)

        // Once full, every spike's horizontal position is recomputed from its index so the strip
        // shifts after a removal.
        if (spikes.size == maxSpikes)
            for (i in 0 until spikes.size) {
                spikes[i].left = viewWidth - i * (spikeWidth + spikeDistance)
                spikes[i].right = spikes[i].left + spikeWidth
            }
        invalidate()
    }

    /**
     * clears the view and returns the current amplitudes for which the spikes were drawn.
     */
    @Suppress("UNCHECKED_CAST")
    fun clear(): ArrayList<Float> {
        // The copy is taken before clearing, so the caller keeps the old values.
        val amps: ArrayList<Float> = amplitudes.clone() as ArrayList<Float>
        amplitudes.clear()
        spikes.clear()
        invalidate()
        return amps
    }

}
