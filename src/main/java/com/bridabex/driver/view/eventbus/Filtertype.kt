package com.bridabex.driver.view.eventbus

/**
 * The sticky EventBus event posted with the text of each push message.
 */
class Filtertype(val message: String)
