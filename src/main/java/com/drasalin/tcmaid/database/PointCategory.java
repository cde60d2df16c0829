package com.drasalin.tcmaid.database;

/**
 * Uses the raw Comparable type and orders categories by name.
 */
public class PointCategory  implements Comparable {

	private int id;
	private int rank;
	private String name;
	private String desc;
	private int points;	
	
	// supports sorting by name
	@Override
	public int compareTo(final Object other) {
		return compareByName((PointCategory)other);
	}		

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		// The value is trimmed, so a null argument throws NullPointerException.
		this.desc = desc.trim();
	}
	
	/**
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * @param rank the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		// The value is trimmed, so a null argument throws NullPointerException.
		this.name = name.trim();
	}

	/**
	 * @return the points
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * @param points the points to set
	 */
	public void setPoints(int points) {
		this.points = points;
	}

	// The list fragments use the same three fields under other names: the header length (rank),
	// the second text (desc) and the row color (points).
	public int getPrefixLength() {
		return rank;
	}

	public void setPrefixLength(int length) {
		this.rank = length;
	}

	public int getIndexLength() {
		return rank;
	}

	public void setIndexLength(int length) {
		this.rank = length;
	}

	public int getGroupLength() {
		return rank;
	}

	public void setGroupLength(int length) {
		this.rank = length;
	}

	public String getDescription() {
		return desc;
	}

	public String getDetail() {
		return desc;
	}

	public String getAbbreviation() {
		return desc;
	}

	public int getColor() {
		return points;
	}

	public void setColor(int color) {
		this.points = color;
	}

	public int getTextColor() {
		return points;
	}

	public void setTextColor(int color) {
		this.points = color;
	}

	public int getLength() {
		return points;
	}
	
	/**
	 * Compares names case-sensitively, and both names must be set. A null argument fails the
	 * instanceof test and throws ClassCastException.
	 */
	public int compareByName(final PointCategory another) {
		if (another instanceof PointCategory)
			return this.name.compareTo(another.getName());
		else
			throw new ClassCastException("Invalid object");
	}	
}
