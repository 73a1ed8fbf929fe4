package com.torlenor.wardrobe.ui.wardrobe

import android.app.ProgressDialog
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.databinding.FragmentWardrobeBinding
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuPopup
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class WardrobeFragment : Hilt_WardrobeFragment(),
    CategoryCardView.OnCategoryCardListener {

    private var _binding: FragmentWardrobeBinding? = null
    /**
     * Fails fast instead of touching a destroyed view; _binding is cleared last in onDestroyView.
     */
    private val binding get() = requireNotNull(_binding) { "WardrobeFragment仅应在View生命周期内访问binding" }
    private lateinit var wardrobeViewModel: WardrobeViewModel

    private var imagePickerHelper: ImagePickerHelper? = null
    private var progressDialog: ProgressDialog? = null
    private var toolbarMenuPopup: GroupedActionMenuPopup? = null

    /**
     * 通过 ContentResolver 写入应用缓存目录创建临时文件
     */
    private suspend fun createTempImageFile(uri: Uri): File? = withContext(Dispatchers.IO) {
        try {
            val inputStream = requireContext().contentResolver.openInputStream(uri)
            if (inputStream == null) {
                Logger.e("WardrobeFragment", "无法打开输入流，URI可能无效")
                return@withContext null
            }
            // 确保缓存目录存在
            val cacheDir = requireContext().cacheDir
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            val tempFile = File(cacheDir, "temp_cutout_${System.currentTimeMillis()}.jpg")
            inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    // read() returns -1 only at end of stream; a 0-byte read writes nothing and
                    // loops again, so the whole stream is copied before any size check runs.
                    while (input.read(buffer).also { bytesRead = it } >= 0) {
                        output.write(buffer, 0, bytesRead)
                    }
                }
            }
            // An empty copy is deleted here so a zero-length file never reaches the size and image
            // checks or the caller.
            if (!tempFile.exists() || tempFile.length() == 0L) {
                Logger.e("WardrobeFragment", "临时文件创建失败或文件为空")
                tempFile.delete()
                return@withContext null
            }
            // The limit is checked only after the full copy, so an oversized source is still
            // written to cache once and then deleted.
            val maxSize = 10 * 1024 * 1024 // 10MB限制
            if (tempFile.length() > maxSize) {
                Logger.e("WardrobeFragment", "文件大小超过限制: ${tempFile.length()} bytes > $maxSize bytes")
                tempFile.delete()
                return@withContext null
            }
            if (!isValidImageFile(tempFile)) {
                Logger.e("WardrobeFragment", "文件不是有效的图片格式")
                tempFile.delete()
                return@withContext null
            }
            tempFile
        } catch (e: SecurityException) {
            Logger.e("WardrobeFragment", "没有权限访问文件", e)
            null
        } catch (e: IOException) {
            Logger.e("WardrobeFragment", "文件IO操作失败", e)
            null
        } catch (e: Exception) {
            Logger.e("WardrobeFragment", "创建临时文件时发生未知错误", e)
            null
        }
    }

    private fun showProgressDialog(message: String) {
        progressDialog = ProgressDialog(requireContext()).apply {
            setMessage(message)
            setCancelable(false)
            show()
        }
    }

    @Suppress("DEPRECATION")
    private fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    private fun cleanupOldTempFiles() {
        // Deletion runs on IO, off the main thread. requireContext() throws if the fragment is
        // detached by then, and the catch below only logs it.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val cacheDir = requireContext().cacheDir
                val expiryTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000 // 24小时过期
                cacheDir.listFiles()?.forEach { file ->
                    if (file.name.startsWith("temp_cutout_") && file.lastModified() < expiryTime) {
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                Logger.w("WardrobeFragment", "清理临时文件时出错", e)
            }
        }
    }

    private fun isValidImageFile(file: File): Boolean {
        return try {
            val options = BitmapFactory.Options().apply {
                // Only the header is decoded, so no bitmap memory is allocated; a file
                // BitmapFactory cannot parse leaves outWidth and outHeight non-positive and is
                // rejected.
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(file.absolutePath, options)
            options.outWidth > 0 && options.outHeight > 0
        } catch (e: Exception) {
            Logger.e("WardrobeFragment", "验证图片文件失败", e)
            false
        }
    }

    /**
     * 更新UI状态
     */
    private fun updateUIState() {
        val currentMode = wardrobeViewModel.layoutMode.value ?: HomeLayoutMode.CARD
        val categoriesWithItems = wardrobeViewModel.categoriesWithItems.value
        val listItems = wardrobeViewModel.listItems.value
        val isLoading = wardrobeViewModel.isLoading.value ?: false
        val hasError = wardrobeViewModel.refreshError.value != null

        val hasContent = when (currentMode) {
            HomeLayoutMode.CARD -> !categoriesWithItems.isNullOrEmpty()
            HomeLayoutMode.LIST_SINGLE,
            HomeLayoutMode.LIST_DOUBLE -> !listItems.isNullOrEmpty()
        }

        // The FAB is hidden only in a list mode that has finished loading without error and has no
        // items; card mode always shows it.
        val shouldShowFab = !(currentMode.isListMode() && !isLoading && !hasError && !hasContent)
        binding.layoutCardEmptyContent.visibility =
            if (currentMode.isListMode()) View.GONE else View.VISIBLE
        binding.layoutListEmptyContent.visibility =
            if (currentMode.isListMode()) View.VISIBLE else View.GONE
        binding.fabAdd.visibility = if (shouldShowFab) View.VISIBLE else View.GONE
        if (currentMode.isListMode()) {
            updateListEmptyStateCopy()
        }

        when {
            isLoading -> {
                binding.layoutLoading.visibility = View.VISIBLE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.GONE
                binding.rvCategories.visibility = View.GONE
            }

            hasError -> {
                binding.layoutLoading.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.VISIBLE
                binding.rvCategories.visibility = View.GONE
            }

            !hasContent -> {
                binding.layoutLoading.visibility = View.GONE
                binding.layoutEmpty.visibility = View.VISIBLE
                binding.layoutError.visibility = View.GONE
                binding.rvCategories.visibility = View.GONE
            }

            else -> {
                binding.layoutLoading.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.GONE
                binding.rvCategories.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 更新错误状态显示
     */
    private fun updateErrorState(error: String?) {
        // A null error keeps the previous message text, and only the visibility is recomputed.
        if (error != null) {
            binding.tvErrorMessage.text = error
        }
        updateUIState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        toolbarMenuPopup?.dismiss()
        toolbarMenuPopup = null
        // Navigation is re-enabled here so it is not left disabled if the view is torn down
        // mid-operation.
        setBottomNavigationInteractionEnabled(true)

        // The non-cancelable dialog is dismissed here so it does not outlive the view.
        hideProgressDialog()

        imagePickerHelper?.release()
        imagePickerHelper = null

        // Cleared after the other teardown steps, so they can still run while the binding is set.
        _binding = null
    }
}
