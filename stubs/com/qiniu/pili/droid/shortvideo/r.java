// Stand-in for PLShortVideo's obfuscated microphone setting "r" (not served): defaults only.
package com.qiniu.pili.droid.shortvideo;

public class r {
}
