/*
 * A Thread that holds a RunningCallback whose getRunningState answer stays available to its code.
 */
package com.quavivik.hjclasstv.utils

class BreakableThread : Thread {

    var runningCallback: RunningCallback? = null

    interface RunningCallback {
        fun getRunningState(): Boolean
    }

    constructor(callback: RunningCallback) : super() {
        this.runningCallback = callback
    }

}
