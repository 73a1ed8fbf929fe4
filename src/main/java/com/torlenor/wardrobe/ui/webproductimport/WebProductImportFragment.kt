/*
 * Runs an in-app browser that only follows HTTPS pages, lets the user run a bundled scanner script
 * over the current page to find product images, and hands the results to an item-creation screen.
 * The WebView client callbacks maintain a shared set of fields: activeWebView, scanGeneration, and
 * the pageLoading, scanning and rendererRecoveryPending flags. updatePageControls reads those
 * fields to enable or disable the toolbar. A scan captures scanGeneration and drops its result if
 * a page start or a renderer loss has changed it in the meantime. Candidates, previews and
 * downloads all go through the view model, and the candidate bottom sheet reaches them through the
 * Host methods. If the renderer dies, the dead WebView is replaced with a fresh one. onDestroyView
 * saves WebView state for the next onViewCreated and then destroys every WebView, popups included.
 */
package com.torlenor.wardrobe.ui.webproductimport

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.ClientCertRequest
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupMenu
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.FragmentWebProductImportBinding
import com.torlenor.wardrobe.ui.navigation.navigateFromCurrent
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the bottom sheet's Host interface, so the candidate sheet asks this fragment for
 * previews, candidates, import state and import start, and each of those calls is forwarded to the
 * view model.
 */
class WebProductImportFragment : Fragment(), WebProductCandidateBottomSheet.Host {

    private var _binding: FragmentWebProductImportBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; asynchronous callbacks check _binding for
     * null before they use it.
     */
    private val binding get() = _binding!!

    private val viewModel: WebProductImportViewModel by viewModels()
    /**
     * The WebView currently on screen. It starts as the layout's view and is swapped for a new one
     * after a renderer crash. Callbacks compare identity with this field so that events from
     * popups or destroyed views are ignored.
     */
    private var activeWebView: WebView? = null
    /**
     * Incremented on every page start and every renderer loss. For example, a scan that starts at
     * 3 is discarded if the user navigates and the value becomes 4 before the script returns.
     */
    private var scanGeneration = 0L
    private var pageLoading = false
    private var scanning = false
    /**
     * Set after the main renderer dies. It makes Retry load lastSafeUrl instead of reloading,
     * keeps Import disabled, and stops onDestroyView from saving the state of the empty
     * replacement view.
     */
    private var rendererRecoveryPending = false
    private var partialDialog: AlertDialog? = null
    /**
     * Held on the fragment instance rather than in the saved bundle, so it outlives the view while
     * the fragment sits on the back stack and is restored in the next onViewCreated.
     */
    private var retainedWebViewState: Bundle? = null
    private var currentSite = WebProductSite.TAOBAO
    /**
     * The last URL that passed the HTTPS policy. It is used as the fallback for saved state, for
     * Retry after a crash, and when the live URL is unusable.
     */
    private var lastSafeUrl: String? = null
    /**
     * True only when the first load is exactly the Taobao home URL. The first touch on the WebView
     * clears it.
     */
    private var blockAutomaticTaobaoLoginFrame = false
    /**
     * Set from saved state and applied once, on the next onPageFinished, and then reset to zero.
     */
    private var pendingRestoredScrollY = 0
    /**
     * Maps each live popup WebView to its cleanup. Each cleanup removes its own entry, so running
     * one twice is harmless.
     */
    private val popupWebViewCleanups = linkedMapOf<WebView, Runnable>()

    /**
     * Without arguments these fall back to 0, 0 and false.
     */
    private val classID: Long get() = arguments?.getLong(ARG_CLASS_ID) ?: 0L
    private val subClassID: Long get() = arguments?.getLong(ARG_SUBCLASS_ID) ?: 0L
    private val skipAutomaticCutout: Boolean get() = arguments?.getBoolean(ARG_SKIP_AUTOMATIC_CUTOUT) ?: false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWebProductImportBinding.inflate(inflater, container, false)
        activeWebView = binding.webView
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyInsets()
        applyColors()
        configureWebView(requireWebView())
        configureActions()
        observeImportState()
        configureSystemBack()

