/*
 * Shows a confirm-style dialog built through the nested Builder. The Builder collects title,
 * message, button texts, color, listeners, the cancelable flag and gravity, and show() adds a new
 * fragment. The private constructor copies those values into fields. onCreateView inflates the
 * layout, finds the views and applies the values through a chain of private setters that each
 * return this. Sizing waits until the window first gains focus. It then passes a 288dp width and a
 * height capped at maxHeightDp to DialogUtil.
 */
package com.renvivex.picbook.base.ui.a;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.mobile.util.DensityUtils;
import com.renvivex.mobile.util.StringUtil;
import com.renvivex.picbook.base.R;
import com.renvivex.picbook.base.util.DialogUtil;

import java.util.Objects;

/**
 * 通用的弹窗
 */

@SuppressLint("ValidFragment")
public class CommonDialogFragment extends DialogFragment {

    /**
     * Used both as the fragment tag in Builder.show() and as the log tag in setGravity.
     */
    private static final String TAG = "CommonDialogFragment";

    private TextView titleView;

    private TextView singleMessageView;

    private TextView commonMessageView;

    private TextView positiveButton;

    private TextView negativeButton;

    /**
     * Shown, with singleMessageLayout hidden, only when the title is non-empty; without a title
     * both keep the visibility the layout file gives them.
     */
    private LinearLayout titleMessageLayout;

    private View singleMessageLayout;

    private View dividerView;

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private CharSequence message;

    /**
     * 取消按钮上的字
     */
    private String negativeText;

    /**
     * 确定按钮上的字
     */
    private String positiveText;

    /**
     * A color int, not a resource id, passed to setTextColor; the Builder defaults it to the brand
     * color.
     */
    private int positiveTextColor;

    /**
     * Called after the dialog is dismissed, and only if the positive button has text.
     */
    private View.OnClickListener positiveListener;

    private View.OnClickListener negativeListener;

    /**
     * Passed to DialogFragment.setCancelable as the last step of the setup chain; the Builder
     * leaves it false unless set.
     */
    private boolean cancelable;

    /**
     * 最大高度，单位dp
     */
    private int maxHeightDp = 450;

    /**
     * 弹窗rootView
     */
    private View rootView;

    /**
     * 是否已修改布局尺寸，默认为false
     */
    private boolean sizeApplied;

    /**
     * 对齐方式
     */
    private int gravity;

    /**
     * The framework recreates a shown dialog with this (rotation, process restore). The builder's
     * texts and listeners are gone then, so onCreate closes that copy.
     */
    public CommonDialogFragment() {
    }

