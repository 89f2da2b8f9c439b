package com.elnovex.util;

/**
 * The geometry helpers of the ink engine under the name the pen and browser code import; they
 * are those of {@link com.elnovex.eink.util.Helper}.
 */
public class Helper extends com.elnovex.eink.util.Helper {
}
