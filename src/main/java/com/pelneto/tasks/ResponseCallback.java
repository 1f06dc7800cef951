package com.pelneto.tasks;

/**
 * Receives a server response.
 */
public interface ResponseCallback
{
}
