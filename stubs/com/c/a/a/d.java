// Stand-in for the list library's obfuscated image loader "d" (not served): the instance screens create and
// hand to their list adapters (as com.common.image.loader.ImageLoader); no caller calls a member on it.
package com.c.a.a;

import com.common.image.loader.ImageLoader;

public class d extends ImageLoader {
}
