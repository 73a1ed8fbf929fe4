/*
 * Wraps Android runtime permission requests in a privacy-consent check, an in-app explanation
 * dialog and a PermissionX request. The public request functions pick a PermissionPurpose for the
 * dialog text and hand off to requestMissingPermissions. That function drops permissions already
 * granted and calls onGranted at once when none remain. Otherwise it shows one of two dialogs: a
 * reason dialog that leads to the PermissionX request, or, if any missing permission has a stored
 * denial flag, a dialog that points to the app settings screen. Denial flags are booleans in the
 * "wardrobe_prefs" shared preferences. They are set when a request comes back denied and removed
 * whenever the permissions are later found granted.
 */
package com.torlenor.wardrobe.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.PermissionBuilder
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogPermissionReasonBinding

/**
 * Holds no state in memory, because the only lasting state is the denial flags in shared
 * preferences. Every request path needs a FragmentActivity, since the dialogs are built on one.
 */
object PermissionUtils {

    /**
     * Supplies string resources for the dialogs. titleRes and messageRes are used by the reason
     * dialog. permissionNameRes is put into the settings dialog's title and message, so
     * SAVE_IMAGE, IMAGE_CROP and PHOTO_LIBRARY all name the same photo permission there.
     */
    enum class PermissionPurpose(
        @StringRes val titleRes: Int,
        @StringRes val messageRes: Int,
        @StringRes val permissionNameRes: Int
    ) {
        GENERAL(
            R.string.permission_reason_general_title,
            R.string.permission_reason_general_message,
            R.string.permission_name_general
        ),
        PHOTO_LIBRARY(
            R.string.permission_reason_photo_title,
            R.string.permission_reason_photo_message,
            R.string.permission_name_photo
        ),
        SAVE_IMAGE(
            R.string.permission_reason_save_image_title,
            R.string.permission_reason_save_image_message,
            R.string.permission_name_photo
        ),
        IMAGE_CROP(
            R.string.permission_reason_crop_title,
            R.string.permission_reason_crop_message,
            R.string.permission_name_photo
        ),
        LOCATION_WEATHER(
            R.string.permission_reason_location_title,
            R.string.permission_reason_location_message,
            R.string.permission_name_location
        ),
        CAMERA(
            R.string.permission_reason_camera_title,
            R.string.permission_reason_camera_message,
            R.string.permission_name_camera
        ),
        MICROPHONE(
            R.string.permission_reason_microphone_title,
            R.string.permission_reason_microphone_message,
            R.string.permission_name_microphone
        )
    }

    /**
     * These hold the same strings as the matching Manifest.permission constants, so a list built
     * from either set compares equal in the checks below.
     */
    const val ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
    const val ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
    const val CAMERA = "android.permission.CAMERA"
    const val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
    const val RECORD_AUDIO = "android.permission.RECORD_AUDIO"
    const val WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"

    /**
     * The full permission name is added to this prefix to form the preference key, for example
     * "permission_denied_android.permission.CAMERA".
     */
    private const val KEY_PERMISSION_DENIED_PREFIX = "permission_denied_"
    /**
     * This is the share of the screen width the dialog takes. A 1080-pixel-wide display gives 1080
     * * 0.84 = 907.2, which toInt cuts to a 907-pixel dialog.
     */
    private const val PERMISSION_DIALOG_WIDTH_RATIO = 0.84f

    fun requestPermissions(
        activity: FragmentActivity,
        permissions: List<String>,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit = {},
        purpose: PermissionPurpose = PermissionPurpose.GENERAL
    ) {
        // If consent is refused, onDenied receives the whole requested list and no dialog or
        // system prompt appears.
        if (!PrivacyConsentManager.ensurePrivacyConsent(activity)) {
            onDenied(permissions)
            return
        }
        val resolvedPurpose = resolvePurpose(permissions, purpose)
        requestMissingPermissions(
            activity = activity,
            permissions = permissions,
            purpose = resolvedPurpose,
            onGranted = onGranted,
            onDenied = onDenied,
            createRequest = { missingPermissions -> PermissionX.init(activity).permissions(missingPermissions) }
        )
    }

    /**
     * Works like the activity variant, but PermissionX is initialised with the fragment while the
     * dialogs still use the host activity. requireContext and requireActivity throw if the
     * fragment is not attached.
     */
    fun requestPermissions(
        fragment: Fragment,
        permissions: List<String>,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit = {},
        purpose: PermissionPurpose = PermissionPurpose.GENERAL
    ) {
        if (!PrivacyConsentManager.ensurePrivacyConsent(fragment.requireContext())) {
            onDenied(permissions)
            return
        }
        val activity = fragment.requireActivity()
        val resolvedPurpose = resolvePurpose(permissions, purpose)
        requestMissingPermissions(
            activity = activity,
            permissions = permissions,
            purpose = resolvedPurpose,
            onGranted = onGranted,
            onDenied = onDenied,
            createRequest = { missingPermissions -> PermissionX.init(fragment).permissions(missingPermissions) }
        )
    }

