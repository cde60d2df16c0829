package com.drasalin.tcmaid.providers;

/**
 * Provider for the Tung point lists: t_tung, mastertung.
 */
public class TungListContentProvider extends TableListContentProvider {

	public TungListContentProvider() {
		super("org.drasalin.tcmaid.providers.tung", "t_tung", "mastertung");
	}
}
