/*
 * Holds one formula's values as plain fields set by the constructor and read back through the
 * getters. No value is checked, so null texts pass through unchanged.
 */
package com.drasalin.tcmaid.database;

/**
 * One formula as the quiz deals it: name, the texts a question can show, and its major category name.
 */
public class FormulaItem
{
	/**
	 * These fields have package access, so other classes in this package can read or change them
	 * without going through the getters.
	 */
	int id;
	String name;
	String description;
	String detail;
	String extra;
	String notes;
	String summary;
	String categoryName;

	public FormulaItem(int id, String name, String description, String detail, String extra, String notes, String summary, String categoryName)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.detail = detail;
		this.extra = extra;
		this.notes = notes;
		this.summary = summary;
		this.categoryName = categoryName;
	}

	public int getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public String getDescription()
	{
		return this.description;
	}

	public String getDetail()
	{
		return this.detail;
	}

	public String getExtra()
	{
		return this.extra;
	}

	public String getNotes()
	{
		return this.notes;
	}

	public String getSummary()
	{
		return this.summary;
	}

	public String getCategoryName()
	{
		return this.categoryName;
	}
}
