// Part of the replacement server for the outside services (see StubServer): the theme catalogue.
// It serves the registry (catalog.json) listing one repo, that repo's index (themes.json) of the
// data's themes, each theme's package zip, made at start-up with a theme.json and generated
// backgrounds and logos for its platforms, and the preview and screenshot images. The URLs it
// hands out are https, as the app requires.
package stubserver;

import static stubserver.Call.obj;

import com.google.gson.GsonBuilder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Themes implements StubServer.Route {
    private final StubData data;
    private final Supplier<String> httpsBase;
    private final Map<String, byte[]> zips = new LinkedHashMap<>();

    Themes(StubData data, Supplier<String> httpsBase) {
        this.data = data;
        this.httpsBase = httpsBase;
        for (StubData.Theme theme : data.themes) zips.put(theme.id, zip(theme));
    }

    @Override
    public void handle(Call call) throws IOException {
        String base = httpsBase.get() + "/themes/";
        if (call.path.equals("catalog.json")) {
            call.json(200, obj("schemaVersion", 2,
                "repos", List.of(obj("name", "Stub themes", "indexUrl", base + "repo/themes.json"))));
            return;
        }
        if (call.path.equals("repo/themes.json")) {
            List<Map<String, Object>> entries = new ArrayList<>();
            for (StubData.Theme theme : data.themes) {
                byte[] zip = zips.get(theme.id);
                entries.add(obj("id", theme.id, "name", theme.name, "author", theme.author,
                    "description", theme.description, "version", theme.version, "minAppVersion", theme.minAppVersion,
                    "contains", List.of("BACKGROUNDS", "LOGOS"),
                    "previewImageUrl", base + "files/" + theme.id + "/preview_640x360.png",
                    "screenshots", List.of(base + "files/" + theme.id + "/screenshot-1_1280x720.png"),
                    "downloadUrl", base + "files/" + theme.id + ".zip", "sizeBytes", zip.length,
                    "hasSettingsPreset", false, "sha256", StubData.hex("SHA-256", zip),
                    "credits", List.of(obj("asset", "backgrounds", "author", theme.author))));
            }
            call.json(200, obj("schemaVersion", 1, "themes", entries));
            return;
        }
        for (Map.Entry<String, byte[]> zip : zips.entrySet()) {
            if (call.path.equals("files/" + zip.getKey() + ".zip")) {
                call.send(200, "application/zip", zip.getValue());
                return;
            }
            if (call.path.startsWith("files/" + zip.getKey() + "/")) {
                StubServer.sizedImage(call);
                return;
            }
        }
        call.text(404, "Not found");
    }

    private static byte[] zip(StubData.Theme theme) {
        Map<String, Object> backgrounds = new LinkedHashMap<>();
        Map<String, Object> logos = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("backgrounds/global.png", Png.solid(1280, 720, Png.colourOf(theme.id + "/global")));
        for (String platform : theme.platforms) {
            backgrounds.put(platform, "backgrounds/" + platform + ".png");
            logos.put(platform, "logos/" + platform + ".png");
            files.put("backgrounds/" + platform + ".png", Png.solid(1280, 720, Png.colourOf(theme.id + "/bg/" + platform)));
            files.put("logos/" + platform + ".png", Png.solid(512, 256, Png.colourOf(theme.id + "/logo/" + platform)));
        }
        Map<String, Object> manifest = obj("schemaVersion", 1, "id", theme.id, "name", theme.name,
            "author", theme.author, "description", theme.description, "version", theme.version,
            "minAppVersion", theme.minAppVersion, "contains", List.of("BACKGROUNDS", "LOGOS"),
            "backgrounds", obj("global", "backgrounds/global.png", "platforms", backgrounds),
            "logos", obj("platforms", logos));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("theme.json"));
            out.write(new GsonBuilder().setPrettyPrinting().create().toJson(manifest).getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
