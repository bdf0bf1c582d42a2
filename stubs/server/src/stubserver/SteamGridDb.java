// Part of the replacement server for the outside services (see StubServer): the SteamGridDB API.
// Its "games" are the data's games and, under their platform ids, the platforms; every one has a
// fixed set of grids, heroes, logos and icons, filtered by the dimensions, styles and types asked.
package stubserver;

import static stubserver.Call.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SteamGridDb implements StubServer.Route {
    /** kind, width, height, style of every image a game has. */
    private static final Object[][] IMAGES = {
        {"grids", 600, 900, "alternate"}, {"grids", 920, 430, "alternate"}, {"grids", 1024, 1024, "material"},
        {"heroes", 1920, 620, "alternate"}, {"logos", 800, 310, "official"}, {"icons", 256, 256, "official"},
    };

    private final StubData data;

    SteamGridDb(StubData data) {
        this.data = data;
    }

    private record Entry(int id, String name, long released) {}

    private List<Entry> entries() {
        List<Entry> entries = new ArrayList<>();
        for (StubData.Game game : data.games) entries.add(new Entry(game.id, game.name, game.releasedEpochSeconds()));
        for (StubData.Platform platform : data.platforms) entries.add(new Entry(platform.steamgriddb, platform.name, 0));
        return entries;
    }

    @Override
    public void handle(Call call) throws IOException {
        String authorization = call.header("Authorization");
        String key = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        if (!data.steamGridDbKeys.contains(key)) {
            call.json(401, obj("success", false, "errors", List.of("Invalid API key")));
            return;
        }
        String[] parts = call.path.split("/");
        if (parts.length == 3 && call.path.startsWith("search/autocomplete/")) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Entry entry : entries()) {
                if (!StubData.nameMatches(entry.name, parts[2])) continue;
                Map<String, Object> item = obj("id", entry.id, "name", entry.name, "types", List.of("steam"),
                    "verified", true, "release_date", entry.released > 0 ? entry.released : null);
                // An exact title comes first.
                if (StubData.words(entry.name).equals(StubData.words(parts[2]))) found.add(0, item); else found.add(item);
            }
            call.json(200, obj("success", true, "data", found));
            return;
        }
        if (parts.length != 3 || !parts[1].equals("game")) {
            call.json(404, obj("success", false, "errors", List.of("Not found")));
            return;
        }
        Entry entry = entries().stream().filter(e -> String.valueOf(e.id).equals(parts[2])).findFirst().orElse(null);
        if (entry == null) {
            call.json(404, obj("success", false, "errors", List.of("Game not found")));
            return;
        }
        List<String> dimensions = call.list("dimensions");
        List<String> styles = call.list("styles");
        List<String> types = call.list("types");
        List<Map<String, Object>> images = new ArrayList<>();
        for (int i = 0; i < IMAGES.length; i++) {
            Object[] image = IMAGES[i];
            String size = image[1] + "x" + image[2];
            if (!image[0].equals(parts[0])) continue;
            if (!dimensions.isEmpty() && !dimensions.contains(size)) continue;
            if (!styles.isEmpty() && !styles.contains(image[3])) continue;
            // Every image here is static.
            if (!types.isEmpty() && !types.contains("static")) continue;
            String file = call.base + "/media/sgdb/" + parts[0] + "/" + entry.id + "-" + i;
            images.add(obj("id", entry.id * 10 + i, "score", 0, "style", image[3],
                "width", image[1], "height", image[2], "nsfw", false, "humor", false, "mime", "image/png",
                "language", "en", "url", file + "_" + size + ".png",
                "thumb", file + "-thumb_" + (int) image[1] / 4 + "x" + (int) image[2] / 4 + ".png",
                "lock", false, "epilepsy", false, "upvotes", 0, "downvotes", 0,
                "author", obj("name", "stub", "steam64", "0", "avatar", call.base + "/media/sgdb/avatar_32x32.png")));
        }
        call.json(200, obj("success", true, "data", images));
    }
}
