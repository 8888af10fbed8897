/*
 * Serves as the base activity that requests the needed permissions and wires a shared view model's
 * toast and loading LiveData to on-screen feedback. When an activity is first created, or
 * re-created while required permissions are missing, PermissionHelper is asked to request them. If
 * the user is sent to settings, onPermissionSet raises a flag so the next onResume checks each
 * permission again, one by one. Results come back through onRequestPermissionsResult and are
 * routed by request code. Only one loading dialog is tracked, with an optional countdown that
 * closes it. In inner builds, a downward multi-finger swipe posts an EventBus event that opens a
 * debug tool.
 */
package com.renvivex.picbook.base

import android.Manifest
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.renvivex.mobile.util.ToastUtil
import com.renvivex.picbook.base.config.DebugConfig
import com.renvivex.picbook.base.config.ConfigDeviceInfo
import com.renvivex.picbook.base.event.ToolBootEvent
import com.renvivex.picbook.base.ui.widget.LoadingDialog
import com.renvivex.picbook.base.util.PermissionHelper
import com.renvivex.picbook.base.util.PicBookStorage
import org.greenrobot.eventbus.EventBus

/**
 * Implements IPermissionListener so PermissionHelper can report whether the user went to settings
 * (onPermissionSet) or gave up (onPermissionCancel).
 */
abstract class BaseActivity: FragmentActivity(), PermissionHelper.IPermissionListener {

    private lateinit var mBaseViewModel: BaseViewModel

    private var loadingDialog: LoadingDialog? = null
    private var mCountDownTimer: CountDownTimer? = null
    private var mLoadingDialogStatusCallback: ILoadingStatusCallback? = null
    /**
     * Becomes true once the debug event is posted, and is reset on ACTION_UP, so one swipe posts
     * the event only once.
     */
    private var mForbidResponseOperation = false
    /**
     * Y of the ACTION_DOWN that started the current gesture; the swipe distance is measured from
     * here.
     */
    private var mInitYPosition: Float = 0f

    private var shouldCheckNecessaryPermission = false

    companion object {
        private const val TAG = "BaseActivity"

        /**
         * Minimum downward travel in pixels before a swipe can open the debug tool.
         */
        private const val DEBUG_DISTANCE_THRESHOLD_VALUE = 50
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh start always requests permissions; a re-creation from saved state requests them
        // only when necessary ones are missing.
        if (savedInstanceState == null ||
            !PermissionHelper.isNecessaryPermissionGranted()
        ) {
            PermissionHelper.requestNecessaryPermissions(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (shouldCheckNecessaryPermission) {
            checkPermissionState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending timeout so it cannot fire on a destroyed activity.
        stopLoadingTimer()
    }

    /**
     * Must be called before the view model's LiveData can reach the UI; every observer is tied to
     * this activity's lifecycle.
     */
    fun setCommonViewModel(viewModel: BaseViewModel) {
        mBaseViewModel = viewModel
        mBaseViewModel.getToast().observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                ToastUtil.showToast(this@BaseActivity, t)
            }
        })
        mBaseViewModel.getNetworkToast().observe(this, object : Observer<String>{
            override fun onChanged(message: String?) {
                ToastUtil.showNetworkToast(this@BaseActivity, message)
            }
        })
        mBaseViewModel.getLoadingText().observe(this, object : Observer<String> {
            override fun onChanged(message: String?) {
                // Text that arrives while no dialog exists is dropped here; showing the dialog
                // later reads the current value instead.
                if (loadingDialog != null) {
                    loadingDialog!!.updateLoadingTip(message)
                }
            }
        })
        mBaseViewModel.getLoadingState().observe(this, object : Observer<Boolean> {
            override fun onChanged(showLoading: Boolean) {
                if (showLoading) {
                    showLoadingDialog(mBaseViewModel.getLoadingText().getValue())
                } else{
                    hideLoadingDialog()
                }
            }
        })
    }

