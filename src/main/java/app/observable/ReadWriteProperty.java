package app.observable;

import kotlin.reflect.KProperty;

/** Read-write property delegate. */
public interface ReadWriteProperty {
    /** Returns the value of the property for the given object. */
    Object getValue(Object thisRef, KProperty<?> property);

    /** Sets the value of the property for the given object. */
    void setValue(Object thisRef, KProperty<?> property, Object value);
}
