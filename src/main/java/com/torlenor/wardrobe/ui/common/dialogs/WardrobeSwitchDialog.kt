package com.torlenor.wardrobe.ui.common.dialogs
