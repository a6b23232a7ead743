/*
 * Callback that receives the Datas entry of a chosen order.
 */
package com.bridabex.driver.view.Adapter

import com.bridabex.driver.model.Datas

interface NewOrderDetailsInterface {
    fun neworderdetails(orders: Datas)

}
