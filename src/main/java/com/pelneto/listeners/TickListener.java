/*
 * Single-method callback invoked once per tick, with no arguments.
 */
package com.pelneto.listeners;

public interface TickListener {
    public void onTick();
}
