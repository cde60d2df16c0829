package com.drasalin.tcmaid.providers;

/**
 * Provider for the user's formula categories: userDB.formulascategory.
 */
public class FormulasCategoryListContentProvider extends TableListContentProvider {

	public FormulasCategoryListContentProvider() {
		super("org.drasalin.tcmaid.providers.formulascategory", "userDB.formulascategory");
	}
}
