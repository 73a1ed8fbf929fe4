package com.torlenor.wardrobe.data.webdav.models
