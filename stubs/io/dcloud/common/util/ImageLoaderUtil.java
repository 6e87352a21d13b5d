/* Stand-in for the web-app engine (a host program, not rebuilt): its image loader has nothing to set up here. */
package io.dcloud.common.util;

import android.content.Context;

public class ImageLoaderUtil {
    public static void initImageLoaderL(Context context) {
    }
}
