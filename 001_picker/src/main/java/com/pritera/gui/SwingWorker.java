package com.pritera.gui;

import java.util.concurrent.ExecutionException;

/**
 * Runs construct() off the event thread, then finished() on the event thread, where getValue()
 * gives what construct() returned. The thread work is handed on to javax.swing.SwingWorker.
 */
public abstract class SwingWorker {

    private Object value;

    private final javax.swing.SwingWorker<Object, Void> worker = new javax.swing.SwingWorker<Object, Void>() {

        protected Object doInBackground() {
            return construct();
        }

        @Override
        protected void done() {
            try {
                value = get();
            } catch (InterruptedException | ExecutionException ex) {
                throw new IllegalStateException(ex);
            }
            finished();
        }
    };

    /** Computes the value; runs off the event thread. */
    public abstract Object construct();

    /** Runs on the event thread after construct() has returned. */
    public void finished() {
    }

    public Object getValue() {
        return value;
    }

    public void start() {
        worker.execute();
    }
}
