/*
 * Binds the views of the fragment_calendar layout to typed final fields, so callers reach each one
 * without a lookup of their own. Both inflate overloads build the view tree from the layout and
 * hand its root to bind. bind looks up each of the 22 required child ids in a fixed order and
 * passes the results, with the root cast to FrameLayout, to the private constructor. The first id
 * that cannot be found stops the lookups and is reported by resource name in a
 * NullPointerException. As a result, a binding only ever exists with every field non-null.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kizitonwose.calendar.view.CalendarView;
import com.kizitonwose.calendar.view.WeekCalendarView;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentCalendarBinding implements ViewBinding {
  /**
   * Root of the inflated layout, reached through getRoot as the ViewBinding interface requires. It
   * is typed FrameLayout because bind casts the given root to that type before constructing.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout calendarContainer;

  @NonNull
  public final FrameLayout calendarContentContainer;

  @NonNull
  public final ImageButton calendarLogLayoutButton;

  @NonNull
  public final FrameLayout calendarLogSelectionActionBar;

  @NonNull
  public final TextView calendarLogSelectionDeleteButton;

  /**
   * Month calendar widget from the calendar library. The layout also holds a WeekCalendarView
   * (weekCalendarView below), so both a month-style and a week-style calendar are bound at once.
   */
  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final CustomFloatingActionButton fabAdd;

  @NonNull
  public final LinearLayout layoutEmptyWardrobe;

  @NonNull
  public final LinearLayout monthViewContainer;

  @NonNull
  public final LinearLayout monthWeekdaysRow;

  @NonNull
  public final TextView noDataText;

  @NonNull
  public final RecyclerView rvWardrobeItems;

  @NonNull
  public final ImageButton selectedDateActionButton;

  @NonNull
  public final LinearLayout selectedDateInfo;

  @NonNull
  public final TextView selectedDateText;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final LinearLayout weatherInfoContainer;

  @NonNull
  public final ImageView weatherInfoIcon;

  @NonNull
  public final TextView weatherInfoText;

  @NonNull
  public final WeekCalendarView weekCalendarView;

  @NonNull
  public final LinearLayout weekViewContainer;

  @NonNull
  public final LinearLayout weekWeekdaysRow;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found. The constructor stores the references and does no checks of its own.
   */
  private FragmentCalendarBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout calendarContainer, @NonNull FrameLayout calendarContentContainer,
      @NonNull ImageButton calendarLogLayoutButton,
      @NonNull FrameLayout calendarLogSelectionActionBar,
      @NonNull TextView calendarLogSelectionDeleteButton, @NonNull CalendarView calendarView,
      @NonNull CustomFloatingActionButton fabAdd, @NonNull LinearLayout layoutEmptyWardrobe,
      @NonNull LinearLayout monthViewContainer, @NonNull LinearLayout monthWeekdaysRow,
      @NonNull TextView noDataText, @NonNull RecyclerView rvWardrobeItems,
      @NonNull ImageButton selectedDateActionButton, @NonNull LinearLayout selectedDateInfo,
      @NonNull TextView selectedDateText, @NonNull WardrobeToolbar toolbar,
      @NonNull LinearLayout weatherInfoContainer, @NonNull ImageView weatherInfoIcon,
      @NonNull TextView weatherInfoText, @NonNull WeekCalendarView weekCalendarView,
      @NonNull LinearLayout weekViewContainer, @NonNull LinearLayout weekWeekdaysRow) {
    this.rootView = rootView;
    this.calendarContainer = calendarContainer;
    this.calendarContentContainer = calendarContentContainer;
    this.calendarLogLayoutButton = calendarLogLayoutButton;
    this.calendarLogSelectionActionBar = calendarLogSelectionActionBar;
    this.calendarLogSelectionDeleteButton = calendarLogSelectionDeleteButton;
    this.calendarView = calendarView;
    this.fabAdd = fabAdd;
    this.layoutEmptyWardrobe = layoutEmptyWardrobe;
    this.monthViewContainer = monthViewContainer;
    this.monthWeekdaysRow = monthWeekdaysRow;
    this.noDataText = noDataText;
    this.rvWardrobeItems = rvWardrobeItems;
    this.selectedDateActionButton = selectedDateActionButton;
    this.selectedDateInfo = selectedDateInfo;
    this.selectedDateText = selectedDateText;
    this.toolbar = toolbar;
    this.weatherInfoContainer = weatherInfoContainer;
    this.weatherInfoIcon = weatherInfoIcon;
    this.weatherInfoText = weatherInfoText;
    this.weekCalendarView = weekCalendarView;
    this.weekViewContainer = weekViewContainer;
    this.weekWeekdaysRow = weekWeekdaysRow;
  }

  /**
   * Returns the same view passed to bind on every call; all bound fields are descendants of it.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching, so the root is built without layout params from any
   * parent.
   */
  @NonNull
  public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates fragment_calendar and binds it. parent may be null only when attachToParent is false,
   * because a true flag leads straight to parent.addView.
   */
  @NonNull
  public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params from it. Passing false keeps
    // the inflater from attaching, because with true it would return the parent instead of the
    // layout root. Attaching is done by addView below, so bind always receives the layout's own
    // root.
    View root = inflater.inflate(R.layout.fragment_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated tree, not only one from inflate. rootView must be a FrameLayout and must
   * contain every id below, or an exception is thrown and no binding is made.
   */
  @NonNull
  public static FragmentCalendarBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // Each lookup either continues or breaks out of this block. Reaching the return means all 22
    // views were found; any break skips the return and lands on the exception code after the
    // block. Because lookups run in the order below, only the first missing id is named: if both
    // calendar_container and toolbar are absent, the message names calendar_container.
    missingId: {
      id = R.id.calendar_container;
      FrameLayout calendarContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarContainer == null) {
        break missingId;
      }

      id = R.id.calendar_content_container;
      FrameLayout calendarContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarContentContainer == null) {
        break missingId;
      }

      id = R.id.calendar_log_layout_button;
      ImageButton calendarLogLayoutButton = ViewBindings.findChildViewById(rootView, id);
      if (calendarLogLayoutButton == null) {
        break missingId;
      }

      id = R.id.calendar_log_selection_action_bar;
      FrameLayout calendarLogSelectionActionBar = ViewBindings.findChildViewById(rootView, id);
      if (calendarLogSelectionActionBar == null) {
        break missingId;
      }

      id = R.id.calendar_log_selection_delete_button;
      TextView calendarLogSelectionDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (calendarLogSelectionDeleteButton == null) {
        break missingId;
      }

      id = R.id.calendar_view;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.fab_add;
      CustomFloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.layout_empty_wardrobe;
      LinearLayout layoutEmptyWardrobe = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyWardrobe == null) {
        break missingId;
      }

      id = R.id.month_view_container;
      LinearLayout monthViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (monthViewContainer == null) {
        break missingId;
      }

      id = R.id.month_weekdays_row;
      LinearLayout monthWeekdaysRow = ViewBindings.findChildViewById(rootView, id);
      if (monthWeekdaysRow == null) {
        break missingId;
      }

      id = R.id.no_data_text;
      TextView noDataText = ViewBindings.findChildViewById(rootView, id);
      if (noDataText == null) {
        break missingId;
      }

      id = R.id.rv_wardrobe_items;
      RecyclerView rvWardrobeItems = ViewBindings.findChildViewById(rootView, id);
      if (rvWardrobeItems == null) {
        break missingId;
      }

      id = R.id.selected_date_action_button;
      ImageButton selectedDateActionButton = ViewBindings.findChildViewById(rootView, id);
      if (selectedDateActionButton == null) {
        break missingId;
      }

      id = R.id.selected_date_info;
      LinearLayout selectedDateInfo = ViewBindings.findChildViewById(rootView, id);
      if (selectedDateInfo == null) {
        break missingId;
      }

      id = R.id.selected_date_text;
      TextView selectedDateText = ViewBindings.findChildViewById(rootView, id);
      if (selectedDateText == null) {
        break missingId;
      }

      // The toolbar id is also used by other layouts' bindings. The lookup only searches under
      // this rootView, so the shared id does not clash.
      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.weather_info_container;
      LinearLayout weatherInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (weatherInfoContainer == null) {
        break missingId;
      }

      id = R.id.weather_info_icon;
      ImageView weatherInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (weatherInfoIcon == null) {
        break missingId;
      }

      id = R.id.weather_info_text;
      TextView weatherInfoText = ViewBindings.findChildViewById(rootView, id);
      if (weatherInfoText == null) {
        break missingId;
      }

      id = R.id.week_calendar_view;
      WeekCalendarView weekCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (weekCalendarView == null) {
        break missingId;
      }

      id = R.id.week_view_container;
      LinearLayout weekViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (weekViewContainer == null) {
        break missingId;
      }

      id = R.id.week_weekdays_row;
      LinearLayout weekWeekdaysRow = ViewBindings.findChildViewById(rootView, id);
      if (weekWeekdaysRow == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout, for example when bind
      // is given an inner view instead of the layout root.
      return new FragmentCalendarBinding((FrameLayout) rootView, calendarContainer,
          calendarContentContainer, calendarLogLayoutButton, calendarLogSelectionActionBar,
          calendarLogSelectionDeleteButton, calendarView, fabAdd, layoutEmptyWardrobe,
          monthViewContainer, monthWeekdaysRow, noDataText, rvWardrobeItems,
          selectedDateActionButton, selectedDateInfo, selectedDateText, toolbar,
          weatherInfoContainer, weatherInfoIcon, weatherInfoText, weekCalendarView,
          weekViewContainer, weekWeekdaysRow);
    }
    // Runs only after a failed lookup. getResourceName turns the numeric id into its
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, means callers of bind and inflate never receive a
    // binding that has a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
