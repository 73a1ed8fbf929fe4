/*
 * Holds the legacy interactive segmenter's configuration as one immutable value: base options, a
 * flag for confidence masks, a flag for a category mask, and optional result and error listeners.
 * The nested Builder gathers these values. Its autoBuild() throws unless the base options and both
 * flags were set, while the two listeners default to empty Optionals and may be left out. The
 * accessors are package-private, so only code in this package reads the options back, and equals,
 * hashCode and toString cover all five properties.
 */
package com.google.mediapipe.tasks.vision.interactivesegmenterlegacy;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenterResult;

import java.util.Optional;

@SuppressWarnings("all")
final class AutoValue_InteractiveSegmenterLegacy_InteractiveSegmenterLegacyOptions extends InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions {

  private final BaseOptions baseOptions;

  private final boolean outputConfidenceMasks;

  private final boolean outputCategoryMask;

  /**
   * Empty unless setResultListener was called on the builder; callers test for presence instead of
   * checking for null.
   */
  private final Optional<OutputHandler.ResultListener<ImageSegmenterResult, MPImage>> resultListener;

  private final Optional<ErrorListener> errorListener;

  private AutoValue_InteractiveSegmenterLegacy_InteractiveSegmenterLegacyOptions(
      BaseOptions baseOptions,
      boolean outputConfidenceMasks,
      boolean outputCategoryMask,
      Optional<OutputHandler.ResultListener<ImageSegmenterResult, MPImage>> resultListener,
      Optional<ErrorListener> errorListener) {
    // Only autoBuild calls this constructor, after it has rejected missing base options and flags,
    // so no field is null.
    this.baseOptions = baseOptions;
    this.outputConfidenceMasks = outputConfidenceMasks;
    this.outputCategoryMask = outputCategoryMask;
    this.resultListener = resultListener;
    this.errorListener = errorListener;
  }

  @Override
  BaseOptions baseOptions() {
    return baseOptions;
  }

  @Override
  boolean outputConfidenceMasks() {
    return outputConfidenceMasks;
  }

  @Override
  boolean outputCategoryMask() {
    return outputCategoryMask;
  }

  @Override
  Optional<OutputHandler.ResultListener<ImageSegmenterResult, MPImage>> resultListener() {
    return resultListener;
  }

  @Override
  Optional<ErrorListener> errorListener() {
    return errorListener;
  }

  @Override
  public String toString() {
    return "InteractiveSegmenterLegacyOptions{"
        + "baseOptions=" + baseOptions + ", "
        + "outputConfidenceMasks=" + outputConfidenceMasks + ", "
        + "outputCategoryMask=" + outputCategoryMask + ", "
        + "resultListener=" + resultListener + ", "
        + "errorListener=" + errorListener
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any implementation of the options type can match, compared through its accessors; the
    // listeners compare with Optional.equals, which defers to the held listeners' own equals.
    if (o instanceof InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions) {
      InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions that = (InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions) o;
      return this.baseOptions.equals(that.baseOptions())
          && this.outputConfidenceMasks == that.outputConfidenceMasks()
          && this.outputCategoryMask == that.outputCategoryMask()
          && this.resultListener.equals(that.resultListener())
          && this.errorListener.equals(that.errorListener());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme for each of the five properties in turn;
    // with both flags true, the second and third steps each XOR in 1231.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= baseOptions.hashCode();
    h$ *= 1000003;
    h$ ^= outputConfidenceMasks ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= outputCategoryMask ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= resultListener.hashCode();
    h$ *= 1000003;
    h$ ^= errorListener.hashCode();
    return h$;
  }

  static final class Builder extends InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder {
    private BaseOptions baseOptions;
    /**
     * Both flags are boxed and start as null so autoBuild can tell an unset flag from false.
     */
    private Boolean outputConfidenceMasks;
    private Boolean outputCategoryMask;
    /**
     * Both listener fields start as Optional.empty(), so autoBuild needs no check for them and
     * options can be built without any listener.
     */
    private Optional<OutputHandler.ResultListener<ImageSegmenterResult, MPImage>> resultListener = Optional.empty();
    private Optional<ErrorListener> errorListener = Optional.empty();
    Builder() {
    }
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder setBaseOptions(BaseOptions baseOptions) {
      if (baseOptions == null) {
        throw new NullPointerException("Null baseOptions");
      }
      this.baseOptions = baseOptions;
      return this;
    }
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder setOutputConfidenceMasks(boolean outputConfidenceMasks) {
      this.outputConfidenceMasks = outputConfidenceMasks;
      return this;
    }
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder setOutputCategoryMask(boolean outputCategoryMask) {
      this.outputCategoryMask = outputCategoryMask;
      return this;
    }
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder setResultListener(OutputHandler.ResultListener<ImageSegmenterResult, MPImage> resultListener) {
      // Optional.of throws NullPointerException on null, so a null listener fails at this call,
      // not when the options are built.
      this.resultListener = Optional.of(resultListener);
      return this;
    }
    @Override
    public InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions.Builder setErrorListener(ErrorListener errorListener) {
      this.errorListener = Optional.of(errorListener);
      return this;
    }
    @Override
    InteractiveSegmenterLegacy.InteractiveSegmenterLegacyOptions autoBuild() {
      // Collects the names of unset required properties, each with a leading space. For example, a
      // builder with only baseOptions set fails with "Missing required properties:
      // outputConfidenceMasks outputCategoryMask".
      String missing = "";
      if (baseOptions == null) {
        missing += " baseOptions";
      }
      if (outputConfidenceMasks == null) {
        missing += " outputConfidenceMasks";
      }
      if (outputCategoryMask == null) {
        missing += " outputCategoryMask";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The two boxed flags are unboxed here, which cannot throw because the checks above reject
      // any null flag.
      return new AutoValue_InteractiveSegmenterLegacy_InteractiveSegmenterLegacyOptions(
          this.baseOptions,
          this.outputConfidenceMasks,
          this.outputCategoryMask,
          this.resultListener,
          this.errorListener);
    }
  }

}
