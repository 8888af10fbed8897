/*
 * Routes permission outcomes for MainPageWebActivity: a denial with request code 19 calls
 * requestAudioFailure, while grants and other codes do nothing and no rationale is requested.
 */
package com.renvivex.picbook

import com.zhy.m.permission.PermissionProxy

class `MainPageWebActivity$$PermissionProxy` : PermissionProxy<MainPageWebActivity> {
    override fun denied(webActivity: MainPageWebActivity, requestCode: Int) {
        when (requestCode) {
            19 -> webActivity.requestAudioFailure()
        }
    }

    override fun grant(webActivity: MainPageWebActivity, requestCode: Int) {
    }

    override fun needShowRationale(requestCode: Int): Boolean {
        return false
    }

    override fun rationale(webActivity: MainPageWebActivity, requestCode: Int) {
    }
}
