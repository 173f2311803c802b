package app.ads3;

/**
 * Adds nothing to AdEventListener; subclasses implement its callbacks.
 */
public abstract class BaseListener implements AdEventListener {
}
