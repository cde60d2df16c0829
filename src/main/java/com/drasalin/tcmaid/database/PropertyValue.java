/*
 * Holds one named property value that is an int, a String or a float, with valueType recording
 * which one, so readers know which getter holds the value. Values are set only through the
 * constructors, and each constructor starts sortOrder and groupId at -1, with no setters for them
 * here.
 */
package com.drasalin.tcmaid.database;

public class PropertyValue {

	private String name;
    private int intValue;
    private float floatValue;
	// 0 = int, 1 = string, 2 = float
	private int valueType;
	private String stringValue;
	private int sortOrder;
	private int groupId;
	
	/**
	 * Leaves name and stringValue null and valueType at 0, so the object reads as the int value 0.
	 */
	public PropertyValue() {
		this.sortOrder = -1;
		this.groupId = -1;
	}
    public PropertyValue(String name, String value) {
    	this.name = name;
    	this.stringValue = value;
		this.valueType = 1;
		this.sortOrder = -1;
		this.groupId = -1;
    }
    public PropertyValue(String name, int value) {
		this.name = name;
		this.stringValue = null;
		this.intValue = value;
		this.valueType = 0;
		this.sortOrder = -1;
		this.groupId = -1;
	}
    public PropertyValue(String name, float value) {
		this.name = name;
		this.stringValue = null;
		this.valueType = 2;
		this.floatValue = value;
		this.sortOrder = -1;		
		this.groupId = -1;
	}
	public int getIntValue() {
		return intValue;
	}
	public float getFloatValue() {
		return floatValue;
	}
	public int getValueType() {
		return valueType;
	}
	public String getName() {
		return name;
	}
	public String getStringValue() {
		return stringValue;
	}
	public int getGroupId() {
		return groupId;
	}
	public int getSortOrder() {
		return sortOrder;
	}
}
