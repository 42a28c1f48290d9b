package com.welmerex.clustering.cache;

import com.welmerex.clustering.ClusterChange;

import java.util.Collection;
import java.util.Set;

/**
 * Gives the clusters of a zoom level; changes and new items go to the source.
 */
public interface ClusterSource {
	Set getSet(double atZoom);

	void applyChange(ClusterChange change);

	void applyItems(Collection items);

	boolean reload();
}
