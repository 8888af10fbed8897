/*
 * Bridges BitmapLoader to the share module's bitmap hook: PicBookApplication passes this object to
 * SocialShareModule.init, and onLoad relays start, failure and completion.
 */
package com.renvivex.picbook

import android.graphics.Bitmap
import com.renvivex.mobile.socialshare.IOnBitmapLoadCallback
import com.renvivex.mobile.socialshare.IOnOuterBitmapLoadListener
import com.renvivex.picbook.base.util.BitmapLoader

object ShareImageLoader : IOnOuterBitmapLoadListener {

    override fun onLoad(url: String?, onBitmapLoadCallback: IOnBitmapLoadCallback) {
        // The url is passed through as given, including null.
        BitmapLoader.loadBitmap(url, object : IOnBitmapLoadCallback {
            override fun onLoadStart() {
                onBitmapLoadCallback.onLoadStart()
            }

            override fun onLoadFailed() {
                onBitmapLoadCallback.onLoadFailed()
            }

            override fun onLoadCompleted(bitmap: Bitmap) {
                onBitmapLoadCallback.onLoadCompleted(bitmap)
            }
        })
    }
}
