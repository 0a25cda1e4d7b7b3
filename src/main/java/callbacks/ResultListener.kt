/*
 * Callback for the id of a picked drop-down value; key may be null.
 */
package callbacks

/**
 * The drop-down value listener: gets the id of the picked value.
 */
interface ResultListener {
    fun onResult(key: Int?)
}
