package com.zenvania.core;

/**
 * Non-instantiable holder of native static methods that get and set host values by name.
 */
public final class TEngineHostConfig
{
	private TEngineHostConfig()
	{
	}
	
	public native static String getHost(String name);
	public native static void setHost(String name, String value);
}