    /**
     * Only Builder.show() calls this; no arguments Bundle is set, so these fields are the only
     * copy of the builder's values.
     */
    private CommonDialogFragment(Builder builder) {
        this.title = builder.getTitle();
        this.message = builder.getMessage();
        this.negativeText = builder.getNegativeButtonText();
        this.positiveText = builder.getPositiveButtonText();
        this.positiveTextColor = builder.getPositiveButtonColor();
        this.positiveListener = builder.getPositiveListener();
        this.negativeListener = builder.getNegativeListener();
        this.cancelable = builder.isCancelable();
        this.gravity = builder.getGravity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null only when the fragment is recreated, and then every field is null or zero. A
        // state-loss-tolerant dismiss closes it during restore.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes inflation;
        // the transparent background lets the layout draw its own frame.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Kept in a field so applyDialogSize can read its measured height later.
        rootView = inflater.inflate(R.layout.base_dialog_fragment, container);

        titleView = rootView.findViewById(R.id.dialog_title_textView);
        singleMessageView = rootView.findViewById(R.id.dialog_single_message_textView);
        commonMessageView = rootView.findViewById(R.id.dialog_common_message_textView);
        // Lets clickable spans inside a CharSequence message react to taps in either message view.
        singleMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        commonMessageView.setMovementMethod(LinkMovementMethod.getInstance());

        positiveButton = rootView.findViewById(R.id.dialog_positive_editText);
        negativeButton = rootView.findViewById(R.id.dialog_negative_editText);
        titleMessageLayout = rootView.findViewById(R.id.dialog_title_message_linearLayout);
        singleMessageLayout = rootView.findViewById(R.id.dialog_single_message_textView_layout);
        dividerView = rootView.findViewById(R.id.dialog_line_view);

        // Sizing waits for window focus because rootView.getHeight() means nothing before the
        // first layout pass.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(this::onWindowFocusGained);

        try {
            positiveButton.setTextColor(positiveTextColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters. The button setters write the text that setPositiveListener and
        // setNegativeListener check, and a listener installed later replaces the dismiss-only
        // click handler. setCancelable comes from DialogFragment and returns nothing, so it must
        // stay last.
        setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText)
                .setNegativeButton(negativeText)
                .setGravity(gravity)
                .setPositiveListener(positiveListener)
                .setNegativeListener(negativeListener)
                .updateDividerVisibility(negativeText, positiveText)
                .setCancelable(cancelable);
        return rootView;
    }

    /**
     * Focus can be lost and regained, for example when another window covers the dialog;
     * sizeApplied makes the resize run on the first gain only.
     */
    private void onWindowFocusGained(boolean hasFocus) {
        if (!hasFocus || sizeApplied) {
            return;
        }

        sizeApplied = true;
        applyDialogSize();
    }

    /**
     * Suppose maxHeightDp converts to 900 px. A 1000 px rootView gives height 900, while a 600 px
     * rootView keeps WRAP_CONTENT. The width is always 288dp converted the same way.
     */
    private void applyDialogSize() {
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (rootView.getHeight() > DensityUtils.dp2px(Objects.requireNonNull(getContext()), maxHeightDp)) {
            dialogHeight = DensityUtils.dp2px(Objects.requireNonNull(getContext()), maxHeightDp);
        }

        DialogUtil.showDialog(this,
                DensityUtils.dp2px(Objects.requireNonNull(getContext()), 288f),
                dialogHeight, false);
    }

    private CommonDialogFragment setTitle(String title) {
        // An empty or null title changes nothing, so the layout's default views stay as they are.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleMessageLayout.setVisibility(View.VISIBLE);
            singleMessageLayout.setVisibility(View.GONE);
        }
        return this;
    }

    private CommonDialogFragment setMessage(CharSequence message) {
        // Both message views get the text because which one shows depends on setTitle; an empty
        // message leaves both as the layout defines them.
        if (!TextUtils.isEmpty(message)) {
            singleMessageView.setText(message);
            commonMessageView.setText(message);
        }
        return this;
    }

    private CommonDialogFragment setGravity(int gravity) {
        // If setting the gravity throws, both views fall back to Gravity.LEFT and the error is
        // logged.
        try {
            singleMessageView.setGravity(gravity);
            commonMessageView.setGravity(gravity);
        } catch (Exception e) {
            singleMessageView.setGravity(Gravity.LEFT);
            commonMessageView.setGravity(Gravity.LEFT);
            Log.e(TAG, TAG, e);
        }
        return this;
    }

