package com.torlenor.wardrobe.ui.profile.adapter

import androidx.recyclerview.widget.DiffUtil
import com.torlenor.wardrobe.ui.profile.model.ProfileItem

class ProfileItemDiffCallback : DiffUtil.ItemCallback<ProfileItem>() {
    override fun areItemsTheSame(oldItem: ProfileItem, newItem: ProfileItem): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ProfileItem, newItem: ProfileItem): Boolean = oldItem == newItem
}
