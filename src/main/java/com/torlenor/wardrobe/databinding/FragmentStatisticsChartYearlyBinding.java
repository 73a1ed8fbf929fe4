/*
 * Binds the fragment_statistics_chart_yearly layout to one object that holds typed, non-null
 * references to its root FrameLayout and 30 child views, so callers use fields instead of repeated
 * lookups. Both inflate overloads build the view tree and pass it to bind, and bind can also wrap
 * a tree that was inflated elsewhere. bind resolves every required id in a fixed order and
 * constructs the object only when all 30 are found. Otherwise it throws and names the first id
 * that was absent. All fields are final, so an instance stays tied to the one tree it was bound
 * to.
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

import com.github.mikephil.charting.charts.BarChart;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.SegmentedControl;

public final class FragmentStatisticsChartYearlyBinding implements ViewBinding {
  /**
   * This field is private and is exposed only through getRoot, which narrows the ViewBinding
   * return type to FrameLayout. bind casts the supplied root to this type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnNextYear;

  @NonNull
  public final TextView btnPreviousYear;

  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final CardView cardInsights;

  @NonNull
  public final CardView cardPurchaseTrend;

  @NonNull
  public final CardView cardSummary;

  @NonNull
  public final CardView cardTopItems;

  @NonNull
  public final CardView cardTopMatches;

  @NonNull
  public final CardView cardWearTrend;

  /**
   * Both BarChart fields are found by the same id search as plain widgets, so the layout must
   * declare views of this class or a subclass under these ids.
   */
  @NonNull
  public final BarChart chartPurchaseTrend;

  @NonNull
  public final BarChart chartWearTrend;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final LinearLayout layoutTopItems;

  @NonNull
  public final LinearLayout layoutTopMatches;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final NestedScrollView scrollContent;

  /**
   * Like every field here, SegmentedControl is required: a layout without it makes bind throw
   * instead of leaving the field null.
   */
  @NonNull
  public final SegmentedControl segmentPurchaseTrend;

  @NonNull
  public final SegmentedControl segmentWearTrend;

  @NonNull
  public final TextView tvAveragePurchasePrice;

  @NonNull
  public final TextView tvCoverage;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvInsights;

  @NonNull
  public final TextView tvPurchaseCount;

  @NonNull
  public final TextView tvPurchaseValue;

  @NonNull
  public final TextView tvSummaryDetail;

  @NonNull
  public final TextView tvWearDays;

  @NonNull
  public final TextView tvWornItems;

  @NonNull
  public final TextView tvYear;

  /**
   * The constructor is private, so bind is the only way to get an instance, and bind passes only
   * lookups that returned non-null. The parameters follow the alphabetical order of the field
   * names. Many of them share the TextView type, so two swapped arguments in the call would still
   * compile but bind the wrong views.
   */
  private FragmentStatisticsChartYearlyBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnNextYear, @NonNull TextView btnPreviousYear, @NonNull TextView btnRetry,
      @NonNull CardView cardInsights, @NonNull CardView cardPurchaseTrend,
      @NonNull CardView cardSummary, @NonNull CardView cardTopItems,
      @NonNull CardView cardTopMatches, @NonNull CardView cardWearTrend,
      @NonNull BarChart chartPurchaseTrend, @NonNull BarChart chartWearTrend,
      @NonNull LinearLayout layoutContent, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutError, @NonNull LinearLayout layoutTopItems,
      @NonNull LinearLayout layoutTopMatches, @NonNull ProgressBar progressBar,
      @NonNull NestedScrollView scrollContent,
      @NonNull SegmentedControl segmentPurchaseTrend,
      @NonNull SegmentedControl segmentWearTrend,
      @NonNull TextView tvAveragePurchasePrice, @NonNull TextView tvCoverage,
      @NonNull TextView tvError, @NonNull TextView tvInsights, @NonNull TextView tvPurchaseCount,
      @NonNull TextView tvPurchaseValue, @NonNull TextView tvSummaryDetail,
      @NonNull TextView tvWearDays, @NonNull TextView tvWornItems, @NonNull TextView tvYear) {
    // These are plain assignments with no checks. The non-null guarantee rests entirely on bind
    // having stopped at the first missing view.
    this.rootView = rootView;
    this.btnNextYear = btnNextYear;
    this.btnPreviousYear = btnPreviousYear;
    this.btnRetry = btnRetry;
    this.cardInsights = cardInsights;
    this.cardPurchaseTrend = cardPurchaseTrend;
    this.cardSummary = cardSummary;
    this.cardTopItems = cardTopItems;
    this.cardTopMatches = cardTopMatches;
    this.cardWearTrend = cardWearTrend;
    this.chartPurchaseTrend = chartPurchaseTrend;
    this.chartWearTrend = chartWearTrend;
    this.layoutContent = layoutContent;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.layoutTopItems = layoutTopItems;
    this.layoutTopMatches = layoutTopMatches;
    this.progressBar = progressBar;
    this.scrollContent = scrollContent;
    this.segmentPurchaseTrend = segmentPurchaseTrend;
    this.segmentWearTrend = segmentWearTrend;
    this.tvAveragePurchasePrice = tvAveragePurchasePrice;
    this.tvCoverage = tvCoverage;
    this.tvError = tvError;
    this.tvInsights = tvInsights;
    this.tvPurchaseCount = tvPurchaseCount;
    this.tvPurchaseValue = tvPurchaseValue;
    this.tvSummaryDetail = tvSummaryDetail;
    this.tvWearDays = tvWearDays;
    this.tvWornItems = tvWornItems;
    this.tvYear = tvYear;
  }

  /**
   * Returns the same root object that bind received, so adding it to a parent or removing it acts
   * directly on the views this instance references.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Use this form when there is no parent. It passes a null parent and false, so the root is not
   * attached and gets no layout parameters derived from a parent.
   */
  @NonNull
  public static FragmentStatisticsChartYearlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because it is dereferenced to add the
   * view.
   */
  @NonNull
  public static FragmentStatisticsChartYearlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. parent is passed only so the inflater can build layout
    // parameters for the root. Attaching is done by hand below, so that root is the inflated
    // FrameLayout that bind needs, and not the parent that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_statistics_chart_yearly, parent, false);
    if (attachToParent) {
      // The view is attached before bind runs, so if an id is missing, bind throws after the view
      // has already been added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view tree from any source. rootView must contain all 30 ids, or bind throws
   * NullPointerException; it must also be a FrameLayout, or bind throws ClassCastException.
   */
  @NonNull
  public static FragmentStatisticsChartYearlyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this labeled block while id still holds the id just tried,
    // and the code after the block turns that id into the error message.
    missingId: {
      // id is assigned before each lookup so that, on a break, it names the failing view.
      // Assigning it after the lookup would report the previous view instead.
      id = R.id.btn_next_year;
      // Returns null when no descendant of rootView carries the id. A view of some other class
      // under this id fails with ClassCastException at this assignment, not with a null.
      TextView btnNextYear = ViewBindings.findChildViewById(rootView, id);
      // Only the first gap is reported: if both btn_next_year and tv_year were absent, this check
      // breaks out and the message names only btn_next_year.
      if (btnNextYear == null) {
        break missingId;
      }

      id = R.id.btn_previous_year;
      TextView btnPreviousYear = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviousYear == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.card_insights;
      CardView cardInsights = ViewBindings.findChildViewById(rootView, id);
      if (cardInsights == null) {
        break missingId;
      }

      id = R.id.card_purchase_trend;
      CardView cardPurchaseTrend = ViewBindings.findChildViewById(rootView, id);
      if (cardPurchaseTrend == null) {
        break missingId;
      }

      id = R.id.card_summary;
      CardView cardSummary = ViewBindings.findChildViewById(rootView, id);
      if (cardSummary == null) {
        break missingId;
      }

      id = R.id.card_top_items;
      CardView cardTopItems = ViewBindings.findChildViewById(rootView, id);
      if (cardTopItems == null) {
        break missingId;
      }

      id = R.id.card_top_matches;
      CardView cardTopMatches = ViewBindings.findChildViewById(rootView, id);
      if (cardTopMatches == null) {
        break missingId;
      }

      id = R.id.card_wear_trend;
      CardView cardWearTrend = ViewBindings.findChildViewById(rootView, id);
      if (cardWearTrend == null) {
        break missingId;
      }

      id = R.id.chart_purchase_trend;
      BarChart chartPurchaseTrend = ViewBindings.findChildViewById(rootView, id);
      if (chartPurchaseTrend == null) {
        break missingId;
      }

      id = R.id.chart_wear_trend;
      BarChart chartWearTrend = ViewBindings.findChildViewById(rootView, id);
      if (chartWearTrend == null) {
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

      id = R.id.layout_top_items;
      LinearLayout layoutTopItems = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopItems == null) {
        break missingId;
      }

      id = R.id.layout_top_matches;
      LinearLayout layoutTopMatches = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopMatches == null) {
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

      id = R.id.segment_purchase_trend;
      SegmentedControl segmentPurchaseTrend = ViewBindings.findChildViewById(rootView, id);
      if (segmentPurchaseTrend == null) {
        break missingId;
      }

      id = R.id.segment_wear_trend;
      SegmentedControl segmentWearTrend = ViewBindings.findChildViewById(rootView, id);
      if (segmentWearTrend == null) {
        break missingId;
      }

      id = R.id.tv_average_purchase_price;
      TextView tvAveragePurchasePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAveragePurchasePrice == null) {
        break missingId;
      }

      id = R.id.tv_coverage;
      TextView tvCoverage = ViewBindings.findChildViewById(rootView, id);
      if (tvCoverage == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_insights;
      TextView tvInsights = ViewBindings.findChildViewById(rootView, id);
      if (tvInsights == null) {
        break missingId;
      }

      id = R.id.tv_purchase_count;
      TextView tvPurchaseCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseCount == null) {
        break missingId;
      }

      id = R.id.tv_purchase_value;
      TextView tvPurchaseValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseValue == null) {
        break missingId;
      }

      id = R.id.tv_summary_detail;
      TextView tvSummaryDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryDetail == null) {
        break missingId;
      }

      id = R.id.tv_wear_days;
      TextView tvWearDays = ViewBindings.findChildViewById(rootView, id);
      if (tvWearDays == null) {
        break missingId;
      }

      id = R.id.tv_worn_items;
      TextView tvWornItems = ViewBindings.findChildViewById(rootView, id);
      if (tvWornItems == null) {
        break missingId;
      }

      id = R.id.tv_year;
      TextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      // This line is reached only when all 30 lookups returned non-null. The FrameLayout cast is
      // checked after the id checks, so a tree that is both incomplete and of the wrong root type
      // reports the missing id.
      return new FragmentStatisticsChartYearlyBinding((FrameLayout) rootView, btnNextYear,
          btnPreviousYear, btnRetry, cardInsights, cardPurchaseTrend, cardSummary, cardTopItems,
          cardTopMatches, cardWearTrend, chartPurchaseTrend, chartWearTrend, layoutContent,
          layoutEmpty, layoutError, layoutTopItems, layoutTopMatches, progressBar, scrollContent,
          segmentPurchaseTrend, segmentWearTrend, tvAveragePurchasePrice, tvCoverage, tvError,
          tvInsights, tvPurchaseCount, tvPurchaseValue, tvSummaryDetail, tvWearDays, tvWornItems,
          tvYear);
    }
    // getResourceName returns the package:type/entry form. For example, if the tree lacks
    // tv_coverage, the 21 lookups before it succeed and the message ends in ":id/tv_coverage".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown with a message instead of null being returned, which keeps bind's
    // NonNull contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
