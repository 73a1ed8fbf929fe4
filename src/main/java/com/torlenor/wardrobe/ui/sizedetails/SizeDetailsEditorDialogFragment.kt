/*
 * Hosts a navigation graph inside a full-screen dialog and passes the editor's results to the
 * parent fragment manager under RESULT_KEY. show() builds the arguments, and onViewCreated hands
 * them to the graph as start arguments. Child screens publish to childFragmentManager, and the two
 * listeners forward those bundles upward unchanged. Back presses and onDismiss both go back to the
 * nested editor fragment so that pending edits get sent. The shared resultSent flag keeps the
 * dismiss path from sending a second result once a changed final result has already been
 * forwarded.
 */
package com.torlenor.wardrobe.ui.sizedetails

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.torlenor.wardrobe.R

/**
 * 尺码详情全屏弹窗容器。
 *
 * 负责承载尺码详情编辑导航，并在关闭时统一回传编辑结果。
 */
class SizeDetailsEditorDialogFragment : DialogFragment() {

    /**
     * Set only by the final-result listener when changed is true; forwarded update results leave
     * it false.
     */
    private var resultSent: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be called in onCreate, before the dialog is created, or the style is not applied.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.dialog_size_details_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A final result always dismisses the dialog. When changed is false nothing is forwarded
        // here, resultSent stays false, and onDismiss can still send a result through
        // commitEditorIfNeeded.
        childFragmentManager.setFragmentResultListener(
            CHILD_RESULT_KEY,
            viewLifecycleOwner,
        ) { _, bundle ->
            val changed = bundle.getBoolean(KEY_CHANGED, false)
            if (changed) {
                resultSent = true
                parentFragmentManager.setFragmentResult(RESULT_KEY, bundle)
            }
            dismiss()
        }

        // 子页面更新时即时回传最新尺码详情，不关闭弹窗。
        childFragmentManager.setFragmentResultListener(
            CHILD_UPDATE_RESULT_KEY,
            viewLifecycleOwner,
        ) { _, bundle ->
            parentFragmentManager.setFragmentResult(RESULT_KEY, bundle)
        }

