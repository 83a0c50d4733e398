/*
 * Holds a group UUID and its favorite station id strings; @JsonAdapter makes Gson use
 * FavoriteGroupTypeAdapter for this type in both directions.
 */
package unnamed;

import com.google.gson.annotations.JsonAdapter;

import java.util.Set;
import java.util.UUID;

@JsonAdapter(value = FavoriteGroupTypeAdapter.class)
public final class FavoriteIds {
    private final UUID groupId;
    private final Set<String> favorites;
    public FavoriteIds(UUID groupId, Set<String> favorites) {
        this.groupId = groupId;
        this.favorites = favorites;
    }

    public UUID getGroupId() {
        return groupId;
    }

    public Set<String> getFavorites() {
        return favorites;
    }
}
