// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; tells master from media playlists and lists their URIs.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {
    private static final Pattern URI_ATTRIBUTE = Pattern.compile("URI=\"([^\"]*)\"");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("not an M3U playlist: " + connectionUrl);
        }
        boolean master = false;
        boolean nextIsVariant = false;
        List<String> variants = new ArrayList<>();
        List<String> subtitles = new ArrayList<>();
        List<String> segments = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                master = true;
                nextIsVariant = true;
            } else if (line.startsWith("#EXT-X-MEDIA") && line.contains("TYPE=SUBTITLES")) {
                Matcher matcher = URI_ATTRIBUTE.matcher(line);
                if (matcher.find()) {
                    subtitles.add(matcher.group(1));
                }
            } else if (!line.startsWith("#")) {
                if (nextIsVariant) {
                    variants.add(line);
                    nextIsVariant = false;
                } else {
                    segments.add(line);
                }
            }
        }
        return master ? new HlsMasterPlaylist(connectionUrl, variants, subtitles)
                : new HlsMediaPlaylist(connectionUrl, segments);
    }
}
