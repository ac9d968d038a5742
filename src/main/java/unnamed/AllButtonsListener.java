package unnamed;

/**
 * Told by the CountExecutor at each count-in step (2, 3, 4, then 5 = start recording).
 */
public interface AllButtonsListener {

    void onCountStep(int id, int step);
}
