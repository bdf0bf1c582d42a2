// Part of the replacement server for the outside services (see StubServer): the ScreenScraper API
// (api2). Games are found by id, by ROM hash (crc, md5, sha1) or by ROM name and system; users are
// checked against the data's users, and each user's requests are counted.
package stubserver;

import static stubserver.Call.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class ScreenScraper implements StubServer.Route {
    /** type, region, width, height of every game medium. */
    private static final Object[][] GAME_MEDIA = {
        {"box-2D", "us", 640, 900}, {"box-2D", "eu", 640, 900}, {"box-3D", "us", 700, 900},
        {"ss", "wor", 640, 480}, {"sstitle", "wor", 640, 480}, {"fanart", "wor", 1920, 1080},
        {"wheel-hd", "wor", 800, 300}, {"wheel", "wor", 400, 150}, {"screenmarquee", "wor", 1000, 300},
        {"mixrbv2", "wor", 640, 480},
    };
    private static final Object[][] SYSTEM_MEDIA = {
        {"wheel", 400, 150}, {"icon", 128, 128}, {"fanart", 1920, 1080}, {"photo", 800, 600},
        {"background", 1920, 1080}, {"steamgrid", 920, 430},
    };

    private final StubData data;
    private final Map<String, AtomicInteger> requestsToday = new ConcurrentHashMap<>();

    ScreenScraper(StubData data) {
        this.data = data;
    }

    @Override
    public void handle(Call call) throws IOException {
        if (blank(call.param("devid")) || blank(call.param("devpassword")) || blank(call.param("softname"))) {
            call.text(403, "Erreur de login : Vérifier vos identifiants développeur !");
            return;
        }
        String ssid = call.param("ssid");
        StubData.User user = data.user(ssid);
        boolean anonymous = blank(ssid);
        if (!anonymous && (user == null || !user.password.equals(call.param("sspassword")))) {
            call.text(403, "Erreur de login : Vérifier vos identifiants utilisateur !");
            return;
        }
        Map<String, Object> ssuser = anonymous ? null : ssuser(user);
        switch (call.path) {
            case "ssuserInfos.php" -> {
                if (anonymous) call.text(403, "Erreur de login : Vérifier vos identifiants utilisateur !");
                else call.json(200, obj("response", obj("ssuser", ssuser)));
            }
            case "jeuInfos.php" -> {
                StubData.Game game = findGame(call);
                if (game == null) call.text(404, "Erreur : Rom/Iso/Dossier non trouvée !");
                else call.json(200, obj("response", obj("ssuser", ssuser, "jeu", game(call, game))));
            }
            case "jeuRecherche.php" -> {
                int system = call.intParam("systemeid", 0);
                List<Map<String, Object>> games = new ArrayList<>();
                for (StubData.Game game : data.games) {
                    if (system != 0 && game.platformEntry.screenscraper != system) continue;
                    if (!StubData.nameMatches(game.name, call.param("recherche") == null ? "" : call.param("recherche"))) continue;
                    games.add(obj("id", String.valueOf(game.id), "noms", names(game), "regionshortname", "us",
                        "systeme", system(game.platformEntry)));
                }
                call.json(200, obj("response", obj("ssuser", ssuser, "jeux", games)));
            }
            case "systemesListe.php" -> {
                List<Map<String, Object>> systems = new ArrayList<>();
                for (StubData.Platform platform : data.platforms) {
                    List<Map<String, Object>> media = new ArrayList<>();
                    for (Object[] medium : SYSTEM_MEDIA) {
                        media.add(obj("type", medium[0], "parent", "systeme", "region", "wor", "format", "png",
                            "url", call.base + "/media/ss/system-" + platform.screenscraper + "/" + medium[0]
                                + "_" + medium[1] + "x" + medium[2] + ".png"));
                    }
                    systems.add(obj("id", String.valueOf(platform.screenscraper),
                        "noms", obj("nom_eu", platform.shortName, "nom_us", platform.shortName,
                            "nom_recalbox", platform.key, "nom_retropie", platform.key),
                        "medias", media));
                }
                call.json(200, obj("response", obj("ssuser", ssuser, "systemes", systems)));
            }
            default -> call.text(404, "Erreur : API inconnue");
        }
    }

    private StubData.Game findGame(Call call) {
        int gameId = call.intParam("gameid", 0);
        if (gameId != 0) return data.game(gameId);
        for (StubData.Game game : data.games) {
            if (game.crc.equalsIgnoreCase(call.param("crc") == null ? "" : call.param("crc"))
                || game.md5.equalsIgnoreCase(call.param("md5") == null ? "" : call.param("md5"))
                || game.sha1.equalsIgnoreCase(call.param("sha1") == null ? "" : call.param("sha1"))) {
                return game;
            }
        }
        String romName = call.param("romnom");
        int system = call.intParam("systemeid", 0);
        if (blank(romName)) return null;
        for (StubData.Game game : data.games) {
            if (system != 0 && game.platformEntry.screenscraper != system) continue;
            if (game.romName.equalsIgnoreCase(romName)
                || StubData.romTitle(romName).equals(StubData.words(game.name))) {
                return game;
            }
        }
        return null;
    }

    private Map<String, Object> game(Call call, StubData.Game game) {
        List<Map<String, Object>> media = new ArrayList<>();
        for (Object[] medium : GAME_MEDIA) {
            media.add(obj("type", medium[0], "parent", "jeu", "region", medium[1], "format", "png",
                "url", call.base + "/media/ss/" + game.id + "/" + medium[0] + "-" + medium[1]
                    + "_" + medium[2] + "x" + medium[3] + ".png"));
        }
        return obj("id", String.valueOf(game.id), "romid", String.valueOf(game.id * 10),
            "noms", names(game), "systeme", system(game.platformEntry),
            "editeur", obj("id", String.valueOf(Math.abs(game.publisher.hashCode() % 1000)), "text", game.publisher),
            "developpeur", obj("id", String.valueOf(Math.abs(game.developer.hashCode() % 1000)), "text", game.developer),
            "joueurs", obj("text", game.players),
            "synopsis", List.of(obj("langue", "en", "text", game.description)),
            "genres", List.of(obj("id", String.valueOf(Math.abs(game.genre.hashCode() % 100)),
                "noms", List.of(obj("langue", "en", "text", game.genre)))),
            "dates", List.of(obj("region", "us", "text", game.released)),
            "medias", media);
    }

    private static List<Map<String, Object>> names(StubData.Game game) {
        return List.of(obj("region", "ss", "text", game.name), obj("region", "us", "text", game.name));
    }

    private static Map<String, Object> system(StubData.Platform platform) {
        return obj("id", String.valueOf(platform.screenscraper), "text", platform.shortName);
    }

    private Map<String, Object> ssuser(StubData.User user) {
        int requests = requestsToday.computeIfAbsent(user.name, name -> new AtomicInteger()).incrementAndGet();
        return obj("id", user.name, "numid", String.valueOf(data.users.indexOf(user) + 1), "niveau", "1",
            "contribution", "0", "maxthreads", "1", "maxdownloadspeed", "128",
            "requeststoday", String.valueOf(requests), "requestskotoday", "0", "maxrequestspermin", "60",
            "maxrequestsperday", "20000", "maxrequestskoperday", "2000");
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }
}
