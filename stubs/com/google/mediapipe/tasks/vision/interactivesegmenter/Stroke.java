// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), not served by any registry here: a user stroke; the in-tree AutoValue_Stroke implements it.
package com.google.mediapipe.tasks.vision.interactivesegmenter;

import com.google.common.collect.ImmutableList;
import com.google.mediapipe.tasks.components.containers.NormalizedKeypoint;

import java.util.List;

public abstract class Stroke {
    public enum BrushMode { POSITIVE, NEGATIVE, LASSO }

    public abstract BrushMode brushMode();

    public abstract ImmutableList<NormalizedKeypoint> points();

    public abstract boolean completed();

    public static Builder builder() {
        return new AutoValue_Stroke.Builder();
    }

    public abstract static class Builder {
        public abstract Builder setBrushMode(BrushMode brushMode);

        public abstract Builder setPoints(List<NormalizedKeypoint> points);

        public abstract Builder setCompleted(boolean completed);

        public abstract Stroke build();
    }
}
