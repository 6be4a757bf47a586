package com.rendavan.smartphone.app.login;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that controls the height of a View.
 * 
 * This class stores the view's initial height and the height delta to apply,
 * and in applyTransformation applies a fraction of that delta to the
 * starting height.
 * 
 * Note that this logic does not take into account padding, margin or 
 * integration with surrounding views. It simply asks the View to change 
 * its height with no regard to what else happens as a result.
 */
public class HeightAnimation extends Animation {
	protected final View view;
    private final int originalHeight;
    private float perValue;

    public HeightAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        originalHeight = fromHeight;
        perValue = toHeight - fromHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        view.getLayoutParams().height = (int)(originalHeight + perValue * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
