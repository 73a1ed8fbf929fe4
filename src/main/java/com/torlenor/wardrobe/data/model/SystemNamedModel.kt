package com.torlenor.wardrobe.data.model

/**
 * 带 systemKey 的模型接口
 */
interface SystemNamedModel {
    /**
     * This is mutable, unlike SystemKeyedDisplay, so models can set the key after creation.
     */
    var systemKey: String?
}
