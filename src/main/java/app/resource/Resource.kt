// State of data loaded for a screen: status, data, error message
package app.resource

/**
 * Status tells which of data and message applies. Both may be null.
 */
class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    enum class Status { SUCCESS, ERROR, LOADING }
}
