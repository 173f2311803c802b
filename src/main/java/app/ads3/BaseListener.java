package app.ads3;

/**
 * Adds nothing to AdCallback; subclasses implement its callbacks.
 */
public abstract class BaseListener implements AdCallback {
}
