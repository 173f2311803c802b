/*
 * Contract for a source that can be reset and that maps source names to priorities.
 */
package app.ads3;

public interface AdSource {
    void reset();
    int resolvePriority(String adSource);
}
