/*
 * Timer task that sets FragmentBaseClass's timer flag to true when run.
 */
package com.drasalin.tcmaid;

import java.util.TimerTask;

final class ResetFlagTask extends TimerTask {
    @Override
    public void run() {
        FragmentBaseClass.setTimerActive(true);
    }
}
