/*
 * Holds one quiz question. answer, notes and comment can be changed after construction, and the
 * other fields can't. The seven-argument constructor sets hasReference once, true only for a
 * non-null, non-empty reference. The second group of getters reads the same fields under
 * point-quiz names.
 */
package com.drasalin.tcmaid.database;

public class Question {
	
	int id;
	String title;
	String answer;
	String notes;
	String comment;
	String category;
	String reference;
	/**
	 * Nothing recomputes hasReference, and the no-arg constructor leaves it false with reference
	 * null.
	 */
	boolean hasReference;
	
	public Question() {};
	
	public Question(final int id, final String title, final String answer, final String notes, final String comment, final String category, final String reference) {
		this.id = id;
		this.title = title;
		this.answer =  answer;
		this.notes = notes;
		this.comment = comment;
		this.category = category;
		this.reference = reference;
		this.hasReference = false;
		
		if (reference != null && reference.length() > 0) {
			this.hasReference = true;
		}		
	}
	
	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getAnswer() {
		return answer;
	}
	
	/**
	 * A new answer also changes what getDescription returns, since both read one field.
	 */
	public void setAnswer(final String choice) {
		this.answer = choice;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(final String notes) {
		this.notes = notes;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(final String comment) {
		this.comment = comment;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getReference() {
		return reference;
	}
	
	public boolean hasReferenceValue() {
		return hasReference;
	}

	// The point quiz reads the same fields under its own names: the point name, the question
	// texts and the attributes ("|"-separated) kept in reference.
	public String getName() {
		return title;
	}

	public String getDescription() {
		return answer;
	}

	public String getDetail() {
		return notes;
	}

	public String getExtra() {
		return comment;
	}

	public String getAttributes() {
		return reference;
	}

	public boolean hasAttributes() {
		return hasReference;
	}

}
