package com.pelneto.tasks;

/**
 * Progress, success and failure of a long task.
 */
public interface ProgressCallback
{
}
