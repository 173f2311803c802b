package consent;

/** Hears when a consent screen closes. */
public interface ShowCallback {
    void onDismiss();
}
