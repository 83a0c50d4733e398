/*
 * Gson adapter that streams one station object into a GasStation and cannot write. readStation
 * walks the top-level keys, hands coordinates, opening hours and overrides to helpers, and gathers
 * everything in locals before a single constructor call, so GasStation's null checks reject a
 * station missing any required part. Unknown keys are skipped at every level, and incomplete
 * coordinates, address or price raise InvalidResponseException.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.google.gson.stream.JsonToken.END_OBJECT;

public final class StationAdapter extends TypeAdapter {

	/**
	 * Time-only format for opening hours; date-time format without zone for overrides and price
	 * updates.
	 */
	private static final DateFormatter
			timeFormat = DateFormats.create("HH:mm:ss"),
			dateTimeFormat = DateFormats.create("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Appends to the caller's list, so several arrays can feed the same list.
	 */
	private void readOpeningHours(JsonReader reader, List<OpeningHours> openings) throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			// Stays -1 if "Day" is absent, which makes the OpeningHours constructor throw.
			int field = -1;
			TimeOfDay start = null, end = null;
			while (reader.peek() != END_OBJECT) {
				String name = reader.nextName();
				switch (name) {
					case "Day":
						field = reader.nextInt();
						break;
					case "Start":
						start = timeFormat.parseTime(reader.nextString());
						break;
					case "End":
						end = timeFormat.parseTime(reader.nextString());
						break;
					default:
						reader.skipValue();
						// continue only restarts the inner loop here, the same as break.
						continue;
				}
			}
			openings.add(new OpeningHours(field, start, end));
			reader.endObject();
		}
		reader.endArray();
	}

	private LatLng readCoordinates(JsonReader reader) throws IOException {
		reader.beginObject();
		double lat = Double.NaN, lng = Double.NaN;
		while (reader.peek() != END_OBJECT) {
			switch (reader.nextName()) {
				case "Latitude":
					lat = reader.nextDouble();
					break;
				case "Longitude":
					lng = reader.nextDouble();
					break;
				default:
					reader.skipValue();
			}
		}
		reader.endObject();
		// Both values must be present; the NaN defaults reveal a missing key.
		if (Double.isNaN(lat) || Double.isNaN(lng))
			throw new InvalidResponseException("Error parsing Coordinates!");
		return new LatLng(lat, lng);
	}

	private OpeningOverride[] readOverrides(JsonReader reader) throws IOException {
		List<OpeningOverride> list = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			Calendars start = null, end = null;
			// A missing "IsOpen" means closed; a missing Start or End stays null.
			boolean isOpen = false;
			while (reader.peek() != END_OBJECT) {
				switch (reader.nextName()) {
					case "IsOpen":
						isOpen = reader.nextBoolean();
						break;
					case "Start":
						start = dateTimeFormat.parseDateTime(reader.nextString());
						break;
					case "End":
						end = dateTimeFormat.parseDateTime(reader.nextString());
						break;
					default:
						reader.skipValue();
				}
			}
			list.add(new OpeningOverride(isOpen, start, end));
			reader.endObject();
		}
		reader.endArray();
		return list.toArray(new OpeningOverride[list.size()]);
	}

	public GasStation readStation(JsonReader reader) throws IOException {
		List<OpeningHours> openings = new ArrayList<>();
		reader.beginObject();
		// Locals start as null so values missing from the JSON reach GasStation's null checks.
		String ouid = null, name = null, postalCode = null, city = null, vendor = null, street = null;
		LatLng coordinates = null;
		Double price = null, closesIn = null;
		Calendars lastUpdate = null;
		Boolean open = null;
		OpeningOverride[] overrides = null;
		while (reader.peek() != END_OBJECT) {
			switch (reader.nextName()) {
				case "Ouid":
					ouid = reader.nextString();
					break;
				case "Name":
					name = reader.nextString();
					break;
				case "Coordinates":
					coordinates = readCoordinates(reader);
					break;
				case "Vendor":
					vendor = reader.nextString();
					break;
				case "Address":
					reader.beginObject();
					while (reader.peek() != END_OBJECT) {
						switch (reader.nextName()) {
							case "Street":
								street = reader.nextString();
								break;
							case "PostalCode":
								postalCode = reader.nextString();
								break;
							case "City":
								city = reader.nextString();
								break;
							default:
								reader.skipValue();
						}
					}
					reader.endObject();
					// All three parts are required; postal code and city are later joined with a
					// space, e.g. "12345" and "Town" become "12345 Town".
					if (street == null || postalCode == null || city == null)
						throw new InvalidResponseException("Error parsing Prices!");
					break;
				case "Prices":
					reader.beginArray();
					// At least one price entry is expected; an empty array fails at beginObject.
					reader.beginObject();
					while (reader.peek() != END_OBJECT) {
						switch (reader.nextName()) {
							case "Price":
								price = reader.nextDouble();
								break;
							case "LastUpdate":
								lastUpdate = dateTimeFormat.parseDateTime(reader.nextString());
								break;
							default:
								reader.skipValue();
						}
					}
					reader.endObject();
					// Only the first price entry is read, the remaining ones are skipped
					while (reader.hasNext()) {
						reader.beginObject();
						while (reader.peek() != END_OBJECT) {
							reader.nextName();
							reader.skipValue();
						}
						reader.endObject();
					}
					reader.endArray();
					// A NaN price is rejected along with a missing one.
					if (price == null || Double.isNaN(price) || lastUpdate == null)
						throw new InvalidResponseException("Error parsing Prices!");
					break;
				case "IsOpen":
					open = reader.nextBoolean();
					break;
				case "ClosesIn":
					closesIn = reader.nextDouble();
					break;
				case "FullOpenings":
					reader.beginObject();
					while (reader.peek() != END_OBJECT) {
						switch (reader.nextName()) {
							// Public holiday hours and regular hours go into the same list; their
							// day codes tell them apart.
							case "PublicHoliday":
							case "Openings":
								readOpeningHours(reader, openings);
								break;
							case "Overrides":
								// Without an "Overrides" key this stays null and the GasStation
								// constructor throws IllegalArgumentException.
								overrides = readOverrides(reader);
								break;
							default:
								reader.skipValue();
						}
					}
					reader.endObject();
					break;
				default:
					reader.skipValue();
			}
		}
		reader.endObject();
		return new GasStation(ouid, name, coordinates, vendor, price,
				lastUpdate, open, closesIn, street, postalCode + " " + city,
				openings.toArray(new OpeningHours[openings.size()]), overrides);
	}

	public void writeStation(JsonWriter writer, GasStation station) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void write(JsonWriter writer, Object value) {
		writeStation(writer, (GasStation) value);
	}

	@Override
	public Object read(JsonReader reader) throws IOException {
		return readStation(reader);
	}

}
