/*
 * Applies navigation-bar settings from an H5 page to an INavigationBar and an optional
 * IDisplayContainer. The settings arrive either as a JSON payload through handleAction or as URL
 * query parameters through handleUrl and confNavFromUrl. Both paths meet in confNav, which
 * prefixes colors with # and then applies the base layout and colors, the title, the left item,
 * the right item and finally the item colors, in that order. The action "update" changes only what
 * the payload supplies, while "reset" also hides or clears the parts it leaves out. Taps are sent
 * back to the page through JSBridge, and failures are logged and reported to Bugly instead of
 * being thrown.
 */
package com.renvivex.mobile.h5

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.renvivex.mobile.h5.bridge.JSBridge
import com.renvivex.mobile.h5.model.ConfNavBaseModel
import com.renvivex.mobile.h5.model.ConfNavDetailTitleModel
import com.renvivex.mobile.h5.model.ConfNavLeftModel
import com.renvivex.mobile.h5.model.ConfNavModel
import com.renvivex.mobile.h5.model.ConfNavRightModel
import com.renvivex.mobile.h5.model.ConfNavTitleModel
import com.renvivex.mobile.json.GsonFactory
import com.renvivex.mobile.ui.IDisplayContainer
import com.renvivex.mobile.ui.INavigationBar
import com.renvivex.mobile.ui.util.DimenUtils
import com.renvivex.mobile.util.BitmapUtils
import com.renvivex.mobile.util.StringUtil
import com.renvivex.mobile.util.URLUtils
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONException
import org.json.JSONObject

/**
 * 顶部导航栏H5控制处理器
 * 负责解析和处理来自H5的导航栏配置事件
 * 标题位置：2 为主标题，3 为副标题；导航项位置：0 为左侧，1 为右侧
 */
