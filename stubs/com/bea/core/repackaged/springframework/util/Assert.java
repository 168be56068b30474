/*
 * Stand-in for the application server's repackaged Spring Assert (no such jar is served):
 * only the members the project calls, handing on to org.springframework.util.Assert.
 */
package com.bea.core.repackaged.springframework.util;

public abstract class Assert {

	public static void isTrue(boolean expression) {
		org.springframework.util.Assert.isTrue(expression, "[Assertion failed] - this expression must be true");
	}

	public static void isTrue(boolean expression, String message) {
		org.springframework.util.Assert.isTrue(expression, message);
	}

	public static void notNull(Object object, String message) {
		org.springframework.util.Assert.notNull(object, message);
	}
}
