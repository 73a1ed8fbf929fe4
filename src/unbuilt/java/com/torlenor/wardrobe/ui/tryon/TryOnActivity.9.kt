package com.torlenor.wardrobe.ui.tryon

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import java.io.File
import kotlin.math.max

@AndroidEntryPoint
class TryOnActivity : Hilt_TryOnActivity() {

    enum class Slot {
        PERSON,
        TOP,
        BOTTOM,
        DRESS
    }

    enum class PrefilledSlot {
        TOP,
        BOTTOM,
        DRESS
    }

    private var progressPopup: BasePopupView? = null

    private var imagePreviewDialog: ImagePreviewDialog? = null

    private var personImage: File? = null

    private var topImage: File? = null

    private var bottomImage: File? = null

    private var dressImage: File? = null

    private var pollingJob: Job? = null

    private fun compressImage(sourceUri: Uri, outputFile: File): File? {
        // The stream is opened three times because each decode consumes it; a missing or
        // unreadable EXIF block falls back to normal orientation.
        val orientation = runCatching {
            contentResolver.openInputStream(sourceUri)?.use { input ->
                ExifInterface(input).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            } ?: ExifInterface.ORIENTATION_NORMAL
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        // The first pass reads only the dimensions, so the sample size is chosen before any pixel
        // memory is allocated.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(sourceUri)?.use { input ->
            BitmapFactory.decodeStream(input, null, options)
        }
        // A failed bounds decode leaves outWidth and outHeight at -1, so unreadable input is also
        // rejected here, along with images under 150 px on either side.
        if ((options.outWidth < 150 || options.outHeight < 150)) {
            return null
        }
        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val bitmap = contentResolver.openInputStream(sourceUri)?.use { input ->
            BitmapFactory.decodeStream(input, null, decodeOptions)
        } ?: return null
        return compressDecodedBitmap(bitmap, orientation, outputFile)
    }

    private fun compressImage(source: File, outputFile: File): File? {
        val orientation = runCatching {
            ExifInterface(source.absolutePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        source.inputStream().use { input -> BitmapFactory.decodeStream(input, null, options) }
        if ((options.outWidth < 150 || options.outHeight < 150)) return null
        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val bitmap = source.inputStream()
            .use { input -> BitmapFactory.decodeStream(input, null, decodeOptions) }
            ?: return null
        return compressDecodedBitmap(bitmap, orientation, outputFile)
    }

    /**
     * Callers must not use bitmap after this call; it is recycled whenever a rotated or scaled
     * copy replaces it, and the final copies are recycled in the finally block.
     */
    private fun compressDecodedBitmap(bitmap: Bitmap, orientation: Int, outputFile: File): File? {
        val oriented = TryOnImageUtils.applyExifOrientation(bitmap, orientation)
        if (oriented !== bitmap) bitmap.recycle()
        // Caps the longer side at 2048 while keeping the aspect ratio: 3000x1500 becomes
        // 2048x1024.
        val scaled = if (max(oriented.width, oriented.height) > 2048) {
            val scale = 2048f / max(oriented.width, oriented.height)
            val resized = Bitmap.createScaledBitmap(
                oriented,
                (oriented.width * scale).toInt().coerceAtLeast(1),
                (oriented.height * scale).toInt().coerceAtLeast(1),
                true
            )
            // createScaledBitmap can return the same instance when the size is unchanged, so the
            // source is recycled only if a new bitmap came back.
            if (resized !== oriented) oriented.recycle()
            resized
        } else {
            oriented
        }
        val flattened = TryOnImageUtils.flattenOnWhiteBackground(scaled)
        try {
            // Lower the JPEG quality step by step until the file is between 5 KB and 5 MB.
            listOf(90, 78, 65, 50).forEach { quality ->
                outputFile.outputStream()
                    .use { output ->
                        flattened.compress(
                            Bitmap.CompressFormat.JPEG,
                            quality,
                            output
                        )
                    }
                // Accepted range is 5,120 to 5,242,880 bytes; if no quality from 90 down to 50
                // lands in it, the partial file is deleted and null is returned.
                if (outputFile.length() in 5 * 1024..5 * 1024 * 1024) return outputFile
            }
            outputFile.delete()
            return null
        } finally {
            flattened.recycle()
            scaled.recycle()
        }
    }

    /**
     * Only powers of two are returned, which BitmapFactory applies exactly rather than rounding
     * down.
     */
    private fun calculateInSampleSize(width: Int, height: Int): Int {
        var sample = 1
        // Halves until both sides fit in 4096; a 10000x3000 image goes 1, 2, 4, giving 2500x750
        // after decoding.
        while (width / sample > 4096 || height / sample > 4096) {
            sample *= 2
        }
        return sample
    }

    private fun showProgress(message: String) {
        // A second request while a loading popup is showing keeps the existing one and ignores the
        // new message.
        if (progressPopup?.isShow == true) return
        progressPopup = XPopup.Builder(this).asLoading(message).show()
    }

    private fun dismissProgress() {
        progressPopup?.dismiss()
        progressPopup = null
    }

    private fun showError(message: String) {
        XPopup.Builder(this).asConfirm(
            getString(R.string.account_operation_failed),
            message.ifBlank { getString(R.string.account_loading_failed) },
            null
        ).show()
    }

    /**
     * Polling stops whenever the screen is hidden, not only when it is destroyed.
     */
    override fun onStop() {
        pollingJob?.cancel()
        super.onStop()
    }

    override fun onDestroy() {
        pollingJob?.cancel()
        // Staging files are removed only when the screen is really leaving, not on rotation, so a
        // recreated activity could still use them.
        if (isFinishing && !isChangingConfigurations) {
            listOf(personImage, topImage, bottomImage, dressImage).forEach(::deleteStagingFile)
        }
        imagePreviewDialog?.dismissImmediately()
        imagePreviewDialog = null
        dismissProgress()
        super.onDestroy()
    }

    /**
     * Adds 0.5 before truncating so the pixel count rounds to nearest: 10 dp at density 2.75 is 28
     * px.
     */
    private fun Int.dp(): Int = (this * resources.displayMetrics.density + 0.5f).toInt()

    private inner class HistoryPreviewAdapter(
        private val records: List<TryOnHistoryRecord>,
        private val onClick: (TryOnHistoryRecord, ImageView) -> Unit
    ) : RecyclerView.Adapter<HistoryPreviewAdapter.ViewHolder>() {

        inner class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val imageView = ImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(96.dp(), 96.dp()).apply {
                    marginEnd = 10.dp()
                }
                background = getDrawable(R.drawable.card_background)
                clipToOutline = true
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            return ViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val record = records[position]
            Glide.with(holder.imageView).load(record.imagePath).fitCenter().into(holder.imageView)
            // The listener is rebound on every bind so a recycled holder always reports its
            // current record.
            holder.imageView.setOnClickListener { onClick(record, holder.imageView) }
        }

        override fun getItemCount(): Int = records.size
    }

    companion object {
        fun createIntent(
            context: Context,
            itemId: Long,
            slot: PrefilledSlot
        ): Intent = Intent(context, TryOnActivity::class.java).apply {
            // The slot is passed by enum name, so renaming a PrefilledSlot constant changes the
            // value the receiver must parse.
            putExtra("try_on_prefilled_item_id", itemId)
            putExtra("try_on_prefilled_slot", slot.name)
        }
    }
}
