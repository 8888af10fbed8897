/*
 * Drives VerifyCodeView through its own EditText and records each listener callback, in order,
 * with the content at that moment. This checks both the per-box display in tv_0 to tv_5 and when
 * completion or invalid content is reported.
 */
package com.renvivex.picbook.base.ui.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.renvivex.picbook.base.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The code boxes fill as digits are typed; the code is complete at six digits, invalid below. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeViewTest {
    @Test
    public void completeAtSixDigitsInvalidBelow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VerifyCodeView view = new VerifyCodeView(activity);
        activity.setContentView(view);
        List<String> calls = new ArrayList<>();
        view.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                calls.add("complete " + view.getEditContent());
            }

            @Override
            public void invalidContent() {
                calls.add("invalid " + view.getEditContent());
            }
        });

        // Setting five digits fills tv_0 to tv_4 and leaves tv_5 empty, and the expected list
        // shows a single invalid call for this change, not one per digit.
        view.getEditText().setText("12345");
        assertEquals("5", ((TextView) view.findViewById(R.id.tv_4)).getText().toString());
        assertEquals("", ((TextView) view.findViewById(R.id.tv_5)).getText().toString());
        // The sixth digit fills tv_5 and brings the content to six digits, giving "complete
        // 123456".
        view.getEditText().append("6");
        assertEquals("6", ((TextView) view.findViewById(R.id.tv_5)).getText().toString());
        // Clearing empties the boxes and counts as invalid content, so it adds the third entry
        // "invalid " with empty content.
        view.clearText();
        assertEquals("", ((TextView) view.findViewById(R.id.tv_0)).getText().toString());
        assertEquals(Arrays.asList("invalid 12345", "complete 123456", "invalid "), calls);
    }
}
