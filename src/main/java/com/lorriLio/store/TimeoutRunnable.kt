package com.lorriLio.store

/**
 * The home screen's 10 s session timeout of the ad check. AdInitTask removes it from the handler
 * once the ad host has answered.
 */
fun interface TimeoutRunnable : Runnable
