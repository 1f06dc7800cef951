package com.pelneto.listeners;

/**
 * Page load progress of a web view reported to its fragment.
 */
public interface NavigationListener
{
}
