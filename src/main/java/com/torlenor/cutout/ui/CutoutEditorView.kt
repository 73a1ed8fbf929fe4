/*
 * Hosts an interactive image cutout editor: a canvas on which the user draws strokes, tool
 * buttons, undo and redo, edge refinement, reset and a background preview switch. Loading decodes
 * a preview bitmap on the IO dispatcher and seeds a CutoutSession from it. It then prepares a
 * MediaPipe engine on a dedicated thread, and if that fails only manual tools remain. Finished
 * strokes from the canvas are routed by the selected tool family and operation either to manual
 * brush or lasso edits or to interactive segmentation, each run as a job that marks the view busy.
 * The session holds the mask history, while appliedActions, redoActions and prompts mirror it
 * entry by entry so that undo and redo keep the prompt list in step. publishState pushes button
 * states and a State snapshot to the listener after each change, and release must be called to
 * stop jobs and free the engine, thread and bitmap.
 */
package com.torlenor.cutout.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible

import com.torlenor.cutout.core.AlphaMask
import com.torlenor.cutout.core.BitmapMaskExporter
import com.torlenor.cutout.core.CutoutBitmapLoader
import com.torlenor.cutout.core.CutoutPoint
import com.torlenor.cutout.core.CutoutSession
import com.torlenor.cutout.core.CutoutStroke
import com.torlenor.cutout.core.CutoutStrokeMode
import com.torlenor.cutout.core.EdgeRefineOptions
import com.torlenor.cutout.core.InteractiveCutoutEngine
import com.torlenor.cutout.core.PixelRegion
import com.torlenor.cutout.mediapipe.MediaPipeInteractiveCutoutEngine
import com.torlenor.cutout.ui.databinding.ViewCutoutEditorBinding

import java.util.ArrayDeque
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives finished strokes from its own canvas. The view's fields are read and written on the
 * main thread, because scope runs on Dispatchers.Main.immediate and background blocks return their
 * results to it.
 */
class CutoutEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), CutoutCanvasView.Listener {

    /**
     * Snapshot passed to Listener.onStateChanged. canUndo and canRedo here come straight from the
     * session, while the undo and redo buttons are additionally disabled while busy.
     */
    data class State(
        val loaded: Boolean,
        val busy: Boolean,
        val canUndo: Boolean,
        val canRedo: Boolean,
        val canExport: Boolean,
        val aiAvailable: Boolean,
    )
    /**
     * currentTool derives one of these from the tool family plus the operation; LASSO carries no
     * operation.
     */
    enum class Tool { SMART_KEEP, SMART_REMOVE, LASSO, MANUAL_KEEP, MANUAL_REMOVE }

    /**
     * The methods have empty defaults, so an implementation overrides only the callbacks it needs.
     */
    interface Listener {
        fun onStateChanged(state: State) {}
        fun onMessage(message: String) {}
        fun onFatalError(message: String) {}
    }

    private enum class ToolFamily { SMART, MANUAL, LASSO }
    private enum class Operation { KEEP, REMOVE }
    /**
     * Entries kept in appliedActions and redoActions. Prompt carries its stroke so that undo can
     * drop it from prompts and redo can restore it.
     */
    private sealed interface EditorAction {
        data object Manual : EditorAction
        data class Prompt(val stroke: CutoutStroke) : EditorAction
        data object Refine : EditorAction
    }

