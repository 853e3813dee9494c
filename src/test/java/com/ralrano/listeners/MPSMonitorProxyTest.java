/*
 * Checks that MPSMonitorProxy, given the listener interfaces it serves, passes a call on its
 * getListener object to the registered listeners of the matching interface, and stops once they
 * are removed.
 */
package com.ralrano.listeners;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MPSMonitorProxyTest {

    /** A call on the proxy reaches every registered listener of that interface, and only those. */
    @Test
    public void handsEachCallToTheListenersOfItsInterface() {
        // Each listener appends here, so the final contents show which calls arrived and in what
        // order.
        final List<String> calls = new ArrayList<String>();
        MPSMonitorProxy proxy = new MPSMonitorProxy(OnTaskRefreshListener.class, OnHeadChangeListener.class);
        OnTaskRefreshListener tasks = new OnTaskRefreshListener() {
            @Override
            public void onTaskRefresh() {
                calls.add("tasks");
            }
        };
        OnHeadChangeListener head = new OnHeadChangeListener() {
            @Override
            public void onHeadChanged(String icon) {
                calls.add("head " + icon);
            }
        };
        proxy.addListener(tasks);
        proxy.addListener(head);

        ((OnTaskRefreshListener) proxy.getListener()).onTaskRefresh();
        ((OnHeadChangeListener) proxy.getListener()).onHeadChanged("a.png");
        proxy.removeListener(tasks);
        ((OnTaskRefreshListener) proxy.getListener()).onTaskRefresh();
        proxy.removeAllListeners();
        ((OnHeadChangeListener) proxy.getListener()).onHeadChanged("b.png");

        assertEquals("[tasks, head a.png]", calls.toString());
    }
}
