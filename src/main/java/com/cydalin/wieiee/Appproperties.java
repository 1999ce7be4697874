/*
 * Holds the key string that WieIeeActivity passes to IabHelper when billing setup starts.
 */
package com.cydalin.wieiee;

public class Appproperties {

	public static final String BASE_64_KEY = "YOUR_BASE64_PUBLIC_KEY";
}
