/*
 * Holds one question's id, its text, the answer and three wrong choices as plain fields set by the
 * constructor and returned unchanged by the getters. No value is checked, so nulls pass through.
 */
package com.drasalin.tcmaid.database;

/**
 * One Study Hall question (a tpwquiz row): the question, the right answer and three wrong choices.
 */
public class ItemRecord
{
	/**
	 * Package access lets code in this package change a field after construction.
	 */
	int id;
	String question;
	String answer;
	String distractor1;
	String distractor2;
	String distractor3;

	public ItemRecord(int id, String question, String answer, String distractor1, String distractor2, String distractor3)
	{
		this.id = id;
		this.question = question;
		this.answer = answer;
		this.distractor1 = distractor1;
		this.distractor2 = distractor2;
		this.distractor3 = distractor3;
	}

	public int getId()
	{
		return this.id;
	}

	public String getQuestion()
	{
		return this.question;
	}

	public String getAnswer()
	{
		return this.answer;
	}

	public String getDistractor1()
	{
		return this.distractor1;
	}

	public String getDistractor2()
	{
		return this.distractor2;
	}

	public String getDistractor3()
	{
		return this.distractor3;
	}
}
