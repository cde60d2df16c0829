// Stand-in for Policy of the Play licensing library (LVL), which no registry serves: the reason
// codes of a licence answer.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
