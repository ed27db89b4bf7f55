package com.brameto.client.communication;

import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dispatcher manager keeps track of registered dispatchers and stops them all on shutdown.
 */
public class DispatcherManager {
    /**
     * A concurrent set lets add and remove run while stopAll iterates, without
     * ConcurrentModificationException.
     */
    private static final Set<Dispatcher> m_dispatcherSet =
            Collections.newSetFromMap(new ConcurrentHashMap<Dispatcher, Boolean>());

    static {
        // Registered once, when this class is first loaded.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                DispatcherManager.stopAll();
            }
        });
    }

    /**
     * Add a dispatcher.
     *
     * @param dispatcher the dispatcher
     */
    public static void add(final Dispatcher dispatcher) {
        m_dispatcherSet.add(dispatcher);
    }

    /**
     * Remove a dispatcher so that it is no longer referenced.
     *
     * @param dispatcher the dispatcher to remove
     */
    public static void remove(final Dispatcher dispatcher) {
        m_dispatcherSet.remove(dispatcher);
    }

    /**
     * Stop all the registered dispatchers.
     */
    private static void stopAll() {
        // Stop all first, then wait for each to be stopped.
        Queue<Dispatcher> dispatchers = new ArrayDeque<>();

        // All dispatchers are asked to stop before any wait, so they shut down in parallel rather
        // than one after another.
        for (Dispatcher dispatcher : m_dispatcherSet) {
            dispatcher.stop();
            dispatchers.add(dispatcher);
        }

        m_dispatcherSet.clear();

        for (Dispatcher dispatcher : dispatchers) {
            try {
                dispatcher.waitForStopped();
                dispatcher.closeSelector();
            } catch (ErrorException ignore) {
            }
        }
    }
}
