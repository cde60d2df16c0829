package com.drasalin.tcmaid.search;

import com.drasalin.tcmaid.search4.LocalSearchFragment;

/**
 * The searchable fields of one table, opened from the settings screen with the table in
 * Globals.navigationMode. The screen is search4's LocalSearchFragment: it lists the table's fields,
 * checks the ones saved in the table's *Search settings column, and saves the checked ones back
 * when it closes.
 */
public class SearchConfigFragment extends LocalSearchFragment {
}
