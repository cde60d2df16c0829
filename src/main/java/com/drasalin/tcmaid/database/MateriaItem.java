package com.drasalin.tcmaid.database;

/**
 * One herb as the quiz deals it: name, the name shown in the full list, the texts a question can show, and its category name.
 */
public class MateriaItem
{
	int id;
	String name;
	String displayName;
	String description;
	String detail;
	String extra;
	String summary;
	String categoryName;

	public MateriaItem(int id, String name, String displayName, String description, String detail, String extra, String summary, String categoryName)
	{
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.description = description;
		this.detail = detail;
		this.extra = extra;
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

	public String getDisplayName()
	{
		return this.displayName;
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

	public String getSummary()
	{
		return this.summary;
	}

	public String getCategoryName()
	{
		return this.categoryName;
	}
}
