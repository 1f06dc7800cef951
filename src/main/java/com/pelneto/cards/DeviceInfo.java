package com.pelneto.cards;

/**
 * DeviceInfo.
 */
public class DeviceInfo
{
}
