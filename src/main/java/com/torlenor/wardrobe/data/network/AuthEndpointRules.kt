/*
 * Decides from a request's encoded path whether the access token is attached and a refresh may be
 * tried; both checks share one exclusion list.
 */
package com.torlenor.wardrobe.data.network

object AuthEndpointRules {

    private val tokenExcludedEndpoints = setOf(
        "/api/auth/login",
        "/api/auth/register",
        "/api/auth/email/send-code",
        "/api/auth/device-reset/send-code",
        "/api/auth/device-reset/confirm",
        "/api/auth/reset-password",
        "/api/auth/refresh"
    )

    fun shouldAttachAccessToken(path: String): Boolean {
        // Matches an exact path or a path below it: /api/auth/refresh/x is excluded,
        // /api/auth/refreshed is not.
        return tokenExcludedEndpoints.none { endpoint ->
            path == endpoint || path.startsWith("$endpoint/")
        }
    }

    fun shouldAttemptRefresh(path: String): Boolean = shouldAttachAccessToken(path)
}
