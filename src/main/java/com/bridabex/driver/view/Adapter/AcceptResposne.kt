/*
 * Callback that reports an order id together with a chosen status.
 */
package com.bridabex.driver.view.Adapter

interface AcceptResposne {
    fun message(orderid: String, status: String)
}
