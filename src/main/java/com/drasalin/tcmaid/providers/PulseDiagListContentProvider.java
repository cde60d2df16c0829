package com.drasalin.tcmaid.providers;

/**
 * Provider for the pulse lists: t_pulsediag, pulsediag.
 */
public class PulseDiagListContentProvider extends TableListContentProvider {

	public PulseDiagListContentProvider() {
		super("org.drasalin.tcmaid.providers.pulsediag", "t_pulsediag", "pulsediag");
	}
}
