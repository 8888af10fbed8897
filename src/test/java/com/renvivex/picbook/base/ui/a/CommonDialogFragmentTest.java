/*
 * Shows CommonDialogFragment through its builder on a Robolectric FragmentActivity, idles the main
 * looper so the fragment transaction commits, then finds the dialog by the tag
 * "CommonDialogFragment" and checks its views. The first test sets only a message and a positive
 * button, and the second checks that no dialog remains after the activity is recreated.
 */
package com.renvivex.picbook.base.ui.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.renvivex.picbook.base.R;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A button whose text is left empty is hidden; the shown one runs its listener and closes the dialog. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogFragmentTest {
    @Test
    public void emptyButtonTextHidesThatButton() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicBoolean clicked = new AtomicBoolean();
        CommonDialogFragment.builder(activity)
                .setMessage("Unbind WeChat?")
                .setPositiveButton(android.R.string.ok)
                .setPositiveListener(v -> clicked.set(true))
                .show();
        // show() commits the fragment asynchronously; without idling, findFragmentByTag below
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        View root = dialog.getView();
        TextView positive = root.findViewById(R.id.dialog_positive_editText);
        // No negative text was set, so the negative button and the divider line are both expected
        // to be gone.
        assertEquals(View.GONE, root.findViewById(R.id.dialog_negative_editText).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.dialog_line_view).getVisibility());
        assertEquals("Unbind WeChat?", ((TextView) root.findViewById(R.id.dialog_single_message_textView)).getText().toString());
        assertEquals(View.VISIBLE, positive.getVisibility());

        positive.performClick();
        // The click's dismissal is also a fragment transaction, so it needs another idle before
        // the tag lookup returns null.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked.get());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment"));
    }

    @Test
    public void aDialogShownWhileTheScreenIsRecreatedCloses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        CommonDialogFragment.builder(controller.get())
                .setMessage("Unbind WeChat?")
                .setPositiveButton(android.R.string.ok)
                .show();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds the activity; controller.get() then returns the new
        // instance, whose fragment manager is checked.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("CommonDialogFragment"));
    }
}
