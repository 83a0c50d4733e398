package unnamed;

import com.google.gson.annotations.JsonAdapter;

/**
 * A named item of the fuel API, read from {"Name": ...}: a fuel type or a vendor.
 */
@JsonAdapter(NamedItemAdapter.class)
public class FuelType
{
	private final String name;

	public FuelType( String name )
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		// Returns the name itself, so string conversion shows the item's name.
		return name;
	}
}
