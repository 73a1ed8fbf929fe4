package com.torlenor.cutout.ui;

public final class R {
  private R() {}

  public static final class id {
    private id() {}
    public static int btnUndo = 2131296527;
    public static int btnRedo = 2131296516;
    public static int toolTypeRow = 2131297690;
    public static int btnResetCutout = 2131296520;
    public static int btnLasso = 2131296507;
    public static int brushSizeValue = 2131296497;
    public static int hintText = 2131296886;
    public static int progress = 2131297346;
    public static int brushSize = 2131296496;
    public static int operationRow = 2131297303;
    public static int btnPreview = 2131296515;
    public static int btnKeep = 2131296506;
    public static int btnRemove = 2131296519;
    public static int btnRefine = 2131296517;
    public static int statusPanel = 2131297604;
    public static int brushControls = 2131296495;
    public static int cutoutCanvas = 2131296724;
    public static int statusText = 2131297605;
    public static int controlsPanel = 2131296713;
    public static int btnSmart = 2131296523;
    public static int floatingActions = 2131296856;
    public static int btnManual = 2131296513;
  }

  public static final class layout {
    private layout() {}
    public static int view_cutout_editor = 2131493262;
  }

  public static final class string {
    private string() {}
    public static int cutout_preview_white = 2131952513;
    public static int cutout_lasso = 2131952505;
    public static int cutout_reset_message = 2131952520;
    public static int cutout_manual = 2131952508;
    public static int cutout_preview_transparent = 2131952512;
    public static int cutout_preview_black = 2131952511;
    public static int cutout_reset = 2131952518;
    public static int cutout_reset_confirm = 2131952519;
    public static int cutout_smart = 2131952523;
    public static int cutout_refine = 2131952515;
    public static int cutout_redo = 2131952514;
    public static int cutout_loading_image = 2131952507;
    public static int cutout_load_failed = 2131952506;
    public static int cutout_preparing_ai = 2131952509;
    public static int cutout_ai_unavailable = 2131952493;
    public static int cutout_keep = 2131952504;
    public static int cutout_undo = 2131952524;
    public static int cutout_reset_title = 2131952521;
    public static int cutout_canvas_description = 2131952495;
    public static int cutout_edge_already_refined = 2131952496;
    public static int cutout_remove = 2131952517;
    public static int cutout_refining = 2131952516;
    public static int cutout_hint_smart_keep = 2131952502;
    public static int cutout_selecting = 2131952522;
    public static int cutout_exporting = 2131952498;
    public static int cutout_preview = 2131952510;
    public static int cutout_brush_size = 2131952494;
    public static int cutout_hint_smart_remove = 2131952503;
    public static int cutout_hint_lasso = 2131952499;
    public static int cutout_hint_manual_remove = 2131952501;
    public static int cutout_hint_manual_keep = 2131952500;
    public static int cutout_empty_result = 2131952497;
  }

  public static final class color {
    private color() {}
    public static int cutout_control_surface = 2131099732;
    public static int cutout_control_divider = 2131099730;
    public static int cutout_control_group = 2131099731;
  }

  public static final class drawable {
    private drawable() {}
    public static int cutout_tool_group_background = 2131230956;
    public static int cutout_status_panel = 2131230955;
    public static int cutout_floating_panel = 2131230954;
  }

  public static final class style {
    private style() {}
    public static int CutoutTool = 2132017450;
    public static int CutoutSecondaryAction = 2132017448;
    public static int CutoutSmallAction = 2132017449;
  }
}
