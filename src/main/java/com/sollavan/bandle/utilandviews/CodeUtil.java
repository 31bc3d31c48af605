/*
 * Returns x shifted left eight bits, so 3 gives 768.
 */
package com.sollavan.bandle.utilandviews;

public class CodeUtil {
	
	public static long getCodeString(long  x) {
        long code = 0;
        //异或移位操作
        code = code ^ (x << 8);
        return code;
    }

}
