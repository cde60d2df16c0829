package com.drasalin.tcmaid.providers;

/**
 * Provider for the formula lists: t_formulas, tc_formulas, formulas.
 */
public class FormulasListContentProvider extends TableListContentProvider {

	public FormulasListContentProvider() {
		super("org.drasalin.tcmaid.providers.formulas", "t_formulas", "tc_formulas", "formulas");
	}
}
