package app.observable;

import reflect.PropertyRef;

/** Read-write property delegate. */
public interface ReadWriteProperty {
    /** Returns the value of the property for the given object. */
    Object getValue(Object thisRef, PropertyRef property);

    /** Sets the value of the property for the given object. */
    void setValue(Object thisRef, PropertyRef property, Object value);
}
