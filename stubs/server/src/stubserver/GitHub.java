// Part of the replacement server for the outside services (see StubServer): the GitHub releases
// API's latest-release call for the data's one release, and the download of its asset.
package stubserver;

import static stubserver.Call.obj;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class GitHub implements StubServer.Route {
    private final StubData.Release release;

    GitHub(StubData data) {
        this.release = data.release;
    }

    @Override
    public void handle(Call call) throws IOException {
        String latest = "repos/" + release.repo + "/releases/latest";
        String download = "download/" + release.tag + "/" + release.asset;
        if (call.path.equalsIgnoreCase(latest)) {
            String assetUrl = call.base + "/github/" + download;
            call.json(200, obj("tag_name", release.tag, "name", release.name, "body", release.body,
                "draft", false, "prerelease", false, "html_url", call.base + "/github/" + release.repo,
                "assets", List.of(obj("name", release.asset, "size", asset().length,
                    "content_type", "application/vnd.android.package-archive",
                    "browser_download_url", assetUrl))));
        } else if (call.path.equals(download)) {
            call.send(200, "application/vnd.android.package-archive", asset());
        } else {
            call.json(404, obj("message", "Not Found"));
        }
    }

    /** The asset's bytes: a placeholder, as no build of the app is published here. */
    private byte[] asset() {
        return ("Stub release asset " + release.asset + " for " + release.tag).getBytes(StandardCharsets.UTF_8);
    }
}
