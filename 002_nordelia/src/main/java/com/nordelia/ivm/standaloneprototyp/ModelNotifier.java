/*
 * Base class that lets subclasses publish java.beans property-change events to registered
 * listeners; null listeners and null property names are ignored rather than passed to
 * PropertyChangeSupport.
 */
package com.nordelia.ivm.standaloneprototyp;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ModelNotifier {
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public final void addPropertyChangeListener(final PropertyChangeListener listener) {
        if (listener != null) {
            listeners.addPropertyChangeListener(listener);
        }
    }

    /**
     * PropertyChangeSupport sends nothing when old and new values are equal and non-null.
     */
    public final void firePropertyChange(final String propName, final Object oldValue, final Object newValue) {
        if (propName != null) {
            listeners.firePropertyChange(propName, oldValue, newValue);
        }
    }

    public final void removePropertyChangeListener(final PropertyChangeListener listener) {
        if (listener != null) {
            listeners.removePropertyChangeListener(listener);
        }
    }
}
