package com.pelneto.cards;

/**
 * DataSaver.
 */
public class DataSaver
{
}
