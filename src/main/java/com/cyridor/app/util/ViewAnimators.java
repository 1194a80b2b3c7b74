package com.cyridor.app.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animators for views' layouts.
 */
public class ViewAnimators {
    /** Sets the view's layout height from one pixel height to another as it runs. */
    public static ValueAnimator getHeightAnimator(final View view, int heightFrom, int heightTo) {
        ValueAnimator animator = ValueAnimator.ofInt(heightFrom, heightTo);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        return animator;
    }
}