    fun requestCameraPermissions(
        activity: FragmentActivity,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit = {}
    ) {
        requestPermissions(
            activity = activity,
            permissions = listOf(Manifest.permission.CAMERA),
            onGranted = onGranted,
            onDenied = onDenied,
            purpose = PermissionPurpose.CAMERA
        )
    }

    /**
     * On API 33 and above the photo list is empty, so onGranted runs at once without the consent
     * check or any dialog.
     */
    fun requestStoragePermissions(
        activity: FragmentActivity,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit = {}
    ) {
        val photoPermissions = getPhotoLibraryPermissions(activity)
        if (photoPermissions.isEmpty()) {
            onGranted()
            return
        }
        requestPermissions(
            activity = activity,
            permissions = photoPermissions,
            onGranted = onGranted,
            onDenied = onDenied,
            purpose = PermissionPurpose.PHOTO_LIBRARY
        )
    }

    fun requestStoragePermissions(
        fragment: Fragment,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit = {}
    ) {
        val photoPermissions = getPhotoLibraryPermissions(fragment.requireContext())
        if (photoPermissions.isEmpty()) {
            onGranted()
            return
        }
        requestPermissions(
            fragment = fragment,
            permissions = photoPermissions,
            onGranted = onGranted,
            onDenied = onDenied,
            purpose = PermissionPurpose.PHOTO_LIBRARY
        )
    }

    /**
     * Both location permissions are requested, but getMissingPermissions counts a granted coarse
     * location as enough, so fine location alone never blocks onGranted.
     */
    fun requestLocationPermissions(
        activity: FragmentActivity,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit = {}
    ) {
        requestPermissions(
            activity = activity,
            permissions = listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            onGranted = onGranted,
            onDenied = onDenied,
            purpose = PermissionPurpose.LOCATION_WEATHER
        )
    }

    fun requestAudioPermissions(
        fragment: Fragment,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit = {}
    ) {
        requestPermissions(
            fragment = fragment,
            permissions = listOf(Manifest.permission.RECORD_AUDIO),
            onGranted = onGranted,
            onDenied = onDenied,
            purpose = PermissionPurpose.MICROPHONE
        )
    }

