package com.drasalin.tcmaid.database;

public class MmCategoryQueries {

    /**
     * SQL Query String needed to retrieve an id assigned to an item_name
     */
	public static String idByItemNameQuery(String item_name) {
		return
			"SELECT _id FROM main.mmcategory WHERE item_name = " +
				"'" + item_name.replace("'", "''") + "' COLLATE NOCASE " +
			"UNION " +
				"SELECT _id FROM userDB.herbcategory WHERE name = " +
					"'" + item_name.replace("'", "''") + "' COLLATE NOCASE ";
	}
	
    /**
     * SQL Query String needed to retrieve an item_name assigned to the category
     * ID
     */
	public static String nameByIdQuery() {
		return
			"SELECT main.mmcategory.item_name FROM main.mmcategory WHERE main.mmcategory._id=" ;
	}
}
