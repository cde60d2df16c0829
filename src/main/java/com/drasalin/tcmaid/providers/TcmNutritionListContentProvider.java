package com.drasalin.tcmaid.providers;

/**
 * Provider for the food lists: t_tcmnutrition, tc_tcmnutrition, tcmnutrition.
 */
public class TcmNutritionListContentProvider extends TableListContentProvider {

	public TcmNutritionListContentProvider() {
		super("org.drasalin.tcmaid.providers.tcmnutrition", "t_tcmnutrition", "tc_tcmnutrition", "tcmnutrition");
	}
}
