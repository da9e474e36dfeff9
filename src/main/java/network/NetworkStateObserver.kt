// Tells its listeners when the phone goes online or offline
package network

import java.util.concurrent.CopyOnWriteArraySet

abstract class NetworkStateObserver {
    interface Listener {
        fun onStateChanged(state: Boolean)
    }

    /**
     * Copy-on-write set: listeners may add or remove themselves during notifyState without
     * breaking iteration. Adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    protected fun notifyState(state: Boolean) = listeners.forEach { it.onStateChanged(state) }
}
