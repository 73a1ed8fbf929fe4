/*
 * Binds the statistics overview layout, whose FrameLayout root holds 28 required child views.
 * These are a retry TextView, six CardViews, six charts of three chart classes, three
 * LinearLayouts, a ProgressBar, a NestedScrollView, a SegmentedControl and nine more TextViews.
 * inflate creates the tree from the layout resource and passes it to bind, which resolves every
 * child by ID in a fixed order before calling the private constructor. A single missing child
 * makes bind throw NullPointerException naming that ID, so no binding exists with a partial set of
 * views. The fields are final and set once, so a rebuilt view tree needs a new binding.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.SegmentedControl;
import com.torlenor.wardrobe.ui.statistics.chart.OutlinedLegendPieChart;

/**
 * 统计图表总览页面视图绑定类
 * 
 */
public final class FragmentStatisticsChartOverviewBinding implements ViewBinding {
  /**
   * The FrameLayout root returned by getRoot; bind casts the passed view to this type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as TextView rather than a button class, so callers handle it through the TextView and
   * View API.
   */
  @NonNull
  public final TextView btnRetry;

  /**
   * There is one CardView per statistic: brands, categories, colors, prices, purchase ages and
   * seasons. Each shares its name stem with a chart field and an empty-text field.
   */
  @NonNull
  public final CardView cardBrands;

  @NonNull
  public final CardView cardCategories;

  @NonNull
  public final CardView cardColors;

  @NonNull
  public final CardView cardPrices;

  @NonNull
  public final CardView cardPurchaseAges;

  @NonNull
  public final CardView cardSeasons;

  /**
   * PieChart and HorizontalBarChart are MPAndroidChart classes. Because findChildViewById is
   * generic, a layout view of a different class fails with ClassCastException at its assignment in
   * bind rather than in the lookup.
   */
  @NonNull
  public final PieChart chartBrands;

  @NonNull
  public final PieChart chartCategories;

  @NonNull
  public final OutlinedLegendPieChart chartColors;

  @NonNull
  public final HorizontalBarChart chartPrices;

  @NonNull
  public final HorizontalBarChart chartPurchaseAges;

  @NonNull
  public final HorizontalBarChart chartSeasons;

  /**
   * Three LinearLayout containers for content, empty and error states. bind only requires them to
   * exist and leaves their visibility unchanged.
   */
  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  /**
   * The ProgressBar, NestedScrollView and SegmentedControl fields are looked up the same way;
   * SegmentedControl comes from this app's common widgets package.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final SegmentedControl segmentMetric;

  /**
   * Nine TextViews follow: six per-chart empty labels, the empty-state title and message, and the
   * error text.
   */
  @NonNull
  public final TextView tvBrandsEmpty;

  @NonNull
  public final TextView tvCategoriesEmpty;

  @NonNull
  public final TextView tvColorsEmpty;

  @NonNull
  public final TextView tvEmptyMessage;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvPricesEmpty;

  @NonNull
  public final TextView tvPurchaseAgesEmpty;

  @NonNull
  public final TextView tvSeasonsEmpty;

