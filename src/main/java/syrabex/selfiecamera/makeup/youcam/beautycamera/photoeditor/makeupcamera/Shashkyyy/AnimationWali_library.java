/*
 * Every public method builds one Animation and passes it to start, which sets its duration,
 * attaches a listener and runs it on the view. Fades change alpha between 0 and 1. Flies slide the
 * view by its own width or height through getTranslate. The hide flag that start receives decides
 * when visibility changes: before an in animation starts, or after an out animation ends.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.Shashkyyy;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Show and hide animations for views. The "in" animations make the view VISIBLE at the start; the
 * "out" animations leave it GONE at the end.
 */
public class AnimationWali_library {
    public enum Direction {LEFT, RIGHT, BOTTOM}

    public static void fadeIn(View view, long duration) {
        start(view, new AlphaAnimation(0f, 1f), duration, false);
    }

    public static void fadeOut(View view, long duration) {
        start(view, new AlphaAnimation(1f, 0f), duration, true);
    }

    /**
     * The view enters from the given side: RIGHT comes in from the right.
     */
    public static void flyIn(View view, long duration, Direction direction) {
        start(view, getTranslate(direction, true), duration, false);
    }

    /**
     * The view leaves toward the given side.
     */
    public static void flyOut(View view, long duration, Direction direction) {
        start(view, getTranslate(direction, false), duration, true);
    }

    private static Animation getTranslate(Direction direction, boolean in) {
        // Offsets are fractions of the view's own size. LEFT gives x = -1, one width to the left.
        // RIGHT gives x = 1. BOTTOM keeps x at 0 and gives y = 1, one height below.
        float x = direction == Direction.LEFT ? -1f : (direction == Direction.RIGHT ? 1f : 0f);
        float y = direction == Direction.BOTTOM ? 1f : 0f;
        // An in animation runs from the offset to the resting place at 0, and an out animation
        // runs the other way. For example, flyIn with RIGHT starts one full width to the right and
        // ends where the view is laid out.
        if (in) {
            return new TranslateAnimation(Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, y, Animation.RELATIVE_TO_SELF, 0f);
        }
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, y);
    }

    private static void start(final View view, Animation animation, long duration, final boolean hide) {
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // A view animation does not change the view's real properties, so a finished out
                // animation would snap back into sight. Setting GONE on end keeps it hidden.
                if (hide) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        // The view is made visible before startAnimation, because a GONE view draws nothing and
        // the animation would not be seen.
        if (!hide) {
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(animation);
    }
}
