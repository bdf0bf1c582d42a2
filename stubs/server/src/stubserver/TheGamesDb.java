// Part of the replacement server for the outside services (see StubServer): TheGamesDB API
// (v1.1). Games are searched by name and platform or read by id, with the image includes asked
// for; platform images are listed per platform. Each call spends one of the monthly allowance.
package stubserver;

import static stubserver.Call.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class TheGamesDb implements StubServer.Route {
    /** kind, side (boxart only), width, height of every game image. */
    private static final Object[][] GAME_IMAGES = {
        {"boxart", "front", 600, 900}, {"boxart", "back", 600, 900}, {"fanart", null, 1920, 1080},
        {"banner", null, 760, 140}, {"screenshot", null, 640, 480}, {"clearlogo", null, 400, 156},
        {"titlescreen", null, 640, 480},
    };
    private static final Object[][] PLATFORM_IMAGES = {
        {"fanart", 1920, 1080}, {"banner", 760, 140}, {"boxart", 600, 900}, {"icon", 128, 128},
    };

    private final StubData data;
    private final AtomicInteger allowance = new AtomicInteger(3000);

    TheGamesDb(StubData data) {
        this.data = data;
    }

    @Override
    public void handle(Call call) throws IOException {
        if (call.param("apikey") == null || call.param("apikey").isBlank()) {
            call.json(401, obj("code", 401, "status", "This route requires an API key and no API key was provided."));
            return;
        }
        int remaining = allowance.decrementAndGet();
        switch (call.path) {
            case "Games/ByGameName", "Games/ByGameID" -> {
                List<String> platforms = call.list("filter[platform]");
                List<String> ids = call.list("id");
                List<StubData.Game> games = new ArrayList<>();
                for (StubData.Game game : data.games) {
                    boolean wanted = call.path.endsWith("ByGameID")
                        ? ids.contains(String.valueOf(game.id))
                        : StubData.nameMatches(game.name, call.param("name") == null ? "" : call.param("name"))
                            && (platforms.isEmpty() || platforms.contains(String.valueOf(game.platformEntry.thegamesdb)));
                    if (wanted) games.add(game);
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (StubData.Game game : games) {
                    rows.add(obj("id", game.id, "game_title", game.name, "release_date", game.released,
                        "platform", game.platformEntry.thegamesdb, "region_id", 1,
                        "developers", List.of(idOf(game.developer)), "genres", List.of(idOf(game.genre)),
                        "publishers", List.of(idOf(game.publisher))));
                }
                Map<String, Object> include = new LinkedHashMap<>();
                for (String kind : call.list("include")) {
                    Map<String, Object> byGame = new LinkedHashMap<>();
                    for (StubData.Game game : games) {
                        List<Map<String, Object>> images = new ArrayList<>();
                        for (int i = 0; i < GAME_IMAGES.length; i++) {
                            Object[] image = GAME_IMAGES[i];
                            if (!image[0].equals(kind)) continue;
                            String size = image[2] + "x" + image[3];
                            String folder = image[1] == null ? kind : kind + "/" + image[1];
                            images.add(obj("id", game.id * 100 + i, "type", kind, "side", image[1],
                                "filename", folder + "/" + game.id + "-" + i + "_" + size + ".png", "resolution", size));
                        }
                        if (!images.isEmpty()) byGame.put(String.valueOf(game.id), images);
                    }
                    if (!byGame.isEmpty()) include.put(kind, obj("base_url", baseUrls(call), "data", byGame));
                }
                call.json(200, obj("code", 200, "status", "Success",
                    "data", obj("count", rows.size(), "games", rows),
                    "include", include.isEmpty() ? null : include, "remaining_monthly_allowance", remaining));
            }
            case "Platforms/Images" -> {
                Map<String, Object> images = new LinkedHashMap<>();
                int count = 0;
                for (String id : call.list("platforms_id")) {
                    if (data.platforms.stream().noneMatch(p -> String.valueOf(p.thegamesdb).equals(id))) continue;
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < PLATFORM_IMAGES.length; i++) {
                        Object[] image = PLATFORM_IMAGES[i];
                        String size = image[1] + "x" + image[2];
                        list.add(obj("id", Integer.parseInt(id) * 100 + i, "type", image[0],
                            "filename", "platform/" + image[0] + "/" + id + "-" + i + "_" + size + ".png",
                            "resolution", size));
                    }
                    count += list.size();
                    images.put(id, list);
                }
                call.json(200, obj("code", 200, "status", "Success",
                    "data", obj("count", count, "base_url", baseUrls(call), "images", images),
                    "remaining_monthly_allowance", remaining));
            }
            default -> call.json(404, obj("code", 404, "status", "Not found"));
        }
    }

    private static int idOf(String name) {
        return Math.abs(name.hashCode() % 10000);
    }

    private static Map<String, Object> baseUrls(Call call) {
        String root = call.base + "/media/tgdb/";
        return obj("original", root + "original/", "small", root + "small/", "thumb", root + "thumb/",
            "cropped_center_thumb", root + "cropped_center_thumb/", "medium", root + "medium/",
            "large", root + "large/");
    }
}
