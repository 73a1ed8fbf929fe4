/*
 * Plain Exception subclass that carries a message and no cause.
 */
package com.torlenor.wardrobe.data.repository

class SmartRecognitionException(message: String) : Exception(message)
