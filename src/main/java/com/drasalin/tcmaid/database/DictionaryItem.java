package com.drasalin.tcmaid.database;

/**
 * One acupuncture point row as the point lists read it before they sort the extra-point groups
 * (M-HN, N-HN, ...) and write the rows back into t_points. The sort key is the prefix (the
 * meridian abbreviation) followed by the suffix (the point number), e.g. "M-HN" + "3".
 */
public class DictionaryItem
{
	int id;
	String abbrName;
	int pointNum;
	String name;
	String englishName;
	int meridian;
	String indication;
	String tm;
	String scc;
	String tcc;
	String kc;

	public DictionaryItem(int id, String abbrName, int pointNum, String name, String englishName, int meridian,
			String indication, String tm, String scc, String tcc, String kc)
	{
		this.id = id;
		this.abbrName = abbrName;
		this.pointNum = pointNum;
		this.name = name;
		this.englishName = englishName;
		this.meridian = meridian;
		this.indication = indication;
		this.tm = tm;
		this.scc = scc;
		this.tcc = tcc;
		this.kc = kc;
	}

	public int getId()
	{
		return this.id;
	}

	public String getAbbrName()
	{
		return this.abbrName;
	}

	public String getAbbreviation()
	{
		return this.abbrName;
	}

	public int getPointNum()
	{
		return this.pointNum;
	}

	public int getNumber()
	{
		return this.pointNum;
	}

	public String getName()
	{
		return this.name;
	}

	public String getEnglishName()
	{
		return this.englishName;
	}

	public int getMeridian()
	{
		return this.meridian;
	}

	public String getIndication()
	{
		return this.indication;
	}

	public String getTm()
	{
		return this.tm;
	}

	public String getScc()
	{
		return this.scc;
	}

	public String getTcc()
	{
		return this.tcc;
	}

	public String getKc()
	{
		return this.kc;
	}

	// Sort key, first part: the abbreviation
	public String getPrefix()
	{
		return this.abbrName == null ? "" : this.abbrName;
	}

	// Sort key, second part: the point number
	public String getSuffix()
	{
		return Integer.toString(this.pointNum);
	}
}
