/*
 * String constants naming the app's custom Android permissions, so code can refer to each by field
 * instead of repeating the literal.
 */
package com.alranex.powermobile;

public final class Manifest
{

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.alranex.powermobile.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.alranex.powermobile.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.alranex.powermobile.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.alranex.powermobile.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.alranex.powermobile.permission.PUSH_WRITE_PROVIDER";
        /**
         * Unlike the other values, this one does not begin with the package prefix.
         */
        public static final String powermobile = "getui.permission.GetuiService.com.alranex.powermobile";
    }
}
