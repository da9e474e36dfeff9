package handlers

import logging.Logger

/**
 * Only logs. It has no state, so the single INSTANCE is shared.
 */
class ChannelCloseRunnable : Runnable {
    override fun run() {
        Logger.log("Remote end hung up")
    }

    companion object {
        @JvmField
        val INSTANCE = ChannelCloseRunnable()
    }
}