    /**
     * Opens the system details page for this app's package through the caller's context.
     */
    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }

    /**
     * Uses the same filtering as the request flow. For example, [ACCESS_FINE_LOCATION,
     * ACCESS_COARSE_LOCATION] returns true when only coarse is granted, and READ_EXTERNAL_STORAGE
     * never counts as missing on API 33 and above.
     */
    fun hasPermissions(context: Context, permissions: List<String>): Boolean {
        return getMissingPermissions(context, permissions).isEmpty()
    }

    /**
     * The context is not read. The result depends only on whether the API level is below TIRAMISU
     * (33).
     */
    fun getPhotoLibraryPermissions(context: Context): List<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            emptyList()
        } else {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun requestMissingPermissions(
        activity: FragmentActivity,
        permissions: List<String>,
        purpose: PermissionPurpose,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit,
        createRequest: (List<String>) -> PermissionBuilder
    ) {
        // The granted check runs before the denial-flag check, so a permission the user later
        // granted in settings reaches onGranted and its stale flag gets cleared.
        val requestedPermissions = normalizePermissions(activity, permissions, purpose)
        val missingPermissions = getMissingPermissions(activity, requestedPermissions)
        if (missingPermissions.isEmpty()) {
            // Clears the flags for every requested permission, not only the missing ones, so a
            // later denial starts again at the reason dialog.
            clearDeniedPermissionRecords(activity, requestedPermissions)
            onGranted()
            return
        }

        // A permission denied before is sent to the system settings screen instead of being requested again
        if (missingPermissions.any { permission -> hasDeniedPermissionRecord(activity, permission) }) {
            // Even the settings button reports the missing permissions as denied, because the
            // outcome in settings is not observed here. The caller has to request again once the
            // user returns.
            showPermissionSettingsDialog(
                activity = activity,
                purpose = purpose,
                onSettings = {
                    openAppSettings(activity)
                    onDenied(missingPermissions)
                },
                onCancel = { onDenied(missingPermissions) }
            )
            return
        }

        // The system prompt is shown only after the user presses continue, and it asks only for
        // the permissions still missing.
        showPermissionReasonDialog(
            activity = activity,
            purpose = purpose,
            onContinue = {
                requestWithPermissionX(
                    activity = activity,
                    permissions = missingPermissions,
                    onGranted = onGranted,
                    onDenied = onDenied,
                    createRequest = createRequest
                )
            },
            onCancel = { onDenied(missingPermissions) }
        )
    }

    private fun requestWithPermissionX(
        activity: FragmentActivity,
        permissions: List<String>,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit,
        createRequest: (List<String>) -> PermissionBuilder
    ) {
        // Grants are checked again through hasPermissions, so the coarse-location rule applies. A
        // user who grants only approximate location still reaches onGranted even when allGranted
        // is false.
        createRequest(permissions).request { allGranted, _, deniedList ->
            if (allGranted ||
                hasPermissions(activity, permissions)
            ) {
                clearDeniedPermissionRecords(activity, permissions)
                onGranted()
            } else {
                // If deniedList comes back empty, every requested permission is flagged. onDenied
                // still receives deniedList exactly as PermissionX reported it.
                recordDeniedPermissionRecords(activity, deniedList.ifEmpty { permissions })
                onDenied(deniedList)
            }
        }
    }

    private fun showPermissionReasonDialog(
        activity: FragmentActivity,
        purpose: PermissionPurpose,
        onContinue: () -> Unit,
        onCancel: () -> Unit
    ) {
        showPermissionDialog(
            activity = activity,
            title = activity.getString(purpose.titleRes),
            message = activity.getString(purpose.messageRes),
            positiveText = activity.getString(R.string.permission_reason_continue),
            onPositive = onContinue,
            onCancel = onCancel
        )
    }

    private fun showPermissionSettingsDialog(
        activity: FragmentActivity,
        purpose: PermissionPurpose,
        onSettings: () -> Unit,
        onCancel: () -> Unit
    ) {
        // The one permission name fills the format arguments of both the title and the message
        // strings.
        val permissionName = activity.getString(purpose.permissionNameRes)
        showPermissionDialog(
            activity = activity,
            title = activity.getString(R.string.permission_settings_title, permissionName),
            message = activity.getString(R.string.permission_settings_message, permissionName),
            positiveText = activity.getString(R.string.permission_settings_action),
            onPositive = onSettings,
            onCancel = onCancel
        )
    }

    private fun showPermissionDialog(
        activity: FragmentActivity,
        title: String,
        message: String,
        positiveText: String,
        onPositive: () -> Unit,
        onCancel: () -> Unit
    ) {
        // A finishing or destroyed activity cannot show a dialog. Calling onCancel still gives the
        // caller a denial result instead of no result at all.
        if (activity.isFinishing || activity.isDestroyed) {
            onCancel()
            return
        }
        val binding = DialogPermissionReasonBinding.inflate(activity.layoutInflater)
        binding.tvPermissionTitle.text = title
        binding.tvPermissionMessage.text = message
        binding.btnPermissionCancel.setText(R.string.permission_reason_cancel)
        binding.btnPermissionContinue.text = positiveText

        // Making the dialog non-cancelable, together with setCanceledOnTouchOutside(false), stops
        // back presses and outside taps from closing it. Only the two buttons close it, and each
        // one ends in exactly one callback.
        val dialog = AlertDialog.Builder(activity, R.style.PermissionReasonDialogTheme)
            .setView(binding.root)
            .setCancelable(false)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        // Width and background are set after the dialog is shown. The transparent background
        // removes the default window frame around the inflated layout, and the width comes from
        // PERMISSION_DIALOG_WIDTH_RATIO.
        dialog.setOnShowListener {
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(
                    (activity.resources.displayMetrics.widthPixels * PERMISSION_DIALOG_WIDTH_RATIO).toInt(),
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }
        }
        // Each button dismisses the dialog before running its callback, so any dialog or request
        // the callback opens appears after this one has closed.
        binding.btnPermissionCancel.setOnClickListener {
            dialog.dismiss()
            onCancel()
        }
        binding.btnPermissionContinue.setOnClickListener {
            dialog.dismiss()
            onPositive()
        }
        dialog.show()
    }

    /**
     * A non-GENERAL purpose passed by the caller always wins. Otherwise the first matching rule
     * decides, in this order: location, camera, audio, write storage, read storage. For example,
     * [CAMERA, RECORD_AUDIO] with GENERAL resolves to CAMERA. With no match, GENERAL is kept.
     */
    private fun resolvePurpose(permissions: List<String>, explicitPurpose: PermissionPurpose): PermissionPurpose {
        if (explicitPurpose != PermissionPurpose.GENERAL) {
            return explicitPurpose
        }
        return when {
            permissions.any { it == Manifest.permission.ACCESS_FINE_LOCATION || it == Manifest.permission.ACCESS_COARSE_LOCATION } -> {
                PermissionPurpose.LOCATION_WEATHER
            }

            permissions.any { it == Manifest.permission.CAMERA } -> {
                PermissionPurpose.CAMERA
            }

            permissions.any { it == Manifest.permission.RECORD_AUDIO } -> {
                PermissionPurpose.MICROPHONE
            }

            permissions.any { it == Manifest.permission.WRITE_EXTERNAL_STORAGE } -> {
                PermissionPurpose.SAVE_IMAGE
            }

            permissions.any { it.isPhotoLibraryPermission() } -> {
                PermissionPurpose.PHOTO_LIBRARY
            }

            else -> explicitPurpose
        }
    }

    /**
     * Changes the list only when the purpose is PHOTO_LIBRARY and the list already contains
     * READ_EXTERNAL_STORAGE. Because the platform photo list is either empty or just
     * READ_EXTERNAL_STORAGE, the result is the input with duplicates removed. For example,
     * [READ_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE] becomes [READ_EXTERNAL_STORAGE].
     */
    private fun normalizePermissions(
        context: Context,
        permissions: List<String>,
        purpose: PermissionPurpose
    ): List<String> {
        val containsPhotoPermission = permissions.any { it.isPhotoLibraryPermission() }
        if (purpose != PermissionPurpose.PHOTO_LIBRARY || !containsPhotoPermission) {
            return permissions
        }
        return (permissions + getPhotoLibraryPermissions(context)).distinct()
    }

    // Photo library permissions only count as missing when the device has no photo library access
    private fun getMissingPermissions(context: Context, permissions: List<String>): List<String> {
        // Photo and normal permissions are split so that photo permissions can be dropped as a
        // group. On API 33 and above hasPhotoLibraryAccess is true, so they are never added back.
        val photoPermissions = permissions.filter { it.isPhotoLibraryPermission() }
        val normalPermissions = permissions
            .filter { !it.isPhotoLibraryPermission() }
            .filterNot { permission -> permission.isPermissionGranted(context) }
            .toMutableList()
        if (photoPermissions.isNotEmpty() && !hasPhotoLibraryAccess(context)) {
            normalPermissions += photoPermissions.filterNot { it.isPermissionGranted(context) }
        }
        // Approximate location alone satisfies a request that names both location permissions.
        if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) &&
            Manifest.permission.ACCESS_COARSE_LOCATION.isPermissionGranted(context)
        ) {
            normalPermissions.removeAll { it == Manifest.permission.ACCESS_FINE_LOCATION }
        }
        // Removes duplicates, so a permission listed twice in the input is requested only once.
        return normalPermissions.distinct()
    }

    private fun hasPhotoLibraryAccess(context: Context): Boolean {
        // Always true from API 33 on. Below that, it is true only when READ_EXTERNAL_STORAGE is
        // granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            true
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE.isPermissionGranted(context)
        }
    }

    private fun String.isPhotoLibraryPermission(): Boolean {
        return this == Manifest.permission.READ_EXTERNAL_STORAGE
    }

    private fun String.isPermissionGranted(context: Context): Boolean {
        // A permission counts as granted only when checkSelfPermission returns PERMISSION_GRANTED.
        // Any other result counts as missing.
        return ContextCompat.checkSelfPermission(context, this) == android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    private fun hasDeniedPermissionRecord(context: Context, permission: String): Boolean {
        // A permission with no stored key reads as false, so a permission never denied goes to the
        // reason dialog.
        return getPermissionPreferences(context).getBoolean(getDeniedPermissionKey(permission), false)
    }

    /**
     * An empty list returns without opening an editor. All flags are written in one apply call,
     * which updates the in-memory preferences at once and writes to disk in the background.
     */
    private fun recordDeniedPermissionRecords(context: Context, permissions: List<String>) {
        if (permissions.isEmpty()) return
        val editor = getPermissionPreferences(context).edit()
        permissions.forEach { permission ->
            editor.putBoolean(getDeniedPermissionKey(permission), true)
        }
        editor.apply()
    }

    /**
     * Mirrors the recording function. Removing a key that is not stored has no effect, so clearing
     * permissions that were never denied does no harm.
     */
    private fun clearDeniedPermissionRecords(context: Context, permissions: List<String>) {
        if (permissions.isEmpty()) return
        val editor = getPermissionPreferences(context).edit()
        permissions.forEach { permission ->
            editor.remove(getDeniedPermissionKey(permission))
        }
        editor.apply()
    }

    /**
     * Uses the application context, so the same preferences are reached whether an activity or a
     * fragment context is passed in.
     */
    private fun getPermissionPreferences(context: Context) = context.applicationContext
        .getSharedPreferences("wardrobe_prefs", Context.MODE_PRIVATE)

    /**
     * The prefix keeps these denial flags apart from any other keys stored in the same preferences
     * file.
     */
    private fun getDeniedPermissionKey(permission: String) = KEY_PERMISSION_DENIED_PREFIX + permission
}
