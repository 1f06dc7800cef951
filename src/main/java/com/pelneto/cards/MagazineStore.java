package com.pelneto.cards;

/**
 * MagazineStore.
 */
public class MagazineStore
{
}
