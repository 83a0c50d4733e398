// Stand-in for Play Services' Api (not on Maven Central): names an API to add to a
// GoogleApiClient; here only LocationServices.API.
package com.google.android.gms.common.api;

public final class Api
{
	private final String name;

	public Api( String name )
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
