/*
 * Timer task that, each time it runs, sends an empty message with the stored what code to
 * SettingsFragment.uiHandler.
 */
package com.drasalin.tcmaid.misc;

import java.util.TimerTask;

public class DelayedMessageTask extends TimerTask {

	int messageWhat;

	  public DelayedMessageTask(int what) {
		    this.messageWhat = what;
	  }
	
	@Override
	public void run() {
		SettingsFragment.uiHandler.sendEmptyMessage(messageWhat);
	}
}
