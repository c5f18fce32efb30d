package com.calmemex.toymail.cloudapps.listeners;

/**
 * Common type of the listeners passed to the cloud app holders.
 */

public interface CloudAppListener {
}
