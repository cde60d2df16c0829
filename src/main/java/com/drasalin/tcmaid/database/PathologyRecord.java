package com.drasalin.tcmaid.database;

/**
 * One zang-fu pathology as the quiz deals it: name and the texts a question can show.
 */
public class PathologyRecord
{
	int id;
	String name;
	String description;
	String detail;
	String extra;

	public PathologyRecord(int id, String name, String description, String detail, String extra)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.detail = detail;
		this.extra = extra;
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
}
