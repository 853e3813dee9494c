/*
 * Fans one call out to many listeners through a reflective dynamic proxy that is built once and
 * cached. The listener list is copied under the lock before each dispatch, so a callback can add
 * or remove listeners without breaking the loop.
 */
package com.ralrano.listeners;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners registered for a set of listener interfaces. getListener() returns one object
 * that implements all of them; a call on it is handed to every registered listener that
 * implements the called method's interface.
 */
public class MPSMonitorProxy implements InvocationHandler {

    private final Class<?>[] interfaces;
    private final List<Object> listeners = new ArrayList<Object>();
    private Object proxy;

    public MPSMonitorProxy(Class<?>... interfaces) {
        this.interfaces = interfaces;
    }

    public synchronized void addListener(Object listener) {
        // Null and already-registered (equal) listeners are ignored, so each listener is called at
        // most once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getListener() {
        if (proxy == null) {
            // The proxy implements every interface given to the constructor. The cast in
            // getListener is unchecked, so asking for a type outside that set fails with
            // ClassCastException at the caller.
            proxy = Proxy.newProxyInstance(MPSMonitorProxy.class.getClassLoader(), interfaces, this);
        }
        return (T) proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(method.getName())) {
                // equals compares identity with the proxy; other Object methods, such as hashCode
                // and toString, run on this handler.
                return proxy == args[0];
            }
            return method.invoke(this, args);
        }
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<Object>(listeners);
        }
        Object result = null;
        for (Object listener : targets) {
            if (method.getDeclaringClass().isInstance(listener)) {
                try {
                    // With several matching listeners the last one's return value wins. With none
                    // the result is null, which throws NullPointerException when the method
                    // returns a primitive.
                    result = method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the listener's own exception to the caller; the remaining listeners
                    // are not called.
                    throw e.getCause();
                }
            }
        }
        return result;
    }
}