        // A stored name that matches no enum entry makes valueOf throw; runCatching turns that
        // into null, and the site falls back to Taobao.
        currentSite = savedInstanceState?.getString(STATE_SITE)
            ?.let { stored -> runCatching { WebProductSite.valueOf(stored) }.getOrNull() }
            ?: WebProductSite.TAOBAO
        pendingRestoredScrollY = savedInstanceState?.getInt(STATE_SCROLL_Y) ?: 0
        updateSiteLabel(currentSite)
        val webView = requireWebView()
        val restoredState = retainedWebViewState
        // restoreState returns null when it cannot restore. On a return from the back stack the
        // retained bundle brings back the page and its history without a new load.
        if (restoredState == null || webView.restoreState(restoredState) == null) {
            // Uses the saved URL only if it still parses as HTTPS; otherwise it uses the current
            // site's home page.
            val initialUrl = savedInstanceState
                ?.getString(STATE_URL)
                ?.takeIf { WebProductUrlPolicy.parseHttps(it) != null }
                ?: currentSite.homeUrl
            // Compares the exact string, so any other Taobao URL starts without the login guard.
            blockAutomaticTaobaoLoginFrame = initialUrl == WebProductSite.TAOBAO.homeUrl
            lastSafeUrl = initialUrl
            binding.addressInput.setText(initialUrl)
            webView.loadUrl(initialUrl)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Prefers the live URL when it is HTTPS and otherwise stores lastSafeUrl, which may be
        // null.
        val currentUrl = activeWebView?.url?.takeIf { WebProductUrlPolicy.parseHttps(it) != null }
            ?: lastSafeUrl
        outState.putString(STATE_URL, currentUrl)
        outState.putString(STATE_SITE, currentSite.name)
        // With no WebView (for example during crash recovery), a scroll position that was never
        // applied is carried forward instead of being lost.
        outState.putInt(STATE_SCROLL_Y, activeWebView?.scrollY ?: pendingRestoredScrollY)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView(webView: WebView) {
        // Cookies are kept so site logins persist, but third-party cookies are refused for this
        // WebView.
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, false)
        }
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            // An HTTPS page can never pull in plain-HTTP subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Scripts cannot open windows on their own. Multiple-window support is still on, so
            // that user-initiated popups arrive in onCreateWindow and can be redirected.
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(true)
            loadsImagesAutomatically = true
            setCacheMode(WebSettings.LOAD_DEFAULT)
            safeBrowsingEnabled = true
        }
        webView.setBackgroundColor(ColorManager.getPageBackgroundColor(requireContext()))
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Subframe navigations are never intercepted.
                if (!request.isForMainFrame) return false
                // HTTPS main-frame loads go ahead. Any other scheme is blocked by returning true,
                // and a toast appears only for user taps, so automatic redirects to other schemes
                // are dropped silently.
                if (request.url.scheme.equals("https", ignoreCase = true)) return false
                if (request.hasGesture()) {
                    android.widget.Toast.makeText(
                        requireContext(),
                        R.string.web_product_import_invalid_address,
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
                return true
            }

            // Runs the guard as soon as the page becomes visible, before onPageFinished runs it
            // again. The script's own window flag stops a second observer from being installed.
            override fun onPageCommitVisible(view: WebView, url: String?) {
                if (
                    activeWebView === view &&
                    blockAutomaticTaobaoLoginFrame &&
                    url == WebProductSite.TAOBAO.homeUrl
                ) {
                    view.evaluateJavascript(INSTALL_TAOBAO_LOGIN_GUARD_SCRIPT, null)
                }
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // Identity check so that late callbacks from a replaced or popup WebView cannot
                // touch the flags.
                if (_binding == null || activeWebView !== view) return
                // Invalidates any scan still in flight for the previous page.
                scanGeneration++
                pageLoading = true
                rendererRecoveryPending = false
                binding.errorContainer.visibility = View.GONE
                updatePageControls()
            }

            override fun onPageFinished(view: WebView, url: String?) {
                if (_binding == null || activeWebView !== view) return
                pageLoading = false
                if (
                    blockAutomaticTaobaoLoginFrame &&
                    url == WebProductSite.TAOBAO.homeUrl
                ) {
                    view.evaluateJavascript(INSTALL_TAOBAO_LOGIN_GUARD_SCRIPT, null)
                }
                // A finished page whose URL fails the HTTPS policy does not update the address
                // bar, lastSafeUrl or the site.
                url?.takeIf { WebProductUrlPolicy.parseHttps(it) != null }?.let {
                    lastSafeUrl = it
                    binding.addressInput.setText(it)
                    updateSiteForUrl(it)
                }
                // Flushes cookies on every finished page so login sessions reach persistent
                // storage.
                CookieManager.getInstance().flush()
                if (pendingRestoredScrollY > 0) {
                    val scrollY = pendingRestoredScrollY
                    pendingRestoredScrollY = 0
                    // Posted rather than applied inline, so the scroll runs after this callback
                    // returns.
                    view.post { view.scrollTo(0, scrollY) }
                }
                updatePageControls()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only a main-frame failure shows the error panel; failed subresources are
                // ignored.
                if (_binding == null || activeWebView !== view || !request.isForMainFrame) return
                pageLoading = false
                binding.errorContainer.visibility = View.VISIBLE
                updatePageControls()
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Any certificate error cancels the load, and there is no path to proceed anyway.
                handler.cancel()
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView,
                handler: HttpAuthHandler,
                host: String,
                realm: String
            ) {
                handler.cancel()
            }

            override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
                request.cancel()
            }

            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                // Returning true tells the WebView that the app has handled the crash. The handler
                // then destroys this view and never uses it again.
                handleRenderProcessGone(view, detail)
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (_binding == null || activeWebView !== view) return
                binding.pageProgress.progress = newProgress
                // A progress value of 100 hides the bar.
                binding.pageProgress.visibility =
                    if (newProgress in 0..99) View.VISIBLE else View.GONE
            }

            override fun onPermissionRequest(request: PermissionRequest) {
                // Permission, geolocation and file-chooser requests are all refused. The file
                // chooser is answered with null and true, which means it was handled with no file.
                request.deny()
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                callback.invoke(origin, false, false)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                filePathCallback.onReceiveValue(null)
                return true
            }

            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // Popups without a user gesture are refused.
                if (!isUserGesture) return false
                val popupWebView = WebView(view.context)
                // The destroyed flag makes destroyPopup run only once. It can be triggered by
                // navigation, a renderer crash, the timeout, a missing transport or onDestroyView.
                var destroyed = false
                val destroyPopup = Runnable {
                    if (destroyed) return@Runnable
                    destroyed = true
                    popupWebViewCleanups.remove(popupWebView)
                    (popupWebView.parent as? ViewGroup)?.removeView(popupWebView)
                    popupWebView.stopLoading()
                    popupWebView.webChromeClient = null
                    popupWebView.webViewClient = WebViewClient()
                    popupWebView.destroy()
                }
                popupWebViewCleanups[popupWebView] = destroyPopup
                popupWebView.settings.apply {
                    // The popup never renders content, so scripts and storage stay off.
                    javaScriptEnabled = false
                    domStorageEnabled = false
                    allowFileAccess = false
                    allowContentAccess = false
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
                // The popup only captures the target URL; it is loaded in the main WebView instead.
                popupWebView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        choiceView: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        val popupUrl = request.url.toString()
                        // Moves the popup's target into the opener only if it is a main-frame
                        // HTTPS URL, the view is still alive, the opener is still the active
                        // WebView, and the view lifecycle is at least STARTED.
                        if (
                            request.isForMainFrame &&
                            WebProductUrlPolicy.parseHttps(popupUrl) != null &&
                            _binding != null &&
                            activeWebView === view &&
                            viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                        ) {
                            view.loadUrl(popupUrl)
                        }
                        // The popup is destroyed whether or not its target was accepted.
                        destroyPopup.run()
                        return true
                    }

                    override fun onRenderProcessGone(
                        choiceView: WebView,
                        detail: RenderProcessGoneDetail
                    ): Boolean {
                        destroyPopup.run()
                        return true
                    }
                }
                // Without a transport the window cannot be attached, so the popup is cleaned up
                // and the request is refused.
                val transport = resultMsg.obj as? WebView.WebViewTransport
                if (transport == null) {
                    destroyPopup.run()
                    return false
                }
                transport.webView = popupWebView
                resultMsg.sendToTarget()
                // A popup that never navigates is destroyed after 10 seconds. If it was already
                // destroyed, the flag turns this call into a no-op.
                popupWebView.postDelayed(destroyPopup, POPUP_WEB_VIEW_TIMEOUT_MILLIS)
                return true
            }
        }
        // Once the user interacts with the page, the Taobao login frame is no longer suppressed.
        webView.setOnTouchListener { view, _ ->
            if (blockAutomaticTaobaoLoginFrame) {
                blockAutomaticTaobaoLoginFrame = false
                (view as? WebView)?.evaluateJavascript(DISABLE_TAOBAO_LOGIN_GUARD_SCRIPT, null)
            }
            false
        }
        // Downloads are never started; the user only sees the invalid-address toast.
        webView.setDownloadListener { _, _, _, _, _ ->
            android.widget.Toast.makeText(
                requireContext(),
                R.string.web_product_import_invalid_address,
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun configureActions() {
        binding.btnClose.setOnClickListener { handleExitRequest() }
        binding.btnWebBack.setOnClickListener { activeWebView?.takeIf { it.canGoBack() }?.goBack() }
        binding.btnWebForward.setOnClickListener { activeWebView?.takeIf { it.canGoForward() }?.goForward() }
        binding.btnRetry.setOnClickListener {
            val webView = activeWebView ?: return@setOnClickListener
            // After a crash the replacement view has nothing to reload, so Retry loads
            // lastSafeUrl, or the site's home page if that is null.
            if (rendererRecoveryPending) {
                rendererRecoveryPending = false
                binding.errorContainer.visibility = View.GONE
                webView.loadUrl(lastSafeUrl ?: currentSite.homeUrl)
            } else {
                webView.reload()
            }
        }
        binding.btnSite.setOnClickListener { showSiteMenu() }
        binding.addressInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                loadUserAddress(binding.addressInput.text?.toString().orEmpty())
                true
            } else {
                false
            }
        }
        binding.btnImport.setOnClickListener { scanCurrentPage() }
    }

    private fun showSiteMenu() {
        val popup = PopupMenu(requireContext(), binding.btnSite)
        // Each menu item id is the entry's index, and the click handler maps the id back with
        // getOrNull.
        WebProductSite.entries.forEachIndexed { index, site ->
            popup.menu.add(0, index, index, siteDisplayName(site))
        }
        popup.setOnMenuItemClickListener { item ->
            WebProductSite.entries.getOrNull(item.itemId)?.let { site ->
                currentSite = site
                updateSiteLabel(site)
                // Switching site resets lastSafeUrl to that site's home page before the load
                // starts.
                lastSafeUrl = site.homeUrl
                activeWebView?.loadUrl(site.homeUrl)
            }
            true
        }
        popup.show()
    }

    private var urlSelectionDialog: AlertDialog? = null

    private fun loadUserAddress(rawAddress: String) {
        // Pulls every HTTPS URL out of the text, which may be pasted share text. No URL shows a
        // toast, one URL loads directly, and two or more open a chooser.
        val urls = WebProductUrlPolicy.extractHttpsUrls(rawAddress)
        when (urls.size) {
            0 -> showToast(R.string.web_product_import_no_valid_url)
            1 -> loadValidatedUrl(urls.first())
            else -> showUrlSelection(urls)
        }
    }

    private fun loadValidatedUrl(url: String) {
        binding.errorContainer.visibility = View.GONE
        binding.addressInput.setText(url)
        updateSiteForUrl(url)
        lastSafeUrl = url
        activeWebView?.loadUrl(url)
    }

    private fun showUrlSelection(urls: List<String>) {
        // Only one chooser is kept open at a time.
        urlSelectionDialog?.dismiss()
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.web_product_import_multiple_urls_title)
            .setItems(urls.map(::urlSelectionTitle).toTypedArray()) { _, index ->
                loadValidatedUrl(urls[index])
            }
            .setNegativeButton(R.string.web_product_import_cancel, null)
            .create()
        // Clears the field only if it still refers to this dialog, so dismissing an old dialog
        // cannot null out a newer one.
        dialog.setOnDismissListener {
            if (urlSelectionDialog === dialog) urlSelectionDialog = null
        }
        dialog.show()
        urlSelectionDialog = dialog
    }

    private fun urlSelectionTitle(url: String): String {
        // URLs of up to 90 characters are shown whole. A 120-character URL becomes its first 44
        // characters, an ellipsis and its last 44 characters, 89 in total.
        if (url.length <= MAX_URL_SELECTION_TITLE_LENGTH) return url
        return "${url.take(44)}…${url.takeLast(44)}"
    }

    private fun scanCurrentPage() {
        val webView = activeWebView ?: return
        val currentUrl = webView.url ?: return
        // Scans only a fully loaded HTTPS page, and only one at a time.
        if (pageLoading || scanning || WebProductUrlPolicy.parseHttps(currentUrl) == null) return
        scanning = true
        // Snapshot of the generation, compared after each asynchronous step.
        val scanGeneration = this.scanGeneration
        binding.btnImport.text = getString(R.string.web_product_import_scanning)
        updatePageControls()
        viewLifecycleOwner.lifecycleScope.launch {
            val script = try {
                // The scanner script is read from assets on the IO dispatcher. Any failure resets
                // the button and shows the scan-failed toast.
                withContext(Dispatchers.IO) {
                    requireContext()
                        .assets
                        .open(SCANNER_ASSET)
                        .bufferedReader(Charsets.UTF_8)
                        .use { it.readText() }
                }
            } catch (_: Throwable) {
                finishScanning()
                showToast(R.string.web_product_import_scan_failed)
                return@launch
            }
            // After the suspension, the scan continues only if the view is alive, the same WebView
            // is active, no page has started, and the URL is unchanged. Otherwise the button is
            // reset without a message.
            if (_binding == null || webView !== activeWebView || scanGeneration != this@WebProductImportFragment.scanGeneration || webView.url != currentUrl) {
                finishScanning()
                return@launch
            }
            // The callback runs on the main thread with the script's JSON-encoded result. Every
            // check is repeated because the page may change while the script runs.
            webView.evaluateJavascript(script) { rawResult ->
                if (_binding == null || webView !== activeWebView || scanGeneration != this@WebProductImportFragment.scanGeneration || webView.url != currentUrl) {
                    finishScanning()
                    return@evaluateJavascript
                }
                // A null parse result means the output was unusable. An empty candidate list gets
                // its own toast.
                val result = WebProductScanResultParser.parse(rawResult)
                finishScanning()
                when {
                    result == null -> showToast(R.string.web_product_import_scan_failed)
                    result.candidates.isEmpty() -> showToast(R.string.web_product_import_no_candidates)
                    else -> {
                        // Storing the result in the view model lets the sheet read it through
                        // currentWebProductCandidates, even after recreation.
                        viewModel.updateScanResult(result)
                        showCandidateDialogIfPossible()
                    }
                }
            }
        }
    }

    /**
     * Resets the import button after any scan outcome, but does nothing once the view is
     * destroyed.
     */
    private fun finishScanning() {
        if (_binding == null) return
        scanning = false
        binding.btnImport.text = getString(R.string.web_product_import_action)
        updatePageControls()
    }

    private fun showCandidateDialogIfPossible() {
        if (_binding == null) return
        if (!viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        // Showing a dialog fragment after state is saved would throw. A sheet that already exists
        // with the tag is not shown twice.
        if (childFragmentManager.isStateSaved) return
        if (childFragmentManager.findFragmentByTag(CANDIDATE_DIALOG_TAG) != null) return
        WebProductCandidateBottomSheet()
            .show(childFragmentManager, CANDIDATE_DIALOG_TAG)
    }

    private fun observeImportState() {
        // Every state is first forwarded to the open sheet, if there is one; then the
        // fragment-level effects follow.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            (childFragmentManager.findFragmentByTag(CANDIDATE_DIALOG_TAG)
                as? WebProductCandidateBottomSheet)?.renderImportState(state)
            when (state) {
                is WebProductImportState.PartialFailure -> showPartialFailure(state)
                is WebProductImportState.Ready -> navigateToItemCreation(state.images)
                is WebProductImportState.Error -> {
                    showToast(
                        if (state.message == "download_failed") {
                            R.string.web_product_import_all_failed
                        } else {
                            R.string.item_flow_image_processing_failed
                        }
                    )
                    // LiveData redelivers its latest value when an observer attaches again, so the
                    // error is cleared after the toast so it is not shown again.
                    viewModel.resetError()
                }
                else -> Unit
            }
        }
    }

    private fun showPartialFailure(state: WebProductImportState.PartialFailure) {
        // A redelivered PartialFailure does not stack a second dialog.
        if (partialDialog?.isShowing == true) return
        partialDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.web_product_import_partial_title)
            .setMessage(
                getString(
                    R.string.web_product_import_partial_message,
                    state.succeeded,
                    state.failed
                )
            )
            .setNegativeButton(R.string.web_product_import_cancel) { _, _ ->
                viewModel.cancelImport()
            }
            .setPositiveButton(R.string.web_product_import_continue) { _, _ ->
                viewModel.continuePartialImport()
            }
            .create()
            .apply {
                // The dialog cannot be dismissed any other way, so the user must choose either
                // continue or cancel.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setOnDismissListener {
                    if (partialDialog === this) partialDialog = null
                }
                show()
            }
    }

    private fun navigateToItemCreation(images: WebProductProcessedImages) {
        // Saves the page and its history before leaving, so a return to this screen restores them
        // through onViewCreated.
        activeWebView?.let { webView ->
            retainedWebViewState = runCatching { Bundle().also(webView::saveState) }.getOrNull()
        }
        // The destination reads the image paths as comma-joined strings under these keys.
        val args = bundleOf(
            "isAddNew" to true,
            "isMulti" to true,
            "classID" to classID,
            "subClassID" to subClassID,
            "originalImagePaths" to images.originalPaths.joinToString(","),
            "processedImagePaths" to images.processedPaths.joinToString(",")
        )
        // Both a false return and an exception count as a failed navigation.
        val navigated = runCatching {
            findNavController().navigateFromCurrent(
                R.id.navigation_web_product_import,
                R.id.action_web_product_import_to_item_container,
                args
            )
        }.getOrDefault(false)
        if (navigated) {
            (childFragmentManager.findFragmentByTag(CANDIDATE_DIALOG_TAG) as? WebProductCandidateBottomSheet)
                ?.dismissAllowingStateLoss()
            viewModel.markHandedOff()
        } else {
            // No destination owns the temporary images after a failed navigation, so they are
            // deleted here. Both branches mark the hand-off so Ready is not acted on again.
            TempFileManager.deleteTempFiles(images.originalPaths + images.processedPaths)
            viewModel.markHandedOff()
            showToast(R.string.web_product_import_navigation_failed)
        }
    }

    override suspend fun loadWebProductPreview(url: String): Bitmap? {
        // With no current request context, no preview is loaded and no import is started.
        val context = viewModel.currentRequestContext() ?: return null
        return viewModel.loadPreview(url, context)
    }

    override fun startWebProductImport(candidates: List<WebProductImageCandidate>) {
        val context = viewModel.currentRequestContext() ?: return
        viewModel.importImages(candidates.map { it.url }, context, skipAutomaticCutout)
    }

    override fun currentWebProductCandidates(): List<WebProductImageCandidate> =
        viewModel.currentCandidates()

    override fun currentWebProductImportState(): WebProductImportState =
        viewModel.state.value ?: WebProductImportState.Idle

    override fun cancelWebProductPreviews() {
        viewModel.cancelPreviewRequests()
    }

    private fun handleRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail) {
        Logger.e(
            TAG,
            "网页渲染进程退出: didCrash=${detail.didCrash()}, priority=${detail.rendererPriorityAtExit()}"
        )
        if (activeWebView !== view) {
            // `run()` returns Unit, so destroyWebView runs only for a view that is not in the
            // popup map.
            popupWebViewCleanups.remove(view)?.run() ?: destroyWebView(view)
            return
        }
        // The generation bump invalidates a running scan, and the retained state is dropped
        // because it belongs to the dead renderer.
        scanGeneration++
        scanning = false
        pageLoading = false
        rendererRecoveryPending = true
        retainedWebViewState = null
        activeWebView = null
        destroyWebView(view)
        // After the view is destroyed, the dead WebView is discarded without a replacement.
        if (_binding == null || !isAdded) return
        val replacement = WebView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // The replacement is inserted at index 0, ahead of the container's other children.
        binding.webContainer.addView(replacement, 0)
        activeWebView = replacement
        // The new view gets the same clients and settings but loads nothing until the user taps
        // Retry.
        configureWebView(replacement)
        binding.btnImport.text = getString(R.string.web_product_import_action)
        binding.errorContainer.visibility = View.VISIBLE
        updatePageControls()
    }

    private fun destroyWebView(webView: WebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.setDownloadListener(null)
        webView.webChromeClient = null
        webView.webViewClient = WebViewClient()
        webView.removeAllViews()
        webView.destroy()
    }

    private fun requireWebView(): WebView =
        checkNotNull(activeWebView) { "网页导入 WebView 尚未初始化" }

    private fun updatePageControls() {
        if (_binding == null) return
        val webView = activeWebView
        // A disabled button is dimmed to 0.28 alpha.
        binding.btnWebBack.isEnabled = webView?.canGoBack() == true
        binding.btnWebForward.isEnabled = webView?.canGoForward() == true
        binding.btnWebBack.alpha = if (binding.btnWebBack.isEnabled) 1f else 0.28f
        binding.btnWebForward.alpha = if (binding.btnWebForward.isEnabled) 1f else 0.28f
        val hasHttpsPage = WebProductUrlPolicy.parseHttps(webView?.url.orEmpty()) != null
        // Import needs a loaded HTTPS page, no load or scan in progress, and no pending crash
        // recovery.
        binding.btnImport.isEnabled = hasHttpsPage && !pageLoading && !scanning && !rendererRecoveryPending
        binding.btnImport.alpha = if (binding.btnImport.isEnabled) 1f else 0.55f
    }

    private fun updateSiteForUrl(url: String) {
        val host = WebProductUrlPolicy.parseHttps(url)?.host ?: return
        // The first site whose host check matches wins. A host that matches no site leaves
        // currentSite unchanged.
        WebProductSite.entries.firstOrNull { site -> site.acceptsHost(host) }?.let { site ->
            currentSite = site
            updateSiteLabel(site)
        }
    }

    private fun updateSiteLabel(site: WebProductSite) {
        binding.btnSite.text = siteDisplayName(site)
    }

    private fun siteDisplayName(site: WebProductSite): String = getString(
        when (site) {
            WebProductSite.TAOBAO -> R.string.web_product_import_site_taobao
            WebProductSite.JD -> R.string.web_product_import_site_jd
            WebProductSite.NETEASE_YANXUAN -> R.string.web_product_import_site_yanxuan
        }
    )

    private fun configureSystemBack() {
        // Tied to viewLifecycleOwner, so the callback is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleExitRequest()
                }
            }
        )
    }

    private fun handleExitRequest() {
        val state = viewModel.state.value
        // During a download or processing step, leaving requires confirmation. Confirming cancels
        // the import and goes up; Continue keeps the user on this screen.
        if (
            state is WebProductImportState.Downloading ||
            state is WebProductImportState.Processing
        ) {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.web_product_import_cancel_confirm)
                .setNegativeButton(R.string.web_product_import_continue, null)
                .setPositiveButton(R.string.web_product_import_cancel) { _, _ ->
                    viewModel.cancelImport()
                    findNavController().navigateUp()
                }
                .show()
            return
        }
        findNavController().navigateUp()
    }

    private fun applyInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.topBar.apply {
                // Each bar's height is the base toolbar height plus the system-bar inset. For
                // example, a 56px toolbar with a 24px status bar becomes 80px, and reassigning
                // layoutParams makes the new height take effect.
                layoutParams.height =
                    resources.getDimensionPixelSize(R.dimen.web_import_toolbar_height) + systemBars.top
                layoutParams = layoutParams
                updatePadding(top = systemBars.top)
            }
            binding.bottomToolbar.apply {
                layoutParams.height =
                    resources.getDimensionPixelSize(R.dimen.web_import_toolbar_height) + systemBars.bottom
                layoutParams = layoutParams
                updatePadding(bottom = systemBars.bottom)
            }
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }

    private fun applyColors() {
        val context = requireContext()
        val pageColor = ColorManager.getPageBackgroundColor(context)
        val cardColor = ColorManager.getCardBackgroundColor(context)
        val primaryText = ColorManager.getTextColor(context)
        val secondaryText = ColorManager.getDetailTextColor(context)
        binding.root.setBackgroundColor(pageColor)
        binding.topBar.setBackgroundColor(pageColor)
        binding.bottomToolbar.setBackgroundColor(cardColor)
        binding.addressContainer.apply {
            background = GradientDrawable().apply {
                setColor(cardColor)
                // 14dp converted to pixels; at a density of 3.0 the radius is 42px.
                cornerRadius = 14f * resources.displayMetrics.density
            }
        }
        binding.addressDivider.setBackgroundColor(ColorManager.getSeparatorColor(context))
        binding.btnSite.setTextColor(primaryText)
        binding.addressInput.setTextColor(primaryText)
        binding.addressInput.setHintTextColor(secondaryText)
        binding.errorMessage.setTextColor(secondaryText)
    }

    private fun showToast(messageRes: Int) {
        // Toasts are also triggered from asynchronous callbacks, so a detached fragment shows
        // nothing instead of failing in requireContext.
        if (isAdded) {
            android.widget.Toast.makeText(
                requireContext(),
                messageRes,
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onDestroyView() {
        // Both dialogs are dismissed with the view so that no window outlives it.
        partialDialog?.dismiss()
        partialDialog = null
        urlSelectionDialog?.dismiss()
        urlSelectionDialog = null
        activeWebView?.let { webView ->
            if (!rendererRecoveryPending) {
                retainedWebViewState = runCatching { Bundle().also(webView::saveState) }.getOrNull()
            }
            destroyWebView(webView)
        }
        activeWebView = null
        // Iterates over a copy because each cleanup removes its own entry from the map.
        popupWebViewCleanups.values.toList().forEach(Runnable::run)
        popupWebViewCleanups.clear()
        _binding = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_CLASS_ID = "classID"
        private const val ARG_SUBCLASS_ID = "subClassID"
        private const val ARG_SKIP_AUTOMATIC_CUTOUT = "skipAutomaticCutout"
        private const val SCANNER_ASSET = "web_product_image_scanner.js"
        private const val CANDIDATE_DIALOG_TAG = "web_product_candidates"
        private const val STATE_URL = "web_product_url"
        private const val STATE_SITE = "web_product_site"
        private const val STATE_SCROLL_Y = "web_product_scroll_y"
        private const val TAG = "WebProductImport"
        private const val MAX_URL_SELECTION_TITLE_LENGTH = 90
        private const val POPUP_WEB_VIEW_TIMEOUT_MILLIS = 10_000L
        /**
         * Installs one MutationObserver per page, marked on window. On each DOM change it removes
         * the wrapper element of the login iframe, and it also runs once right away.
         */
        private const val INSTALL_TAOBAO_LOGIN_GUARD_SCRIPT = "(function(){if(window.__wardrobeLoginGuardObserver||!document.documentElement)return;function removeLogin(){document.querySelectorAll('iframe').forEach(function(frame){if(frame.src.indexOf('https://login.taobao.com/member/login.jhtml')===0&&frame.parentElement&&frame.parentElement.classList.contains('J_MIDDLEWARE_FRAME_WIDGET'))frame.parentElement.remove();});}var observer=new MutationObserver(removeLogin);observer.observe(document.documentElement,{childList:true,subtree:true});window.__wardrobeLoginGuardObserver=observer;removeLogin();})();"
        /**
         * Disconnects the observer and removes the window marker, so a later install call could
         * attach a new one.
         */
        private const val DISABLE_TAOBAO_LOGIN_GUARD_SCRIPT = "if(window.__wardrobeLoginGuardObserver){window.__wardrobeLoginGuardObserver.disconnect();delete window.__wardrobeLoginGuardObserver;}"
    }
}
