package com.drasalin.tcmaid.providers;

/**
 * Provider for the wrist-ankle zones: t_waa, waa.
 */
public class WaaListContentProvider extends TableListContentProvider {

	public WaaListContentProvider() {
		super("org.drasalin.tcmaid.providers.waa", "t_waa", "waa");
	}
}
