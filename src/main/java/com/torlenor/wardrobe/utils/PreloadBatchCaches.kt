/*
 * Launches the converter's batch cache loads as sibling coroutines in the receiver scope, all
 * writing into the same converter.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

// Starts every cache load in parallel and hands back the last job.
suspend fun CoroutineScope.preloadBatchCaches(
    colorIds: List<Long>,
    converter: ItemDataConverter,
    classIds: List<Long>,
    subClassIds: List<Long>,
    brandIds: List<Long>,
    items: List<ItemModel>,
    locationIds: List<Long>,
    allTagIds: Set<Long>
): Deferred<Unit> {
        async { PreloadColorsBatch(colorIds, converter)() }
        async { PreloadClassesBatch(classIds, converter)() }
        async { PreloadSubClassesBatch(subClassIds, converter)() }
        async { PreloadBrandsBatch(brandIds, converter)() }
        async { PreloadLocationsBatch(items, locationIds, converter)() }
        async { loadMissingTags(allTagIds, converter) }
        // Awaiting this result waits only for the tag-type load; the other six jobs finish under
        // the receiver scope instead.
        return async { loadItemTagTypes(items, converter) }
}
