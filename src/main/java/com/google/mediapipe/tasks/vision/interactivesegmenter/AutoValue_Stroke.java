/*
 * Holds one immutable stroke made of a brush mode, an ordered list of normalized keypoints and a
 * completed flag. The nested Builder collects the three properties, and build() checks that each
 * was set before it calls the private constructor. Equality and hashing cover all three
 * properties, so strokes with equal fields compare equal and hash alike.
 */
package com.google.mediapipe.tasks.vision.interactivesegmenter;

import com.google.common.collect.ImmutableList;
import com.google.mediapipe.tasks.components.containers.NormalizedKeypoint;

import java.util.List;

@SuppressWarnings("all")
final class AutoValue_Stroke extends Stroke {

  private final Stroke.BrushMode brushMode;

  private final ImmutableList<NormalizedKeypoint> points;

  private final boolean completed;

  private AutoValue_Stroke(
      Stroke.BrushMode brushMode,
      ImmutableList<NormalizedKeypoint> points,
      boolean completed) {
    this.brushMode = brushMode;
    this.points = points;
    this.completed = completed;
  }

  @Override
  public Stroke.BrushMode brushMode() {
    return brushMode;
  }

  @Override
  public ImmutableList<NormalizedKeypoint> points() {
    return points;
  }

  @Override
  public boolean completed() {
    return completed;
  }

  @Override
  public String toString() {
    return "Stroke{"
        + "brushMode=" + brushMode + ", "
        + "points=" + points + ", "
        + "completed=" + completed
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Stroke) {
      Stroke that = (Stroke) o;
      // Any Stroke implementation can match, because it is compared through its accessors;
      // brushMode and points are never null here, since the builder rejects a null mode and
      // copying a null list throws.
      return this.brushMode.equals(that.brushMode())
          && this.points.equals(that.points())
          && this.completed == that.completed();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running value by 1000003 and then XOR-ing in the
    // field's hash; the boolean contributes 1231 for true and 1237 for false, the values
    // Boolean.hashCode uses.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= brushMode.hashCode();
    h$ *= 1000003;
    h$ ^= points.hashCode();
    h$ *= 1000003;
    h$ ^= completed ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends Stroke.Builder {
    private Stroke.BrushMode brushMode;
    private ImmutableList<NormalizedKeypoint> points;
    /**
     * Boxed so that null means the value was never set, which build() reports; an explicit false
     * still counts as set.
     */
    private Boolean completed;
    Builder() {
    }
    @Override
    public Stroke.Builder setBrushMode(Stroke.BrushMode brushMode) {
      if (brushMode == null) {
        throw new NullPointerException("Null brushMode");
      }
      this.brushMode = brushMode;
      return this;
    }
    @Override
    public Stroke.Builder setPoints(List<NormalizedKeypoint> points) {
      // Copying means later changes to the caller's list do not reach the stroke;
      // ImmutableList.copyOf throws NullPointerException on a null list or a null element.
      this.points = ImmutableList.copyOf(points);
      return this;
    }
    @Override
    public Stroke.Builder setCompleted(boolean completed) {
      this.completed = completed;
      return this;
    }
    @Override
    public Stroke build() {
      // Each unset property's name is appended with a leading space, so a builder with only
      // brushMode set fails with "Missing required properties: points completed".
      String missing = "";
      if (brushMode == null) {
        missing += " brushMode";
      }
      if (points == null) {
        missing += " points";
      }
      if (completed == null) {
        missing += " completed";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Stroke(
          this.brushMode,
          this.points,
          this.completed);
    }
  }

}