        // 手动接管返回键，以保持“先保存再退出”语义。
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Only ACTION_UP is consumed, which stops the dialog's default back handling from
                // cancelling it; ACTION_DOWN returns false and falls through.
                handleBack()
                true
            } else {
                false
            }
        }

        // The graph is set only on first creation, so a restored navigation back stack is not
        // replaced; a missing arguments bundle becomes Bundle.EMPTY.
        if (savedInstanceState == null) {
            val navHostFragment = childFragmentManager
                .findFragmentById(R.id.size_details_nav_host) as? NavHostFragment
            navHostFragment?.navController?.let { navController ->
                val navGraph = navController.navInflater.inflate(R.navigation.size_details_editor_nav)
                navController.setGraph(navGraph, arguments ?: Bundle.EMPTY)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The window fills the screen with no dim and a transparent background, so the
            // inflated layout draws the whole visible surface.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 显式接管系统栏背景绘制，配合沉浸布局。
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Content extends behind the system bars, so the layout has to apply the insets
            // itself.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            syncStatusBarAppearance(this)
        }
    }

    /**
     * Runs for dismiss() calls and for cancellation alike, so the fallback commit happens before
     * the superclass tears the dialog down.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // 关闭时兜底提交尚未回传的改动。
        commitEditorIfNeeded()
        super.onDismiss(dialog)
    }

    /**
     * The primary navigation fragment of the nav host's manager is the current destination. An
     * editor there handles the exit itself; otherwise one destination is popped, and the dialog is
     * dismissed only when nothing can be popped.
     */
    private fun handleBack() {
        val navHostFragment = childFragmentManager
            .findFragmentById(R.id.size_details_nav_host) as? NavHostFragment

        val top = navHostFragment
            ?.childFragmentManager
            ?.primaryNavigationFragment

        if (top is SizeDetailsEditorFragment) {
            top.commitAndRequestDismiss()
            return
        }

        if (navHostFragment?.navController?.popBackStack() == true) {
            return
        }

        dismiss()
    }

    private fun commitEditorIfNeeded() {
        if (resultSent) {
            return
        }

        val navHostFragment = childFragmentManager
            .findFragmentById(R.id.size_details_nav_host) as? NavHostFragment

        // Searches every fragment in the nav host's manager and not just the primary one, so an
        // editor is found even when another destination is on top.
        val topEditor = navHostFragment?.childFragmentManager
            ?.fragments
            ?.filterIsInstance<SizeDetailsEditorFragment>()
            ?.firstOrNull()

        // Returns without sending when no editor exists or the editor returns null.
        val resultBundle = topEditor?.buildChangedResultBundle() ?: return
        parentFragmentManager.setFragmentResult(RESULT_KEY, resultBundle)
    }

    companion object {
        private const val TAG = "SizeDetailsEditorDialog"
        const val ARG_INITIAL_SIZE_DETAILS = "initial_size_details"
        const val ARG_CLASS_NAME = "class_name"
        const val ARG_SUBCLASS_NAME = "subclass_name"
        const val ARG_WARDROBE_ID = "wardrobe_id"
        const val ARG_CLASS_ID = "class_id"
        const val ARG_SUBCLASS_ID = "subclass_id"
        const val RESULT_KEY = "size_details_editor_result"
        const val CHILD_RESULT_KEY = "size_details_editor_child_result"
        const val CHILD_UPDATE_RESULT_KEY = "size_details_editor_update_result"
        const val KEY_SIZE_DETAILS = "size_details"
        const val KEY_CHANGED = "changed"

        fun show(
            manager: FragmentManager,
            initialSizeDetails: String?,
            className: String?,
            subClassName: String?,
            wardrobeId: Long = 0L,
            classId: Long = 0L,
            subClassId: Long = 0L,
        ) {
            // A second call while a dialog with this tag is registered does nothing.
            if (manager.findFragmentByTag(TAG) != null) {
                return
            }

            SizeDetailsEditorDialogFragment().apply {
                // Null names and size details are stored as empty strings; ids left unset are
                // stored as 0L.
                arguments = bundleOf(
                    ARG_INITIAL_SIZE_DETAILS to initialSizeDetails.orEmpty(),
                    ARG_CLASS_NAME to className.orEmpty(),
                    ARG_SUBCLASS_NAME to subClassName.orEmpty(),
                    ARG_WARDROBE_ID to wardrobeId,
                    ARG_CLASS_ID to classId,
                    ARG_SUBCLASS_ID to subClassId,
                )
                show(manager, TAG)
            }
        }
    }

    /**
     * The status bar is made transparent, and the navigation bar colour is copied from the host
     * activity, falling back to black. Light-bar appearance flags are also copied, and both
     * default to true when there is no activity.
     */
    private fun syncStatusBarAppearance(window: Window) {
        // 优先沿用宿主 Activity 的状态栏与导航栏外观。
        val activityWindow = activity?.window
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = activityWindow?.navigationBarColor ?: Color.BLACK

        val decorView = window.decorView
        val windowInsetsController = WindowCompat.getInsetsController(window, decorView)
        val activityInsetsController = activityWindow?.let {
            WindowCompat.getInsetsController(it, it.decorView)
        }

        if (activityInsetsController != null) {
            windowInsetsController.isAppearanceLightStatusBars =
                activityInsetsController.isAppearanceLightStatusBars
            windowInsetsController.isAppearanceLightNavigationBars =
                activityInsetsController.isAppearanceLightNavigationBars
        } else {
            windowInsetsController.isAppearanceLightStatusBars = true
            windowInsetsController.isAppearanceLightNavigationBars = true
        }
    }
}
