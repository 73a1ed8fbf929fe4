/*
 * Hilt application entry point that runs startup work and keeps background housekeeping going for
 * the life of the process. onCreate first snapshots item-creation drafts and temp files, then
 * configures language, static utilities and PictureSelector, and starts the privacy-gated services
 * only if the policy was accepted. It then launches separate IO coroutines for app-data
 * initialisation, expired-trash deletion and temp-file cleanup. The cleanup coroutine uses the two
 * startup snapshots and the draft store's main-image lock so that files still referenced by items
 * or drafts are passed as protected.
 */
package com.torlenor.wardrobe

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.luck.picture.lib.app.IApp
import com.luck.picture.lib.app.PictureAppMaster
import com.luck.picture.lib.engine.PictureSelectorEngine
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.network.AuthSessionManager
import com.torlenor.wardrobe.data.network.ForegroundSessionValidator
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.NetworkRepository
import com.torlenor.wardrobe.localization.AppLanguageBootstrapper
import com.torlenor.wardrobe.manager.AppInitializer
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.pay.wechat.core.WeChatPayManager
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.DistributionChannel
import com.torlenor.wardrobe.utils.ItemCreationDraftStore
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.NavigationBarUtil
import com.torlenor.wardrobe.utils.TempFileManager
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltAndroidApp(Application::class)
class WardrobeApplication : Hilt_WardrobeApplication(), IApp {

    companion object {
        /**
         * Assigned at the start of onCreate; reading it before then throws
         * UninitializedPropertyAccessException because it is lateinit.
         */
        lateinit var instance: WardrobeApplication
            private set
    }

    @Inject
    lateinit var database: WardrobeDatabase

    @Inject
    lateinit var itemRepository: ItemRepository

    @Inject
    lateinit var networkRepository: NetworkRepository

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var itemCreationDraftStore: ItemCreationDraftStore

    @Inject
    lateinit var appInitializer: AppInitializer

    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    @Inject
    lateinit var authSessionManager: AuthSessionManager

    @Inject
    lateinit var foregroundSessionValidator: ForegroundSessionValidator

    /**
     * Kept only so stopTempFileCleanup can cancel the periodic loop started in
     * startTempFileCleanup.
     */
    private var tempFileCleanupJob: Job? = null
    /**
     * SupervisorJob keeps one failed child, such as a session restore, from cancelling the scope;
     * the IO dispatcher keeps that work off the main thread.
     */
    private val privacyServiceScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var privacyDependentServicesInitialized = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Both snapshots are taken before any other startup step, so the later cleanup decides
        // from the drafts and temp files that existed at launch.
        val startupDraftSnapshot = itemCreationDraftStore.captureStartupSnapshot()
        val startupCreationTempSnapshot =
            TempFileManager.snapshotItemCreationTempFiles(this)

        AppLanguageBootstrapper.prepareInitialLanguageIfNeeded(this)

        // 不缓存密码到内存
        preferenceManager.authPassword = null

        // The repository and preferences are handed to the static utility before
        // initializePrivacyDependentServices can call into it below.
        BackgroundRemovalUtil.setNetworkRepository(networkRepository)
        BackgroundRemovalUtil.setPreferenceManager(preferenceManager)
        // Without acceptance nothing privacy-dependent starts here; the method is public so it can
        // run later, and its guard keeps a second call from repeating the work.
        if (preferenceManager.isPrivacyPolicyAccepted) {
            initializePrivacyDependentServices()
        }

        ColorManager.init(this, preferenceManager)

        // Registers this instance as the library's IApp, so PictureSelector gets its context and
        // engine from getAppContext and getPictureSelectorEngine below.
        PictureAppMaster.getInstance().setApp(this)
        registerPictureSelectorNavigationBarAdapter()

        // 初始化应用数据
        initializeAppData()

        // 自动清理超过30天的回收站单品
        cleanupExpiredTrashItems()

