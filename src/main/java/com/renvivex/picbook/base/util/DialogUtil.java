/*
 * Shows a DialogFragment's window at a given size. Each call animates the background dim from 0.1
 * up to the target over 150 ms and optionally sets the dialog's enter and exit animation style.
 * The shorter overloads fill in WRAP_CONTENT height, DEFAULT_DIM_AMOUNT, or animate = true. The
 * fragment's dialog must already exist; if it does not, the resulting exception is caught and
 * logged and nothing changes.
 */
package com.renvivex.picbook.base.util;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renvivex.picbook.base.R;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DialogUtil {

    private static final String TAG = "DialogUtil";

    public static final float DEFAULT_DIM_AMOUNT = 0.6f;

    private DialogUtil() {
    }

    public static void showDialog(DialogFragment dialogFragment, int width) {
        // The width-only form always turns the window animation on.
        showDialog(dialogFragment, width, WRAP_CONTENT, true, DEFAULT_DIM_AMOUNT);
    }

    public static void showDialog(DialogFragment dialogFragment, int width, boolean animate) {
        showDialog(dialogFragment, width, animate, DEFAULT_DIM_AMOUNT);
    }

    public static void showDialog(DialogFragment dialogFragment, int width, boolean animate, float defaultDim) {
        showDialog(dialogFragment, width, WRAP_CONTENT, animate, defaultDim);
    }

    public static void showDialog(DialogFragment dialogFragment, int width, int height, boolean animate) {
        showDialog(dialogFragment, width, height, animate, DEFAULT_DIM_AMOUNT);
    }

    public static void showDialog(DialogFragment dialogFragment, int width, int height, boolean animate, float defaultDim) {
        try {
            Dialog dialog = dialogFragment.getDialog();
            Window window = dialog.getWindow();
            if (window != null) {
                FragmentActivity activity = dialogFragment.getActivity();
                // A fragment with no activity gets no size or dim applied.
                if (activity == null) {
                    return;
                }
                window.setLayout(width, height);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Each animation frame writes the current value into lp.dimAmount and pushes lp
                // back to the window. The dim starts at 0.1 and ends at defaultDim, for example
                // 0.6 with the default.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.1f, defaultDim);
                valueAnimator.setDuration(150);
                valueAnimator.addUpdateListener(animation -> applyDimAmount(lp, window, animation));
                valueAnimator.start();
                if (animate) {
                    // Set on the same lp object after the animator starts, so the style reaches
                    // the window on the next setAttributes call from an animation frame.
                    lp.windowAnimations = R.style.dialog_animation_style;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null dialog, is logged and swallowed, so the
            // caller cannot tell that the dialog was not sized.
            Log.e(TAG, "DialogUtil", e);
        }
    }

    private static void applyDimAmount(WindowManager.LayoutParams lp, Window window, ValueAnimator valueAnimator) {
        // ofFloat produces Float values, so the cast to float is safe for this animator.
        lp.dimAmount = (float) valueAnimator.getAnimatedValue();
        window.setAttributes(lp);
    }
}