  /**
   * Takes every view already resolved by bind. Being private, it can only be reached through bind,
   * which ensures that none of the 29 arguments is null.
   */
  private FragmentStatisticsChartOverviewBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnRetry, @NonNull CardView cardBrands, @NonNull CardView cardCategories,
      @NonNull CardView cardColors, @NonNull CardView cardPrices,
      @NonNull CardView cardPurchaseAges, @NonNull CardView cardSeasons,
      @NonNull PieChart chartBrands, @NonNull PieChart chartCategories,
      @NonNull OutlinedLegendPieChart chartColors, @NonNull HorizontalBarChart chartPrices,
      @NonNull HorizontalBarChart chartPurchaseAges, @NonNull HorizontalBarChart chartSeasons,
      @NonNull LinearLayout layoutContent, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutError, @NonNull ProgressBar progressBar,
      @NonNull NestedScrollView scrollContent, @NonNull SegmentedControl segmentMetric,
      @NonNull TextView tvBrandsEmpty, @NonNull TextView tvCategoriesEmpty,
      @NonNull TextView tvColorsEmpty, @NonNull TextView tvEmptyMessage,
      @NonNull TextView tvEmptyTitle, @NonNull TextView tvError, @NonNull TextView tvPricesEmpty,
      @NonNull TextView tvPurchaseAgesEmpty, @NonNull TextView tvSeasonsEmpty) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.cardBrands = cardBrands;
    this.cardCategories = cardCategories;
    this.cardColors = cardColors;
    this.cardPrices = cardPrices;
    this.cardPurchaseAges = cardPurchaseAges;
    this.cardSeasons = cardSeasons;
    this.chartBrands = chartBrands;
    this.chartCategories = chartCategories;
    this.chartColors = chartColors;
    this.chartPrices = chartPrices;
    this.chartPurchaseAges = chartPurchaseAges;
    this.chartSeasons = chartSeasons;
    this.layoutContent = layoutContent;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.progressBar = progressBar;
    this.scrollContent = scrollContent;
    this.segmentMetric = segmentMetric;
    this.tvBrandsEmpty = tvBrandsEmpty;
    this.tvCategoriesEmpty = tvCategoriesEmpty;
    this.tvColorsEmpty = tvColorsEmpty;
    this.tvEmptyMessage = tvEmptyMessage;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvError = tvError;
    this.tvPricesEmpty = tvPricesEmpty;
    this.tvPurchaseAgesEmpty = tvPurchaseAgesEmpty;
    this.tvSeasonsEmpty = tvSeasonsEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is inflated detached and without parent-derived
   * layout params.
   */
  @NonNull
  public static FragmentStatisticsChartOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticsChartOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated FrameLayout rather than the
    // parent. Attaching happens through the addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_statistics_chart_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticsChartOverviewBinding bind(@NonNull View rootView) {
    int id;
    // All 28 lookups share one labeled block, and id is overwritten before each lookup, so a break
    // carries out the ID that failed. For example, a layout missing only chart_seasons passes the
    // first twelve checks and exits with id equal to R.id.chart_seasons.
    missingId: {
      // Lookup order follows the IDs' alphabetical order, and only the first missing view in this
      // order is reported. After that view is added to the layout, a further missing one can
      // surface on the next run.
      id = R.id.btn_retry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.card_brands;
      CardView cardBrands = ViewBindings.findChildViewById(rootView, id);
      if (cardBrands == null) {
        break missingId;
      }

      id = R.id.card_categories;
      CardView cardCategories = ViewBindings.findChildViewById(rootView, id);
      if (cardCategories == null) {
        break missingId;
      }

      id = R.id.card_colors;
      CardView cardColors = ViewBindings.findChildViewById(rootView, id);
      if (cardColors == null) {
        break missingId;
      }

      id = R.id.card_prices;
      CardView cardPrices = ViewBindings.findChildViewById(rootView, id);
      if (cardPrices == null) {
        break missingId;
      }

      id = R.id.card_purchase_ages;
      CardView cardPurchaseAges = ViewBindings.findChildViewById(rootView, id);
      if (cardPurchaseAges == null) {
        break missingId;
      }

      id = R.id.card_seasons;
      CardView cardSeasons = ViewBindings.findChildViewById(rootView, id);
      if (cardSeasons == null) {
        break missingId;
      }

      id = R.id.chart_brands;
      PieChart chartBrands = ViewBindings.findChildViewById(rootView, id);
      if (chartBrands == null) {
        break missingId;
      }

      id = R.id.chart_categories;
      PieChart chartCategories = ViewBindings.findChildViewById(rootView, id);
      if (chartCategories == null) {
        break missingId;
      }

      id = R.id.chart_colors;
      // Declared with the app's own pie chart subclass, so the layout's chart_colors view must be
      // that class, not a plain PieChart, or the assignment throws ClassCastException.
      OutlinedLegendPieChart chartColors = ViewBindings.findChildViewById(rootView, id);
      if (chartColors == null) {
        break missingId;
      }

      id = R.id.chart_prices;
      HorizontalBarChart chartPrices = ViewBindings.findChildViewById(rootView, id);
      if (chartPrices == null) {
        break missingId;
      }

      id = R.id.chart_purchase_ages;
      HorizontalBarChart chartPurchaseAges = ViewBindings.findChildViewById(rootView, id);
      if (chartPurchaseAges == null) {
        break missingId;
      }

      id = R.id.chart_seasons;
      HorizontalBarChart chartSeasons = ViewBindings.findChildViewById(rootView, id);
      if (chartSeasons == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_error;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.segment_metric;
      SegmentedControl segmentMetric = ViewBindings.findChildViewById(rootView, id);
      if (segmentMetric == null) {
        break missingId;
      }

      id = R.id.tv_brands_empty;
      TextView tvBrandsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvBrandsEmpty == null) {
        break missingId;
      }

      id = R.id.tv_categories_empty;
      TextView tvCategoriesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoriesEmpty == null) {
        break missingId;
      }

      id = R.id.tv_colors_empty;
      TextView tvColorsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvColorsEmpty == null) {
        break missingId;
      }

      id = R.id.tv_empty_message;
      TextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMessage == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_prices_empty;
      TextView tvPricesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvPricesEmpty == null) {
        break missingId;
      }

      id = R.id.tv_purchase_ages_empty;
      TextView tvPurchaseAgesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseAgesEmpty == null) {
        break missingId;
      }

      id = R.id.tv_seasons_empty;
      TextView tvSeasonsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvSeasonsEmpty == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the alphabetical lookup
      // order. Adjacent views of the same type, such as the chart pairs, would be swapped without
      // any error if this order changed.
      return new FragmentStatisticsChartOverviewBinding((FrameLayout) rootView, btnRetry, cardBrands,
          cardCategories, cardColors, cardPrices, cardPurchaseAges, cardSeasons, chartBrands,
          chartCategories, chartColors, chartPrices, chartPurchaseAges, chartSeasons, layoutContent,
          layoutEmpty, layoutError, progressBar, scrollContent, segmentMetric, tvBrandsEmpty,
          tvCategoriesEmpty, tvColorsEmpty, tvEmptyMessage, tvEmptyTitle, tvError, tvPricesEmpty,
          tvPurchaseAgesEmpty, tvSeasonsEmpty);
    }
    // Reached only through a break. getResourceName turns the int in id into a package:type/entry
    // name, giving a message that ends in, e.g., id/chart_seasons.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