    /**
     * 设置positiveButton
     */
    private CommonDialogFragment setPositiveButton(String message) {
        // Empty text hides the button. Otherwise the default handler only dismisses, until
        // setPositiveListener replaces it.
        if (!TextUtils.isEmpty(message)) {
            positiveButton.setText(message);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(this::onPositiveClick);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        return this;
    }

    private void onPositiveClick(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * 设置negativeButton
     */
    private CommonDialogFragment setNegativeButton(String message) {
        if (!TextUtils.isEmpty(message)) {
            negativeButton.setText(message);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(this::onNegativeClick);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        return this;
    }

    private void onNegativeClick(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * 根据数据，更新分割线显示状态
     */
    private CommonDialogFragment updateDividerVisibility(String negative, String positive) {
        // The divider shows only when both buttons are shown, because it applies the same
        // emptiness test as the two button setters. With "OK" and null, only the positive button
        // shows and no divider appears.
        if (!TextUtils.isEmpty(negative) && !TextUtils.isEmpty(positive)) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        return this;
    }

    private CommonDialogFragment setPositiveListener(View.OnClickListener listener) {
        // Checks the text the button actually shows after setPositiveButton. If StringUtil.isBlank
        // reports the trimmed text blank, or the listener is null, the dismiss-only handler stays.
        if (StringUtil.isBlank(positiveButton.getText().toString().trim())
                || (listener == null)) {
            return this;
        }

        positiveButton.setOnClickListener(v -> dispatchPositiveClick(listener, v));
        return this;
    }

    /**
     * The dialog is dismissed before the caller's listener runs, and the listener receives the
     * button view.
     */
    private void dispatchPositiveClick(View.OnClickListener listener, View v) {
        dismissAllowingStateLoss();
        listener.onClick(v);
    }

    private CommonDialogFragment setNegativeListener(View.OnClickListener listener) {
        if (StringUtil.isBlank(negativeButton.getText().toString().trim())
                || (listener == null)) {
            return this;
        }

        negativeButton.setOnClickListener(v -> dispatchNegativeClick(listener, v));
        return this;
    }

    private void dispatchNegativeClick(View.OnClickListener listener, View v) {
        dismissAllowingStateLoss();
        listener.onClick(v);
    }


    public static Builder builder(FragmentActivity activity) {
        return new Builder(activity);
    }

    /**
     * Every setter returns this for chaining. The Res and Format variants resolve strings through
     * activity.getString when they are called, not when the dialog is shown.
     */
    public static class Builder {
        private String title;

        private CharSequence message;

        private String negativeText;

        private String positiveText;

        private View.OnClickListener positiveListener;

        private View.OnClickListener negativeListener;

        private boolean cancelable;

        /**
         * Default alignment for both message views unless setGravity is called.
         */
        private int gravity = Gravity.LEFT;

        private int positiveTextColor;

        private FragmentActivity activity;

        private Builder(FragmentActivity activity) {
            this.activity = activity;
            // The default positive color is read from resources here; setPositiveButton(id, color)
            // overrides it.
            this.positiveTextColor = activity.getResources().getColor(R.color.brand);
        }

        public Builder setTitleRes(@StringRes int id) {
            this.title = activity.getString(id);
            return this;
        }

        /**
         * Formatting is skipped only when args is null. For a resource "Delete %s?" and the
         * argument "a.png", the title becomes "Delete a.png?".
         */
        public Builder setTitleFormat(@StringRes int id, Object... args) {
            this.title = activity.getString(id);
            if (args != null) {
                this.title = String.format(this.title, args);
            }
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getTitle() {
            return this.title;
        }

        public Builder setMessageRes(@StringRes int id) {
            this.message = activity.getString(id);
            return this;
        }

        public Builder setMessageFormat(@StringRes int id, Object... args) {
            this.message = activity.getString(id);
            if (args != null) {
                // The message is a CharSequence, so it is turned into a String before formatting;
                // the result is a plain String.
                this.message = String.format(this.message.toString(), args);
            }
            return this;
        }

        /**
         * The int overload is picked for resource ids and does the same as setMessageRes; a
         * CharSequence goes to the overload below.
         */
        public Builder setMessage(@StringRes int id) {
            return setMessageRes(id);
        }

        public Builder setMessage(CharSequence msg) {
            this.message = msg;
            return this;
        }

        public CharSequence getMessage() {
            return this.message;
        }

        /**
         * Button texts can only come from resource ids; no setter takes a String.
         */
        public Builder setNegativeButtonRes(@StringRes int id) {
            this.negativeText = activity.getString(id);
            return this;
        }

        public Builder setNegativeButton(@StringRes int id) {
            return setNegativeButtonRes(id);
        }

        public String getNegativeButtonText() {
            return this.negativeText;
        }

        public Builder setPositiveButtonRes(@StringRes int id) {
            this.positiveText = activity.getString(id);
            return this;
        }

        public Builder setPositiveButton(@StringRes int id) {
            return setPositiveButtonRes(id);
        }

        /**
         * txtColor is a color int for setTextColor, not a color resource id.
         */
        public Builder setPositiveButton(@StringRes int id, int txtColor) {
            this.positiveText = activity.getString(id);
            this.positiveTextColor = txtColor;
            return this;
        }

        public String getPositiveButtonText() {
            return this.positiveText;
        }

        public int getPositiveButtonColor() {
            return this.positiveTextColor;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public View.OnClickListener getPositiveListener() {
            return this.positiveListener;
        }

        public Builder setNegativeListener(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public View.OnClickListener getNegativeListener() {
            return this.negativeListener;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public boolean isCancelable() {
            return this.cancelable;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public int getGravity() {
            return this.gravity;
        }

        /**
         * Each call builds and adds a new fragment under TAG, so calling it twice adds two
         * dialogs. commitAllowingStateLoss lets it run after the activity has saved its state.
         */
        public void show() {
            if (activity == null) {
                return;
            }

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            CommonDialogFragment fragment = new CommonDialogFragment(this);
            ft.add(fragment, TAG);
            ft.commitAllowingStateLoss();
        }
    }
}
