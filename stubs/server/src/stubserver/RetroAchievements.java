// Part of the replacement server for the outside services (see StubServer): the RetroAchievements
// web API (API_*.php, authenticated by a user's web API key in `y`) and its media host (badges,
// game images, user pictures). Progress, points, ranks, awards and recent unlocks are computed from
// the users' earned achievements in the data.
package stubserver;

import static stubserver.Call.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RetroAchievements implements StubServer.Route {
    private static final Pattern MEDIA = Pattern.compile("(Badge|Images|UserPic|System)/([A-Za-z0-9_-]+?)(_lock)?\\.png");

    private final StubData data;

    RetroAchievements(StubData data) {
        this.data = data;
    }

    @Override
    public void handle(Call call) throws IOException {
        String key = call.param("y");
        if (key == null || data.users.stream().noneMatch(u -> key.equals(u.raApiKey))) {
            call.json(401, obj("message", "Unauthenticated."));
            return;
        }
        String endpoint = call.path.replaceFirst("^API_", "").replaceFirst("\\.php$", "");
        StubData.Game game = data.game(call.intParam(endpoint.equals("GetGameInfoAndUserProgress")
            || endpoint.equals("GetUserGameRankAndScore") ? "g" : "i", 0));
        StubData.User user = data.user(call.param("u"));
        if (endpoint.startsWith("GetUser") || endpoint.equals("GetGameInfoAndUserProgress")) {
            if (user == null) {
                call.json(404, obj("message", "User not found"));
                return;
            }
        }
        if (game == null && List.of("GetGame", "GetGameExtended", "GetGameHashes", "GetGameInfoAndUserProgress",
            "GetUserGameRankAndScore").contains(endpoint)) {
            call.json(404, obj("message", "Game not found"));
            return;
        }
        switch (endpoint) {
            case "GetConsoleIDs" -> {
                List<Map<String, Object>> consoles = new ArrayList<>();
                for (StubData.Platform p : data.platforms) {
                    consoles.add(obj("ID", p.retroachievements, "Name", p.shortName,
                        "IconURL", call.base + "/ramedia/System/" + p.retroachievements + ".png",
                        "Active", true, "IsGameSystem", true));
                }
                call.json(200, consoles);
            }
            case "GetGameList" -> {
                int console = call.intParam("i", 0);
                boolean withHashes = call.intParam("h", 0) == 1;
                boolean onlyWithAchievements = call.intParam("f", 0) == 1;
                List<Map<String, Object>> games = new ArrayList<>();
                for (StubData.Game g : data.games) {
                    if (g.platformEntry.retroachievements != console) continue;
                    if (onlyWithAchievements && g.achievements.isEmpty()) continue;
                    games.add(obj("Title", g.name, "ID", g.id, "ConsoleID", console,
                        "ConsoleName", g.platformEntry.shortName, "ImageIcon", image(g, 0),
                        "NumAchievements", g.achievements.size(), "NumLeaderboards", 0, "Points", g.points(),
                        "DateModified", g.released + " 00:00:00", "ForumTopicID", g.id,
                        "Hashes", withHashes ? List.of(g.md5) : null));
                }
                call.json(200, games);
            }
            case "GetGameHashes" -> call.json(200, obj("Results", List.of(obj("MD5", game.md5,
                "Name", game.romName, "Labels", List.of("nointro"), "PatchUrl", null))));
            case "GetGame" -> call.json(200, summary(game, obj("GameTitle", game.name,
                "Console", game.platformEntry.shortName, "GameIcon", image(game, 0))));
            case "GetGameExtended" -> call.json(200, summary(game, obj(
                "NumAchievements", game.achievements.size(), "Points", game.points(),
                "NumDistinctPlayers", players(game), "Achievements", achievements(game, null))));
            case "GetGameInfoAndUserProgress" -> call.json(200, summary(game, progress(game, user)));
            case "GetUserSummary" -> call.json(200, userSummary(call, user));
            case "GetUserCompletedGames" -> {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (StubData.Game g : data.games) {
                    if (g.achievements.isEmpty()) continue;
                    for (boolean hardcore : new boolean[] {false, true}) {
                        long awarded = g.achievements.stream().map(a -> user.earned(a.id))
                            .filter(e -> e != null && (!hardcore || e.hardcore)).count();
                        if (awarded == 0) continue;
                        rows.add(obj("GameID", g.id, "Title", g.name, "ImageIcon", image(g, 0),
                            "ConsoleID", g.platformEntry.retroachievements, "ConsoleName", g.platformEntry.shortName,
                            "MaxPossible", g.achievements.size(), "NumAwarded", awarded,
                            "PctWon", String.format(Locale.ROOT, "%.4f", awarded / (double) g.achievements.size()),
                            "HardcoreMode", hardcore ? "1" : "0"));
                    }
                }
                call.json(200, rows);
            }
            case "GetUserProgress" -> {
                Map<String, Object> byGame = new LinkedHashMap<>();
                for (String id : call.list("i")) {
                    StubData.Game g = data.game(Integer.parseInt(id));
                    List<StubData.Achievement> list = g == null ? List.of() : g.achievements;
                    List<StubData.Earned> earned = list.stream().map(a -> user.earned(a.id)).filter(e -> e != null).toList();
                    List<StubData.Earned> hardcore = earned.stream().filter(e -> e.hardcore).toList();
                    byGame.put(id, obj("NumPossibleAchievements", list.size(),
                        "PossibleScore", list.stream().mapToInt(a -> a.points).sum(),
                        "NumAchieved", earned.size(), "ScoreAchieved", points(earned),
                        "NumAchievedHardcore", hardcore.size(), "ScoreAchievedHardcore", points(hardcore)));
                }
                call.json(200, byGame);
            }
            case "GetUserGameRankAndScore" -> {
                List<Map<String, Object>> rows = new ArrayList<>();
                List<StubData.User> ranked = new ArrayList<>(data.users);
                ranked.removeIf(u -> score(u, game) == 0);
                ranked.sort(Comparator.comparingInt((StubData.User u) -> score(u, game)).reversed());
                if (ranked.contains(user)) {
                    String lastAward = user.earned.stream().filter(e -> e.achievement.game == game)
                        .max(Comparator.comparingLong(e -> e.epochMillis)).map(e -> e.date).orElse(null);
                    rows.add(obj("User", user.name, "UserRank", ranked.indexOf(user) + 1,
                        "TotalScore", score(user, game), "LastAward", lastAward));
                }
                call.json(200, rows);
            }
            case "GetUserRecentAchievements" -> {
                long since = System.currentTimeMillis() - call.intParam("m", 60) * 60_000L;
                List<Map<String, Object>> rows = new ArrayList<>();
                user.earned.stream().filter(e -> e.epochMillis >= since)
                    .sorted(Comparator.comparingLong((StubData.Earned e) -> e.epochMillis).reversed())
                    .forEach(e -> {
                        StubData.Achievement a = e.achievement;
                        rows.add(obj("Date", e.date, "HardcoreMode", e.hardcore ? 1 : 0, "AchievementID", a.id,
                            "Title", a.title, "Description", a.description, "BadgeName", String.valueOf(a.id),
                            "Points", a.points, "TrueRatio", a.trueRatio, "Type", a.type, "Author", "stub",
                            "GameTitle", a.game.name, "GameIcon", image(a.game, 0), "GameID", a.game.id,
                            "ConsoleName", a.game.platformEntry.shortName,
                            "BadgeURL", "/Badge/" + a.id + ".png", "GameURL", "/game/" + a.game.id));
                    });
                call.json(200, rows);
            }
            default -> call.json(404, obj("message", "Unknown endpoint " + call.path));
        }
    }

    /** The media host: badges (grey when locked), game images, user pictures and console icons. */
    StubServer.Route mediaRoute() {
        return call -> {
            Matcher m = MEDIA.matcher(call.path);
            if (!m.matches()) {
                call.text(404, "Not found");
                return;
            }
            String name = m.group(2);
            boolean known = switch (m.group(1)) {
                case "Badge" -> name.matches("\\d+") && data.achievement(Integer.parseInt(name)) != null;
                case "Images" -> name.matches("\\d+") && data.game(Integer.parseInt(name) / 10) != null;
                case "UserPic" -> data.user(name) != null;
                default -> data.platforms.stream().anyMatch(p -> String.valueOf(p.retroachievements).equals(name));
            };
            if (!known || (m.group(3) != null && !m.group(1).equals("Badge"))) {
                call.text(404, "Not found");
                return;
            }
            int colour = m.group(3) != null ? 0x808080 : Png.colourOf(call.path);
            int size = m.group(1).equals("Badge") ? 64 : 96;
            call.send(200, "image/png", Png.solid(size, size, colour));
        };
    }

    /** Game image paths: 0 icon, 1 title, 2 in-game, 3 box art. */
    private static String image(StubData.Game game, int kind) {
        return String.format(Locale.ROOT, "/Images/%06d.png", game.id * 10 + kind);
    }

    private Map<String, Object> summary(StubData.Game game, Map<String, Object> more) {
        Map<String, Object> map = obj("ID", game.id, "Title", game.name,
            "ConsoleID", game.platformEntry.retroachievements, "ConsoleName", game.platformEntry.shortName,
            "ForumTopicID", game.id, "Flags", 0, "ImageIcon", image(game, 0), "ImageTitle", image(game, 1),
            "ImageIngame", image(game, 2), "ImageBoxArt", image(game, 3), "Publisher", game.publisher,
            "Developer", game.developer, "Genre", game.genre, "Released", game.released, "IsFinal", false,
            "ParentGameID", null);
        map.putAll(more);
        return map;
    }

    private Map<String, Object> achievements(StubData.Game game, StubData.User user) {
        Map<String, Object> byId = new LinkedHashMap<>();
        for (StubData.Achievement a : game.achievements) {
            StubData.Earned earned = user == null ? null : user.earned(a.id);
            byId.put(String.valueOf(a.id), obj("ID", a.id,
                "NumAwarded", data.users.stream().filter(u -> u.earned(a.id) != null).count(),
                "NumAwardedHardcore", data.users.stream().filter(u -> u.earned(a.id) != null && u.earned(a.id).hardcore).count(),
                "Title", a.title, "Description", a.description, "Points", a.points, "TrueRatio", a.trueRatio,
                "Author", "stub", "DateModified", game.released + " 00:00:00", "DateCreated", game.released + " 00:00:00",
                "BadgeName", String.valueOf(a.id), "DisplayOrder", a.displayOrder, "Type", a.type,
                "DateEarned", earned == null ? null : earned.date,
                "DateEarnedHardcore", earned != null && earned.hardcore ? earned.date : null));
        }
        return byId;
    }

    private Map<String, Object> progress(StubData.Game game, StubData.User user) {
        List<StubData.Earned> earned = game.achievements.stream().map(a -> user.earned(a.id)).filter(e -> e != null).toList();
        List<StubData.Earned> hardcore = earned.stream().filter(e -> e.hardcore).toList();
        int total = game.achievements.size();
        String award = null;
        List<StubData.Earned> awardBasis = earned;
        boolean beaten = earned.stream().anyMatch(e -> "win_condition".equals(e.achievement.type));
        if (total > 0 && hardcore.size() == total) {
            award = "mastered";
            awardBasis = hardcore;
        } else if (total > 0 && earned.size() == total) {
            award = "completed";
        } else if (beaten) {
            award = hardcore.stream().anyMatch(e -> "win_condition".equals(e.achievement.type))
                ? "beaten-hardcore" : "beaten-softcore";
        }
        String awardDate = award == null ? null : awardBasis.stream()
            .max(Comparator.comparingLong(e -> e.epochMillis)).map(e -> e.date).orElse(null);
        return obj("NumAchievements", total, "Points", game.points(), "NumDistinctPlayers", players(game),
            "Achievements", achievements(game, user),
            "NumAwardedToUser", earned.size(), "NumAwardedToUserHardcore", hardcore.size(),
            "UserCompletion", percent(earned.size(), total), "UserCompletionHardcore", percent(hardcore.size(), total),
            "HighestAwardKind", award, "HighestAwardDate", awardDate);
    }

    private Map<String, Object> userSummary(Call call, StubData.User user) {
        List<StubData.User> ranked = new ArrayList<>(data.users);
        ranked.removeIf(u -> u.points(true) == 0);
        ranked.sort(Comparator.comparingInt((StubData.User u) -> u.points(true)).reversed());
        // Games by their latest unlock, newest first.
        Map<StubData.Game, StubData.Earned> latest = new LinkedHashMap<>();
        user.earned.stream().sorted(Comparator.comparingLong((StubData.Earned e) -> e.epochMillis).reversed())
            .forEach(e -> latest.putIfAbsent(e.achievement.game, e));
        List<Map<String, Object>> recent = new ArrayList<>();
        latest.forEach((g, e) -> {
            if (recent.size() < call.intParam("g", 5)) {
                recent.add(obj("GameID", g.id, "ConsoleID", g.platformEntry.retroachievements,
                    "ConsoleName", g.platformEntry.shortName, "Title", g.name, "ImageIcon", image(g, 0),
                    "ImageTitle", image(g, 1), "ImageIngame", image(g, 2), "ImageBoxArt", image(g, 3),
                    "LastPlayed", e.date, "AchievementsTotal", g.achievements.size()));
            }
        });
        StubData.Game lastGame = latest.isEmpty() ? null : latest.keySet().iterator().next();
        int truePoints = user.earned.stream().filter(e -> e.hardcore).mapToInt(e -> e.achievement.trueRatio).sum();
        return obj("User", user.name, "ID", data.users.indexOf(user) + 1, "MemberSince", user.memberSince,
            "UserPic", "/UserPic/" + user.name + ".png", "Motto", user.motto, "Status", "Offline",
            "RichPresenceMsg", lastGame == null ? null : "Playing " + lastGame.name,
            "LastGameID", lastGame == null ? 0 : lastGame.id,
            "TotalPoints", user.points(true), "TotalSoftcorePoints", user.points(false), "TotalTruePoints", truePoints,
            "Rank", ranked.contains(user) ? ranked.indexOf(user) + 1 : null, "TotalRanked", ranked.size(),
            "RecentlyPlayedCount", recent.size(), "RecentlyPlayed", recent);
    }

    private long players(StubData.Game game) {
        return data.users.stream().filter(u -> u.earned.stream().anyMatch(e -> e.achievement.game == game)).count();
    }

    private static int score(StubData.User user, StubData.Game game) {
        return user.earned.stream().filter(e -> e.achievement.game == game).mapToInt(e -> e.achievement.points).sum();
    }

    private static int points(List<StubData.Earned> earned) {
        return earned.stream().mapToInt(e -> e.achievement.points).sum();
    }

    private static String percent(int part, int total) {
        return String.format(Locale.ROOT, "%.2f%%", total == 0 ? 0.0 : 100.0 * part / total);
    }
}
