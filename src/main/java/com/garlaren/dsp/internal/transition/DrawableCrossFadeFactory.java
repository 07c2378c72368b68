package com.garlaren.dsp.internal.transition;

import android.graphics.drawable.Drawable;

import com.garlaren.dsp.internal.load.DataSource;

/**
 * A factory producing {@link DrawableCrossFadeTransition}s for {@link Drawable}s that were not
 * loaded from the memory cache, configured through its {@link Builder}.
 */
public class DrawableCrossFadeFactory implements TransitionFactory<Drawable> {
    public final int duration;
    public final boolean crossFadeEnabled;
    public DrawableCrossFadeTransition transition;

    public DrawableCrossFadeFactory(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public Transition<Drawable> buildTransition(DataSource dataSource,
                                                boolean isFirstResource) {
        // Memory-cache hits get no animation. Every other source shares one cached transition, and
        // isFirstResource is never consulted.
        return dataSource == DataSource.MEMORY_CACHE ? NoTransition.<Drawable>get() : getTransition();
    }

    /**
     * Builds the transition on first use and returns that same instance on every later call.
     */
    public final Transition<Drawable> getTransition() {
        if (transition == null) {
            transition = new DrawableCrossFadeTransition(duration,
                    crossFadeEnabled);
        }
        return transition;
    }

    /**
     * A simple builder class for {@link DrawableCrossFadeFactory}.
     */
    public static class Builder {
        /**
         * Used by the no-argument constructor.
         */
        public static final int DEFAULT_DURATION = 300;
        public final int duration;
        /**
         * Stays false unless setCrossFadeEnabled is called.
         */
        public boolean crossFadeEnabled;

        /**
         * Constructs a new {@link Builder} with the given duration.
         *
         * @param duration The duration handed to the created transitions.
         */
        public Builder(int duration) {
            this.duration = duration;
        }

        /**
         * Constructs a new {@link Builder} with {@link #DEFAULT_DURATION} as the duration.
         */
        public Builder() {
            this(DEFAULT_DURATION);
        }

        /**
         * Set to {@code true} in order to enable the cross fading effect. Set to {@code false} in order
         * to disable it. Defaults to {@code false}.
         *
         * @param enabled Boolean indicating whether the cross fading effect is enabled or not.
         */
        public Builder setCrossFadeEnabled(boolean enabled) {
            this.crossFadeEnabled = enabled;
            return this;
        }

        /**
         * Constructs a new instance of {@link DrawableCrossFadeFactory} from the
         * parameters supplied to this {@link Builder}.
         */
        public DrawableCrossFadeFactory build() {
            return new DrawableCrossFadeFactory(duration, crossFadeEnabled);
        }
    }
}
