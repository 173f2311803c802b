/*
 * Static factory for Semaphore objects, with an overload that takes a mask and supplies the
 * default for fair, plus a shared NO_OWNER marker symbol.
 */
package app.sync;

import concurrent.Symbol;

public abstract class SemaphoreFactory {
   private static final Symbol NO_OWNER = new Symbol("NO_OWNER");
   private static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");

   /**
    * Each call returns a new SemaphoreImpl, with fair passed straight through.
    */
   public static final Semaphore createSemaphore(boolean fair) {
      return new SemaphoreImpl(fair);
   }

   // Bit 0 of mask set means fair takes its default value, false.
   public static Semaphore createSemaphore$default(boolean fair, int mask, Object marker) {
      if ((mask & 1) != 0) {
         fair = false;
      }

      return createSemaphore(fair);
   }

   public static final Symbol getNoOwner() {
      return NO_OWNER;
   }
}
