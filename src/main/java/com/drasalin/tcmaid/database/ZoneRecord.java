/*
 * Holds one zone row as an int id and four strings. id and name can be set only through the
 * five-argument constructor, while description, detail and extra also have setters.
 */
package com.drasalin.tcmaid.database;

public class ZoneRecord
{
	/**
	 * The fields are package-private, so classes in this package can also read and write them
	 * directly. The empty constructor leaves id at 0 and every string null.
	 */
	int id;
	String name;
	String description;
	String detail;
	String extra;


	// Empty constructor
	public ZoneRecord()
	{

	}
	public ZoneRecord(int id, String name, String description, String detail, String extra)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.detail = detail;
		this.extra = extra;
	}

	// getting ID
	public int getId()
	{
		return this.id;
	}

	// getting name
	public String getName()
	{
		return this.name;
	}

	// getting description
	public String getDescription()
	{
		return this.description;
	}

	// setting description
	public void setDescription(String description)
	{
		this.description = description;
	}

	// getting detail
	public String getDetail()
	{
		return this.detail;
	}

	// setting detail
	public void setDetail(String detail)
	{
		this.detail = detail;
	}

	// getting extra
	public String getExtra()
	{
		return this.extra;
	}

	// setting extra
	public void setExtra(String extra)
	{
		this.extra = extra;
	}
}
