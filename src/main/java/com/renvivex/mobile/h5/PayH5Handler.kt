/*
 * Runs payment commands that an H5 page sends through a JS bridge, with each numeric command code
 * mapped to a handler in handlerMap. Command 40000 turns the page's order JSON into a PayOrder,
 * pays through the WEIXIN channel and reports the outcome to the page. Command 40001 stores the
 * name of the JS function that receives that outcome, and 40003 answers a support query. The page
 * must send 40001 before a payment finishes, because results are dropped while no callback name is
 * stored.
 */
package com.renvivex.mobile.h5

import android.content.Context
import android.util.Log
import com.renvivex.mobile.h5.bridge.JSBridge
import com.renvivex.mobile.h5.bridge.JsonCommandHandler
import com.renvivex.mobile.h5.model.OrderInfo
import com.renvivex.mobile.json.GsonFactory
import com.renvivex.mobile.pay.PayChannelFactory
import com.renvivex.mobile.pay.PayListener
import com.renvivex.mobile.pay.PayModule
import com.renvivex.mobile.pay.PayType
import com.renvivex.mobile.pay.order.PayOrder
import org.json.JSONObject

class PayH5Handler(private val context: Context) : JsonCommandHandler() {

    private var jsBridge: JSBridge? = null
    /**
     * Null until command 40001 arrives, and each later 40001 replaces it, so results go to the
     * most recently registered function.
     */
    private var payResultCallbackAction: String? = null

    init {
        // Runs during construction, so handlerMap is filled before Builder.create assigns
        // jsBridge.
        initHandler()
    }

    override fun initHandler() {
        handlerMap[40000] = {
            if (it != null && it.has("extras")) {
                val extras = it.getJSONObject("extras")
                val orderInfoModel = GsonFactory.create().fromJson(extras.toString(), OrderInfo::class.java)

                val payOrder = PayOrder()
                payOrder.orderId = orderInfoModel.orderId
                payOrder.payInfo = getOrderModelSignature(orderInfoModel)
                // Writes to the shared PayModule instance, so its appId always reflects the latest
                // order handled.
                PayModule.getInstance().appId = orderInfoModel.orderInfo.appId

                val resultObj = JSONObject()
                val orderInfoObj = JSONObject()
                orderInfoObj.put("orderId", orderInfoModel.orderId)
                orderInfoObj.put("productId", orderInfoModel.productId)
                resultObj.put("orderInfo", orderInfoObj)

                // resultObj and errorObj are captured by every listener callback, and each outcome
                // overwrites successful, errorCode and errMsg before sending. For example, a
                // cancel sends successful=false with errorCode -2.
                val errorObj = JSONObject()

                // If the factory returns null, pay is skipped and the page never receives a
                // result.
                val payChannel = PayChannelFactory.create(PayType.WEIXIN)
                payChannel?.pay(payOrder, object : PayListener {

                    override fun onStart() {
                        Log.d(TAG, "onStartPay")
                    }

                    override fun onSuccess() {
                        Log.d(TAG, "onPaySucceed")
                        resultObj.put("successful", true)
                        errorObj.put("errorCode", 0)
                        errorObj.put("errMsg", context.getString(R.string.pay_succeed))
                        resultObj.put("error", errorObj)
                        sendPayResultToH5(resultObj)
                    }

                    override fun onCancel() {
                        Log.d(TAG, "onCancelPay")
                        resultObj.put("successful", false)
                        errorObj.put("errorCode", -2)
                        errorObj.put("errMsg", context.getString(R.string.pay_cancel))
                        resultObj.put("error", errorObj)
                        sendPayResultToH5(resultObj)
                    }

                    override fun onError(errorCode: Int) {
                        Log.d(TAG, "onPayFailed")
                        resultObj.put("successful", false)
                        // The channel's errorCode parameter is not forwarded, so the page always
                        // gets -1. onNotSupported also sends -1, and only errMsg tells the two
                        // cases apart.
                        errorObj.put("errorCode", -1)
                        errorObj.put("errMsg", context.getString(R.string.pay_failed))
                        resultObj.put("error", errorObj)
                        sendPayResultToH5(resultObj)
                    }

                    override fun onNotSupported() {
                        Log.d(TAG, "onEnvironmentNoReady")
                        resultObj.put("successful", false)
                        errorObj.put("errorCode", -1)
                        errorObj.put("errMsg", context.getString(R.string.pay_environment_no_ready))
                        resultObj.put("error", errorObj)
                        sendPayResultToH5(resultObj)
                    }
                })
            }
        }

        handlerMap[40001] = {
            if (it != null && it.has("extras")) {
                val extras = it.getJSONObject("extras")
                // org.json getString throws a JSONException when callbackFunction is absent,
                // leaving the previous callback name unchanged.
                payResultCallbackAction = extras.getString("callbackFunction")
            }
        }

        /**
         * TODO 后期要校验 productId 和 orderId是否有效，即是否一致
         */
        handlerMap[40002] = {
            if (it != null && it.has("extras")) {
                val productId: String = it.getJSONObject("extras").getString("productId")
            }
        }

        handlerMap[40003] = { jsonObject ->
            if (jsonObject != null && jsonObject.has("extras")) {
                val extras = jsonObject.getJSONObject("extras")
                val callbackFunction = extras.getString("callbackFunction")
                val resultObj = JSONObject()
                // Replies with supportType 0 whatever the request contains.
                resultObj.put("supportType", 0)
                // This reply goes to the callback named in this request, not to
                // payResultCallbackAction, and it is wrapped by buildAppToJsEvent.
                val appToJsEvent = jsBridge!!.buildAppToJsEvent(callbackFunction, resultObj)
                jsBridge!!.executeAppEventToH5(appToJsEvent)
            }
        }
    }

    /**
     * Builds the {actionName, params} event by hand. A null or blank callback name means the
     * result is discarded without any log entry.
     */
    private fun sendPayResultToH5(resultObj: JSONObject) {
        if (!payResultCallbackAction.isNullOrBlank()) {
            val appToJsEvent = JSONObject()
            appToJsEvent.put("actionName", payResultCallbackAction!!)
            appToJsEvent.put("params", resultObj)
            jsBridge!!.executeAppEventToH5(appToJsEvent)
        }
    }

    /**
     * create is the only code shown that sets jsBridge. A handler built directly with the
     * constructor keeps it null, so command 40003 or any payment result would throw at the !!
     * dereference.
     */
    class Builder(private var context: Context, private val jsBridge: JSBridge) {

        fun create(): PayH5Handler {
            val handler = PayH5Handler(context)
            handler.jsBridge = jsBridge
            return handler
        }
    }

    /**
     * Builds a query string with the keys in a fixed order, for example
     * "appid=a&noncestr=n&partnerid=p&prepayid=x&timestamp=1&sign=s". Values are joined unescaped.
     */
    private fun getOrderModelSignature(model: OrderInfo): String {
        val orderInfoModel = model.orderInfo
        return "appid=" + orderInfoModel.appId + "&noncestr=" + orderInfoModel.nonceStr +
            "&partnerid=" + orderInfoModel.partnerId +
            "&prepayid=" + orderInfoModel.prepayId + "&timestamp=" + orderInfoModel.timestamp +
            "&sign=" + orderInfoModel.sign
    }

    companion object {
        private const val TAG = "pay_h5"
    }

}
