package com.pritera.picker;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Draws one index of the names at random and tells the listeners. With fanfare on, highlights
 * first step through the entries at a slowing pace, ending on the drawn one, and the window stays
 * responsive meanwhile.
 */
public class Picker
{
    private final List<Listener> listeners = new ArrayList<Listener>();
    private List<String> names = new ArrayList<String>();
    private boolean fanfare;

    public void addListener(Listener listener){listeners.add(listener);}

    public void setNames(List<String> names){this.names = names;}

    public void setFanfare(boolean fanfare){this.fanfare = fanfare;}

    public void pick()
    {
        final int size = names.size();
        // Math.random() is below 1, so the index stays below size.
        final int index = (int) (Math.random() * size);
        if (!fanfare)
        {
            fire(index, true);
            return;
        }
        new SwingWorker<Object, Integer>()
        {
            protected Object doInBackground() throws Exception
            {
                // The delay starts at 0 to 99 ms and grows by 50 per highlight until it passes
                // 400, which gives 7 to 9 highlights; they are counted first so the last one
                // comes just before the drawn entry.
                long firstSleepTime = (long) (100.0 * Math.random());
                int steps = 0;
                for (long sleepTime = firstSleepTime; sleepTime <= 400; sleepTime += 50)
                    steps++;
                long sleepTime = firstSleepTime;
                for (int step = steps; step > 0; step--)
                {
                    final int i = ((index - step) % size + size) % size;
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run(){fire(i, false);}
                    });
                    Thread.sleep(sleepTime);
                    sleepTime += 50;
                }
                return null;
            }

            protected void done(){fire(index, true);}
        }.execute();
    }

    private void fire(int itemIndex, boolean isFinal)
    {
        for (Listener listener : listeners)
            listener.itemSelected(itemIndex, isFinal);
    }
}
