package com.brameto.client.communication;

/**
 * Listener for multi operation streams that respond to requests with the key of a clone.
 */
interface ICloneObserver {
    /**
     * Update the key of the clone.
     *
     * @param key the key of the clone
     */
    void setCloneKey(byte[] key);
}
