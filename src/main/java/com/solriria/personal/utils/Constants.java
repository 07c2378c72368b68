/*
 * Draws one random base from 0 to 9999 at class load; GetCode, ReloadCode and EventCode are that
 * base plus 10, 11 and 12.
 */
package com.solriria.personal.utils;

import java.util.Random;

public class Constants {
    private static int EventCode;
    public final static int ReloadCode;
    public final static  int GetCode;

    static{
        int RANDOM = new Random().nextInt(10000);
        GetCode = RANDOM + 10;
        EventCode = RANDOM + 12;
        ReloadCode = RANDOM + 11;
    }


}