class NavH5Handler(
    private val iNavigationBar: INavigationBar,
    private val iDisplayContainer: IDisplayContainer?,
    private val jsBridge: JSBridge
) {

    /**
     * Holds the action names, the crash-report message prefix and the query-parameter names that
     * confNavFromUrl reads.
     */
    companion object {
        private const val TAG = "NavH5Handler"
        
        // 操作类型常量
        private const val ACTION_RESET = "reset"
        /**
         * "update" is also the action confNavFromUrl builds internally, so the URL path never
         * hides or clears anything.
         */
        private const val ACTION_UPDATE = "update"
        
        // 错误信息前缀
        private const val ERROR_PREFIX = "ConfNavError: "
        
        // URL参数常量
        private const val KEY_VIEW_LAYOUT = "viewLayout"
        /**
         * These keys are looked up in the map returned by URLUtils.getURLRequestMap. A key that is
         * absent gives null for that field, and confNavBase then skips the field.
         */
        private const val KEY_CONF_NAV_BG_COLOR = "confNavBgColor"
        private const val KEY_CONF_NAV_GRAD_START_COLOR = "confNavGradStartColor"
        private const val KEY_CONF_NAV_GRAD_END_COLOR = "confNavGradEndColor"
        private const val KEY_CONF_NAV_ITEMS_COLOR = "confNavItemsColor"
        /**
         * Unlike the other URL keys, these right-item keys are never read in this class;
         * confNavFromUrl passes null for the right-item model.
         */
        private const val KEY_CONF_NAV_RIGHT_IS_SHOW = "confNavRightIsShow"
        private const val KEY_CONF_NAV_RIGHT_TEXT = "confNavRightText"
        private const val KEY_CONF_NAV_RIGHT_IMG = "confNavRightImg"
        private const val KEY_CONF_NAV_RIGHT_ACTION = "confNavRightAction"
    }

    /**
     * Set only when a payload carries viewLayout: true for "all", case-insensitive. The value
     * persists across calls, so a later payload with a background color but no viewLayout still
     * uses the earlier layout.
     */
    private var isConfNavFull = false
    /**
     * True only for the "statusBarBottom" layout. It is passed to setStatusBarBackgroundColor
     * together with isConfNavFull.
     */
    private var isConfNavStatusBarBottom = false

    /**
     * 处理从H5发送的导航栏事件
     * @param extraObject H5事件的payload数据
     */
    fun handleAction(extraObject: JSONObject?) {
        // A null payload is ignored silently and nothing is logged.
        if (extraObject == null) {
            return
        }

        try {
            // Gson maps the whole payload onto ConfNavModel, so JSON field names must match that
            // model's property names.
            val model = GsonFactory.create().fromJson(extraObject.toString(), ConfNavModel::class.java)
            if (model == null) {
                return
            }

            when {
                // Only "reset" and "update" are applied, in any letter case; any other action
                // value falls through and changes nothing.
                ACTION_RESET.equals(model.action!!, ignoreCase = true) ||
                ACTION_UPDATE.equals(model.action!!, ignoreCase = true) -> confNav(model)
            }
        } catch (e: Exception) {
            // Here the original exception is reported. The conf* methods instead report a new
            // Exception whose message carries ERROR_PREFIX.
            Log.e(TAG, TAG, e)
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * 处理从URL传入的导航栏事件
     * @param url 包含导航栏配置信息的URL字符串
     */
    fun handleUrl(url: String) {
        // Delegates directly; confNavFromUrl is public as well, so both entry points behave the
        // same.
        confNavFromUrl(url)
    }

    /**
     * 根据导航配置模型配置顶部导航条
     * @param model 导航配置模型
     */
    private fun confNav(model: ConfNavModel) {
        try {
            // formattingColorValue edits the base model in place before any color is parsed, so
            // Color.parseColor always sees a leading # for values that lacked one.
            val confNavBaseModel = model.confNavBase?.let { formattingColorValue(it) }
            // A missing action stops all configuration, including the base style.
            val action = model.action ?: return

            val confNavTitleModel = model.confNavTitle
            val confNavRightModel = model.confNavRight
            val confNavLeftModel = model.confNavLeft

            // 配置基础样式
            confNavBase(confNavBaseModel)

            // 配置title配置
            confNavTitle(confNavTitleModel, action)

            // 配置left配置
            confNavLeft(confNavLeftModel, action)

            // 配置right配置
            confNavRight(confNavRightModel, action)

            // Both values come from unfollowItemColor, so true means the item should not take the
            // shared item color; absent counts as false.
            val isFollowLeftItemColor = confNavLeftModel?.unfollowItemColor ?: false
            val isFollowRightItemColor = confNavRightModel?.unfollowItemColor ?: false

            // 配置items颜色
            confNavItemsColors(confNavBaseModel, isFollowLeftItemColor, isFollowRightItemColor)
        } catch (e: Exception) {
            // Each conf* step catches its own exceptions, so this block mostly catches failures in
            // the model access above; a failure inside one step does not stop the steps after it.
            Log.e(TAG, TAG, e)
            CrashReport.postCatchedException(Exception(ERROR_PREFIX + e.message))
        }
    }

    /**
     * 配置导航栏基础样式
     * @param model 基础配置模型
     */
    private fun confNavBase(model: ConfNavBaseModel?) {
        // With no base model the layout, background and gradient are left as they are, even for
        // "reset".
        if (model == null) {
            return
        }

        try {
            // 配置bar展示形式
            if (!TextUtils.isEmpty(model.viewLayout)) {
                // Without a display container only the navigation bar's screen mode changes. The
                // flags below are still updated.
                iDisplayContainer?.let {
                    when {
                        model.viewLayout.equals("all", ignoreCase = true) -> it.showFullScreen()
                        model.viewLayout.equals("navBottom", ignoreCase = true) -> it.showBelowNavBar()
                        // Any other non-empty value still reaches setScreenMode but triggers no
                        // container call.
                        model.viewLayout.equals("statusBarBottom", ignoreCase = true) -> it.showBelowStatusBar()
                    }
                }
                // The flags are updated after this call, so a background color in the same payload
                // uses the new layout.
                iNavigationBar.setScreenMode(model.viewLayout!!)
                isConfNavFull = "all".equals(model.viewLayout, ignoreCase = true)
                isConfNavStatusBarBottom = "statusBarBottom".equals(model.viewLayout, ignoreCase = true)
            }

            // 配置bar背景色
            if (!TextUtils.isEmpty(model.confNavBgColor)) {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException otherwise. For example, "#ff0000" parses, while "red1"
                // ends in the catch block with the color unset.
                val color = Color.parseColor(model.confNavBgColor)
                iNavigationBar.setNavBackgroundColor(color, isConfNavFull)
                // The same color is also applied to the status bar, using the layout flags stored
                // above.
                iNavigationBar.setStatusBarBackgroundColor(color, true, isConfNavStatusBarBottom, isConfNavFull)
            }

            // 配置bar渐变色
            if (!TextUtils.isEmpty(model.confNavGradStartColor) &&
                !TextUtils.isEmpty(model.confNavGradEndColor)) {
                // Both colors are required. If only one of the two gradient colors is given, no
                // gradient is set.
                if (model.confNavGradStartColor == null || model.confNavGradEndColor == null) {
                    return
                }
                // The status bar gets only the start color of the gradient.
                val startColor = Color.parseColor(model.confNavGradStartColor)
                val endColor = Color.parseColor(model.confNavGradEndColor)
                iNavigationBar.setNavGradientColor(startColor, endColor, isConfNavFull)
                iNavigationBar.setStatusBarBackgroundColor(startColor, true, isConfNavStatusBarBottom, isConfNavFull)
            }
        } catch (t: Exception) {
            Log.e(TAG, TAG, t)
            CrashReport.postCatchedException(Exception(ERROR_PREFIX + t.message))
        }
    }

    /**
     * 配置导航栏标题
     * @param model 标题配置模型
     * @param action 操作类型
     */
    private fun confNavTitle(model: ConfNavTitleModel?, action: String) {
        // Title position 2 is the main title and 3 is the subtitle, as stated in the class
        // documentation.
        try {
            // 先重置标题图片
            iNavigationBar.setTitleImage(null, -1, 2)

            // With no title model, "update" leaves both titles unchanged, while "reset" hides
            // both.
            if (model == null) {
                if (ACTION_RESET.equals(action, ignoreCase = true)) {
                    iNavigationBar.setTitleVisibility(View.GONE, 2)
                    iNavigationBar.setTitleVisibility(View.GONE, 3)
                }
                return
            }

            // 配置主标题
            model.mainTitleConfig?.let {
                // A detailed config takes precedence; confNavMainTitle is then ignored even if
                // set.
                confNavDetailTitle(it, 2, action)
            } ?: run {
                // An empty string counts as missing here, so it hides the title on "reset" and is
                // ignored on "update".
                if (!TextUtils.isEmpty(model.confNavMainTitle)) {
                    iNavigationBar.setTitleText(model.confNavMainTitle!!, 2)
                    iNavigationBar.setTitleVisibility(View.VISIBLE, 2)
                } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
                    iNavigationBar.setTitleVisibility(View.GONE, 2)
                }
            }

            // 配置副标题
            model.subTitleConfig?.let {
                // The subtitle follows the same precedence and rules as the main title, at
                // position 3.
                confNavDetailTitle(it, 3, action)
            } ?: run {
                if (!TextUtils.isEmpty(model.confNavSubTitle)) {
                    iNavigationBar.setTitleText(model.confNavSubTitle!!, 3)
                    iNavigationBar.setTitleVisibility(View.VISIBLE, 3)
                } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
                    iNavigationBar.setTitleVisibility(View.GONE, 3)
                }
            }
        } catch (t: Exception) {
            Log.e(TAG, TAG, t)
            CrashReport.postCatchedException(Exception(ERROR_PREFIX + t.message))
        }
    }

    /**
     * 配置详细标题内容
     * @param model 详细标题配置模型
     * @param titlePosition 标题位置（主标题或副标题）
     * @param action 操作类型
     */
    private fun confNavDetailTitle(model: ConfNavDetailTitleModel, titlePosition: Int, action: String) {
        // Unlike the plain title fields, these are checked for null rather than emptiness. An
        // empty title is therefore set as visible text.
        val title = model.title
        val titleImage = model.titleImage
        val titleColor = model.titleColor
        val titleAction = model.titleAction

        // 标题
        if (title != null) {
            iNavigationBar.setTitleText(title, titlePosition)
            iNavigationBar.setTitleVisibility(View.VISIBLE, titlePosition)
        } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
            iNavigationBar.setTitleVisibility(View.GONE, titlePosition)
        }

        // 标题颜色
        if (!StringUtil.isBlank(titleColor)) {
            // The titleFontSize and titleFontWeight steps below only apply values greater than
            // zero. Zero, negative or missing values leave the current setting unchanged.
            val color = Color.parseColor(titleColor)
            iNavigationBar.setTitleColor(color, titlePosition)
        }

        // 标题字体大小
        model.titleFontSize?.takeIf { it > 0 }?.let { fontSize ->
            iNavigationBar.setTitleFontSize(fontSize.toFloat(), titlePosition)
        }

        // 标题字体粗细
        model.titleFontWeight?.takeIf { it > 0 }?.let { fontWeight ->
            iNavigationBar.setTitleFontWeight(fontWeight, titlePosition)
        }

        // 标题图片
        if (!StringUtil.isBlank(titleImage)) {
            // When no imagePosition is given, 4 is passed as the position.
            val position = model.imagePosition ?: 4
            // The image is sent as Base64 text. A decode result of null is passed on to
            // setTitleImage unchanged.
            val bitmap = BitmapUtils.decodeBase64(titleImage)
            iNavigationBar.setTitleImage(bitmap, position, titlePosition)
        } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
            // On "reset" the image is cleared with position 0, whereas confNavTitle clears the
            // main title image with -1.
            iNavigationBar.setTitleImage(null, 0, titlePosition)
        }

        // 标题点击事件
        when {
            // A non-blank titleAction installs a listener that posts {"actionName": titleAction}
            // to the page on each tap.
            titleAction != null && !titleAction.isBlank() -> {
                iNavigationBar.setTitleClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val eventParam = JSONObject()
                        try {
                            eventParam.put("actionName", titleAction)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        jsBridge.executeAppEventToH5(eventParam)
                    }
                })
            }
            // An action that is present but blank removes the listener even on "update". A null
            // action removes it only on "reset".
            titleAction != null -> {
                iNavigationBar.setTitleClickListener(null)
            }
            ACTION_RESET.equals(action, ignoreCase = true) -> {
                iNavigationBar.setTitleClickListener(null)
            }
        }
    }

    /**
     * 配置左侧导航项
     * @param model 左侧导航配置模型
     * @param action 操作类型
     */
    private fun confNavLeft(model: ConfNavLeftModel?, action: String) {
        // Item position 0 is the left item.
        try {
            if (model != null) {
                // 左上角字符
                if (!TextUtils.isEmpty(model.confNavLeftText)) {
                    // The second argument is passed as false for every item text and image set
                    // here.
                    iNavigationBar.setItemText(model.confNavLeftText!!, false, 0)
                } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
                    iNavigationBar.setItemTextVisibility(View.GONE, 0)
                }

                // 左上角图片
                if (!TextUtils.isEmpty(model.confNavLeftImg)) {
                    // A missing unfollowItemColor counts as false, so setItemTintColor(null, 0) is
                    // then called after the image is set.
                    val unfollowItemColor = model.unfollowItemColor ?: false
                    val bitmap = BitmapUtils.decodeBase64(model.confNavLeftImg)
                    // If decoding fails and gives null, nothing changes for the image, even on
                    // "reset".
                    bitmap?.let {
                        // 按比例缩放图片
                        val scaleWidth = DimenUtils.baseWidth / 3f
                        // Both axes use the same factor. For example, a baseWidth of 6 gives 2.0,
                        // which doubles a 24×24 icon to 48×48, while a baseWidth of 3 keeps the
                        // original size.
                        val scaleHeight = DimenUtils.baseWidth / 3f
                        // 取得想要缩放的matrix参数
                        val matrix = Matrix()
                        matrix.postScale(scaleWidth, scaleHeight)
                        // 得到新的图片
                        val scaledBitmap = Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true)

                        // The scaled copy is what is shown; the decoded original is not passed on.
                        iNavigationBar.setItemImage(scaledBitmap, false, 0)
                        if (!unfollowItemColor) {
                            iNavigationBar.setItemTintColor(null, 0)
                        }
                    }
                } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
                    iNavigationBar.setItemImageVisibility(View.GONE, 0)
                }

                // 左上角点击事件
                if (!TextUtils.isEmpty(model.confNavLeftAction)) {
                    iNavigationBar.setItemClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val eventParam = JSONObject()
                            try {
                                // model is captured by the listener, so the action name sent is
                                // read when the tap happens.
                                eventParam.put("actionName", model.confNavLeftAction)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            jsBridge.executeAppEventToH5(eventParam)
                        }
                    }, 0)
                } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
                    iNavigationBar.setItemClickListener(null, 0)
                }
            } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
                // With no left model, "reset" hides the image and removes the listener but leaves
                // the left text as it is.
                iNavigationBar.setItemImageVisibility(View.GONE, 0)
                iNavigationBar.setItemClickListener(null, 0)
            }
        } catch (t: Exception) {
            Log.e(TAG, TAG, t)
            CrashReport.postCatchedException(Exception(ERROR_PREFIX + t.message))
        }
    }

    /**
     * 配置右侧导航项
     * @param model 右侧导航配置模型
     * @param action 操作类型
     */
    private fun confNavRight(model: ConfNavRightModel?, action: String) {
        try {
            // Item position 1 is the right item. The branches mirror confNavLeft.
            if (model != null) {
                // 右上角字符
                if (!TextUtils.isEmpty(model.confNavRightText)) {
                    iNavigationBar.setItemText(model.confNavRightText!!, false, 1)
                } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
                    iNavigationBar.setItemTextVisibility(View.GONE, 1)
                }

                // 右上角图片
                if (!TextUtils.isEmpty(model.confNavRightImg)) {
                    val unfollowItemColor = model.unfollowItemColor ?: false
                    val bitmap = BitmapUtils.decodeBase64(model.confNavRightImg)
                    // A failed decode leaves the right image unchanged.
                    bitmap?.let {
                        // 按比例缩放图片
                        val scaleWidth = DimenUtils.baseWidth / 3f
                        val scaleHeight = DimenUtils.baseWidth / 3f
                        // 取得想要缩放的matrix参数
                        val matrix = Matrix()
                        matrix.postScale(scaleWidth, scaleHeight)
                        // 得到新的图片
                        val scaledBitmap = Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true)

                        // setItemTintColor(null, 1) below is called only when unfollowItemColor is
                        // false or missing.
                        iNavigationBar.setItemImage(scaledBitmap, false, 1)
                        if (!unfollowItemColor) {
                            iNavigationBar.setItemTintColor(null, 1)
                        }
                    }
                } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
                    iNavigationBar.setItemImageVisibility(View.GONE, 1)
                }

                // 右上角点击事件
                if (!TextUtils.isEmpty(model.confNavRightAction)) {
                    iNavigationBar.setItemClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val eventParam = JSONObject()
                            try {
                                // Sends {"actionName": confNavRightAction} to the page through
                                // JSBridge.
                                eventParam.put("actionName", model.confNavRightAction)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            jsBridge.executeAppEventToH5(eventParam)
                        }
                    }, 1)
                } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
                    iNavigationBar.setItemClickListener(null, 1)
                }
            } else if (ACTION_RESET.equals(action, ignoreCase = true)) {
                // Unlike the left side, a missing right model on "reset" calls setItemVisibility
                // for the whole item rather than the image only.
                iNavigationBar.setItemVisibility(View.GONE, 1)
                iNavigationBar.setItemClickListener(null, 1)
            }
        } catch (t: Exception) {
            Log.e(TAG, TAG, t)
            CrashReport.postCatchedException(Exception(ERROR_PREFIX + t.message))
        }
    }

    /**
     * 配置Nav中元素（包含文字、图标）的颜色
     * @param model 基础配置模型
     * @param leftUnFollow 左侧元素是否不跟随元素颜色
     * @param rightUnFollow 右侧元素是否不跟随元素颜色
     */
    private fun confNavItemsColors(model: ConfNavBaseModel?, leftUnFollow: Boolean, rightUnFollow: Boolean) {
        try {
            // Without an item color nothing is recolored, whatever the unfollow flags say.
            if (model == null || TextUtils.isEmpty(model.confNavItemsColor)) {
                return
            }
            val color = Color.parseColor(model.confNavItemsColor)
            // The status bar elements always take the item color, whatever the per-item flags say.
            iNavigationBar.setStatusBarElementColor(color)
            // The flags are negated, so true means "apply". For example, left unfollow true and
            // right unfollow false give setItemsColor(color, false, true).
            iNavigationBar.setItemsColor(color, !leftUnFollow, !rightUnFollow)
        } catch (t: Exception) {
            Log.e(TAG, TAG, t)
            CrashReport.postCatchedException(Exception(ERROR_PREFIX + t.message))
        }
    }

    /**
     * 处理从URL传入的导航栏配置
     * @param url 包含配置参数的URL字符串
     */
    fun confNavFromUrl(url: String) {
        // An empty URL changes nothing; any other URL runs a full update, even one without
        // navigation parameters.
        if (TextUtils.isEmpty(url)) {
            return
        }
        // 解析URL参数
        val paramsMap = URLUtils.getURLRequestMap(url)

        // 构建ConfNavBaseModel
        val confNavBaseModel = ConfNavBaseModel(
            paramsMap[KEY_VIEW_LAYOUT],
            paramsMap[KEY_CONF_NAV_BG_COLOR],
            paramsMap[KEY_CONF_NAV_GRAD_START_COLOR],
            paramsMap[KEY_CONF_NAV_GRAD_END_COLOR],
            paramsMap[KEY_CONF_NAV_ITEMS_COLOR]
        )

        // 构建虚拟的ConfNavModel
        val syntheticModel = ConfNavModel(
            ACTION_UPDATE,
            confNavBaseModel,
            null,
            null,
            null
        )

        // 调用正常的confNav方法处理
        confNav(syntheticModel)
    }

    /**
     * 格式化颜色值，确保所有颜色字段都包含#
     * @param model 需要格式化的配置模型
     * @return 格式化后的配置模型
     */
    private fun formattingColorValue(model: ConfNavBaseModel): ConfNavBaseModel {
        // A # anywhere in the value counts as present. For example, "ff8800" becomes "#ff8800",
        // while "#ff8800" and "ff#8800" are left as they are.
        if (!TextUtils.isEmpty(model.confNavBgColor)) {
            val value = model.confNavBgColor!!
            if (!value.contains("#")) {
                model.confNavBgColor = "#$value"
            }
        }
        if (!TextUtils.isEmpty(model.confNavGradStartColor)) {
            val value = model.confNavGradStartColor!!
            if (!value.contains("#")) {
                model.confNavGradStartColor = "#$value"
            }
        }
        if (!TextUtils.isEmpty(model.confNavGradEndColor)) {
            val value = model.confNavGradEndColor!!
            if (!value.contains("#")) {
                model.confNavGradEndColor = "#$value"
            }
        }
        if (!TextUtils.isEmpty(model.confNavItemsColor)) {
            val value = model.confNavItemsColor!!
            if (!value.contains("#")) {
                model.confNavItemsColor = "#$value"
            }
        }
        // The same instance is returned, so the caller's model also holds the prefixed values.
        return model
    }
}
