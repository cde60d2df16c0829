package com.drasalin.tcmaid;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Not a test (no *Test suffix): the app started under Robolectric, driven by action lines. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {
  @Test
  public void session() throws Exception {
    String file = System.getProperty("actions", "");
    AppDriver app = AppDriver.start();
    System.out.println(app.screen());
    try (BufferedReader in = new BufferedReader(
        file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file))) {
      String line;
      while ((line = in.readLine()) != null) {
        if (line.trim().isEmpty() || line.startsWith("#")) continue;
        if (line.trim().equals("quit")) break;
        System.out.println("> " + line.trim());
        try {
          System.out.println(app.run(line));
        } catch (RuntimeException e) {
          System.out.println("! " + e);
        }
      }
    }
  }
}
