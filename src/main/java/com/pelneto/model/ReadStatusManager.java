package com.pelneto.model;

/**
 * Which stories were read.
 */
public class ReadStatusManager
{
}
