// Stand-in for ViewAnimator (com.github.florent37), which no registry here serves: a chain of
// property animations, each step starting when the one before it ends.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private static class Step {
        final View view;
        final List<PropertyValuesHolder> values = new ArrayList<>();
        long duration = 3000L;
        int repeatCount;
        int repeatMode = ObjectAnimator.RESTART;
        AnimationListener.Start onStart;
        AnimationListener.Stop onStop;

        Step(View view) {
            this.view = view;
        }
    }

    private final List<Step> steps = new ArrayList<>();
    private Animator running;

    /**
     * Takes a single view and returns the ViewAnimator itself, whereas the library's animate takes
     * any number of views and returns an AnimationBuilder, so each step here moves exactly one
     * view.
     */
    public static ViewAnimator animate(View view) {
        return new ViewAnimator().thenAnimate(view);
    }

    // The calls after this one set up a step that starts when the one before it ends.
    public ViewAnimator thenAnimate(View view) {
        steps.add(new Step(view));
        return this;
    }

    private Step last() {
        return steps.get(steps.size() - 1);
    }

    private ViewAnimator property(PropertyValuesHolder values) {
        last().values.add(values);
        return this;
    }

    public ViewAnimator alpha(float... values) {
        return property(PropertyValuesHolder.ofFloat(View.ALPHA, values));
    }

    public ViewAnimator fadeIn() {
        return alpha(0f, 1f);
    }

    public ViewAnimator flash() {
        return alpha(1f, 0f, 1f, 0f, 1f);
    }

    public ViewAnimator pulse() {
        property(PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f, 1f));
        return property(PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f, 1f));
    }

    public ViewAnimator duration(long duration) {
        last().duration = duration;
        return this;
    }

    public ViewAnimator repeatCount(int repeatCount) {
        last().repeatCount = repeatCount;
        return this;
    }

    public ViewAnimator repeatMode(int repeatMode) {
        last().repeatMode = repeatMode;
        return this;
    }

    public ViewAnimator onStart(AnimationListener.Start listener) {
        last().onStart = listener;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop listener) {
        last().onStop = listener;
        return this;
    }

    public ViewAnimator start() {
        startStep(0);
        return this;
    }

    private void startStep(final int index) {
        final Step step = steps.get(index);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(step.view,
                step.values.toArray(new PropertyValuesHolder[0]));
        animator.setDuration(step.duration);
        animator.setRepeatCount(step.repeatCount);
        animator.setRepeatMode(step.repeatMode);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (step.onStart != null) {
                    step.onStart.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (step.onStop != null) {
                    step.onStop.onStop();
                }
                if (index + 1 < steps.size()) {
                    startStep(index + 1);
                }
            }
        });
        running = animator;
        animator.start();
    }

    public void cancel() {
        if (running != null) {
            running.cancel();
        }
    }
}
