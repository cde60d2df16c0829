package com.drasalin.tcmaid.providers;

/**
 * Provider for the Study Hall questions: t_tpwquiz, tpwquiz.
 */
public class TpwQuizListContentProvider extends TableListContentProvider {

	public TpwQuizListContentProvider() {
		super("org.drasalin.tcmaid.providers.tpwquiz", "t_tpwquiz", "tpwquiz");
	}
}
