/*
 * Function object that returns the activity's view-model store, fetched on every call rather than
 * captured once.
 */
package com.torlenor.wardrobe.ui.member

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
