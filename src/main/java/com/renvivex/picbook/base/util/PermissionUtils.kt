package com.renvivex.picbook.base.util

/**
 * PermissionHelper under the name ConfigDeviceInfo uses.
 */
typealias PermissionUtils = PermissionHelper