        // 启动临时文件清理任务
        startTempFileCleanup(startupDraftSnapshot, startupCreationTempSnapshot)
    }

    /**
     * Idempotent starter for services that need privacy consent. The flag is checked and set under
     * the lock, so concurrent or repeated calls return early and only the first runs the body. The
     * flag is set before any work, so a call that throws later is not retried. The channel checks
     * are independent: one build may do any combination of session restore, ML Kit preparation and
     * WeChat registration.
     */
    fun initializePrivacyDependentServices() {
        synchronized(this) {
            if (privacyDependentServicesInitialized) return
            privacyDependentServicesInitialized = true
        }
        if (DistributionChannel.supportsDomesticAccount) {
            observeAppForegroundEvents()
            // Runs on privacyServiceScope's IO dispatcher so session restore does not block the
            // caller.
            privacyServiceScope.launch {
                authSessionManager.restoreSessionIfNeeded()
            }
        }
        if (DistributionChannel.isGooglePlay) {
            BackgroundRemovalUtil.requestMlKitModulePreparation(this)
        }
        if (DistributionChannel.allowsWeChatDigitalPurchases) {
            WeChatPayManager.registerApp(this)
        }
    }

    /**
     * ProcessLifecycleOwner's onStart fires once each time the whole app comes to the foreground,
     * not once per activity, so validation runs once per return to the foreground. The observer is
     * never removed.
     */
    private fun observeAppForegroundEvents() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                foregroundSessionValidator.validateIfNeeded()
            }
        })
    }

    /**
     * Fire-and-forget on a new IO scope. Success notifies listeners on Main. An Error result is
     * logged, then after 2 s a non-silent home refresh is requested. A thrown exception leads to
     * the same refresh after 3 s. The delays suspend inside withContext(Main) rather than blocking
     * the main thread.
     */
    private fun initializeAppData() {
        // 异步初始化应用数据，不阻塞启动
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val initResult = appInitializer.checkAndInitialize()

                when (initResult) {
                    is DataResult.Success -> {
                        withContext(Dispatchers.Main) {
                            refreshEventManager.notifyAppInitialized()
                        }
                        return@launch
                    }

                    is DataResult.Error -> {
                        Logger.e("WardrobeApp", "应用数据初始化失败", initResult.exception)
                        withContext(Dispatchers.Main) {
                            // 即使初始化失败，也尝试刷新一次数据
                            kotlinx.coroutines.delay(2000) // 延迟2秒后刷新
                            refreshEventManager.triggerHomeRefresh(
                                "app_init_failed",
                                reason = "初始化失败，尝试重新加载",
                                silent = false
                            )
                        }
                    }

                    else -> Unit // 处理其他DataResult状态
                }
            } catch (e: Exception) {
                Logger.e("WardrobeApp", "初始化过程中出现异常", e)
                // 异常情况下也延迟刷新
                try {
                    // Nested try so that a failure while requesting the fallback refresh is only
                    // logged and does not escape the coroutine.
                    withContext(Dispatchers.Main) {
                        kotlinx.coroutines.delay(3000) // 延迟3秒后刷新
                        refreshEventManager.triggerHomeRefresh(
                            "app_init_exception",
                            reason = "初始化异常，尝试重新加载",
                            silent = false
                        )
                    }
                } catch (e: Exception) {
                    Logger.e("WardrobeApp", "通知刷新时出错", e)
                }
            }
        }
    }


    /**
     * 清理超过30天的回收站单品
     */
    private fun cleanupExpiredTrashItems() {
        // deleteExpiredTrashItems reports the number of items removed. An event goes out only when
        // it is above zero: a result of 0 sends nothing. onDataChanged is called from the IO
        // dispatcher here, not Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (val cleanupResult = itemRepository.deleteExpiredTrashItems()) {
                    is DataResult.Success -> {
                        val deletedCount = cleanupResult.data
                        if (deletedCount > 0) {
                            // 通知数据已更改，触发回收站界面刷新
                            refreshEventManager.onDataChanged(
                                changeType = "expired_trash_cleanup",
                                details = "自动清理${deletedCount}件超过30天的回收站单品"
                            )
                        }
                    }

                    is DataResult.Error -> {
                        Logger.e(
                            "WardrobeApp",
                            "自动清理超过30天的回收站单品失败",
                            cleanupResult.exception
                        )
                    }

                    else -> Unit
                }
            } catch (e: Exception) {
                Logger.e("WardrobeApp", "执行回收站自动清理时出现异常", e)
            }
        }
    }

    /**
     * 启动临时文件清理任务
     */
    private fun startTempFileCleanup(
        startupDraftSnapshot: ItemCreationDraftStore.StartupSnapshot,
        startupCreationTempSnapshot: Set<String>
    ) {
        // The job runs four steps in order: reconcile the startup draft snapshot with the images
        // items still use, remove the startup temp-file snapshot, remove expired temp files, then
        // loop every 30 minutes. Each step is guarded, so a failure in the reconcile step is
        // logged and the later steps still run.
        tempFileCleanupJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // Collects bare file names referenced by any item: imgName plus the
                // comma-separated extraImgNames and remarkImgs, trimmed, with blanks dropped.
                // Example: extraImgNames "dir/x.jpg, ,c\\y.png" gives x.jpg and y.png, because
                // both '/' and '\\' separators are stripped.
                val usedPaths = database.itemDao().getAll()
                    .flatMap { item ->
                        buildList {
                            item.imgName?.let(::add)
                            item.extraImgNames?.split(",")
                                ?.mapNotNull { it.trim().takeIf(String::isNotEmpty) }
                                ?.let(::addAll)
                            item.remarkImgs?.split(",")
                                ?.mapNotNull { it.trim().takeIf(String::isNotEmpty) }
                                ?.let(::addAll)
                        }
                    }
                    .map { it.substringAfterLast('/').substringAfterLast('\\') }
                    .toSet()
                // Receives the snapshot and the used names; names that appear in usedPaths are the
                // ones items still reference.
                itemCreationDraftStore.cleanupStartupSnapshot(startupDraftSnapshot, usedPaths)
            } catch (e: Exception) {
                Logger.e("WardrobeApp", "恢复旧新建单品图片会话失败，保留文件等待下次启动", e)
            }

            // The protection snapshot and the deletion both run while the main-image lock is held.
            // The protected set joins the main images recorded at launch with the draft's current
            // canonical paths, and failClosed is passed through unchanged.
            itemCreationDraftStore.withMainImageLock {
                val draftMainPathSnapshot = itemCreationDraftStore.snapshotMainPathProtection()
                TempFileManager.cleanupItemCreationTempFileSnapshot(
                    this@WardrobeApplication,
                    startupCreationTempSnapshot,
                    startupDraftSnapshot.mainImagePaths + draftMainPathSnapshot.canonicalPaths,
                    draftMainPathSnapshot.failClosed
                )
            }
            cleanupExpiredTempFilesWithDraftProtection()

            // 定期清理临时文件（每30分钟执行一次）
            while (true) {
                try {
                    // 30 * 60 * 1000 = 1,800,000 ms. Cancelling the job interrupts this delay with
                    // a CancellationException.
                    delay(30 * 60 * 1000L) // 30分钟
                    cleanupExpiredTempFilesWithDraftProtection()

                    // 如果临时文件过多，执行全量清理
                    val tempFileCount = TempFileManager.getTempFileCount()
                    val tempFileSize = TempFileManager.getTempFilesSize(this@WardrobeApplication)

                    // Either limit alone is enough: 101 tiny files, or a few files totalling more
                    // than 52,428,800 bytes (50 * 1024 * 1024), triggers a full cleanup that still
                    // passes the draft's protected paths.
                    if (tempFileCount > 100 || tempFileSize > 50 * 1024 * 1024) { // 超过100个文件或50MB
                        Logger.w("WardrobeApp", "临时文件过多，执行全量清理")
                        itemCreationDraftStore.withMainImageLock {
                            val draftMainPathSnapshot = itemCreationDraftStore.snapshotMainPathProtection()
                            TempFileManager.cleanupAllTempFiles(
                                this@WardrobeApplication,
                                protectedPaths = draftMainPathSnapshot.canonicalPaths,
                                failClosed = draftMainPathSnapshot.failClosed
                            )
                        }
                    }
                } catch (e: CancellationException) {
                    // On the JVM, coroutine cancellation throws
                    // java.util.concurrent.CancellationException, so cancellation ends the loop
                    // here instead of reaching the generic handler below.
                    break
                } catch (e: Exception) {
                    // Any other error is logged and the loop goes on to the next 30-minute cycle.
                    Logger.e("WardrobeApp", "临时文件清理过程中出错", e)
                }
            }
        }
    }

    /**
     * Shared by the startup pass and every periodic pass. Taking the snapshot inside the lock
     * means the protected paths come from the same locked section as the deletion.
     */
    private suspend fun cleanupExpiredTempFilesWithDraftProtection() {
        itemCreationDraftStore.withMainImageLock {
            val draftMainPathSnapshot = itemCreationDraftStore.snapshotMainPathProtection()
            TempFileManager.cleanupExpiredTempFiles(
                this@WardrobeApplication,
                protectedPaths = draftMainPathSnapshot.canonicalPaths,
                failClosed = draftMainPathSnapshot.failClosed
            )
        }
    }

    /**
     * 停止临时文件清理任务
     */
    private fun stopTempFileCleanup() {
        // Cancellation takes effect at the job's next suspension point, normally the 30-minute
        // delay.
        tempFileCleanupJob?.cancel()
        tempFileCleanupJob = null
    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices,
     * so the cleanup loop normally ends when the process dies.
     */
    override fun onTerminate() {
        super.onTerminate()
        // 停止临时文件清理任务
        stopTempFileCleanup()
    }

    override fun getAppContext(): Context = this

    /**
     * Returning null means no custom PictureSelectorEngine is supplied through IApp.
     */
    override fun getPictureSelectorEngine(): PictureSelectorEngine? = null

    // 为 PictureSelector 页面补齐导航栏适配：
    // 1. 被识别出来的 PictureSelector 页面会自动应用底部 inset；
    // 2. 明暗主题下同步导航栏配色和图标。
    private fun registerPictureSelectorNavigationBarAdapter() {
        // Registered for every activity in the app; only activities that NavigationBarUtil
        // identifies as PictureSelector screens are changed.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (NavigationBarUtil.isPictureSelectorActivity(activity)) {
                    // Posting defers the work until after the activity's onCreate has returned and
                    // its content view is in place.
                    activity.window.decorView.post {
                        NavigationBarUtil.applyNavigationBarPadding(activity)
                        setPictureSelectorNavigationBarColor(activity)
                    }
                }
            }

            // Runs on every start, so the bar colour and icons match the night mode in effect each
            // time the screen becomes visible.
            override fun onActivityStarted(activity: Activity) {
                if (NavigationBarUtil.isPictureSelectorActivity(activity)) {
                    setPictureSelectorNavigationBarColor(activity)
                }
            }

            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    /**
     * Night mode is read from the uiMode bits masked with UI_MODE_NIGHT_MASK. Dark mode returns
     * the first colour and every other value returns the second.
     */
    private fun getPictureSelectorNavigationBarColor(context: Context): Int {
        val isDarkMode =
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        return if (isDarkMode) {
            Color.parseColor("#FF1C1C1E")
        } else {
            Color.parseColor("#FFF6F6F6")
        }
    }

    private fun setPictureSelectorNavigationBarColor(activity: Activity) {
        activity.window.navigationBarColor = getPictureSelectorNavigationBarColor(activity)

        val decorView = activity.window.decorView
        val currentFlags = decorView.systemUiVisibility
        val isDarkMode =
            (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

        // Only the light-navigation-bar bit is changed and all other visibility flags are kept. It
        // is cleared in dark mode, giving light icons, and set otherwise, giving dark icons on the
        // light bar.
        decorView.systemUiVisibility = if (isDarkMode) {
            currentFlags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        } else {
            currentFlags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }

}
