package com.pelneto.listeners;

/**
 * Scroll movement of a list reported to its host.
 */
public interface MyScrollListener
{
}
