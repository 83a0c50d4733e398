/*
 * Converts FavoriteIds to and from JSON for Gson. Reading keeps only the "GroupId" member, parsed
 * as a UUID, and leaves the favorites set null; writing emits the group id and a "Favorites" array
 * holding one object with a "StationOuid" member per favorite.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.UUID;

public final class FavoriteGroupTypeAdapter extends TypeAdapter<FavoriteIds> {

    @Override
    public FavoriteIds read(JsonReader reader) throws IOException {
        reader.beginObject();
        String groupId = null;

        while (reader.peek() != JsonToken.END_OBJECT) {
            switch (reader.nextName()) {
                case "GroupId":
                    groupId = reader.nextString();
                    break;

                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // UUID.fromString throws IllegalArgumentException for a group id not in UUID form.
        return new FavoriteIds(UUID.fromString(groupId), null);
    }

    @Override
    public void write(JsonWriter writer, FavoriteIds favoriteIds) throws IOException {

        writer.beginObject();
        writer.name("GroupId").value(favoriteIds.getGroupId().toString());

        writer.name("Favorites");
        writer.beginArray();

        // Favorites are written in the set's iteration order, each wrapped in its own object.
        for (String f : favoriteIds.getFavorites()) {
            writer.beginObject();
            writer.name("StationOuid").value(f);
            writer.endObject();
        }

        writer.endArray();
        writer.endObject();
    }
}
