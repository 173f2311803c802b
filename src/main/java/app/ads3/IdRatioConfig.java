package app.ads3;

/**
 * Pairs an id with a float ratio; both fields are public and can be changed directly.
 */
public class IdRatioConfig {
    public String id;
    public float ratio;

    public IdRatioConfig(String str, float f) {
        this.id = str;
        this.ratio = f;
    }

    public String getId() {
        return this.id;
    }

    public float getRatio() {
        return this.ratio;
    }

    @Override
    public String toString() {
        return "IdRatioConfig{id='" + this.id + '\'' + ", ratio=" + this.ratio + '}';
    }
}
