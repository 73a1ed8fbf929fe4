package com.torlenor.wardrobe.data.model

fun ItemModel.extraImageNameList(): List<String> {
    return parseItemImageNames(extraImgNames)
}

fun ItemModel.allImageNameList(): List<String> {
    return mutableListOf<String>().apply {
        // Primary image goes first; extras already equal to it are skipped.
        imgName?.trim()?.takeIf { it.isNotEmpty() }?.let(::add)
        extraImageNameList().forEach { imageName ->
            if (!contains(imageName)) add(imageName)
        }
    }
}

fun ItemModel.updateImagesWithAllImageNames(imageNames: List<String>) {
    val normalizedImageNames = imageNames
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()
    // Empty input leaves imgName null and extraImgNames null, so no blank string is stored.
    imgName = normalizedImageNames.firstOrNull()
    extraImgNames = normalizedImageNames
        .drop(1)
        .joinToString(",")
        .ifBlank { null }
}

/**
 * Example: " a, ,b,a" gives [a, b]; null or blank gives an empty list.
 */
fun parseItemImageNames(imageNames: String?): List<String> =
    imageNames?.takeIf { it.isNotBlank() }
        ?.split(",")
        ?.map { it.trim() }
        ?.filter { it.isNotEmpty() }
        ?.distinct()
        ?: emptyList()
