package com.pelneto.tasks.account;

/**
 * Account changes (sign in, sign out, profile) reported to a screen.
 */
public interface Listener
{
}
