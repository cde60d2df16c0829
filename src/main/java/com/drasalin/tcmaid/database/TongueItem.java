package com.drasalin.tcmaid.database;

/**
 * One tongue sign as the quiz deals it: name and description.
 */
public class TongueItem
{
	int id;
	String name;
	String description;

	public TongueItem(int id, String name, String description)
	{
		this.id = id;
		this.name = name;
		this.description = description;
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
}
