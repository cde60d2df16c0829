/*
 * Dialog button handler that sends a non-fatal report to Crashlytics. The report describes the
 * current area, type and category selection together with the dialog's title and message. It then
 * resets the shared type, category and tap selection.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.exceptions.NetworkException;
import com.drasalin.tcmaid.misc.AppUtils;

import java.util.Locale;

class ReportErrorListener implements DialogInterface.OnClickListener
{
	final QuizRunFragment owner;
	final String title;
	final String message;

	ReportErrorListener(QuizRunFragment owner, String title, String message)
	{
		this.owner = owner;
		this.title = title;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// MainFragment2.area must be a valid index into AppUtils.areaNames, or this line throws
		// before anything is reported; each of area, type and category appears on its own line as
		// its id in brackets followed by its name.
		String areaDescription = String.format(Locale.getDefault(),
				"Area = [%d] %s\nType = [%d] %s\nCategory = [%d] %s", MainFragment2.area,
				AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
				MainFragment2.typeId, MainFragment2.typeName,
				MainFragment2.categoryId, MainFragment2.categoryName);
		com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", areaDescription);
		com.crashlytics.android.Crashlytics.getInstance().core.logException(new NetworkException("<SE>RQT:sendSilentExceptionAndAdviseUser( " + title + " ) = " + message + " )"));
		// Area is left unchanged; only category, type and tap index return to the reset values
		// that QuizIntroFragment also uses.
		MainFragment2.categoryId = 0;
		MainFragment2.typeId = -1;
		MainFragment2.lastTapIndex = -1;
	}
}
