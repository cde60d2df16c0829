/*
 * Starts the local servers, then the app under Robolectric, and drives it with action lines read
 * one at a time, printing the screen after start and each action's result. All servers are started
 * before the app, and screen qualifiers are set before AppDriver.start so the first activity is
 * built with them.
 */
package com.drasalin.tcmaid;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.BindException;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.DriveServer;
import stubs.server.HtmlToPdfServer;
import stubs.server.ParseServer;
import stubs.server.RegistrationServer;
import stubs.server.SmtpServer;

/** Not a test (no *Test suffix): the app started under Robolectric, driven by action lines. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {
  @Test
  public void session() throws Exception {
    // An empty name means the actions come from standard input.
    String file = System.getProperty("actions", "");
    // the app's outside servers, stood in for on this machine (stubs/stubs/server)
    for (Callable<?> server : new Callable<?>[] {
        () -> { RegistrationServer.start(); return null; },
        () -> { ParseServer.start(); return null; }, () -> { DriveServer.start(); return null; },
        () -> { HtmlToPdfServer.start(); return null; }, () -> { SmtpServer.start(); return null; }}) {
      try {
        server.call();
      } catch (BindException e) {
        // A taken port is not fatal: the loop goes on to the next server, and whatever already
        // listens on that port answers instead.
        System.err.println("a stand-in server's port is taken; the one already there answers: " + e);
      }
    }
    // -Dscreen=tablet: a tablet-size screen (or -Dscreen=QUALIFIERS, Robolectric's device qualifiers)
    String screen = System.getProperty("screen", "");
    // The value "tablet" maps to AppDriver.TABLET, and any other non-empty value is passed to
    // Robolectric as qualifiers unchanged.
    if (!screen.isEmpty()) RuntimeEnvironment.setQualifiers(screen.equals("tablet") ? AppDriver.TABLET : screen);
    AppDriver app = AppDriver.start();
    if (app.downloadScreen != null) System.out.println(app.downloadScreen);
    System.out.println(app.screen());
    try (BufferedReader in = new BufferedReader(
        file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file))) {
      String line;
      while ((line = in.readLine()) != null) {
        // Blank lines and lines starting with # are skipped without being echoed.
        if (line.trim().isEmpty() || line.startsWith("#")) continue;
        if (line.trim().equals("quit")) break;
        System.out.println("> " + line.trim());
        // A RuntimeException from one action is printed after a "!" and the session reads on,
        // while any other exception ends it.
        try {
          System.out.println(app.run(line));
        } catch (RuntimeException e) {
          System.out.println("! " + e);
        }
      }
    }
  }
}
