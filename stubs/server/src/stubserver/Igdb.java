// Part of the replacement server for the outside services (see StubServer): IGDB (v4) and the
// Twitch OAuth token call it needs. A token is issued for any client id and secret by a
// client-credentials request; IGDB answers only a Client-ID with a token issued to it. Request
// bodies are read for `search "..."`, `where id = ...` and `limit`.
package stubserver;

import static stubserver.Call.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Igdb implements StubServer.Route {
    private static final Pattern SEARCH = Pattern.compile("search\\s+\"((?:[^\"\\\\]|\\\\.)*)\"\\s*;");
    private static final Pattern WHERE_ID = Pattern.compile("where\\s+id\\s*=\\s*\\(?([\\d,\\s]+)\\)?\\s*;");
    private static final Pattern LIMIT = Pattern.compile("limit\\s+(\\d+)\\s*;");
    private static final long TOKEN_SECONDS = 5_184_000;

    private final StubData data;
    /** Issued access token to the client id it was issued to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    Igdb(StubData data) {
        this.data = data;
    }

    StubServer.Route tokenRoute() {
        return call -> {
            String clientId = call.param("client_id");
            if (!call.isPost() || !call.path.equals("token")) {
                call.json(404, obj("status", 404, "message", "Not found"));
            } else if (clientId == null || clientId.isBlank() || call.param("client_secret") == null
                || call.param("client_secret").isBlank()) {
                call.json(400, obj("status", 400, "message", "invalid client"));
            } else if (!"client_credentials".equals(call.param("grant_type"))) {
                call.json(400, obj("status", 400, "message", "unsupported grant type"));
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, clientId);
                call.json(200, obj("access_token", token, "expires_in", TOKEN_SECONDS, "token_type", "bearer"));
            }
        };
    }

    @Override
    public void handle(Call call) throws IOException {
        String authorization = call.header("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        String clientId = call.header("Client-ID");
        if (clientId == null || !clientId.equals(tokens.get(token))) {
            call.json(401, obj("message", "Authorization Failure. Have you tried:",
                "Tip", "Check your Client-ID and access token"));
            return;
        }
        if (!call.isPost()) {
            call.json(404, obj("message", "Not found"));
            return;
        }
        Matcher search = SEARCH.matcher(call.body);
        Matcher where = WHERE_ID.matcher(call.body);
        Matcher limit = LIMIT.matcher(call.body);
        String term = search.find() ? search.group(1).replace("\\\"", "\"") : null;
        List<String> ids = where.find() ? List.of(where.group(1).replace(" ", "").split(",")) : null;
        int max = limit.find() ? Integer.parseInt(limit.group(1)) : 10;
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (call.path) {
            case "games" -> {
                for (StubData.Game game : data.games) {
                    if (term != null && !StubData.nameMatches(game.name, term)) continue;
                    if (ids != null && !ids.contains(String.valueOf(game.id))) continue;
                    if (rows.size() < max) rows.add(game(call, game));
                }
            }
            case "platforms" -> {
                for (StubData.Platform platform : data.platforms) {
                    if (term != null && !StubData.nameMatches(platform.name, term)) continue;
                    if (ids != null && !ids.contains(String.valueOf(platform.igdb))) continue;
                    if (rows.size() < max) {
                        rows.add(obj("id", platform.igdb, "name", platform.name,
                            "platform_logo", image(call, platform.igdb * 10, "pl", 400, 200)));
                    }
                }
            }
            default -> {
                call.json(404, obj("message", "Not found"));
                return;
            }
        }
        call.json(200, rows);
    }

    private Map<String, Object> game(Call call, StubData.Game game) {
        List<Map<String, Object>> companies = new ArrayList<>();
        companies.add(obj("id", game.id * 10 + 1, "company", obj("id", game.id * 10 + 1, "name", game.developer),
            "developer", true, "publisher", false));
        companies.add(obj("id", game.id * 10 + 2, "company", obj("id", game.id * 10 + 2, "name", game.publisher),
            "developer", false, "publisher", true));
        return obj("id", game.id, "name", game.name, "summary", game.description,
            "first_release_date", game.releasedEpochSeconds(),
            "cover", image(call, game.id * 10, "co", 264, 374),
            "genres", List.of(obj("id", Math.abs(game.genre.hashCode() % 100), "name", game.genre)),
            "involved_companies", companies,
            "artworks", List.of(image(call, game.id * 10 + 1, "ar", 1920, 1080)),
            "screenshots", List.of(image(call, game.id * 10 + 2, "sc", 889, 500),
                image(call, game.id * 10 + 3, "sc", 889, 500)));
    }

    /** An image record; its url names the thumbnail size, which callers swap for a larger one. */
    private static Map<String, Object> image(Call call, int id, String prefix, int width, int height) {
        String imageId = prefix + id;
        return obj("id", id, "image_id", imageId, "width", width, "height", height,
            "url", call.base + "/media/igdb/t_thumb/" + imageId + "_" + width + "x" + height + ".png");
    }
}
