package com.pritera.picker;

/**
 * Told of each entry that a Picker highlights. isFinal is false for the fanfare's passing
 * highlights and true for the one entry drawn. Calls come on the event dispatch thread.
 */
public interface Listener
{
    void itemSelected(int itemIndex, boolean isFinal);
}
