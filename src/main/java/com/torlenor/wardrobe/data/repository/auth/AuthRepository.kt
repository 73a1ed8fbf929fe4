/*
 * Wraps the account endpoints of ApiService (login, registration, email codes, password and email
 * changes, device binding and account deletion) and mirrors each server outcome into
 * PreferenceManager. Every call runs through ApiCallExecutor and is re-wrapped as a NetworkResult,
 * with Error keeping its message, code and exception, and Loading passed through. Successful login
 * and registration first clear the cached membership state and the stored user id, then save
 * tokens and profile. Login also fetches the current user and falls back to the typed email when
 * that fetch does not succeed. Password changes and device resets end the session but keep an
 * email for re-login, while account deletion wipes all stored user data.
 */
package com.torlenor.wardrobe.data.repository.auth

import com.torlenor.wardrobe.data.network.ApiCallExecutor
import com.torlenor.wardrobe.data.network.ApiService
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.ChangePasswordRequest
import com.torlenor.wardrobe.data.network.models.DeleteAccountRequest
import com.torlenor.wardrobe.data.network.models.DeviceResetConfirmRequest
import com.torlenor.wardrobe.data.network.models.DeviceResetSendCodeRequest
import com.torlenor.wardrobe.data.network.models.EmailChangeConfirmRequest
import com.torlenor.wardrobe.data.network.models.EmailChangeNewCodeRequest
import com.torlenor.wardrobe.data.network.models.LoginRequest
import com.torlenor.wardrobe.data.network.models.LoginResponse
import com.torlenor.wardrobe.data.network.models.RegisterRequest
import com.torlenor.wardrobe.data.network.models.RegisterResponse
import com.torlenor.wardrobe.data.network.models.RegistrationRewardResponse
import com.torlenor.wardrobe.data.network.models.ResetPasswordRequest
import com.torlenor.wardrobe.data.network.models.SendEmailCodeRequest
import com.torlenor.wardrobe.data.network.models.SendEmailCodeResponse
import com.torlenor.wardrobe.data.network.models.UserDeviceInfo
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.membership.MembershipStateProvider

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * A single injected instance, so all screens read and write the same preference-backed session. It
 * holds no mutable state of its own, so ordering matters only through the PreferenceManager writes
 * each method performs.
 */
