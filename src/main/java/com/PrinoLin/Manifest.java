package com.PrinoLin;

/**
 * Permission name built from this application's package, com.PrinoLin.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.PrinoLin.permission.C2D_MESSAGE";
  }
}
