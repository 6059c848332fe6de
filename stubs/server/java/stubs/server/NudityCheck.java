package stubs.server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Replacement for Sightengine's nudity check (api.sightengine.com/1.0/nudity.json, multipart
 * "photo"): the share of skin-coloured pixels in the picture (the usual RGB skin rule) decides.
 * Over 40% skin answers nudity "true", else "false"; "confidence" is the percentage behind the
 * answer. A picture that cannot be read answers status "failure".
 */
final class NudityCheck {
    private NudityCheck() {
    }

    static void handle(Call call) throws IOException {
        if (!call.path.equals("/1.0/nudity.json")) {
            call.send(404, null);
            return;
        }
        BufferedImage image = call.file == null ? null : ImageIO.read(new ByteArrayInputStream(call.file));
        JsonObject answer = new JsonObject();
        if (image == null) {
            answer.addProperty("status", "failure");
            JsonObject error = new JsonObject();
            error.addProperty("type", "media_error");
            error.addProperty("message", "The photo could not be read");
            answer.add("error", error);
            call.send(400, answer);
            return;
        }
        long skin = 0;
        long total = (long) image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
                if (r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b) skin++;
            }
        }
        double share = (double) skin / total;
        boolean nudity = share > 0.4;
        JsonObject result = new JsonObject();
        result.addProperty("result", String.valueOf(nudity));
        result.addProperty("confidence", (int) Math.round(100 * (nudity ? share : 1 - share)));
        answer.addProperty("status", "success");
        answer.add("nudity", result);
        call.send(200, answer);
    }
}
