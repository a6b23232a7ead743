package com.bridabex.driver

import com.bridabex.driver.view.activity.MainActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : HostTest() {

    @Test
    fun launcherWithLocationGrantedAndNobodyStoredMovesOnToLogin() {
        grantLocation()
        val splash = launch()
        waitForStart(splash, MainActivity::class.java, 8_000)
    }
}
