package consent;

/** Hears whether the user is subject to GDPR consent. */
public interface ConsentCallback {
    void onResult(boolean subjectToGdpr);
}
