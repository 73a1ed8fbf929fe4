package com.torlenor.wardrobe.utils.smartinput

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.localizedString

/**
 * Stand-in for the on-device speech recogniser (sherpa-onnx), whose library and model no registry
 * here serves: there is no model and no microphone, so it is never available, and a started session
 * reports that nothing was recognised.
 */
class SherpaOnnxSpeechRecognizer(private val context: Context) {

    interface Callback {
        fun onStatus(message: String)
        fun onPartialResult(text: String)
        fun onFinalResult(text: String)
        fun onError(message: String)
    }

    /**
     * Callbacks are posted to the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun prepare() = Unit

    /**
     * Always false; start never yields recognised text.
     */
    fun isAvailable(): Boolean = false

    fun start(callback: Callback) {
        // Posted rather than called, so start returns before onError arrives.
        handler.post { callback.onError(localizedString(context, R.string.core_remaining_no_text_recognized)) }
    }

    fun stop() {
        // Removes a pending onError, so stop right after start means no callback.
        handler.removeCallbacksAndMessages(null)
    }

    fun release() = stop()
}
