package com.brameto.support.channels;

import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

/**
 * This class is used to enable hostname validation for an SSL connection.
 */
public final class HostNameValidator implements IHostNameValidator {
  /**
   * Enable hostname validation for the given SSLEngine using reflection.
   *
   * @param sslEngine SSLEngine on which we want to enable hostname validation.
   * @param log ILogger used to log errors.
   * @throws ErrorException if hostname validation cannot be enabled.
   */
  @Override
  public void enableHostnameValidation(final SSLEngine sslEngine,
                              final ILogger log)
    throws ErrorException {
    // The method is called through reflection, so this code still compiles and loads on JVMs where
    // it is absent; on those JVMs it fails with a clear error instead.
    try {
      // Java 7 and higher only.
      SSLParameters sslParams =
        new SSLParameters();

      Method setEndpointIdAlgorithm =
        sslParams.getClass()
          .getMethod("setEndpointIdentificationAlgorithm", String.class);

      // "HTTPS" makes the TLS handshake check the server certificate against the peer host the
      // engine was created with.
      setEndpointIdAlgorithm.invoke(sslParams, "HTTPS");
      // The new parameters replace the engine's current parameters, including any settings made
      // earlier.
      sslEngine.setSSLParameters(sslParams);
    } catch (NoSuchMethodException e) {
      // Lookup and argument failures both mean this JVM cannot do the check, so they share the
      // same message key.
      LogUtilities.logError(e, log);
      throw AbstractSocketChannel.EXCEPTION_BUILDER
        .createGeneralException(
          SocketChannelMessageKey.TLS_HOSTNAME_VALIDATION_ERR_JVM_NOT_CAPABLE.name(),
          e.getMessage(), e);
    } catch (IllegalArgumentException e) {
      LogUtilities.logError(e, log);
      throw AbstractSocketChannel.EXCEPTION_BUILDER
        .createGeneralException(
          SocketChannelMessageKey.TLS_HOSTNAME_VALIDATION_ERR_JVM_NOT_CAPABLE.name(),
          e.getMessage(), e);
    } catch (IllegalAccessException e) {
      // Access failures get a separate key from lookup failures, so the error names the cause.
      LogUtilities.logError(e, log);
      throw AbstractSocketChannel.EXCEPTION_BUILDER
        .createGeneralException(
          SocketChannelMessageKey.TLS_HOSTNAME_VERIFICATION_ERR_JVM_PREVENTING_ACCESS.name(),
          e.getMessage(), e);
    } catch (InvocationTargetException e) {
      // An exception thrown inside the setter itself arrives wrapped in InvocationTargetException.
      LogUtilities.logError(e, log);
      throw AbstractSocketChannel.EXCEPTION_BUILDER
        .createGeneralException(
          SocketChannelMessageKey.TLS_HOSTNAME_VERIFICATION_ERR.name(),
          e.getMessage(), e);
    }
  }
}
