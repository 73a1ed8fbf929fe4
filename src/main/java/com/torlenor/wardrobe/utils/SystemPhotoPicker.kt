/*
 * Opens the system photo picker for images only, from a Fragment or a ComponentActivity, and
 * passes the chosen Uri or Uris to a callback. Each call registers a one-shot launcher under a
 * random key and unregisters it on the first result or on a launch error. A launch error is
 * reported as null or as an empty list. Multi-select uses a wrapper contract that adds URI grant
 * flags and a capped item-count extra.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import java.util.UUID
import kotlin.math.min

private const val EXTRA_ANDROIDX_PICK_IMAGES_MAX =
    "androidx.activity.result.contract.extra.PICK_IMAGES_MAX"

object SystemPhotoPicker {

    private const val SINGLE_KEY = "system_photo_picker_single"
    private const val MULTIPLE_KEY = "system_photo_picker_multiple"

    /** 系统照片选择器是否可用。 */
    fun isAvailable(context: Context): Boolean =
        ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(context)

    /**
     * Results reach the callback only while the fragment is still added, but a launch error always
     * calls back with null.
     */
    fun pickSingle(fragment: Fragment, callback: (Uri?) -> Unit) {
        val registry = fragment.requireActivity().activityResultRegistry
        launch(
            registry = registry,
            keyPrefix = SINGLE_KEY,
            contract = ActivityResultContracts.PickVisualMedia(),
            onFailure = { callback(null) },
            onResult = { uri -> if (fragment.isAdded) callback(uri) }
        )
    }

    fun pickSingle(activity: ComponentActivity, callback: (Uri?) -> Unit) {
        val registry = activity.activityResultRegistry
        launch(
            registry = registry,
            keyPrefix = SINGLE_KEY,
            contract = ActivityResultContracts.PickVisualMedia(),
            onFailure = { callback(null) },
            onResult = { uri -> callback(uri) }
        )
    }

    fun pickMultiple(
        fragment: Fragment,
        maxCount: Int,
        callback: (List<Uri>) -> Unit
    ) {
        // A maxCount of 1, 0 or a negative number falls back to single pick, so the callback gets
        // a list of zero or one Uri.
        if (maxCount <= 1) {
            pickSingle(fragment) { uri -> callback(listOfNotNull(uri)) }
            return
        }

        val registry = fragment.requireActivity().activityResultRegistry
        launch(
            registry = registry,
            keyPrefix = MULTIPLE_KEY,
            contract = PickMultipleVisualMediaCompat(maxItems = cappedMaxItems(maxCount)),
            onFailure = { callback(emptyList()) },
            onResult = { uris ->
                if (fragment.isAdded) {
                    // Trims the result to the requested count, so with maxCount 5 and seven Uris
                    // returned the callback receives the first five.
                    callback(uris.take(maxCount))
                }
            }
        )
    }

    /** 不超过系统选择器上限；查询失败时返回原值。 */
    internal fun cappedMaxItems(maxCount: Int): Int = try {
        // With maxCount 50 and a system limit of 100 this keeps 50; if the limit query throws, the
        // requested value is kept unchanged.
        min(maxCount, MediaStore.getPickImagesMaxLimit())
    } catch (_: Throwable) {
        maxCount
    }

    private fun <T> launch(
        registry: ActivityResultRegistry,
        keyPrefix: String,
        contract: ActivityResultContract<PickVisualMediaRequest, T>,
        onFailure: () -> Unit,
        onResult: (T) -> Unit
    ) {
        // The random suffix gives each call its own registry key, so overlapping picks do not
        // replace each other's callbacks.
        val key = "${keyPrefix}_${UUID.randomUUID()}"
        // 单次使用：收到结果后立即注销
        lateinit var launcher: ActivityResultLauncher<PickVisualMediaRequest>
        // The launcher is declared lateinit so the result callback can unregister the same
        // launcher that register returns.
        launcher = registry.register(key, contract) { result ->
            launcher.unregister()
            onResult(result)
        }
        try {
            launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        } catch (_: Throwable) {
            // Unregisters on a failed launch so the one-shot key does not stay in the registry.
            launcher.unregister()
            onFailure()
        }
    }
}

/**
 * 多选照片契约，同时写入 androidx 的最大数量 extra。
 */
private class PickMultipleVisualMediaCompat(
    private val maxItems: Int
) : ActivityResultContract<PickVisualMediaRequest, List<Uri>>() {

    private val delegate = ActivityResultContracts.PickMultipleVisualMedia(maxItems)

    override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent =
        delegate.createIntent(context, input).apply {
            addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            )
            // Capped again here, so the extra never exceeds the system limit even when maxItems
            // was not capped before.
            putExtra(EXTRA_ANDROIDX_PICK_IMAGES_MAX, SystemPhotoPicker.cappedMaxItems(maxItems))
        }

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> =
        delegate.parseResult(resultCode, intent)
}
