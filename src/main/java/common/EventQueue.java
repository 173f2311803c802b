package common;

/** The last state an ad platform reported (BaseAdHelper's constants). */
public class EventQueue {
    private volatile int state = BaseAdHelper.UNKNOWN;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
