package com.evvotro.evratix

import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/** Robolectric's recorder always reports a level of 0; this one reports [level]. */
@Implements(MediaRecorder::class)
class LevelRecorder : ShadowMediaRecorder() {
    @Implementation
    protected fun getMaxAmplitude(): Int = level

    /** A recorder stopped before any audio arrived throws, as on a device. */
    @Implementation
    override fun stop() {
        if (level == 0) throw RuntimeException("stop failed.")
    }

    companion object {
        var level = 0
    }
}
