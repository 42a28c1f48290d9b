package com.welmerex.clustering;

/**
 * Told when a single item of a cluster is tapped; true when the tap is handled.
 */
public interface ClusterItemClickHandler {
	boolean onItemClick(ClusterChange item);
}
