/*
 * Failure carrying a user-facing message, thrown by the recognition client.
 */
package com.torlenor.wardrobe.data.network.deepseek

class DeepSeekRecognitionException(message: String) : Exception(message)
