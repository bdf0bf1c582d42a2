// Part of the replacement server for the outside services (see StubServer): the data it answers
// from, read from stubs/server/data/stubdata.json, with the values derived from it (ROM hashes,
// earned dates, points).
package stubserver;

import com.google.gson.Gson;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;

final class StubData {
    static final class Platform {
        String key;
        String name;
        String shortName;
        int screenscraper;
        int thegamesdb;
        int igdb;
        int retroachievements;
        int steamgriddb;
    }

    static final class Achievement {
        int id;
        String title;
        String description;
        int points;
        int trueRatio;
        String type;
        transient Game game;
        transient int displayOrder;
    }

    static final class Game {
        int id;
        String name;
        String platform;
        String romName;
        String romText;
        String released;
        String developer;
        String publisher;
        String genre;
        String players;
        String description;
        List<Achievement> achievements = new ArrayList<>();
        transient Platform platformEntry;
        transient String crc;
        transient String md5;
        transient String sha1;

        int points() {
            return achievements.stream().mapToInt(a -> a.points).sum();
        }

        long releasedEpochSeconds() {
            try {
                return utc("yyyy-MM-dd").parse(released).getTime() / 1000;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    static final class Earned {
        int id;
        boolean hardcore;
        long minutesAgo;
        transient Achievement achievement;
        transient long epochMillis;
        transient String date;
    }

    static final class User {
        String name;
        String password;
        String raApiKey;
        String memberSince;
        String motto;
        List<Earned> earned = new ArrayList<>();

        Earned earned(int achievementId) {
            return earned.stream().filter(e -> e.id == achievementId).findFirst().orElse(null);
        }

        int points(boolean hardcore) {
            return earned.stream().filter(e -> e.hardcore == hardcore).mapToInt(e -> e.achievement.points).sum();
        }
    }

    static final class Release {
        String repo;
        String tag;
        String name;
        String body;
        String asset;
    }

    static final class Theme {
        String id;
        String name;
        String author;
        int version;
        String description;
        String minAppVersion;
        List<String> platforms = new ArrayList<>();
    }

    List<Platform> platforms = new ArrayList<>();
    List<Game> games = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<String> steamGridDbKeys = new ArrayList<>();
    Release release;
    List<Theme> themes = new ArrayList<>();

    static StubData load(Path file) throws IOException {
        StubData data = new Gson().fromJson(Files.readString(file), StubData.class);
        data.derive(System.currentTimeMillis());
        return data;
    }

    private void derive(long now) {
        Map<Integer, Achievement> byId = new LinkedHashMap<>();
        for (Game game : games) {
            game.platformEntry = platform(game.platform);
            byte[] rom = game.romText.getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(rom);
            game.crc = String.format(Locale.ROOT, "%08X", crc.getValue());
            game.md5 = hex("MD5", rom);
            game.sha1 = hex("SHA-1", rom);
            int order = 0;
            for (Achievement achievement : game.achievements) {
                achievement.game = game;
                achievement.displayOrder = ++order;
                byId.put(achievement.id, achievement);
            }
        }
        for (User user : users) {
            for (Earned earned : user.earned) {
                earned.achievement = byId.get(earned.id);
                earned.epochMillis = now - earned.minutesAgo * 60_000L;
                earned.date = formatDate(earned.epochMillis);
            }
        }
    }

    Platform platform(String key) {
        return platforms.stream().filter(p -> p.key.equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    Game game(int id) {
        return games.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    User user(String name) {
        return name == null ? null
            : users.stream().filter(u -> u.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    Achievement achievement(int id) {
        for (Game game : games) {
            for (Achievement achievement : game.achievements) {
                if (achievement.id == id) return achievement;
            }
        }
        return null;
    }

    /** True when every word of [query] appears in [name], ignoring case and punctuation. */
    static boolean nameMatches(String name, String query) {
        String haystack = " " + words(name) + " ";
        String needle = words(query);
        if (needle.isEmpty()) return false;
        for (String word : needle.split(" ")) {
            if (!haystack.contains(" " + word)) return false;
        }
        return true;
    }

    /** A ROM file name without its extension and bracketed tags, e.g. "Star Quest (USA).nes" to "star quest". */
    static String romTitle(String romName) {
        String base = romName.replaceAll("\\.[A-Za-z0-9]{1,4}$", "");
        return words(base.replaceAll("\\([^)]*\\)|\\[[^]]*]", " "));
    }

    static String words(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }

    static String formatDate(long epochMillis) {
        return utc("yyyy-MM-dd HH:mm:ss").format(new Date(epochMillis));
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                out.append(String.format(Locale.ROOT, "%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
