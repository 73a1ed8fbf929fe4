/*
 * Exception type carrying a message for smart recognition parse failures.
 */
package com.torlenor.wardrobe.data.network.deepseek

class SmartRecognitionParseException(message: String) : Exception(message)
