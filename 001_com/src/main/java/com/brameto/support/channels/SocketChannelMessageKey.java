/*
 * Names the error messages the socket channel wrappers raise; the name of each constant is passed
 * as the message key.
 */
package com.brameto.support.channels;

/**
 * Keys of the socket channels' error messages.
 */
public enum SocketChannelMessageKey
{
    SOCKET_CLOSED,
    SOCKET_READ_ERR,
    SOCKET_WRITE_ERR,
    TLS_SETUP_ERR,
    TLS_ERR,
    TLS_HOSTNAME_VALIDATION_ERR_JVM_NOT_CAPABLE,
    TLS_HOSTNAME_VERIFICATION_ERR_JVM_PREVENTING_ACCESS,
    TLS_HOSTNAME_VERIFICATION_ERR
}
