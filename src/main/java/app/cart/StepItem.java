package app.cart;

/**
 * One checkout step for StepIndicator: state 1 done, 0 not done, -1 not reached.
 */
public class StepItem {
    private String name;
    private int state;

    public StepItem(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
