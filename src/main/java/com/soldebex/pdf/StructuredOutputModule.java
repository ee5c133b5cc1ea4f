package com.soldebex.pdf;

/**
 * Provides information about whether the Structured Output module exists and is available for use.
 */
public class StructuredOutputModule {
	
	/**
	 * The private constructor blocks instantiation; only the static check is meant to be used.
	 */
	private StructuredOutputModule() {}

	static native boolean IsModuleAvailable();

	/**
	 * A static method to check whether the Structured Output module exists.
	 * 
	 * @return true if the Structured Output module exists, false otherwise.
	 */
	public static boolean isModuleAvailable() {
		return IsModuleAvailable();
	}

}
