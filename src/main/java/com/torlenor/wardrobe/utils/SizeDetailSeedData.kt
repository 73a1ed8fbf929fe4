/*
 * Holds default size detail keys for eight built-in categories and returns them for a category
 * identified by a system key or by a localized name. A system key maps to a category id, and that
 * id selects one CategoryDefault and its keys. A name is instead looked up in the flattened
 * name-to-keys map, which is built once from the same configs. The two paths therefore give the
 * same keys for one category.
 */
package com.torlenor.wardrobe.utils

object SizeDetailSeedData {
    /**
     * Only these system keys are recognized; any other system key, or null, falls back to matching
     * by name.
     */
    private val defaultCategorySystemKeys = mapOf(
        "builtin_category_tops" to "tops",
        "builtin_category_bottoms" to "bottoms",
        "builtin_category_dresses" to "dresses",
        "builtin_category_outerwear" to "outerwear",
        "builtin_category_activewear" to "activewear",
        "builtin_category_shoes" to "shoes",
        "builtin_category_bags" to "bags",
        "builtin_category_accessories" to "accessories"
    )

    /**
     * Ties a category id to every name the category may appear under and to its ordered default
     * keys.
     */
    private data class CategoryDefault(
        val category: String,
        val names: List<String>,
        val keys: List<String>
    )

    /**
     * Key order here is the order returned to callers, and categories may share keys, as tops,
     * dresses and outerwear all share bust.
     */
    private val defaultCategoryConfigs = listOf(
        CategoryDefault(
            category = "tops",
            names = listOf("上衣", "上装", "Tops", "Hauts", "Oberteile", "Prendas superiores", "トップス"),
            keys = listOf("clothing_length", "shoulder_width", "bust", "sleeve_length", "hem_width")
        ),
        CategoryDefault(
            category = "bottoms",
            names = listOf("下装", "下裝", "Bottoms", "Bas", "Unterteile", "Prendas inferiores", "ボトムス"),
            keys = listOf("waist", "hips", "pants_length", "thigh_width", "leg_opening")
        ),
        CategoryDefault(
            category = "dresses",
            names = listOf("连衣裙", "連衣裙", "Dresses", "Robes", "Kleider", "Vestidos", "ワンピース"),
            keys = listOf("skirt_length", "shoulder_width", "bust", "waist", "hips")
        ),
        CategoryDefault(
            category = "outerwear",
            names = listOf("外套", "Outerwear", "Manteaux et vestes", "Jacken und Mäntel", "Abrigos y chaquetas", "アウター"),
            keys = listOf("clothing_length", "shoulder_width", "bust", "sleeve_length", "hem_width")
        ),
        CategoryDefault(
            category = "activewear",
            names = listOf("运动装", "運動裝", "Sportswear", "Tenues de sport", "Sportkleidung", "Ropa deportiva", "スポーツウェア"),
            keys = listOf("clothing_length", "shoulder_width", "bust", "sleeve_length", "waist", "hips", "pants_length")
        ),
        CategoryDefault(
            category = "shoes",
            names = listOf("鞋子", "Shoes", "Chaussures", "Schuhe", "Zapatos", "靴"),
            keys = listOf("insole_length", "recommended_foot_length", "outsole_length", "sole_width", "heel_height")
        ),
        CategoryDefault(
            category = "bags",
            names = listOf("包包", "Bags", "Sacs", "Taschen", "Bolsos", "バッグ"),
            keys = listOf("height", "width", "thickness", "handle_drop", "strap_length")
        ),
        CategoryDefault(
            category = "accessories",
            names = listOf("配饰", "配飾", "Accessories", "Accessoires", "Accesorios", "アクセサリー"),
            keys = listOf("hat_circumference", "hat_depth", "scarf_length", "scarf_width", "belt_length")
        )
    )

    // Maps every localized category name to that category's default keys.
    val defaultCategoryTemplates: Map<String, List<String>> = defaultCategoryConfigs
        .flatMap { config -> config.names.map { it to config.keys } }
        .toMap()

    fun defaultKeysForBuiltInCategoryName(name: String?): List<String> {
        // The name is trimmed but otherwise matched exactly, so " Tops " finds the tops keys,
        // "tops" finds nothing, and null or an unknown name yields an empty list.
        return defaultCategoryTemplates[name?.trim()].orEmpty()
    }

    fun defaultKeysForBuiltInCategory(systemKey: String?, name: String?): List<String> {
        // A recognized system key wins over the name, so ("builtin_category_shoes", "Tops")
        // returns the shoe keys.
        val category = systemKey?.let { defaultCategorySystemKeys[it] }
        return if (category != null) {
            // Linear search through the configs for the category id the system key mapped to.
            defaultCategoryConfigs.firstOrNull { it.category == category }?.keys.orEmpty()
        } else {
            // Reached for (null, "Tops") or for an unrecognized system key, which then returns the
            // tops keys.
            defaultKeysForBuiltInCategoryName(name)
        }
    }
}
