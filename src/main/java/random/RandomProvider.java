/*
 * Implements the random-value methods of ResultCallback by sending each one to the Random that
 * subclasses return from getRandom. nextMasked passes a fresh random int and its argument to
 * CacheModelHolder.maskBits.
 */
package random;

import java.util.Random;

public abstract class RandomProvider extends ResultCallback {
    public abstract Random getRandom();

    @Override
    public boolean nextBoolean2() {
        return getRandom().nextBoolean();
    }

    @Override
    public int nextBoundedInt(int i) {
        return getRandom().nextInt(i);
    }

    @Override
    public int nextInt2() {
        return getRandom().nextInt();
    }

    @Override
    public int nextMasked(int i) {
        return CacheModelHolder.maskBits(getRandom().nextInt(), i);
    }

    @Override
    public long nextLong2() {
        return getRandom().nextLong();
    }
}
