package com.drasalin.tcmaid.providers;

/**
 * Provider for the acupuncture point lists: t_points, pointslocation.
 */
public class PointsListContentProvider extends TableListContentProvider {

	public PointsListContentProvider() {
		super("org.drasalin.tcmaid.providers.points", "t_points", "pointslocation");
	}
}
