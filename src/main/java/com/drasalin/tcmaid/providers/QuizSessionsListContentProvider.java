package com.drasalin.tcmaid.providers;

/**
 * Provider for the quiz history: t_quizsessions, userDB.quizsessions.
 */
public class QuizSessionsListContentProvider extends TableListContentProvider {

	public QuizSessionsListContentProvider() {
		super("org.drasalin.tcmaid.providers.quizsessions", "t_quizsessions", "userDB.quizsessions");
	}
}
