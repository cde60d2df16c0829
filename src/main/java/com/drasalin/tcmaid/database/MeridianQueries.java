package com.drasalin.tcmaid.database;

public class MeridianQueries {

    /**
     * SQL Query String needed to retrieve an id assigned to an item_name
     */
	public static String idByItemNameQuery(String item_name) {
		return
			"SELECT main.meridian._id FROM main.meridian WHERE main.meridian.item_name like " +
				"'" + item_name + "' ";
	}
    /**
     * SQL Query String needed to retrieve an id assigned to an abbrev name
     */
	public static String idByAbbrNameQuery(String abbr_name) {
		return
			"SELECT main.meridian._id FROM main.meridian WHERE main.meridian.abbr_name like " +
				"'" + abbr_name + "' ";
	}
	
    /**
     * SQL Query String needed to retrieve an item_name assigned to the category ID
     */
	public static String nameByIdQuery() {
		return
			"SELECT main.meridian.item_name FROM main.meridian WHERE main.meridian._id=";
	}
}
