package com.renvivex.mobile.ui

/**
 * Where the page content sits against the navigation bar: over the whole screen, below the bar, or
 * below the status bar only (the bar then lies over the content).
 */
interface IDisplayContainer {

    fun showFullScreen()

    fun showBelowNavBar()

    fun showBelowStatusBar()
}
