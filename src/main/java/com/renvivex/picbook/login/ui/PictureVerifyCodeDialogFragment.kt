/*
 * Shows a picture captcha in a dialog, lets the user type its code, and passes the captcha key and
 * the trimmed code to a confirm listener. The builder puts the cancelable flag into the arguments,
 * sets the listener directly on the new instance and adds it with a state-loss-tolerant commit.
 * onCreateView reads the arguments, inflates and wires the views, then onViewCreated starts
 * observing the view model and requests the first captcha. Each emitted CaptchaEntity is kept in
 * mCaptchaEntity and drawn, while a null switches to the tappable "load failed" state. Callers can
 * report a rejected code through onVerifyErrorText and request a new picture through
 * fetchPictureVerifyCode.
 */
package com.renvivex.picbook.login.ui

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.mobile.util.StringUtil
import com.renvivex.picbook.R
import com.renvivex.picbook.base.net.entity.CaptchaEntity
import com.renvivex.mobile.util.NetworkUtil
import com.renvivex.picbook.login.ui.listener.SimpleTextWatcher
import com.renvivex.picbook.login.viewmodel.PictureVerifyCodeViewModel
import java.io.Serializable

class PictureVerifyCodeDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; used for inflation and network checks, so it is
     * null outside that window.
     */
    private var mActivity: Activity? = null
    private var mVerifyCodeImageView: ImageView? = null
    private var mConfirmTextView: TextView? = null
    private var mCancelTextView: TextView? = null
    private var mVerifyCodeEditText: EditText? = null
    private var mLoadFailedTextView: TextView? = null
    private var mLoadingProgressBar: ProgressBar? = null
    private var mErrorResultTipTextView: TextView? = null
    private var mCaptchaLayout: View? = null
    /**
     * Latest captcha from the observer; its key goes to the listener on confirm. A null emission
     * does not clear it, so the previous entity stays.
     */
    private var mCaptchaEntity: CaptchaEntity? = null
    private var mIsCancelable = false
    /**
     * Not held in the arguments, so an instance recreated by the system has null here and confirm
     * falls through to onCaptchaRequired.
     */
    private var mConfirmListener: IPictureVerifyConfirmListener? = null
    private lateinit var mViewModel: PictureVerifyCodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so its LiveData outlives configuration changes of the dialog.
        mViewModel = ViewModelProviders.of(this).get(PictureVerifyCodeViewModel::class.java)
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mActivity = activity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Runs before DialogFragment sets the returned view as the dialog's content, which
        // requestWindowFeature requires; the transparent window lets the layout's own background
        // define the dialog shape.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Must run before the views are used, because it applies the cancelable flag from the
        // arguments to the dialog.
        initData()
        val dialogView = LayoutInflater.from(mActivity).inflate(R.layout.login_picture_verify_dialog, null)
        mVerifyCodeImageView = dialogView.findViewById(R.id.dialog_pic_verify_code_imageView)
        mCaptchaLayout = dialogView.findViewById(R.id.dialog_pic_verify_code_layout)
        mConfirmTextView = dialogView.findViewById(R.id.dialog_pic_verify_code_confirm_textView)
        mCancelTextView = dialogView.findViewById(R.id.dialog_pic_verify_code_cancel_textView)
        mVerifyCodeEditText = dialogView.findViewById(R.id.dialog_pic_verify_code_editText)
        mLoadFailedTextView = dialogView.findViewById(R.id.dialog_pic_verify_code_failed_textView)
        mLoadingProgressBar = dialogView.findViewById(R.id.dialog_pic_verify_code_loading_bar)
        mErrorResultTipTextView = dialogView.findViewById(R.id.dialog_pic_verify_code_tip_textView)

        mConfirmTextView!!.setOnClickListener(this)
        mCancelTextView!!.setOnClickListener(this)
        mVerifyCodeImageView!!.setOnClickListener(this)
        mLoadFailedTextView!!.setOnClickListener(this)
        // Focuses the input now and opens the keyboard after a delay.
        autoShowKeyboard(mVerifyCodeEditText!!)

        // Stays disabled until the watcher sees non-blank input.
        mConfirmTextView!!.isEnabled = false
        mVerifyCodeEditText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Every edit resets the border to green, clearing any red error state.
                mCaptchaLayout!!.setBackgroundResource(R.drawable.bg_pic_verify_input_green)
                val text = s.toString()
                // Trims spaces and control characters, e.g. " ab1 " becomes "ab1", so
                // whitespace-only input keeps confirm disabled.
                val inputCode = text.trim { it <= ' ' }
                if (StringUtil.isBlank(inputCode)) {
                    mConfirmTextView!!.isEnabled = false
                } else {
                    mConfirmTextView!!.isEnabled = true
                    mErrorResultTipTextView!!.visibility = View.INVISIBLE
                }
            }
        })

        return dialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserver()
        fetchPictureVerifyCode(false)
    }

    private fun initData() {
        // Throws if the fragment was not created through getInstance or the builder.
        val arguments = arguments!!
        mIsCancelable = arguments.getBoolean(IS_CANCELABLE)
        isCancelable = mIsCancelable
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.dialog_pic_verify_code_cancel_textView -> dismissAllowingStateLoss()
            R.id.dialog_pic_verify_code_confirm_textView -> onClickConfirm()
            // Both targets reload with reLoad false, which also hides the error tip and resets the
            // border.
            R.id.dialog_pic_verify_code_imageView,
            R.id.dialog_pic_verify_code_failed_textView -> fetchPictureVerifyCode(false)
        }
    }

    private fun initObserver() {
        mViewModel.livePictureVerifyCodeResult.observe(this, object : Observer<CaptchaEntity> {
            override fun onChanged(captchaEntity: CaptchaEntity?) {
                if (captchaEntity != null) {
                    mCaptchaEntity = captchaEntity
                    setPictureVerifyCode(captchaEntity)
                    onLoadPictureVerifyCodeSucceed()
                } else {
                    onLoadPictureVerifyCodeFailed()
                }
            }
        })
    }

    private fun onClickConfirm() {
        // Offline confirm shows the network tip and switches to the failed-image state instead of
        // calling the listener.
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            onNetworkError()
            return
        }
        val text = mVerifyCodeEditText!!.text.toString()
        val inputCode = text.trim { it <= ' ' }
        val captchaEntity = mCaptchaEntity
        // Without a loaded captcha or a listener, only the "enter the code" tip is shown.
        if (captchaEntity != null && mConfirmListener != null) {
            mConfirmListener!!.onConfirmClick(captchaEntity.key, inputCode)
        } else {
            onCaptchaRequired()
        }
    }

    /**
     * With reLoad true the current error tip and red border stay visible, e.g. a caller can show a
     * rejection message and then fetch a new picture without hiding it. Offline, it never calls
     * the view model.
     */
    fun fetchPictureVerifyCode(reLoad: Boolean) {
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            onNetworkError()
            return
        }
        // Loading state shows only the spinner; the observer then switches to the success or
        // failed state.
        mLoadingProgressBar!!.visibility = View.VISIBLE
        mLoadFailedTextView!!.visibility = View.GONE
        mVerifyCodeImageView!!.visibility = View.GONE

        if (!reLoad) {
            mErrorResultTipTextView!!.visibility = View.INVISIBLE
            mCaptchaLayout!!.setBackgroundResource(R.drawable.bg_pic_verify_input_green)
        }

        mViewModel.getPictureVerifyCode()
    }

    private fun onLoadPictureVerifyCodeSucceed() {
        mLoadingProgressBar!!.visibility = View.GONE
        mLoadFailedTextView!!.visibility = View.GONE
        mVerifyCodeImageView!!.visibility = View.VISIBLE
    }

    private fun onLoadPictureVerifyCodeFailed() {
        mLoadingProgressBar!!.visibility = View.GONE
        mLoadFailedTextView!!.visibility = View.VISIBLE
        mVerifyCodeImageView!!.visibility = View.GONE
    }

    /**
     * Reuses the failed state so the retry text is tappable, then adds the network message in red.
     */
    private fun onNetworkError() {
        onLoadPictureVerifyCodeFailed()
        mErrorResultTipTextView!!.visibility = View.VISIBLE
        mErrorResultTipTextView!!.setText(R.string.web_common_network_exception_and_retry)
        mCaptchaLayout!!.setBackgroundResource(R.drawable.bg_red_pic_verify_input)
    }

    /**
     * setText("") fires the watcher, which turns the border green and disables confirm, so the red
     * border must be set after it; the tip stays visible because the watcher only hides it for
     * non-blank input.
     */
    fun onVerifyErrorText(errorResId: Int) {
        mErrorResultTipTextView!!.visibility = View.VISIBLE
        mErrorResultTipTextView!!.setText(errorResId)
        mVerifyCodeEditText!!.setText("")
        mCaptchaLayout!!.setBackgroundResource(R.drawable.bg_red_pic_verify_input)
    }

    private fun onCaptchaRequired() {
        mErrorResultTipTextView!!.visibility = View.VISIBLE
        mErrorResultTipTextView!!.setText(R.string.login_picture_verify_code_hint)
        mCaptchaLayout!!.setBackgroundResource(R.drawable.bg_red_pic_verify_input)
    }

    private fun setPictureVerifyCode(captchaEntity: CaptchaEntity) {
        try {
            // Invalid Base64 throws and is only logged, leaving the old picture. Bytes that are
            // not an image make decodeByteArray return null, which clears the picture. In both
            // cases onChanged still shows the success state afterwards.
            val bytes = Base64.decode(captchaEntity.captcha, Base64.NO_WRAP)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            mVerifyCodeImageView!!.setImageBitmap(bitmap)
        } catch (e: Exception) {
            Log.e(TAG, TAG, e)
        }
    }

    private fun autoShowKeyboard(editText: EditText) {
        editText.requestFocus()
        // The runnable is posted on the current thread's looper and is never cancelled, so
        // showKeyboard guards against the fragment being detached by then.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                showKeyboard(editText)
            }
        }, 300L)
    }

    private fun showKeyboard(editText: EditText) {
        // The fragment may have been detached during the 300 ms delay.
        if (activity == null) return
        try {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }

    /**
     * Collects options and shows the dialog in one step through showAllowingStateLoss.
     */
    class VerifyCodeDialogBuilder(context: Context, private val mFragmentManager: FragmentManager) {
        private var mIsCancelable = false
        private var mConfirmListener: IPictureVerifyConfirmListener? = null

        fun setCancelable(cancelable: Boolean): VerifyCodeDialogBuilder {
            mIsCancelable = cancelable
            return this
        }

        fun setConfirmListener(confirmListener: IPictureVerifyConfirmListener): VerifyCodeDialogBuilder {
            mConfirmListener = confirmListener
            return this
        }

        /**
         * Alias for setConfirmListener.
         */
        fun setOnConfirmListener(confirmListener: IPictureVerifyConfirmListener) = setConfirmListener(confirmListener)

        /**
         * Does not just build: like show(), it commits the dialog immediately and returns the
         * instance.
         */
        fun build() = showAllowingStateLoss()

        fun show() = showAllowingStateLoss()

        /**
         * commitAllowingStateLoss lets this run after the host saved its state, at the cost of the
         * transaction possibly being lost if that state is restored.
         */
        fun showAllowingStateLoss(): PictureVerifyCodeDialogFragment {
            val transaction = mFragmentManager.beginTransaction()
            val args = Bundle()
            args.putBoolean(IS_CANCELABLE, mIsCancelable)
            val instance = getInstance(args)
            // Kept on the instance: the listeners capture their screens, which a saved Bundle cannot hold
            instance.mConfirmListener = mConfirmListener
            transaction.add(instance, TAG)
            transaction.commitAllowingStateLoss()
            return instance
        }
    }

    interface IPictureVerifyConfirmListener : Serializable {
        fun onConfirmClick(captchaKey: String?, captchaCode: String?)
    }

    companion object {
        /**
         * Serves as both the fragment transaction tag and the log tag.
         */
        private const val TAG = "PCFragment"
        private const val IS_CANCELABLE = "is_cancelable"
        private const val CONFIRM_LISTENER = "confirm_listener"

        fun createBuilder(context: Context, fragmentManager: FragmentManager): VerifyCodeDialogBuilder = VerifyCodeDialogBuilder(context, fragmentManager)

        /**
         * Attaches the bundle as arguments, which initData requires.
         */
        fun getInstance(bundle: Bundle): PictureVerifyCodeDialogFragment {
            val dialogFragment = PictureVerifyCodeDialogFragment()
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
