package com.renvivex.picbook.base.util

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renvivex.picbook.base.BaseModuleConfig
import com.renvivex.picbook.base.R

/**
 * Runtime permissions. The necessary ones (storage, code 1) are asked on first start; once they
 * were asked and are still missing, a dialog offers the app's system settings instead and tells
 * the activity (an IPermissionListener) which way the user went.
 */
object PermissionHelper {

    private const val REQUEST_NECESSARY = 1
    private const val REQUEST_LOCATION = 21

    private val NECESSARY_PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    private val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /** Set once the system was asked for the necessary permissions in this process. */
    private var mNecessaryRequested = false

    @JvmStatic
    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(BaseModuleConfig.getInstance().context, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    /** isPermissionGranted as PermissionUtils callers name it. */
    @JvmStatic
    fun hasPermission(permission: String): Boolean = isPermissionGranted(permission)

    @JvmStatic
    fun isNecessaryPermissionGranted(): Boolean {
        return NECESSARY_PERMISSIONS.all { isPermissionGranted(it) }
    }

    @JvmStatic
    fun isLocationGranted(): Boolean {
        return LOCATION_PERMISSIONS.any { isPermissionGranted(it) }
    }

    @JvmStatic
    fun requestPermission(activity: Activity, requestCode: Int, vararg permissions: String) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * The first time the system asks; after that the settings dialog shows, so a denial does not
     * ask again on every result.
     */
    @JvmStatic
    fun requestNecessaryPermissions(activity: Activity) {
        if (isNecessaryPermissionGranted()) {
            return
        }
        if (mNecessaryRequested) {
            showSettingsDialog(activity)
            return
        }
        mNecessaryRequested = true
        requestPermission(activity, REQUEST_NECESSARY, *NECESSARY_PERMISSIONS)
    }

    @JvmStatic
    fun requestStoragePermission(activity: Activity) {
        requestNecessaryPermissions(activity)
    }

    @JvmStatic
    fun requestLocationPermission(activity: Activity) {
        requestPermission(activity, REQUEST_LOCATION, *LOCATION_PERMISSIONS)
    }

    private fun showSettingsDialog(activity: Activity) {
        val listener = activity as? IPermissionListener
        AlertDialog.Builder(activity)
            .setTitle(R.string.base_permission_settings_title)
            .setMessage(R.string.base_permission_settings_message)
            .setCancelable(false)
            .setPositiveButton(R.string.base_permission_settings_go) { _, _ ->
                listener?.onPermissionSet()
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.packageName, null)))
            }
            .setNegativeButton(R.string.base_permission_settings_cancel) { _, _ ->
                listener?.onPermissionCancel()
            }
            .show()
    }

    /**
     * Told whether the user went to the system settings (onPermissionSet) or cancelled.
     */
    interface IPermissionListener {
        fun onPermissionSet()

        fun onPermissionCancel()
    }
}
