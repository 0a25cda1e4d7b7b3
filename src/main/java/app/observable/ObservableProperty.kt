package app.observable

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base implementation of a read/write property delegate that calls
 * [beforeChange] and [afterChange] around every change of the stored value.
 * @param initialValue the initial value of the property.
 */
abstract class ObservableProperty<T>(initialValue: T) :
    ReadWriteProperty<Any?, T> {

    private var value: T = initialValue

    /**
     * The callback which is called before a change to the property value is attempted.
     * The value of the property hasn't been changed yet, when this callback is invoked.
     * If the callback returns `true` the value of the property is being set to the new value,
     * and if the callback returns `false` the new value is discarded and the property remains its old value.
     */
    open fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean = true

    /**
     * The callback which is called after the change of the property is made.
     * The value of the property has already been changed when this callback is invoked.
     */
    abstract fun afterChange(property: KProperty<*>, oldValue: T, newValue: T)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value
    /**
     * The old value is read before beforeChange runs, so both callbacks receive the value that was
     * stored when the set began.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val oldValue = this.value
        // A false result returns here, so the stored value stays unchanged and afterChange is not
        // called.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        // The new value is stored before afterChange, so reading the property inside afterChange
        // already returns the new value.
        this.value = value
        afterChange(property, oldValue, value)
    }

    override fun toString(): String = "ObservableProperty(value=$value)"
}
