package com.torlenor.wardrobe.data.backup
