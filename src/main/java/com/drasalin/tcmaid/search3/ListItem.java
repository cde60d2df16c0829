package com.drasalin.tcmaid.search3;

/**
 * Base class of list items.
 */
public abstract class ListItem {

}
