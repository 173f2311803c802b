/*
 * Mutable holder for a reward's label, which starts as a fixed text, and an integer code.
 */
package app.ads.rewarded;

public class RewardInfo {
    private String label = "Rewarded For Hidden";
    private int code;

    public RewardInfo() {

    }

    public void setCode(int i) {
        this.code = i;
    }

    public void setLabel(String s) {
        this.label = s;
    }
}
