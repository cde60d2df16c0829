package com.drasalin.tcmaid.providers;

/**
 * Provider for the tongue lists: t_tongue, tc_tongue, tongue.
 */
public class TongueListContentProvider extends TableListContentProvider {

	public TongueListContentProvider() {
		super("org.drasalin.tcmaid.providers.tongue", "t_tongue", "tc_tongue", "tongue");
	}
}
