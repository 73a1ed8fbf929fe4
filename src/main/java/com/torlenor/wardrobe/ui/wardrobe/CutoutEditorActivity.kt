/*
 * Lets the user cut out part of an image, then returns the saved result's location to the calling
 * screen. The image comes in as a URI string extra. The toolbar's right action starts the export,
 * and the `exporting` flag, together with the editor's state callbacks, controls both back
 * navigation and whether that action is enabled. During export the editor's bitmap has its
 * transparent margins trimmed on the IO dispatcher. It is then written either to a temp file or to
 * an `images` folder under internal storage, depending on an intent flag. A saved result finishes
 * with RESULT_OK; a null result or an exception re-enables the action and shows a toast.
 */
package com.torlenor.wardrobe.ui.wardrobe

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.torlenor.cutout.core.TransparentBitmapTrimmer
import com.torlenor.cutout.ui.CutoutEditorView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityCutoutEditorBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(AppCompatActivity::class)
class CutoutEditorActivity : Hilt_CutoutEditorActivity(), CutoutEditorView.Listener {

    companion object {
        const val EXTRA_IMAGE_URI = "extra_image_uri"
        const val EXTRA_RESULT_PATH = "extra_result_path"
        const val EXTRA_SAVE_RESULT_TO_TEMP = "extra_save_result_to_temp"
        private const val TAG = "CutoutEditorActivity"
    }

    private lateinit var binding: ActivityCutoutEditorBinding
    /**
     * Set true when an export starts and reset only on failure, because success finishes the
     * activity. While true, back is ignored and the done action stays disabled.
     */
    private var exporting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window is drawn edge to edge, so the root is padded by the system bar insets
        // instead. Returning CONSUMED stops child views from applying the same insets again.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = ActivityCutoutEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                systemBarsInsets.bottom
            )
            WindowInsetsCompat.CONSUMED
        }
        window.statusBarColor = ColorManager.getWhiteBgColor(this)
        window.navigationBarColor = ColorManager.getWhiteBgColor(this)
        binding.toolbar.setBackClickListener {
            if (!exporting) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
        binding.toolbar.setRightTextClickListener {
            completeCutout()
        }
        // The action starts disabled and is enabled only once the editor reports `canExport`
        // through onStateChanged.
        binding.toolbar.setRightTextEnabled(false)
        binding.cutoutEditor.setListener(this)

        val imageUri = intent.getStringExtra(EXTRA_IMAGE_URI)?.toUri()
        // A missing extra finishes without calling setResult, so the caller gets the default
        // canceled result.
        if (imageUri == null) {
            Toast.makeText(this, R.string.leftovers_image_load_failed, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        binding.cutoutEditor.loadImage(imageUri)
    }

    override fun onStateChanged(state: CutoutEditorView.State) {
        // Checking `exporting` here keeps editor state updates that arrive mid-export from
        // re-enabling the action.
        binding.toolbar.setRightTextEnabled(state.canExport && !exporting)
    }

    override fun onMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onFatalError(message: String) {
        Logger.e(TAG, "抠图编辑器初始化失败: $message")
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        // The editor is released before the superclass teardown runs.
        binding.cutoutEditor.release()
        super.onDestroy()
    }

    private fun completeCutout() {
        if (exporting) {
            return
        }
        exporting = true
        binding.toolbar.setRightTextEnabled(false)
        lifecycleScope.launch {
            // runCatching turns exceptions from either exportResult or the save into the onFailure
            // branch.
            runCatching {
                val result = binding.cutoutEditor.exportResult()
                try {
                    withContext(Dispatchers.IO) {
                        saveTrimmedCutoutResult(result)
                    }
                } finally {
                    // The exported bitmap is recycled whether the save returns or throws, which is
                    // safe because saving has finished by then.
                    result.recycle()
                }
            }.onSuccess { path ->
                if (path != null) {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra(EXTRA_RESULT_PATH, path)
                    )
                    finish()
                } else {
                    exporting = false
                    binding.toolbar.setRightTextEnabled(true)
                    Toast.makeText(
                        this@CutoutEditorActivity,
                        R.string.leftovers_save_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }.onFailure { error ->
                exporting = false
                binding.toolbar.setRightTextEnabled(true)
                Logger.e(TAG, "保存抠图结果失败", error)
                // The exception's own message is shown when it has one, and the generic
                // save-failed text otherwise.
                val message = error.message ?: getString(R.string.leftovers_save_failed)
                Toast.makeText(this@CutoutEditorActivity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    internal fun saveTrimmedCutoutResult(bitmap: Bitmap): String? {
        // A null from the trimmer produces a null path, which the caller reports as a save
        // failure.
        val resultBitmap = TransparentBitmapTrimmer.trim(bitmap) ?: return null
        return try {
            saveCutoutResult(resultBitmap)
        } finally {
            // The trimmer may return the input instance itself. Only a distinct trimmed copy is
            // recycled here, because completeCutout recycles the original.
            if (resultBitmap !== bitmap) {
                resultBitmap.recycle()
            }
        }
    }

    private fun saveCutoutResult(bitmap: Bitmap): String? {
        // The flag defaults to false, so the result is stored permanently unless the caller asks
        // for a temp file.
        return if (intent.getBooleanExtra(EXTRA_SAVE_RESULT_TO_TEMP, false)) {
            TempFileManager.createTempImageFile(this, bitmap, "processed")
        } else {
            saveImageToDocumentsDirectory(this, bitmap, ImageStorageUtils.generateImageFileName())
        }
    }

    private fun saveImageToDocumentsDirectory(
        context: Context,
        bitmap: Bitmap,
        fileName: String
    ): String? {
        return runCatching {
            val imagesDir = File(context.filesDir, "images")
            if (!imagesDir.exists()) {
                imagesDir.mkdirs()
            }

            val imageFile = File(imagesDir, fileName)
            // A file with the same name is replaced. If deleting it fails, this `return` exits the
            // whole function through the inline lambda, so nothing is logged.
            if (imageFile.exists() && !imageFile.delete()) {
                return null
            }

            if (!ImageStorageUtils.writeBitmapToFile(bitmap, imageFile, Bitmap.CompressFormat.PNG)) {
                // Removes any partial file left behind by a failed write.
                imageFile.delete()
                null
            } else {
                // Only the file name is returned, not an absolute path. The caller must resolve it
                // against `filesDir/images`.
                fileName
            }
        }.onFailure {
            Logger.e(TAG, "写入抠图文件失败", it)
        }.getOrNull()
    }

}
