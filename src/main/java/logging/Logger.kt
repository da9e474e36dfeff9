// App log, written through Timber
package logging

import timber.log.Timber

object Logger {
    /**
     * Both return the Logger object itself.
     */
    val tree get() = this
    val instance get() = this

    /**
     * log and d both write at debug level.
     */
    fun log(message: String, vararg args: Any?) = Timber.d(message, *args)
    fun d(message: String) = Timber.d(message)
    fun info(message: String, vararg args: Any?) = Timber.i(message, *args)
    fun warn(message: String, vararg args: Any?) = Timber.w(message, *args)
}