    private val binding = ViewCutoutEditorBinding.inflate(LayoutInflater.from(context), this, true)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * A single thread means engine setImage and segment calls never overlap. It runs one step
     * below normal priority and is closed in release.
     */
    private val inferenceDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "WardrobeCutoutInference").apply { priority = Thread.NORM_PRIORITY - 1 }
    }.asCoroutineDispatcher()

    private var listener: Listener? = null
    private var engine: InteractiveCutoutEngine? = null
    private var session: CutoutSession? = null
    private var previewBitmap: Bitmap? = null
    private var sourceUri: Uri? = null
    private var loadJob: Job? = null
    private var operationJob: Job? = null
    private var currentToolFamily = ToolFamily.SMART
    private var currentOperation = Operation.KEEP
    private var brushDiameterDp = 38f
    private var busy = false
    private var aiAvailable = false
    private var released = false
    /**
     * Incremented by each loadImage and by release. A load job compares the value it captured
     * against this field to find out whether it has been superseded.
     */
    private var loadGeneration = 0
    private val previewState = CutoutPreviewState()
    /**
     * Normalized strokes of the current smart selection. Each segmentation call sends all of them
     * plus the new stroke.
     */
    private val prompts = mutableListOf<CutoutStroke>()
    /**
     * Holds one entry per change the session accepted. Whether it is empty decides if there is a
     * cutout result, whether reset is enabled and whether the hint is shown.
     */
    private val appliedActions = ArrayDeque<EditorAction>()
    private val redoActions = ArrayDeque<EditorAction>()

    init {
        binding.cutoutCanvas.setListener(this)
        configureAppearance()
        configureTools()
        configureActions()
        configureBrushSize()
        resetToolSelection()
        // previewState.reset returns the mode to display, and applyPreviewMode shows it together
        // with its button label.
        applyPreviewMode(previewState.reset())
        publishState()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
        publishState()
    }

    /**
     * Cancels earlier work, clears every piece of editing state, then launches a job that decodes
     * the image, creates the session and tries to prepare the AI engine.
     */
    fun loadImage(uri: Uri) {
        check(!released) { "CutoutEditorView is released" }
        // Captured before cancelling: true means an earlier load or operation was still running and
        // may still be using the preview bitmap.
        val hadPreview = loadJob?.isCompleted == false || operationJob?.isCompleted == false
        loadJob?.cancel()
        operationJob?.cancel()
        closeEngine()
        // The job below captures this value, so work started by an older call can recognise that
        // it is stale.
        val generation = ++loadGeneration
        sourceUri = uri
        binding.cutoutCanvas.clearImage()
        // A still running load or operation may hold the bitmap, so it is only recycled when none
        // is in flight.
        if (!hadPreview) previewBitmap?.recycle()
        previewBitmap = null
        session = null
        prompts.clear()
        appliedActions.clear()
        redoActions.clear()
        aiAvailable = false
        resetToolSelection()
        applyPreviewMode(previewState.reset())

        loadJob = scope.launch {
            setBusy(true, context.getString(R.string.cutout_loading_image))
            // runCatching would also swallow cancellation, so the handler rethrows it and only
            // real decode failures are reported as fatal.
            val preview = runCatching {
                withContext(Dispatchers.IO) {
                    CutoutBitmapLoader.decodePreview(context.applicationContext, uri)
                }
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                Log.e(TAG, "Unable to load cutout source: $uri", error)
                setBusy(false)
                listener?.onFatalError(error.message ?: context.getString(R.string.cutout_load_failed))
                return@launch
            }
            previewBitmap = preview
            val initialMask = AlphaMask.fromBitmapAlphaOrEmpty(preview)
            session = CutoutSession(initialMask)
            binding.cutoutCanvas.setImage(preview, initialMask)
            applyPreviewMode(previewState.mode)
            // Drawing stays off until the engine attempt ends; setBusy(false) in the finally block
            // turns it back on.
            binding.cutoutCanvas.setInteractionEnabled(false)
            publishState()
            setBusy(true, context.getString(R.string.cutout_preparing_ai))
            try {
                val startedAt = SystemClock.elapsedRealtime()
                val candidate = MediaPipeInteractiveCutoutEngine(context.applicationContext)
                try {
                    // If setImage fails, the half-built engine is closed before the error reaches
                    // the outer catch.
                    withContext(inferenceDispatcher) { candidate.setImage(preview) }
                } catch (error: Throwable) {
                    candidate.close()
                    throw error
                }
                // A newer loadImage or a release ran in the meantime, so the candidate is dropped
                // instead of overwriting that call's state.
                if (generation != loadGeneration) {
                    candidate.close()
                    return@launch
                }
                engine = candidate
                aiAvailable = true
                Log.d(TAG, "Local cutout engine ready in ${SystemClock.elapsedRealtime() - startedAt} ms")
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                Log.e(TAG, "Unable to initialize local cutout engine", error)
                // Falls back to manual editing; selectToolFamily accepts MANUAL here because
                // aiAvailable is now false.
                closeEngine()
                aiAvailable = false
                selectToolFamily(ToolFamily.MANUAL)
                listener?.onMessage(context.getString(R.string.cutout_ai_unavailable))
            } finally {
                // Only the current generation clears busy, so a stale job cannot unlock the canvas
                // while a newer load is still running.
                if (generation == loadGeneration) {
                    setBusy(false)
                    publishState()
                }
            }
        }
    }

    /**
     * Decodes the source again for export on the IO dispatcher instead of reusing the preview,
     * then applies the current session mask. Throws IllegalStateException when nothing is loaded
     * and IllegalArgumentException when the mask is empty.
     */
    suspend fun exportResult(): Bitmap {
        val source = sourceUri ?: error(context.getString(R.string.cutout_load_failed))
        val mask = session?.currentMask ?: error(context.getString(R.string.cutout_load_failed))
        require(!mask.isEmpty) { context.getString(R.string.cutout_empty_result) }
        return withContext(Dispatchers.IO) {
            val original = CutoutBitmapLoader.decodeForExport(context.applicationContext, source)
            BitmapMaskExporter.applyMask(original, mask, 16)
        }
    }

    /**
     * Repeated calls return at once. Bumping loadGeneration makes a load job that resumes treat
     * itself as stale.
     */
    fun release() {
        if (released) return
        released = true
        loadGeneration++
        val loadWasInactive = loadJob?.isCompleted != false
        val operationWasInactive = operationJob?.isCompleted != false
        loadJob?.cancel()
        operationJob?.cancel()
        closeEngine()
        scope.cancel()
        (inferenceDispatcher as? AutoCloseable)?.close()
        binding.cutoutCanvas.release()
        if (loadWasInactive && operationWasInactive) previewBitmap?.recycle()
        previewBitmap = null
        session = null
    }

    /**
     * Strokes are ignored while busy or when they have no points; the remaining ones are
     * dispatched by the tool currently selected.
     */
    override fun onStrokeFinished(points: List<CutoutPoint>, radiusPx: Float, lassoClosed: Boolean) {
        if (busy || points.isEmpty()) return
        when (currentTool()) {
            Tool.MANUAL_KEEP -> applyManual(points, radiusPx, keep = true, lasso = false)
            Tool.MANUAL_REMOVE -> applyManual(points, radiusPx, keep = false, lasso = false)
            Tool.SMART_KEEP -> applySmart(points, radiusPx, CutoutStrokeMode.KEEP)
            Tool.SMART_REMOVE -> applySmart(points, radiusPx, CutoutStrokeMode.REMOVE)
            Tool.LASSO -> applySmart(points, radiusPx, CutoutStrokeMode.LASSO)
        }
    }

    private fun configureTools() {
        binding.btnSmart.setOnClickListener { selectToolFamily(ToolFamily.SMART) }
        binding.btnManual.setOnClickListener { selectToolFamily(ToolFamily.MANUAL) }
        binding.btnLasso.setOnClickListener { selectToolFamily(ToolFamily.LASSO) }
        binding.btnKeep.setOnClickListener { selectOperation(Operation.KEEP) }
        binding.btnRemove.setOnClickListener { selectOperation(Operation.REMOVE) }
    }

    private fun configureAppearance() {
        // The selected color tries colorOnPrimaryContainer first, then colorPrimaryVariant, and
        // finally this accent.
        val accent = resolveThemeColor(
            com.google.android.material.R.attr.colorPrimary,
            Color.rgb(0x44, 0xA4, 0xCE),
        )
        val selectedColor = resolveThemeColor(
            com.google.android.material.R.attr.colorOnPrimaryContainer,
            resolveThemeColor(com.google.android.material.R.attr.colorPrimaryVariant, accent),
        )
        val normalColor = resolveThemeColor(android.R.attr.textColorPrimary, Color.DKGRAY)
        // An alpha of 31 out of 255, about 12 percent, gives selected buttons a faint tint of the
        // selected color.
        val selectedFill = ColorUtils.setAlphaComponent(selectedColor, 31)
        val textColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(selectedColor, normalColor),
        )
        // toolBackground is called once per button, so each button gets its own drawable instance.
        listOf(
            binding.btnSmart,
            binding.btnManual,
            binding.btnLasso,
            binding.btnKeep,
            binding.btnRemove,
        ).forEach { button ->
            button.background = toolBackground(selectedFill)
            button.setTextColor(textColors)
        }
    }

    private fun roundedToolBackground(fillColor: Int): GradientDrawable =
        GradientDrawable().apply {
            setColor(fillColor)
            // 8 dp converted to pixels with the screen density.
            cornerRadius = 8f * resources.displayMetrics.density
        }

    private fun toolBackground(selectedFill: Int): StateListDrawable =
        StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), roundedToolBackground(selectedFill))
            // StateListDrawable uses the first matching entry, so the empty fallback state must be
            // added after the selected state.
            addState(intArrayOf(), roundedToolBackground(Color.TRANSPARENT))
        }

    /**
     * The TypedArray is recycled in finally, so it is released even if getColor throws.
     */
    private fun resolveThemeColor(attribute: Int, fallback: Int): Int {
        val typedArray = context.obtainStyledAttributes(intArrayOf(attribute))
        return try {
            typedArray.getColor(0, fallback)
        } finally {
            typedArray.recycle()
        }
    }

    private fun configureActions() {
        binding.btnUndo.setOnClickListener { undo() }
        binding.btnRedo.setOnClickListener { redo() }
        binding.btnRefine.setOnClickListener { refineEdge() }
        binding.btnResetCutout.setOnClickListener { confirmResetCutout() }
        binding.btnPreview.setOnClickListener { cyclePreviewMode() }
    }

    private fun configureBrushSize() {
        binding.brushSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps progress linearly onto a diameter of 10 to 96 dp; for example, progress 50
                // gives 10 + 0.5 × 86 = 53 dp.
                brushDiameterDp = 10f + progress / 100f * 86f
                binding.brushSizeValue.text = brushDiameterDp.toInt().toString()
                binding.cutoutCanvas.setBrushDiameterDp(brushDiameterDp)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Sends the starting 38 dp to the canvas before the slider has reported any change.
        binding.cutoutCanvas.setBrushDiameterDp(brushDiameterDp)
    }

    private fun selectToolFamily(family: ToolFamily) {
        // Once an image is loaded without AI, only MANUAL can be chosen. Before any load the
        // session is null and every family is allowed.
        if (!aiAvailable && family != ToolFamily.MANUAL && session != null) {
            listener?.onMessage(context.getString(R.string.cutout_ai_unavailable))
            return
        }
        currentToolFamily = family
        // Lasso only keeps; updateToolSelection disables and hides the remove option.
        if (family == ToolFamily.LASSO) currentOperation = Operation.KEEP
        updateToolSelection()
    }

    private fun selectOperation(operation: Operation) {
        // The operation cannot change while lasso is active, which keeps it at KEEP.
        if (currentToolFamily == ToolFamily.LASSO) return
        currentOperation = operation
        updateToolSelection()
    }

    private fun resetToolSelection() {
        // A loaded image without AI starts on manual tools; otherwise the editor starts on smart
        // keep.
        currentToolFamily = if (session == null || aiAvailable) ToolFamily.SMART else ToolFamily.MANUAL
        currentOperation = Operation.KEEP
        updateToolSelection()
    }

    /**
     * Syncs the button selection with the canvas, so the canvas lasso mode and stroke polarity
     * always match the chosen family and operation.
     */
    private fun updateToolSelection() {
        setSelected(binding.btnSmart, currentToolFamily == ToolFamily.SMART)
        setSelected(binding.btnManual, currentToolFamily == ToolFamily.MANUAL)
        setSelected(binding.btnLasso, currentToolFamily == ToolFamily.LASSO)
        setSelected(binding.btnKeep, currentOperation == Operation.KEEP)
        setSelected(binding.btnRemove, currentOperation == Operation.REMOVE)
        val lassoSelected = currentToolFamily == ToolFamily.LASSO
        binding.btnRemove.isEnabled = !lassoSelected
        binding.operationRow.isVisible = !lassoSelected
        binding.brushControls.isVisible = currentToolFamily == ToolFamily.MANUAL
        binding.cutoutCanvas.setLassoMode(lassoSelected)
        binding.cutoutCanvas.setPositiveStroke(currentOperation == Operation.KEEP)
        updateHint()
    }

    private fun currentTool(): Tool = when (currentToolFamily) {
        ToolFamily.SMART -> if (currentOperation == Operation.KEEP) {
            Tool.SMART_KEEP
        } else {
            Tool.SMART_REMOVE
        }
        ToolFamily.MANUAL -> if (currentOperation == Operation.KEEP) {
            Tool.MANUAL_KEEP
        } else {
            Tool.MANUAL_REMOVE
        }
        ToolFamily.LASSO -> Tool.LASSO
    }

    private fun setSelected(button: TextView, selected: Boolean) {
        button.isSelected = selected
    }

    /**
     * The session edit runs on the Default dispatcher against the session captured at call time. A
     * result of false adds no history entry and leaves the canvas unchanged.
     */
    private fun applyManual(points: List<CutoutPoint>, radiusPx: Float, keep: Boolean, lasso: Boolean) {
        val currentSession = session ?: return
        operationJob = scope.launch {
            setBusy(true)
            val changed = withContext(Dispatchers.Default) {
                if (lasso) currentSession.applyLasso(points, keep) else currentSession.applyBrush(points, radiusPx, keep)
            }
            if (changed) {
                recordAction(EditorAction.Manual)
                updateMaskAndPreview(currentSession.currentMask)
            }
            setBusy(false)
        }
    }

    private fun applySmart(points: List<CutoutPoint>, radiusPx: Float, mode: CutoutStrokeMode) {
        val currentSession = session ?: return
        val preview = previewBitmap ?: return
        val currentEngine = engine
        if (!aiAvailable || currentEngine == null) {
            // Without an engine, smart strokes degrade to manual edits: SMART_REMOVE becomes a
            // brush removal and LASSO becomes a lasso keep.
            applyManual(points, radiusPx, keep = mode != CutoutStrokeMode.REMOVE, lasso = mode == CutoutStrokeMode.LASSO)
            return
        }
        // A lasso with fewer than three points encloses no area, so it is dropped without a
        // message.
        if (mode == CutoutStrokeMode.LASSO && points.size < 3) return
        // Canvas points are in preview pixels and are scaled to the 0..1 range; for example, x 540
        // on a 1080 px wide preview becomes 0.5.
        val normalizedPoints = points.map { point ->
            CutoutPoint(point.x / preview.width, point.y / preview.height)
        }
        val stroke = CutoutStroke(mode, normalizedPoints)
        // Built without changing prompts, so a failed or unchanged inference leaves the list as it
        // was.
        val nextPrompts = prompts + stroke
        val affectedRegion = PixelRegion.around(points, radiusPx, preview.width, preview.height)
        operationJob = scope.launch {
            setBusy(true, context.getString(R.string.cutout_selecting))
            try {
                val startedAt = SystemClock.elapsedRealtime()
                val mask = withContext(inferenceDispatcher) { currentEngine.segment(nextPrompts) }
                Log.d(TAG, "Interactive segmentation completed in ${SystemClock.elapsedRealtime() - startedAt} ms for ${nextPrompts.size} prompt(s)")
                // Passes null for the very first prompt on an empty mask; otherwise the stroke's
                // affected region goes along with the result.
                val region = if (prompts.isEmpty() && currentSession.currentMask.isEmpty) null else affectedRegion
                // Only when the session reports a change does the stroke join prompts and the
                // history, keeping both in step with the session.
                if (currentSession.replaceFromInference(mask, region)) {
                    prompts.add(stroke)
                    recordAction(EditorAction.Prompt(stroke))
                    updateMaskAndPreview(currentSession.currentMask)
                }
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                Log.e(TAG, "Interactive segmentation failed", error)
                listener?.onMessage(error.message ?: context.getString(R.string.cutout_ai_unavailable))
            } finally {
                setBusy(false)
            }
        }
    }

    /**
     * Refuses to run on an empty mask or twice in a row, which matches the canRefineEdge condition
     * in publishState.
     */
    private fun refineEdge() {
        val currentSession = session ?: return
        val preview = previewBitmap ?: return
        if (currentSession.currentMask.isEmpty) {
            listener?.onMessage(context.getString(R.string.cutout_empty_result))
            return
        }
        if (appliedActions.lastOrNull() == EditorAction.Refine) {
            listener?.onMessage(context.getString(R.string.cutout_edge_already_refined))
            return
        }
        operationJob = scope.launch {
            setBusy(true, context.getString(R.string.cutout_refining))
            val changed = withContext(Dispatchers.Default) {
                currentSession.refine(preview, EdgeRefineOptions())
            }
            if (changed) {
                recordAction(EditorAction.Refine)
                updateMaskAndPreview(currentSession.currentMask)
            }
            setBusy(false)
        }
    }

    /**
     * The session undoes first, and if it has nothing to undo the lists stay untouched. The last
     * action then moves to redoActions, and a Prompt drops the last prompt, which is its own
     * stroke because both lists are appended in the same order.
     */
    private fun undo() {
        if (busy) return
        val currentSession = session ?: return
        if (!currentSession.undo()) return
        val action = appliedActions.pollLast()
        if (action is EditorAction.Prompt && prompts.isNotEmpty()) prompts.removeAt(prompts.lastIndex)
        action?.let(redoActions::addLast)
        updateMaskAndPreview(currentSession.currentMask)
        publishState()
    }

    /**
     * Mirrors undo: the session redoes, the action returns to appliedActions, and a Prompt stroke
     * is appended to prompts again.
     */
    private fun redo() {
        if (busy) return
        val currentSession = session ?: return
        if (!currentSession.redo()) return
        val action = redoActions.pollLast()
        if (action is EditorAction.Prompt) prompts.add(action.stroke)
        action?.let(appliedActions::addLast)
        updateMaskAndPreview(currentSession.currentMask)
        publishState()
    }

    /**
     * A new action clears the redo list here, so redo can only replay actions undone since the
     * last edit.
     */
    private fun recordAction(action: EditorAction) {
        appliedActions.addLast(action)
        redoActions.clear()
        publishState()
    }

    /**
     * While busy, strokes, undo, redo and reset are refused. The status panel appears only when
     * there is a non-blank message, so manual edits show no panel.
     */
    private fun setBusy(value: Boolean, message: String? = null) {
        busy = value
        binding.statusPanel.isVisible = value && !message.isNullOrBlank()
        binding.statusText.text = message.orEmpty()
        // The canvas accepts input only when idle and after an image has been loaded.
        binding.cutoutCanvas.setInteractionEnabled(!value && session != null)
        publishState()
    }

    private fun publishState() {
        val currentSession = session
        val canUndo = !busy && currentSession?.canUndo() == true
        val canRedo = !busy && currentSession?.canRedo() == true
        binding.btnUndo.isEnabled = canUndo
        binding.btnRedo.isEnabled = canRedo
        binding.btnUndo.alpha = if (canUndo) 1f else 0.3f
        binding.btnRedo.alpha = if (canRedo) 1f else 0.3f
        val mask = currentSession?.currentMask
        // Refine stays off when the mask is empty or the last applied action was already a
        // refinement.
        val canRefineEdge = !busy && mask != null && !mask.isEmpty && appliedActions.lastOrNull() != EditorAction.Refine
        binding.btnRefine.isEnabled = canRefineEdge
        binding.btnRefine.alpha = if (canRefineEdge) 1f else 0.3f
        binding.btnResetCutout.isEnabled = !busy && appliedActions.isNotEmpty()
        binding.btnResetCutout.alpha = if (binding.btnResetCutout.isEnabled) 1f else 0.3f
        updateHint()
        val canExport = mask != null && !mask.isEmpty && !busy
        listener?.onStateChanged(
            State(
                currentSession != null,
                busy,
                currentSession?.canUndo() == true,
                currentSession?.canRedo() == true,
                canExport,
                aiAvailable,
            ),
        )
    }

    /**
     * hasResult depends on the action history, not on the mask contents. previewState may pick a
     * different preview mode when this value changes.
     */
    private fun updateMaskAndPreview(mask: AlphaMask) {
        binding.cutoutCanvas.updateMask(mask)
        val hasResult = appliedActions.isNotEmpty()
        binding.cutoutCanvas.setHasCutoutResult(hasResult)
        applyPreviewMode(previewState.onCutoutStateChanged(hasResult))
    }

    private fun applyPreviewMode(mode: CutoutCanvasView.PreviewMode) {
        binding.cutoutCanvas.setPreviewMode(mode)
        binding.btnPreview.text = previewModeLabel(mode)
    }

    private fun cyclePreviewMode() {
        applyPreviewMode(previewState.next())
    }

    /**
     * Only these three modes are expected from previewState here; any other mode throws.
     */
    private fun previewModeLabel(mode: CutoutCanvasView.PreviewMode): String = when (mode) {
        CutoutCanvasView.PreviewMode.CHECKERBOARD ->
            context.getString(R.string.cutout_preview_transparent)
        CutoutCanvasView.PreviewMode.WHITE ->
            context.getString(R.string.cutout_preview_white)
        CutoutCanvasView.PreviewMode.BLACK ->
            context.getString(R.string.cutout_preview_black)
        else -> error("Preview mode is not user selectable: $mode")
    }

    /**
     * Reset asks for confirmation first and does nothing while busy or when there is nothing to
     * reset.
     */
    private fun confirmResetCutout() {
        if (busy || appliedActions.isEmpty()) return
        AlertDialog.Builder(context)
            .setTitle(R.string.cutout_reset_title)
            .setMessage(R.string.cutout_reset_message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.cutout_reset_confirm) { _, _ -> resetCutout() }
            .show()
    }

    /**
     * After the session resets, the mirrored lists are cleared so that history and prompts start
     * over. The canvas is updated directly with no cutout result.
     */
    private fun resetCutout() {
        val currentSession = session ?: return
        currentSession.reset()
        prompts.clear()
        appliedActions.clear()
        redoActions.clear()
        resetToolSelection()
        applyPreviewMode(previewState.reset())
        binding.cutoutCanvas.updateMask(currentSession.currentMask)
        binding.cutoutCanvas.setHasCutoutResult(false)
        publishState()
    }

    /**
     * The hint appears only before the first applied action, and its text follows the current
     * tool.
     */
    private fun updateHint() {
        val visible = !busy && session != null && appliedActions.isEmpty()
        binding.hintText.isVisible = visible
        if (!visible) return
        binding.hintText.setText(
            when (currentTool()) {
                Tool.MANUAL_KEEP -> R.string.cutout_hint_manual_keep
                Tool.MANUAL_REMOVE -> R.string.cutout_hint_manual_remove
                Tool.SMART_KEEP -> R.string.cutout_hint_smart_keep
                Tool.SMART_REMOVE -> R.string.cutout_hint_smart_remove
                Tool.LASSO -> R.string.cutout_hint_lasso
            },
        )
    }

    /**
     * Also clears aiAvailable. Called on reload, on engine failure and on release.
     */
    private fun closeEngine() {
        engine?.close()
        engine = null
        aiAvailable = false
    }

    companion object {
        private const val TAG = "CutoutEditorView"
    }
}
