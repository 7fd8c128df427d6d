/*
 * Holds Android permission names as string constants under a nested class, for lookup from code.
 */
package com.cytenix.zooplayer.GPAHurling;

public final class Manifest {
   public static final class permission {
      public static final String MODIFY_AUDIO_SETTINGS = "android.permission.MODIFY_AUDIO_SETTINGS";
      public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
   }
}
