package com.drasalin.tcmaid.providers;

/**
 * Provider for the user's herb categories: userDB.herbcategory.
 */
public class HerbCategoryListContentProvider extends TableListContentProvider {

	public HerbCategoryListContentProvider() {
		super("org.drasalin.tcmaid.providers.herbcategory", "userDB.herbcategory");
	}
}
