package com.pelneto.tasks;

/**
 * Receives loaded magazine items.
 */
public interface MagazineListener
{
}
