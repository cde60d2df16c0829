/*
 * Builds SQL text for formula categories: a lookup of category ids by name across the main and
 * user databases, and two prefixes ending in "_id=" that callers complete with a numeric id.
 */
package com.drasalin.tcmaid.database;

import android.database.DatabaseUtils;

public class CategoryQueries
{
    //
    // fcategory
    //
    public static String categoryIdByNameQuery(String name)
    {
        // sqlEscapeString wraps the name in single quotes and doubles any inner quote, but LIKE
        // still treats % and _ in it as wildcards; UNION returns an id found in both tables only
        // once.
        String quotedName = DatabaseUtils.sqlEscapeString(name);
        String query =
                "SELECT _id FROM main.fcategory WHERE item_name like " + quotedName + " " +
                "UNION " +
                "SELECT _id FROM userDB.formulascategory WHERE name like " + quotedName + " ";

        return query;
    }
    public static String categoryItemNameQuery()
    {
        return "SELECT main.fcategory.item_name FROM main.fcategory WHERE main.fcategory._id=";
    }
    public static String majorCategoryItemNameQuery()
    {
        String query = "SELECT main.majorfcategory.item_name FROM main.majorfcategory WHERE main.majorfcategory._id=";

        return query;
    }
}