    /**
     * requestWindowFeature only works if it is called before the content view is set.
     */
    protected fun setFullScreen() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.getWindow()
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
    }

    /**
     * Storage comes first: if it is missing, the method requests it and returns, so phone state
     * and location are asked only once storage is granted, which also initializes PicBookStorage.
     */
    private fun checkPermissionState() {
        shouldCheckNecessaryPermission = false // 用户从系统设置中返回，方法将自动调用onResume。由于用户此步操作已经设置权限，所以需要重新关闭
        if (!PermissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionHelper.requestStoragePermission(this)
            return
        } else {
            PicBookStorage.getInstance().init(applicationContext)
        }

        if (!PermissionHelper.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            PermissionHelper.requestPermission(
                this,
                17,
                Manifest.permission.READ_PHONE_STATE
            )
        }

        if (!PermissionHelper.isLocationGranted()) {
            PermissionHelper.requestLocationPermission(this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionsResult(requestCode)
    }

    private fun handlePermissionsResult(requestCode: Int) {
        // 1: 必要权限, 17: 读取手机状态, 21: 定位
        when (requestCode) {
            21 -> {
                handleLocationState()
            }
            // Reruns the whole chain, so granting storage moves on to the phone-state and location
            // checks.
            1 -> {
                checkPermissionState()
            }
            17 -> {
                handleReadPhoneState()
            }
        }
    }

    private fun handleReadPhoneState() {
        // Sets the device id only after phone-state access has come back through request code 17.
        ConfigDeviceInfo.getInstance().setUniqueDeviceId()
    }

    private fun handleLocationState() {
    }

    override fun onPermissionSet() {
        shouldCheckNecessaryPermission = true
    }

    override fun onPermissionCancel() {
        shouldCheckNecessaryPermission = false
    }

    fun showKeyboard(editText: EditText) {
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        } catch (e: Exception) {
            Log.e(TAG, TAG, e)
        }
    }

    /**
     * Posts to the EditText's queue and shows the keyboard 500 ms later; failures are logged, not
     * thrown.
     */
    fun showKeyboardDelay(editText: EditText) {
        editText.postDelayed(object : Runnable {
            override fun run() {
                try {
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(editText, 0)
                } catch (e: Exception) {
                    Log.e(TAG, TAG, e)
                }
            }
        }, 500)
    }

    fun hideKeyboard() = hideSoftKeyBoard()

    fun hideSoftKeyBoard() {
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // Does nothing when no view has focus, since there is no window token to hide from.
            val v: View? = getWindow().currentFocus
            if (v != null) {
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        } catch (e: Exception) {
            Log.e(TAG, TAG, e)
        }
    }

    /**
     * Example in an inner build: DOWN at y=100, then MOVE at y=160 gives deltaY 60 ≥ 50; if the
     * pointer count equals fingerValue, the event is posted and later moves are consumed until UP.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 外部版无调试模式 -> 直接执行原操作
        if (!BaseModuleConfig.inner) {
            return super.dispatchTouchEvent(ev)
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mInitYPosition = ev.y // 按下时记录初始Y值
            }

            MotionEvent.ACTION_UP -> {
                mForbidResponseOperation = false // 在手指抬起该变量复位置为false，这样才能正常响应各种操作
                mInitYPosition = 0f
            }
            MotionEvent.ACTION_MOVE -> {
                if (mForbidResponseOperation) { // 禁止响应各种操作
                    // Returning true consumes the move without passing it to child views.
                    return true
                }
                val deltaY = (ev.y - mInitYPosition).toInt()
                if (deltaY >= DEBUG_DISTANCE_THRESHOLD_VALUE) { // 下滑距离达到指定高度
                    val pointerCount = ev.pointerCount
                    if (pointerCount == DebugConfig.getInstance().fingerValue) { // 弹出调试工具栏
                        startDebugToolDialogFragment()
                    }
                }
            }
        }
        // All other events, and moves below the threshold, are passed on as usual.
        return super.dispatchTouchEvent(ev)
    }

    private fun startDebugToolDialogFragment() {
        // 屏蔽事件 -> 杜绝多次长按事件
        mForbidResponseOperation = true
        // 通知弹出调试工具栏
        EventBus.getDefault().post(ToolBootEvent(ToolBootEvent.BOOT_TYPE_DEBUG_MENU))
    }

    fun showLoadingDialog(tip: String?) {
        // A timeSec of -1 means no timeout, because the timer starts only for positive values.
        showLoadingDialog(tip, -1, null)
    }

    fun showLoadingDialog(
        tip: String?,
        timeSec: Long,
        loadingDialogStatusCallback: ILoadingStatusCallback?
    ) {
        mLoadingDialogStatusCallback = loadingDialogStatusCallback
        // Only one dialog is tracked; a visible one is dismissed before it is replaced, and so is
        // its timeout.
        if (loadingDialog != null) {
            if (loadingDialog!!.isVisible) {
                loadingDialog!!.dismissAllowingStateLoss()
            }
        }
        // Clears any timeout left from the previous dialog, so it cannot close the new one.
        stopLoadingTimer()
        val loadingDialogBuilder = LoadingDialog.LoadingDialogBuilder(this)
        loadingDialogBuilder.setLoadingTip(tip)
        loadingDialog = loadingDialogBuilder.show()
        if (timeSec > 0) {
            startLoadingTimer(timeSec)
        }
    }

    fun hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismissAllowingStateLoss()
        }
        // The dialog's timeout ends with it, so it cannot close a later dialog.
        stopLoadingTimer()
        mLoadingDialogStatusCallback = null
    }

    private fun startLoadingTimer(timeSec: Long) {
        stopLoadingTimer()
        // Seconds become milliseconds, so 5 gives 5000 ms with 1000 ms ticks that are ignored;
        // onFinish runs the callback first, then hideLoadingDialog, which clears it.
        mCountDownTimer = object : CountDownTimer(timeSec * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                if (mLoadingDialogStatusCallback != null) {
                    mLoadingDialogStatusCallback!!.onFinish()
                }
                hideLoadingDialog()
            }
        }

        mCountDownTimer!!.start()
    }

    private fun stopLoadingTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
            mCountDownTimer = null
        }
    }

    /**
     * Called only when the timeout expires, just before the dialog is hidden; a manual
     * hideLoadingDialog does not call it.
     */
    interface ILoadingStatusCallback {
        fun onFinish()
    }
}
