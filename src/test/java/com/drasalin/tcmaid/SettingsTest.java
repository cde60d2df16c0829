package com.drasalin.tcmaid;

import java.io.BufferedReader;
import java.io.FileReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
  @Test
  public void explore() throws Exception {
    String file = System.getProperty("actions", "");
    if (file.isEmpty()) return;
    AppDriver app = AppDriver.start();
    try (BufferedReader in = new BufferedReader(new FileReader(file))) {
      String line;
      while ((line = in.readLine()) != null) {
        if (line.trim().isEmpty()) continue;
        System.out.println("> " + line.trim());
        try {
          System.out.println(app.run(line.replace("\\n", "\n")));
        } catch (RuntimeException e) {
          System.out.println("! " + e);
          e.printStackTrace();
        }
      }
    }
  }
}
