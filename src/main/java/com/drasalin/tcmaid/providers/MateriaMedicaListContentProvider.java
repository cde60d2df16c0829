package com.drasalin.tcmaid.providers;

/**
 * Provider for the herb lists: t_herbs, tc_herbs, materiamedica.
 */
public class MateriaMedicaListContentProvider extends TableListContentProvider {

	public MateriaMedicaListContentProvider() {
		super("org.drasalin.tcmaid.providers.materiamedica", "t_herbs", "tc_herbs", "materiamedica");
	}
}
