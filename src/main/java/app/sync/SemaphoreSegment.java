/*
 * Fixed-size block of semaphore slots in a linked chain of Segment objects, stored in an
 * AtomicReferenceArray. Cancelling a slot overwrites it with the no-owner symbol and then hands
 * off to the base class's onSlotCancelled.
 */
package app.sync;

import java.util.concurrent.atomic.AtomicReferenceArray;

import concurrent.Segment;
import concurrent.Symbol;
import coroutines.CancellationHandler;

final class SemaphoreSegment extends Segment {
   private final AtomicReferenceArray permits;

   public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
      super(id, prev, pointers);
      // The array length and getSegmentSize both read SemaphoreConstants.segmentSize(), so they
      // agree as long as that value does not change.
      this.permits = new AtomicReferenceArray(SemaphoreConstants.segmentSize());
   }

   @Override
   public int getSegmentSize() {
      return SemaphoreConstants.segmentSize();
   }

   @Override
   public void cancelSlot(int index, Throwable cause, CancellationHandler context) {
      // The cause and context arguments are ignored, and the slot already holds the marker before
      // onSlotCancelled runs.
      Symbol noOwner = SemaphoreConstants.noOwner();
      this.getPermits().set(index, noOwner);
      this.onSlotCancelled();
   }

   @Override
   public String toString() {
      return "SemaphoreSegment[id=" + this.id + ", hashCode=" + this.hashCode() + "]";
   }

   public final AtomicReferenceArray getPermits() {
      return this.permits;
   }
}
