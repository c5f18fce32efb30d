/*
 * Common contract for records with an id, a blocked setter and validity.
 */
package com.calmemex.toymail.model.util;

public interface Connection {
  String getId();

  void setBlocked(int isBlocked);

  boolean isValid();
}
