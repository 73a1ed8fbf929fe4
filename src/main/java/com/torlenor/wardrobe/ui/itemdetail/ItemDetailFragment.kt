package com.torlenor.wardrobe.ui.itemdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.toDetailItemDataList
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.ItemLongWearRepository
import com.torlenor.wardrobe.databinding.FragmentItemDetailBinding
import com.torlenor.wardrobe.ui.common.widgets.InfoGroupCardView
import com.torlenor.wardrobe.ui.itemcontainer.ItemContainerFragment
import com.torlenor.wardrobe.ui.itemcontainer.ItemContainerViewModel
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailAttributeConfigManager
import com.torlenor.wardrobe.utils.ItemDetailDataParser
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class ItemDetailFragment : Hilt_ItemDetailFragment(), InfoGroupCardView.OnInfoItemClickListener {

    @Inject lateinit var dataParser: ItemDetailDataParser
    @Inject lateinit var preferenceManager: PreferenceManager
    @Inject lateinit var attributeConfigManager: ItemDetailAttributeConfigManager
    @Inject lateinit var itemLongWearRepository: ItemLongWearRepository

    private val containerViewModel: ItemContainerViewModel by viewModels({ requireParentFragment() })
    private var _binding: FragmentItemDetailBinding? = null
    private val cards = mutableListOf<DetailItemData>()
    private var errorMessage: String? = null
    private val position get() = arguments?.getInt("position", -1) ?: -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentItemDetailBinding.inflate(inflater, container, false)
        _binding = binding
        binding.rvDetailCards.layoutManager = LinearLayoutManager(requireContext())
        binding.rvDetailCards.adapter = CardAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (parentFragment as? ItemContainerFragment)?.pushDisplayData(this)
    }

    fun updateData(data: ItemDisplayData) {
        val binding = _binding ?: return
        cards.clear()
        cards += data.toDetailItemDataList(
            requireContext(),
            attributeConfigs = attributeConfigManager.getConfigs(),
            isCreateMode = containerViewModel.isAddNew.value == true
        )
        binding.rvDetailCards.adapter?.notifyDataSetChanged()
    }

    fun updateLoadingState(isLoading: Boolean) {
        _binding?.rvDetailCards?.isEnabled = !isLoading
    }

    fun updateErrorMessage(error: String?) {
        if (!error.isNullOrBlank() && error != errorMessage) {
            android.widget.Toast.makeText(requireContext(), error, android.widget.Toast.LENGTH_SHORT).show()
        }
        errorMessage = error
    }

    /** 保存前把输入框中尚未提交的文字交给容器。 */
    fun commitPendingInput() {
        val rv = _binding?.rvDetailCards ?: return
        for (i in 0 until rv.childCount) (rv.getChildAt(i) as? InfoGroupCardView)?.forceSaveAllEditTextData()
    }

    override fun onInfoItemClick(fieldName: String, currentValue: String?, interactionType: InfoGroupCardView.InteractionType) {
        if (interactionType == InfoGroupCardView.InteractionType.TEXT_INPUT && position >= 0) {
            containerViewModel.updateTextField(position, fieldName, currentValue.orEmpty())
        }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private inner class CardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = cards.size
        override fun getItemViewType(position: Int): Int = if (cards[position] is DetailItemData.InfoGroupItem) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = if (viewType == 1) {
                InfoGroupCardView(parent.context).also { it.setOnInfoItemClickListener(this@ItemDetailFragment) }
            } else {
                ImageView(parent.context).also { image ->
                    image.adjustViewBounds = true
                    image.setOnClickListener { (parentFragment as? ItemContainerFragment)?.openImageManager(position) }
                }
            }
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val card = cards[position]) {
                is DetailItemData.InfoGroupItem -> (holder.itemView as InfoGroupCardView).setInfoItems(card.infoItems)
                is DetailItemData.ImageGalleryItem -> loadImage(holder.itemView, card.imagePaths.getOrNull(card.currentIndex))
                is DetailItemData.ImageItem -> loadImage(holder.itemView, card.imagePath)
                else -> (holder.itemView as? ImageView)?.setImageDrawable(null)
            }
        }

        private fun loadImage(view: View, path: String?) {
            val imageView = view as? ImageView ?: return
            if (path.isNullOrBlank()) imageView.setImageDrawable(null) else Glide.with(imageView).load(path).into(imageView)
        }
    }
}
