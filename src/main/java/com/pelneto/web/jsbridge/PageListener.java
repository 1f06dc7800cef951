package com.pelneto.web.jsbridge;

/**
 * Page events of a web page handed to its fragment.
 */
public interface PageListener
{
}
