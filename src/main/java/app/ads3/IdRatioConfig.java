/*
 * Pairs an ad unit id with a float ratio. Both fields are public and mutable, and toString prints
 * them.
 */
package app.ads3;

public class IdRatioConfig {
    public String id;
    public float ratio;

    public IdRatioConfig(String id, float ratio) {
        this.id = id;
        this.ratio = ratio;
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
