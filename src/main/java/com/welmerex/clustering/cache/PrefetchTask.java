package com.welmerex.clustering.cache;

/**
 * Loads one zoom level into its owner's cache on a background thread.
 */
class PrefetchTask implements Runnable {
    final ClusterCache owner;
    private final int position;

    public PrefetchTask(ClusterCache owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        // Sleep a small random amount of time to spread out background fetching.
        try {
            // Waits 500 to just under 1000 ms. An interrupt only cuts the wait short, and the load
            // still runs.
            Thread.sleep((long) (500 + (500 * Math.random())));
        } catch (InterruptedException e) {
        }
        owner.loadSet(position);
    }
}
