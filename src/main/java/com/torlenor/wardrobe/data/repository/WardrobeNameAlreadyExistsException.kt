package com.torlenor.wardrobe.data.repository

/**
 * Signals a duplicate wardrobe name, with a fixed code as message.
 */
class WardrobeNameAlreadyExistsException : IllegalArgumentException("WARDROBE_NAME_ALREADY_EXISTS")
