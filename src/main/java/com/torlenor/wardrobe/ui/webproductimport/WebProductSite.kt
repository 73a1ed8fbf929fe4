/*
 * Lists the supported shopping sites, each with a display name, a start page and the hosts that
 * count as that site.
 */
package com.torlenor.wardrobe.ui.webproductimport

enum class WebProductSite(
    val displayName: String,
    val homeUrl: String,
    private val acceptedHosts: Set<String>
) {
    TAOBAO(
        displayName = "淘宝",
        homeUrl = "https://main.m.taobao.com/",
        acceptedHosts = setOf("taobao.com", "tmall.com")
    ),
    JD(
        displayName = "京东",
        homeUrl = "https://m.jd.com/",
        acceptedHosts = setOf("jd.com", "jd.hk")
    ),
    NETEASE_YANXUAN(
        displayName = "网易严选",
        homeUrl = "https://m.you.163.com/",
        acceptedHosts = setOf("you.163.com")
    );

    fun acceptsHost(host: String): Boolean {
        val lowered = host.lowercase()
        // Matching ignores case and covers subdomains. For example, item.m.jd.com matches jd.com,
        // but notjd.com does not, because a dot must come before the suffix.
        return acceptedHosts.any { accepted -> lowered == accepted || lowered.endsWith(".$accepted") }
    }
}
