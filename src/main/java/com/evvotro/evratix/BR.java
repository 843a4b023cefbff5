/*
 * Holds one public static final integer constant, _all, fixed at zero.
 */
package com.evvotro.evratix;

public class BR {
  public static final int _all = 0;
}
