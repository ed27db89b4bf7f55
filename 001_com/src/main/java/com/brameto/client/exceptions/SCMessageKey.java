package com.brameto.client.exceptions;

/**
 * Keys of the client's error messages.
 */
public enum SCMessageKey
{
   /**
    * Adding or renaming a constant changes the set of message keys the client can raise.
    */
   COMM_MESSAGE_TIMEOUT,
   COMM_PROTOCOL_ERR,
   CONNECT_FAILURE,
   DRIVER_DEFAULT_PROP_ERR,
   FUNC_NOT_SUPPORTED,
   INCORRECT_TYPE,
   INVALID_NULL_ARG_ERR,
   INVALID_NUM_RESPONSES,
   INVALID_SERVERS,
   PROPERTY_SERVER_TIMEOUT,
   UNABLE_RETRIEVE_DATA,
   CONNECTION_DEAD,
   // invalid error from isAuthNecessary
   FAILED_IS_AUTH,
   // Server does not support Kerberos
   KERBEROS_NOT_SUPPORTED,
   // Server does not enable Kerberos
   KERBEROS_NOT_ENABLED,
   INTERNAL_ERROR,
   COMMUNICATION_ERROR,
   EXECUTION_CANCELLED,
   INVALID_RESPONSE_SIZE,
   INVALID_ARG_TRUSTSTORE_PATH,
   INVALID_ARG_TRUSTSTORE_PASSWORD,
   SSL_SETUP_ERR,
   PROTOCOL_VERSION_NOT_SUPPORTED,
   SERVER_MODIFIED_SETTING,
   INVALID_CHIME_RESPONSE,
   INVALID_SLICK_DATA,
   SLICK_VERSION_NOT_SUPPORTED,
   PROPERTY_NOT_SUPPORTED
}
