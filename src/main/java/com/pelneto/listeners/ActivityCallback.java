package com.pelneto.listeners;

/**
 * Changes made from a sheet or dialog (created, updated, added, removed, followed) reported to its host.
 */
public interface ActivityCallback
{
}
