package functions;

/** A function of a ratio. */
public interface ActivityFunction {
    void invoke(double ratio);
}
