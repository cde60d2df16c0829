package com.drasalin.tcmaid.providers;

/**
 * Provider for the scalp areas: t_scalp, scalp.
 */
public class ScalpListContentProvider extends TableListContentProvider {

	public ScalpListContentProvider() {
		super("org.drasalin.tcmaid.providers.scalp", "t_scalp", "scalp");
	}
}
