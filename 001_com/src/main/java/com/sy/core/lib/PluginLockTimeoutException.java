/*
 * Unchecked exception that carries only a caller-supplied message and no cause.
 */
package com.sy.core.lib;

public class PluginLockTimeoutException extends RuntimeException {

  public PluginLockTimeoutException(String message) {
    super(message);
  }

}
