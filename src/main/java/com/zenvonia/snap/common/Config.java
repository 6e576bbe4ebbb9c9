/*
 * Holds one compile-time boolean constant, set to false.
 */
package com.zenvonia.snap.common;

public class Config {
	public final static boolean IS_TEST = false;
}
