package com.welmerex.clustering;

/**
 * An item added to or changed in a cluster source; a map's marker item extends it.
 */
public class ClusterChange {
}
