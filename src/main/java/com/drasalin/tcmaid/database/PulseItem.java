/*
 * Holds one pulse's id, name and five texts, filled by the constructor and read through getters;
 * the fields have package access, so classes in the same package can also read them directly.
 */
package com.drasalin.tcmaid.database;

/**
 * One pulse as the quiz deals it: name and the texts a question can show.
 */
public class PulseItem
{
	int id;
	String name;
	String description;
	String detail;
	String extra;
	String notes;
	String summary;

	/**
	 * Arguments follow field order and are stored as given, null included, with no checks.
	 */
	public PulseItem(int id, String name, String description, String detail, String extra, String notes, String summary)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.detail = detail;
		this.extra = extra;
		this.notes = notes;
		this.summary = summary;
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
}