@Singleton
class AuthRepository @Inject constructor(
    @Named("normal") private val apiService: ApiService,
    private val apiCallExecutor: ApiCallExecutor,
    private val preferenceManager: PreferenceManager,
    private val deviceIdentityManager: DeviceIdentityManager,
    private val membershipStateProvider: MembershipStateProvider,
    private val registrationRewardEligibilityRepository: RegistrationRewardEligibilityRepository
) {
    /**
     * Which flow an emailed verification code is requested for. Only sendEmailCode takes a scene,
     * while deletion and email-change codes also have dedicated endpoints below.
     */
    enum class EmailCodeScene {
        REGISTER,
        RESET_PASSWORD,
        DELETE_ACCOUNT;

        /**
         * Maps each scene to the purpose string sent in SendEmailCodeRequest. The when has no else
         * branch, so adding a constant fails to compile until it gets a value here.
         */
        fun toApiPurpose(): String {
            return when (this) {
                REGISTER -> "register"
                RESET_PASSWORD -> "reset_password"
                DELETE_ACCOUNT -> "delete_account"
            }
        }
    }

    /**
     * What register hands back: the name chosen by getDisplayName and the reward block, which is
     * null when the response carries none.
     */
    data class RegistrationResult(
        val displayName: String,
        val registrationReward: RegistrationRewardResponse?
    )

    /**
     * Signs in and returns the name to show. Once the login call succeeds the result is always
     * Success, because syncCurrentUserOrFallback turns a failed profile fetch into Success
     * carrying the email; only a failed login call yields Error.
     */
    suspend fun login(
        email: String,
        password: String
    ): NetworkResult<String> {
        val normalizedEmail = email.trim()
        /**
         * Device fields are sent alongside the credentials in the same request.
         */
        val deviceIdentity = deviceIdentityManager.getDeviceIdentity()
        return when (val result = apiCallExecutor.execute {
            apiService.login(
                LoginRequest(
                    email = normalizedEmail,
                    password = password,
                    deviceId = deviceIdentity.clientId,
                    deviceName = deviceIdentity.deviceName,
                    platform = deviceIdentity.platform,
                    appVersion = deviceIdentity.appVersion,
                    deviceBrand = deviceIdentity.deviceBrand,
                    deviceModel = deviceIdentity.deviceModel
                )
            )
        }) {
            is NetworkResult.Success -> {
                // Runs before anything is saved, dropping cached membership and the old user id so
                // nothing from a previous account survives into the new session.
                prepareForAuthenticatedSession()
                // Stored as soon as login succeeds, so the email is remembered even if the profile
                // fetch that follows fails; the password is not persisted.
                preferenceManager.authEmail = normalizedEmail
                preferenceManager.authPassword = null
                // Eligibility is invalidated after the sync finishes, whichever branch it took, so
                // the next check reads state for the newly signed-in user.
                syncCurrentUserOrFallback(normalizedEmail, result.data).also {
                    registrationRewardEligibilityRepository.invalidate()
                }
            }
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Requests a verification code for the given scene. The email is trimmed and the response
     * passes through unchanged on success.
     */
    suspend fun sendEmailCode(
        email: String,
        scene: EmailCodeScene
    ): NetworkResult<SendEmailCodeResponse> {
        return when (val result = apiCallExecutor.execute {
            apiService.sendEmailCode(
                SendEmailCodeRequest(
                    email = email.trim(),
                    purpose = scene.toApiPurpose()
                )
            )
        }) {
            is NetworkResult.Success -> NetworkResult.success(result.data)
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Unlike sendEmailCode, puts no address in the request, and stores nothing locally on success.
     */
    suspend fun sendDeleteAccountCode(): NetworkResult<SendEmailCodeResponse> {
        return when (val result = apiCallExecutor.execute {
            apiService.sendDeleteAccountCode()
        }) {
            is NetworkResult.Success -> NetworkResult.success(result.data)
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Requests the code for the current address in an email change; it pairs with
     * sendNewEmailChangeCode, and both codes are then submitted together through changeEmail.
     */
    suspend fun sendCurrentEmailChangeCode(): NetworkResult<SendEmailCodeResponse> {
        return when (val result = apiCallExecutor.execute {
            apiService.sendCurrentEmailChangeCode()
        }) {
            is NetworkResult.Success -> NetworkResult.success(result.data)
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Sends the code to the trimmed new address; nothing is cached until changeEmail succeeds.
     */
    suspend fun sendNewEmailChangeCode(newEmail: String): NetworkResult<SendEmailCodeResponse> {
        return when (val result = apiCallExecutor.execute {
            apiService.sendNewEmailChangeCode(EmailChangeNewCodeRequest(newEmail = newEmail.trim()))
        }) {
            is NetworkResult.Success -> NetworkResult.success(result.data)
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Creates an account with a verification code and signs in with the tokens from the same
     * response, so no separate login call or profile fetch is made.
     */
    suspend fun register(
        email: String,
        code: String,
        password: String
    ): NetworkResult<RegistrationResult> {
        val normalizedEmail = email.trim()
        val deviceIdentity = deviceIdentityManager.getDeviceIdentity()
        return when (val result = apiCallExecutor.execute {
            // The region is fixed in the request rather than taken from the device identity.
            apiService.register(
                RegisterRequest(
                    email = normalizedEmail,
                    emailCode = code.trim(),
                    password = password,
                    deviceId = deviceIdentity.clientId,
                    deviceName = deviceIdentity.deviceName,
                    platform = deviceIdentity.platform,
                    region = "china",
                    appVersion = deviceIdentity.appVersion,
                    deviceBrand = deviceIdentity.deviceBrand,
                    deviceModel = deviceIdentity.deviceModel
                )
            )
        }) {
            is NetworkResult.Success -> {
                // Same reset as in login, so the previous account's membership cache and user id
                // are cleared before the new session is stored.
                prepareForAuthenticatedSession()
                // Saves tokens and profile from the register response; the typed email, not the
                // server's, becomes the auth email.
                saveUserSession(result.data.user, result.data, normalizedEmail)
                // Invalidated only after the new session is stored, so the next eligibility check
                // reflects the new account.
                registrationRewardEligibilityRepository.invalidate()
                // The display name is computed from the same user object that was saved, so it
                // matches the stored username.
                NetworkResult.success(
                    RegistrationResult(
                        displayName = getDisplayName(result.data.user),
                        registrationReward = result.data.registrationReward
                    )
                )
            }
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Resets a forgotten password without signing in, leaving tokens and profile untouched. The
     * password is sent twice, as both password and confirmation.
     */
    suspend fun resetPassword(
        email: String,
        code: String,
        password: String
    ): NetworkResult<String> {
        val normalizedEmail = email.trim()
        return when (val result = apiCallExecutor.execute {
            apiService.resetPassword(
                ResetPasswordRequest(
                    email = normalizedEmail,
                    emailCode = code.trim(),
                    password = password,
                    passwordConfirmation = password
                )
            )
        }) {
            is NetworkResult.Success -> {
                // Remembers the email so the login form can prefill it via getSavedEmail.
                preferenceManager.authEmail = normalizedEmail
                preferenceManager.authPassword = null
                // The server message wins when non-blank; a null or blank message falls back to a
                // fixed text. The same pattern is used by every method below that returns a String
                // message.
                NetworkResult.success(result.data.message?.takeIf { it.isNotBlank() } ?: "密码已重置，请重新登录")
            }
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Fetches the signed-in user and refreshes the cached profile before returning it.
     */
    suspend fun getCurrentUser(): NetworkResult<com.torlenor.wardrobe.data.network.models.UserInfo> {
        return when (val result = apiCallExecutor.execute {
            apiService.getCurrentUser()
        }) {
            is NetworkResult.Success -> {
                // Cached before returning, so callers that read preferences right after see the
                // new values; a changed user id also drops the membership cache.
                cacheUserProfile(result.data)
                NetworkResult.success(result.data)
            }
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Sends all three passwords to the server; this method does not compare the new and
     * confirmation values itself.
     */
    suspend fun changePassword(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String
    ): NetworkResult<String> {
        return when (val result = apiCallExecutor.execute {
            apiService.changePassword(
                ChangePasswordRequest(
                    currentPassword = currentPassword,
                    password = newPassword,
                    passwordConfirmation = confirmPassword
                )
            )
        }) {
            is NetworkResult.Success -> {
                // A successful change ends the local session. With no argument the preserved email
                // comes from getCachedUserEmail, so the login screen can be prefilled.
                clearSessionForRelogin()
                NetworkResult.success(result.data.message?.takeIf { it.isNotBlank() } ?: "密码修改成功，请重新登录")
            }
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Requests a device-binding reset code for the trimmed email; nothing is stored locally.
     */
    suspend fun sendDeviceResetCode(email: String): NetworkResult<SendEmailCodeResponse> {
        return when (val result = apiCallExecutor.execute {
            apiService.sendDeviceResetCode(
                DeviceResetSendCodeRequest(email = email.trim())
            )
        }) {
            is NetworkResult.Success -> NetworkResult.success(result.data)
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Confirms the reset with the emailed code and then signs out locally.
     */
    suspend fun confirmDeviceReset(
        email: String,
        code: String
    ): NetworkResult<String> {
        val normalizedEmail = email.trim()
        return when (val result = apiCallExecutor.execute {
            apiService.confirmDeviceReset(
                DeviceResetConfirmRequest(
                    email = normalizedEmail,
                    code = code.trim()
                )
            )
        }) {
            is NetworkResult.Success -> {
                // Passes the typed email explicitly, so the preserved login email is the one the
                // reset was done for, not whatever was cached.
                clearSessionForRelogin(normalizedEmail)
                NetworkResult.success(result.data.message?.takeIf { it.isNotBlank() } ?: "设备绑定已重置，请重新登录")
            }
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Lists the devices bound to the account; the list passes through unchanged and is not cached.
     */
    suspend fun getCurrentDevices(): NetworkResult<List<UserDeviceInfo>> {
        return when (val result = apiCallExecutor.execute {
            apiService.getCurrentDevices()
        }) {
            is NetworkResult.Success -> NetworkResult.success(result.data)
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Removes one bound device by its server id; local session state is not changed.
     */
    suspend fun unbindDevice(deviceId: Long): NetworkResult<String> {
        return when (val result = apiCallExecutor.execute {
            apiService.unbindDevice(deviceId)
        }) {
            is NetworkResult.Success -> {
                NetworkResult.success(result.data.message?.takeIf { it.isNotBlank() } ?: "设备已移除")
            }
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Completes an email change with codes from both the current and the new address; all four
     * inputs are trimmed.
     */
    suspend fun changeEmail(
        currentEmail: String,
        newEmail: String,
        currentEmailCode: String,
        newEmailCode: String
    ): NetworkResult<String> {
        val normalizedCurrentEmail = currentEmail.trim()
        val normalizedNewEmail = newEmail.trim()
        return when (val result = apiCallExecutor.execute {
            apiService.confirmEmailChange(
                EmailChangeConfirmRequest(
                    currentEmail = normalizedCurrentEmail,
                    newEmail = normalizedNewEmail,
                    currentEmailCode = currentEmailCode.trim(),
                    newEmailCode = newEmailCode.trim()
                )
            )
        }) {
            is NetworkResult.Success -> {
                // Caches the returned user with the new email as fallback, so if the response
                // carries no email the new address still becomes both userEmail and authEmail.
                cacheUserProfile(result.data.user, normalizedNewEmail)
                NetworkResult.success(result.data.message?.takeIf { it.isNotBlank() } ?: "邮箱修改成功")
            }
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Deletes the account after a code check, then clears local user data.
     */
    suspend fun deleteAccount(
        email: String,
        emailCode: String
    ): NetworkResult<String> {
        return when (val result = apiCallExecutor.execute {
            apiService.deleteAccount(
                DeleteAccountRequest(
                    email = email.trim(),
                    emailCode = emailCode.trim()
                )
            )
        }) {
            is NetworkResult.Success -> {
                // Unlike clearSessionForRelogin, no email is preserved.
                clearLocalAuthData()
                NetworkResult.success(result.data.message?.takeIf { it.isNotBlank() } ?: "账户已注销")
            }
            is NetworkResult.Error -> NetworkResult.error(result.message, result.code, result.exception)
            is NetworkResult.Loading -> NetworkResult.loading()
        }
    }

    /**
     * Reads the flag straight from PreferenceManager; no token check or network call happens here.
     */
    fun isLoggedIn(): Boolean {
        return preferenceManager.isLoggedIn
    }

    /**
     * Picks the first non-blank of username, auth email, phone and cached email, and returns null
     * when all four are null or blank.
     */
    fun getSessionDisplayName(): String? {
        return preferenceManager.username
            ?.takeIf { it.isNotBlank() }
            ?: preferenceManager.authEmail?.takeIf { it.isNotBlank() }
            ?: preferenceManager.userPhone?.takeIf { it.isNotBlank() }
            ?: preferenceManager.userEmail?.takeIf { it.isNotBlank() }
    }

    /**
     * Prefers the email typed at the last login over the server email, and is empty when neither
     * is set.
     */
    fun getSavedEmail(): String = preferenceManager.authEmail?.takeIf { it.isNotBlank() }
        ?: preferenceManager.userEmail?.takeIf { it.isNotBlank() }
        ?: ""

    /**
     * Never reads preferences; every successful path in this class sets authPassword to null.
     */
    fun getSavedPassword(): String = ""

    /**
     * Uses the same two sources as getSavedEmail but in the opposite order: the server's email
     * first, then the login email.
     */
    fun getCachedUserEmail(): String {
        return preferenceManager.userEmail?.takeIf { it.isNotBlank() }
            ?: preferenceManager.authEmail?.takeIf { it.isNotBlank() }
            ?: ""
    }

    fun logoutLocally() {
        clearLocalAuthData()
    }

    /**
     * The default argument is evaluated before the body, so the cached email is captured before
     * clearLoginInfo runs and can be written back as the auth email.
     */
    fun clearSessionForRelogin(preservedEmail: String? = getCachedUserEmail()) {
        // The membership cache is dropped first, so entitlements of the signed-out account are not
        // read from it.
        membershipStateProvider.invalidateCache()
        preferenceManager.clearLoginInfo(
            preserveAuthEmail = true,
            overrideAuthEmail = preservedEmail
        )
        // Pending payment order numbers are cleared too, so they do not carry over into the next
        // session.
        preferenceManager.pendingWeChatOrderNo = null
        preferenceManager.pendingCloudCoinWeChatOrderNo = null
    }

    /**
     * Completes login by fetching the profile. Any outcome still returns Success, using the typed
     * email as the name when the fetch fails or is still loading.
     */
    private suspend fun syncCurrentUserOrFallback(
        fallbackEmail: String,
        loginResponse: LoginResponse
    ): NetworkResult<String> {
        // Tokens from the login response are stored only after this call returns, in every branch.
        return when (val currentUserResult = apiCallExecutor.execute { apiService.getCurrentUser() }) {
            is NetworkResult.Success -> {
                saveUserSession(
                    user = currentUserResult.data,
                    accessToken = loginResponse.accessToken,
                    refreshToken = loginResponse.refreshToken,
                    accessExpiresInSeconds = loginResponse.accessExpiresInSeconds,
                    refreshExpiresInSeconds = loginResponse.refreshExpiresInSeconds,
                    email = fallbackEmail
                )
                NetworkResult.success(getDisplayName(currentUserResult.data))
            }
            is NetworkResult.Error -> {
                // Tokens are kept even when the profile fetch fails, so the session stays usable
                // with the email standing in for the name and cached email.
                preferenceManager.updateToken(
                    accessToken = loginResponse.accessToken,
                    refreshToken = loginResponse.refreshToken,
                    accessExpiresInSeconds = loginResponse.accessExpiresInSeconds,
                    refreshExpiresInSeconds = loginResponse.refreshExpiresInSeconds
                )
                preferenceManager.username = fallbackEmail
                preferenceManager.userEmail = fallbackEmail
                NetworkResult.success(fallbackEmail)
            }
            is NetworkResult.Loading -> {
                // Handled exactly like Error: tokens are saved and the email stands in for the
                // name and cached email.
                preferenceManager.updateToken(
                    accessToken = loginResponse.accessToken,
                    refreshToken = loginResponse.refreshToken,
                    accessExpiresInSeconds = loginResponse.accessExpiresInSeconds,
                    refreshExpiresInSeconds = loginResponse.refreshExpiresInSeconds
                )
                preferenceManager.username = fallbackEmail
                preferenceManager.userEmail = fallbackEmail
                NetworkResult.success(fallbackEmail)
            }
        }
    }

    /**
     * Writes the full login state in one saveLoginInfo call, then records the auth email. The
     * stored email is the server's unless it is null; a blank server email is kept as it is.
     */
    private fun saveUserSession(
        user: com.torlenor.wardrobe.data.network.models.UserInfo,
        accessToken: String,
        refreshToken: String,
        accessExpiresInSeconds: Long,
        refreshExpiresInSeconds: Long,
        email: String
    ) {
        val userId = user.id.toString()
        val displayName = getDisplayName(user)

        preferenceManager.saveLoginInfo(
            userId = userId,
            username = displayName,
            accessToken = accessToken,
            refreshToken = refreshToken,
            accessExpiresInSeconds = accessExpiresInSeconds,
            refreshExpiresInSeconds = refreshExpiresInSeconds,
            email = user.email ?: email,
            phone = user.phone,
            avatar = user.avatarUrl
        )

        // The auth email is the address passed in, while userEmail may differ when the server
        // returns another.
        preferenceManager.authEmail = email
        preferenceManager.authPassword = null
    }

    /**
     * Register overload that only unpacks the four token fields from RegisterResponse.
     */
    private fun saveUserSession(
        user: com.torlenor.wardrobe.data.network.models.UserInfo,
        registerResponse: RegisterResponse,
        email: String
    ) {
        saveUserSession(
            user = user,
            accessToken = registerResponse.accessToken,
            refreshToken = registerResponse.refreshToken,
            accessExpiresInSeconds = registerResponse.accessExpiresInSeconds,
            refreshExpiresInSeconds = registerResponse.refreshExpiresInSeconds,
            email = email
        )
    }

    /**
     * Updates cached profile fields without touching tokens; used after fetching the user and
     * after an email change.
     */
    private fun cacheUserProfile(
        user: com.torlenor.wardrobe.data.network.models.UserInfo,
        emailFallback: String? = null
    ) {
        // Comparing before overwriting detects an account switch. After
        // prepareForAuthenticatedSession the stored id is null, so this check invalidates again.
        if (preferenceManager.userId != user.id.toString()) {
            membershipStateProvider.invalidateCache()
        }
        preferenceManager.userId = user.id.toString()
        preferenceManager.username = getDisplayName(user)
        preferenceManager.userPhone = user.phone
        preferenceManager.userAvatar = user.avatarUrl
        // The server's email wins; the fallback is used only when it is blank
        (user.email?.takeIf { it.isNotBlank() } ?: emailFallback?.takeIf { it.isNotBlank() })?.let {
            // When both the server email and the fallback are null or blank, neither userEmail nor
            // authEmail changes.
            preferenceManager.userEmail = it
            preferenceManager.authEmail = it
        }
    }

    /**
     * Returns the first non-blank of nickname, account name, phone and email, else a fixed
     * default; for example, nickname "  " with account name "amy" gives "amy".
     */
    private fun getDisplayName(user: com.torlenor.wardrobe.data.network.models.UserInfo): String {
        return user.nickname?.takeIf { it.isNotBlank() }
            ?: user.accountName?.takeIf { it.isNotBlank() }
            ?: user.phone?.takeIf { it.isNotBlank() }
            ?: user.email?.takeIf { it.isNotBlank() }
            ?: "衣橱用户"
    }

    /**
     * Used for logout and account deletion. Unlike clearSessionForRelogin it does not ask to keep
     * the auth email.
     */
    private fun clearLocalAuthData() {
        membershipStateProvider.invalidateCache()
        preferenceManager.clearAllUserData()
    }

    /**
     * Called only after a successful login or register response, before anything is saved.
     */
    private fun prepareForAuthenticatedSession() {
        membershipStateProvider.invalidateCache()
        // Cleared so that only the id written by saveLoginInfo ends up stored; in login's fallback
        // branches nothing writes it back, so it stays null.
        preferenceManager.userId = null
    }

    companion object {
        private const val TAG = "AuthRepository"
    }
}
