/*
 * Keeps at most one active try-on per owner, in a private SharedPreferences file named from a hash
 * of the owner id, so each user's state stays separate. save writes every field and commits
 * synchronously, load rebuilds the task from the same keys, and clear empties the owner's file.
 * All three methods find the file through preferences, so acting on one owner never touches
 * another's entry.
 */
package com.torlenor.wardrobe.ui.tryon

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TryOnActiveTaskStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Returns null for a blank owner, or when neither a request number nor a non-blank job number
     * was stored. A cleared or never-saved file therefore reads as no task.
     */
    fun load(ownerUserId: String): TryOnActiveTask? {
        if (ownerUserId.isBlank()) return null
        val preferences = preferences(ownerUserId)
        val requestNo = preferences.getString(KEY_REQUEST_NO, null).orEmpty()
        val jobNo = preferences.getString(KEY_JOB_NO, null)?.takeIf { it.isNotBlank() }
        if (requestNo.isBlank() && jobNo == null) return null
        // -1 means no selection was stored, because save removes this key when selection is null.
        // A saved mode of -1 would also read back as no selection.
        val modeValue = preferences.getInt(KEY_SELECTION_MODE, -1)
            .takeIf { it != -1 }
        return TryOnActiveTask(
            ownerUserId = ownerUserId,
            wardrobeId = preferences.getLong(KEY_WARDROBE_ID, 0L),
            requestNo = requestNo,
            jobNo = jobNo,
            modelName = preferences.getString(KEY_MODEL_NAME, null).orEmpty(),
            tryOnMode = preferences.getString(KEY_TRY_ON_MODE, null).orEmpty(),
            billingVersion = preferences.getString(KEY_BILLING_VERSION, null).orEmpty(),
            maxCloudCoins = preferences.getInt(KEY_MAX_CLOUD_COINS, 0),
            personImagePath = preferences.getString(KEY_PERSON_IMAGE_PATH, null).orEmpty(),
            topImagePath = preferences.getString(KEY_TOP_IMAGE_PATH, null),
            bottomImagePath = preferences.getString(KEY_BOTTOM_IMAGE_PATH, null),
            dressImagePath = preferences.getString(KEY_DRESS_IMAGE_PATH, null),
            selection = modeValue?.let {
                // Any item id missing from the file reads as 0.
                TryOnHistorySelection(
                    mode = it,
                    topItemId = preferences.getLong(KEY_TOP_ITEM_ID, 0L),
                    bottomItemId = preferences.getLong(KEY_BOTTOM_ITEM_ID, 0L),
                    dressItemId = preferences.getLong(KEY_DRESS_ITEM_ID, 0L)
                )
            },
            resultDownloadFailed = preferences.getBoolean(KEY_RESULT_DOWNLOAD_FAILED, false)
        )
    }

    /**
     * Rejects a blank owner or a non-positive wardrobe id by returning false without writing.
     * Otherwise it returns the result of commit, which writes before returning.
     */
    fun save(task: TryOnActiveTask): Boolean {
        if (task.ownerUserId.isBlank() || task.wardrobeId <= 0L) return false
        // Passing null to putString, as for jobNo and the garment paths, removes that key, so load
        // reads it back as null.
        val editor = preferences(task.ownerUserId).edit()
            .putLong(KEY_WARDROBE_ID, task.wardrobeId)
            .putString(KEY_REQUEST_NO, task.requestNo)
            .putString(KEY_JOB_NO, task.jobNo)
            .putString(KEY_MODEL_NAME, task.modelName)
            .putString(KEY_TRY_ON_MODE, task.tryOnMode)
            .putString(KEY_BILLING_VERSION, task.billingVersion)
            .putInt(KEY_MAX_CLOUD_COINS, task.maxCloudCoins)
            .putString(KEY_PERSON_IMAGE_PATH, task.personImagePath)
            .putString(KEY_TOP_IMAGE_PATH, task.topImagePath)
            .putString(KEY_BOTTOM_IMAGE_PATH, task.bottomImagePath)
            .putString(KEY_DRESS_IMAGE_PATH, task.dressImagePath)
            .putBoolean(KEY_RESULT_DOWNLOAD_FAILED, task.resultDownloadFailed)
        // The selection keys are all written or all removed together, so load never pairs a fresh
        // mode with stale item ids.
        task.selection?.let { selection ->
            editor.putInt(KEY_SELECTION_MODE, selection.mode)
                .putLong(KEY_TOP_ITEM_ID, selection.topItemId)
                .putLong(KEY_BOTTOM_ITEM_ID, selection.bottomItemId)
                .putLong(KEY_DRESS_ITEM_ID, selection.dressItemId)
        } ?: editor.remove(KEY_SELECTION_MODE)
            .remove(KEY_TOP_ITEM_ID)
            .remove(KEY_BOTTOM_ITEM_ID)
            .remove(KEY_DRESS_ITEM_ID)
        return editor.commit()
    }

    /**
     * A blank owner has no file, so this reports success. Otherwise every key in the owner's file
     * is removed and committed.
     */
    fun clear(ownerUserId: String): Boolean {
        if (ownerUserId.isBlank()) return true
        return preferences(ownerUserId).edit().clear().commit()
    }

    internal companion object {
        /**
         * Each owner's file name is this prefix plus ownerStorageKey, a 24-character hex suffix.
         */
        private const val PREFERENCE_PREFIX = "try_on_state_"
        private const val KEY_WARDROBE_ID = "wardrobe_id"
        private const val KEY_REQUEST_NO = "request_no"
        private const val KEY_JOB_NO = "job_no"
        private const val KEY_MODEL_NAME = "model_name"
        private const val KEY_TRY_ON_MODE = "try_on_mode"
        private const val KEY_BILLING_VERSION = "billing_version"
        private const val KEY_MAX_CLOUD_COINS = "max_cloud_coins"
        private const val KEY_PERSON_IMAGE_PATH = "person_image_path"
        private const val KEY_TOP_IMAGE_PATH = "top_image_path"
        private const val KEY_BOTTOM_IMAGE_PATH = "bottom_image_path"
        private const val KEY_DRESS_IMAGE_PATH = "dress_image_path"
        private const val KEY_SELECTION_MODE = "selection_mode"
        private const val KEY_TOP_ITEM_ID = "top_item_id"
        private const val KEY_BOTTOM_ITEM_ID = "bottom_item_id"
        private const val KEY_DRESS_ITEM_ID = "dress_item_id"
        private const val KEY_RESULT_DOWNLOAD_FAILED = "result_download_failed"

        // Hex of the first 12 bytes of the SHA-256 of the trimmed owner id.
        internal fun ownerStorageKey(ownerUserId: String): String {
            // Because the id is trimmed, ids that differ only in surrounding whitespace share one
            // file. Keeping 12 bytes yields 24 hex characters.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(ownerUserId.trim().toByteArray(Charsets.UTF_8))
            // The mask turns a signed byte into 0..255 so it formats as two hex digits. For
            // example, byte -1 becomes 255, which formats as "ff".
            return digest
                .take(12)
                .joinToString(separator = "") { byte ->
                    "%02x".format(byte.toInt() and 0xff)
                }
        }
    }

    /**
     * MODE_PRIVATE keeps the file private to this app. load, save and clear all reach the file
     * through this lookup.
     */
    private fun preferences(ownerUserId: String) = context.getSharedPreferences(
        PREFERENCE_PREFIX + ownerStorageKey(ownerUserId),
        Context.MODE_PRIVATE
    )
}
