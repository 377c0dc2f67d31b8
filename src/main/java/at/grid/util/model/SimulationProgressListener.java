package at.grid.util.model;

/**
 * Listener for Simulation progress.
 * Extending classes have to implement the update functions to display the information.
 *
 */
public abstract class SimulationProgressListener {

    protected int min;
    protected int max;

    protected int progress;

    protected long start;

    private int nextEta;

    int etaCounter;

    /**
     * Prepare calculation (progress starts at min)
     * @param min
     * @param max
     */
    public void prepare(int min, int max) {
        this.min = min;
        this.max = max;

        this.progress = min;
        this.start = System.currentTimeMillis();
        // -1 makes the first check after prepare pass, so an ETA is reported as soon as progress
        // moves past min.
        this.nextEta = -1;

        this.etaCounter = 0;

        progressUpdated();
    }

    public void progressChanged(int progress) {
        this.progress = progress;

        progressUpdated();

        // finished runs on every update at or above max, not just once.
        if (this.progress >= max) {
            finished();
        } else {
            checkETA();
        }
    }

    /**
     * Synchronized so concurrent callers of this method do not lose increments.
     */
    public synchronized void increaseProgress() {
        progress++;
        progressUpdated();

        if (progress >= max) {
            finished();
        } else {
            checkETA();
        }
    }

    private void checkETA() {
        // At min no time per element is known yet.
        if (progress >= nextEta && progress > min) {
            // next ETA update after about one second's worth of progress steps
            int steps = (int) (1000f * (progress - min) / (System
                    .currentTimeMillis() - start));

            // 500 steps in 250 ms gives 2000 steps until the next ETA; the floor of 1 makes sure
            // progress must move before another update.
            if (steps < 1) {
                steps = 1;
            }

            nextEta = progress + steps;

            etaUpdated(calcETA());
        }
    }

    /**
     * Result is in milliseconds: with min 0, max 100, progress 25 and 5000 ms elapsed, 75 * 5000 /
     * 25 = 15000.
     */
    protected long calcETA() {
        /* remaining elements times elapsed time per element */
        return (max - progress) * (System.currentTimeMillis() - start)
                / (progress - min);
    }

    /**
     * Override this to update ETA info
     *
     * @param eta
     */
    public abstract void etaUpdated(long eta);

    public abstract void progressUpdated();

    public abstract void sendMessage(String message);

    public abstract void finished();
}
