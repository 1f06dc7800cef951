package com.pelneto.tasks;

/**
 * A screen that receives loaded buzz posts (see AccountActions.BuzzLoadListener, which the tasks
 * take).
 */
public interface BuzzLoadListener extends AccountActions.BuzzLoadListener
{
}
