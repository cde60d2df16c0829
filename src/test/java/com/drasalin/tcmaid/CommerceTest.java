package com.drasalin.tcmaid;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CommerceTest {
  @Test
  public void explore() {
    AppDriver app = AppDriver.start();
    app.settle(1000);
    System.out.println("HOME\n" + app.screen());
    app.tap("Shopping Cart");
    app.settle(1000);
    System.out.println("CART\n" + app.screen());
    app.row("list", 0);
    app.settle(1000);
    System.out.println("BUY\n" + app.screen());
  }
}
