package com.torlenor.wardrobe.data.location

/** 收纳位置树问题类型 */
enum class LocationTreeIssueType {
    /** 位置 ID 无效 */
    INVALID_IDENTIFIER,
    /** 位置名称无效 */
    EMPTY_NAME,
    /** 位置 ID 重复 */
    DUPLICATE_IDENTIFIER,
    /** 位置与目标衣橱不一致 */
    WARDROBE_MISMATCH,
    /** 父位置不存在 */
    MISSING_PARENT,
    /** 位置将自己设为父位置 */
    SELF_PARENT,
    /** 父子关系形成环 */
    CYCLE,
    /** 同级位置名称重复 */
    DUPLICATE_SIBLING_NAME
}
