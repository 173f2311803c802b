/*
 * Permit contract in Kotlin suspend form, where acquire takes a Continuation and returns Object,
 * and release gives the permit back.
 */
package app.sync;

import kotlin.coroutines.Continuation;

public interface Permit {
   Object acquire(Continuation continuation);

   void release();
}
