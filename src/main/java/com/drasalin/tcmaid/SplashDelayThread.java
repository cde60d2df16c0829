/*
 * Keeps the splash screen up for about a second on a background thread, then, unless Back was
 * pressed meanwhile, starts FragmentBaseClass and finishes the splash.
 */
package com.drasalin.tcmaid;

import android.content.Intent;

class SplashDelayThread extends Thread
{
        SplashScreenActivity activity;
        SplashScreenActivity splashScreen;

        /**
         * The first argument becomes splashScreen, which starts the next activity and finishes;
         * the second only serves as the Intent's context.
         */
        SplashDelayThread(SplashScreenActivity a, SplashScreenActivity s)
        {
                splashScreen = a;
                activity = s;
        }

        @Override
        public void run()
        {
                try
                {
                        synchronized (this)
                        {
                                // An interrupt cuts the wait short and is ignored, so the launch
                                // check still follows.
                                wait(1000);
                        }
                }
                catch (InterruptedException e) { }

                if (!splashScreen.backPressed)
                {
                        Intent splash = new Intent();
                        splash.setClass(activity, FragmentBaseClass.class);
                        splashScreen.startActivity(splash);
                        splashScreen.finish();
                }
        }
}
