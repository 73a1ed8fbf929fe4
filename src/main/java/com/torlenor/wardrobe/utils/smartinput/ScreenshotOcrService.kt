/*
 * Runs ML Kit's on-device Chinese text recognizer on an image referenced by a Uri and returns the
 * text as plain lines. extractText loads the image and turns the recognizer's callback task into a
 * suspend call. buildPlainText then orders the recognized lines top to bottom, then left to right.
 */
package com.torlenor.wardrobe.utils.smartinput

import android.content.Context
import android.net.Uri
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

@Singleton
class ScreenshotOcrService @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Created on first use and then reused for every call, since the service is a singleton.
     */
    private val recognizer by lazy {
        TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
    }

    suspend fun extractText(uri: Uri): String {
        val inputImage = InputImage.fromFilePath(context, uri)
        // The isActive checks skip resuming once the coroutine has been cancelled.
        val text = suspendCancellableCoroutine<Text> { continuation ->
            recognizer.process(inputImage)
                .addOnSuccessListener { result ->
                    if (continuation.isActive) continuation.resume(result)
                }
                .addOnFailureListener { error ->
                    if (continuation.isActive) continuation.resumeWithException(error)
                }
        }
        return buildPlainText(text)
    }

    private fun buildPlainText(text: Text): String {
        // A line without a bounding box sorts as if at (0,0), and blank lines are dropped.
        val lines = text.textBlocks
            .flatMap { it.lines }
            .map { line ->
                OcrLine(
                    text = line.text.trim(),
                    left = line.boundingBox?.left ?: 0,
                    top = line.boundingBox?.top ?: 0
                )
            }
            .filter { it.text.isNotBlank() }
            .sortedWith(compareBy<OcrLine>({ it.top }).thenBy { it.left })

        // If no non-blank line remains, returns the recognizer's whole trimmed text instead.
        return lines.joinToString("\n") { it.text }.ifBlank { text.text.trim() }
    }

    private data class OcrLine(
        val text: String,
        val left: Int,
        val top: Int
    )
}
