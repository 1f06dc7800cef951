package com.pelneto.listeners;

/**
 * Actions of the header rows of the follow lists (invite, connect).
 */
public interface AdapterListener
{
}
