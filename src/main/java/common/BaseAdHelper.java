package common;

/** Whether GDPR applies to the user, as the ad platform reports it. */
public final class BaseAdHelper {
    public static final int UNKNOWN = 0;
    public static final int APPLIES = 1;
    public static final int DOES_NOT_APPLY = 2;
}
