/*
 * Hosts a full-screen dialog whose content is a NavHostFragment, with the nav graph given to show
 * inflated only on first creation. Pages call recordColorDeletion to queue source-to-replacement
 * color id pairs. These survive recreation as two parallel long arrays and reach the parent
 * FragmentManager under RESULT_KEY on dismissal. Back presses go to the current page, then the nav
 * back stack, then close the dialog.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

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
import androidx.core.view.WindowCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.torlenor.wardrobe.R

/**
 * 选项管理弹窗。
 *
 * 1. 负责承载全屏对话框自己的 NavHost。
 * 2. 负责在对话框关闭时，把记录的颜色删除结果回传给父 FragmentManager。
 */
class OptionsManagementDialogFragment : DialogFragment() {
    companion object {
        private const val TAG = "OptionsManagementDialog"
        private const val ARG_NAV_GRAPH_ID = "nav_graph_id"
        private const val ARG_START_DEST_ARGS = "start_dest_args"
        /**
         * Saved state keys for the two halves of pendingColorDeletions; index i of both arrays
         * forms one pair.
         */
        private const val STATE_COLOR_DELETION_SOURCE_IDS = "state_color_deletion_source_ids"
        private const val STATE_COLOR_DELETION_REPLACEMENT_IDS = "state_color_deletion_replacement_ids"

        // 选项管理结果Key，供调用方监听。
        const val RESULT_KEY = "options_management_result"
        /**
         * Both result arrays have equal length, and index i in each describes the same deletion.
         */
        const val RESULT_COLOR_DELETION_SOURCE_IDS = "color_deletion_source_ids"
        const val RESULT_COLOR_DELETION_REPLACEMENT_IDS = "color_deletion_replacement_ids"

        fun show(
            manager: FragmentManager,
            navGraphId: Int,
            startDestinationArgs: Bundle? = null
        ) {
            // A dialog already added under TAG makes a repeated call return without showing a
            // second one.
            if (manager.findFragmentByTag(TAG) != null) {
                return
            }
            OptionsManagementDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_NAV_GRAPH_ID, navGraphId)
                    startDestinationArgs?.let { putBundle(ARG_START_DEST_ARGS, it) }
                }
            }.show(manager, TAG)
        }
    }

    /**
     * Queued deletions in recording order, as deleted color id to replacement id; duplicates are
     * kept.
     */
    private val pendingColorDeletions = mutableListOf<Pair<Long, Long>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        val sourceIds =
            savedInstanceState?.getLongArray(STATE_COLOR_DELETION_SOURCE_IDS) ?: longArrayOf()
        val replacementIds =
            savedInstanceState?.getLongArray(STATE_COLOR_DELETION_REPLACEMENT_IDS) ?: longArrayOf()
        // Rebuilds pairs by index, and a missing replacement becomes 0; for example, sources [5,
        // 7] with replacements [9] give (5, 9) and (7, 0).
        sourceIds.indices.forEach { index ->
            pendingColorDeletions += sourceIds[index] to (replacementIds.getOrElse(index) { 0L })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_options_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 拦截返回键。
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Looked up on each press; if it is null, both earlier steps report false and the
                // dialog is dismissed.
                val navHostFragment = childFragmentManager.findFragmentById(R.id.dialog_nav_host)
                    as? NavHostFragment
                dispatchOptionsManagementBack(
                    handleCurrentPage = {
                        (navHostFragment?.childFragmentManager?.primaryNavigationFragment as? OptionsManagementBackHandler)
                            ?.handleOptionsManagementBack() == true
                    },
                    popBackStack = { navHostFragment?.navController?.popBackStack() == true },
                    dismiss = { dismiss() }
                )
                // Only the back key-up is consumed, whichever step handled it.
                true
            } else {
                false
            }
        }

        // The graph is set only on first creation, because after recreation the NavHostFragment
        // restores its own back stack, which setting the graph again would reset.
        if (savedInstanceState == null) {
            val navGraphId = requireArguments().getInt(ARG_NAV_GRAPH_ID)
            val startDestinationArgs = requireArguments().getBundle(ARG_START_DEST_ARGS)
            val navHostFragment = childFragmentManager.findFragmentById(R.id.dialog_nav_host)
                    as? NavHostFragment
                    ?: return
            val navController = navHostFragment.navController
            val navGraph = navController.navInflater.inflate(navGraphId)
            if (startDestinationArgs != null) {
                navController.setGraph(navGraph, startDestinationArgs)
            } else {
                val emptyArgs: Bundle? = null
                navController.setGraph(navGraph, emptyArgs)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // 将窗口设为全屏。
        dialog?.window?.apply {
            setLayout(
                android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.MATCH_PARENT
            )
            // 背景不变暗。
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // 设为透明背景。
            setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
            // Lets the window paint its own bar colors, which the color settings in
            // syncStatusBarAppearance need to take effect.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Content lays out behind the system bars instead of being inset from them.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            syncStatusBarAppearance(this)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 在对话框关闭时，把结果回传给父 FragmentManager。
        val bundle = Bundle().apply {
            putLongArray(RESULT_COLOR_DELETION_SOURCE_IDS, pendingColorDeletions.map { it.first }.toLongArray())
            putLongArray(RESULT_COLOR_DELETION_REPLACEMENT_IDS, pendingColorDeletions.map { it.second }.toLongArray())
        }
        // Sent on every dismissal, with empty arrays when nothing was recorded.
        parentFragmentManager.setFragmentResult(RESULT_KEY, bundle)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same split that onCreate reads back, keeping pairs aligned by index.
        outState.putLongArray(STATE_COLOR_DELETION_SOURCE_IDS, pendingColorDeletions.map { it.first }.toLongArray())
        outState.putLongArray(STATE_COLOR_DELETION_REPLACEMENT_IDS, pendingColorDeletions.map { it.second }.toLongArray())
        super.onSaveInstanceState(outState)
    }

    fun recordColorDeletion(sourceColorId: Long, replacementColorId: Long) {
        // A replacement of 0 is accepted, so (3, 0) is queued, while (3, 3) and (0, 4) are
        // dropped.
        if (sourceColorId <= 0L || replacementColorId < 0L || sourceColorId == replacementColorId) return
        pendingColorDeletions += sourceColorId to replacementColorId
    }

    private fun syncStatusBarAppearance(window: Window) {
        // Null when no activity is attached, and then each setting below uses its fallback.
        val attachedWindow = activity?.window
        // 状态栏保持透明，不铺任何颜色。
        window.statusBarColor = Color.TRANSPARENT
        // 导航栏沿用主窗口当前的颜色，取不到时用黑色。
        window.navigationBarColor = attachedWindow?.navigationBarColor ?: Color.BLACK

        val dialogController = WindowCompat.getInsetsController(window, window.decorView)
        val parentController = attachedWindow?.let {
            WindowCompat.getInsetsController(it, it.decorView)
        }

        // 对话框的浅色/深色图标跟主页面保持一致；拿不到主窗口时默认按浅色系统栏处理。
        if (parentController != null) {
            dialogController.isAppearanceLightStatusBars = parentController.isAppearanceLightStatusBars
            dialogController.isAppearanceLightNavigationBars = parentController.isAppearanceLightNavigationBars
        } else {
            dialogController.isAppearanceLightStatusBars = true
            dialogController.isAppearanceLightNavigationBars = true
        }
    }
}

/**
 * Stops at the first step returning true, so a page that handles back leaves the stack alone and a
 * successful pop keeps the dialog open. Only when both return false is dismiss called.
 */
internal fun dispatchOptionsManagementBack(
    handleCurrentPage: () -> Boolean,
    popBackStack: () -> Boolean,
    dismiss: () -> Unit
) {
    when {
        handleCurrentPage() -> Unit
        popBackStack() -> Unit
        else -> dismiss()
    }
}
