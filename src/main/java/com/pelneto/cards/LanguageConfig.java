package com.pelneto.cards;

/**
 * LanguageConfig.
 */
public class LanguageConfig
{
}
