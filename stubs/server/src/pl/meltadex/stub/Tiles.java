// Stand-in for the map tile, photo and offline package hosts (m0/m1.trailguide.example, the /ras/ layer host,
// m0.offline-tiles.example and the photo host): plain generated PNG tiles, one solid colour per layer, photo
// JPEGs, and offline packages as the app reads them (a zip named by its zoom-10 tile key holding
// "<tileKey>.dat" map data and "<quadKey>.png" tiles for zoom 10 to 16).
package pl.meltadex.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Tiles {

    /** One colour per layer: the app's own map, the /ras/ layer for the other map types, offline packages. */
    static final int MAP = 0xE8E0C8, RASTER = 0x8FA876, OFFLINE = 0xC9DDB8;

    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private final Map<String, File> packages = new HashMap<>();

    private static byte[] write(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A one-colour palette PNG: every pixel is palette entry 0. */
    byte[] png(int size, int rgb) {
        return pngs.computeIfAbsent(size + ":" + rgb, k -> write(new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel(1, 1, new byte[]{(byte) (rgb >> 16)}, new byte[]{(byte) (rgb >> 8)}, new byte[]{(byte) rgb})), "png"));
    }

    /** A plain picture of a peak, its sky tinted by the photo id so photos can be told apart. */
    static byte[] photo(int id, int width, int height) {
        int w = Math.max(1, Math.min(width, 2048)), h = Math.max(1, Math.min(height, 2048));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.137f) % 1f, 0.35f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x5A6470));
        g.fillPolygon(new int[]{0, w * 2 / 5, w * 3 / 5, w}, new int[]{h, h / 4, h / 2, h}, 4);
        g.dispose();
        return write(image, "jpg");
    }

    /** Builds the package once into a temporary file; xhdpi packages carry 512 px tiles. */
    synchronized File offlinePackage(long tileKey, boolean xhdpi, String mapDataJson) throws IOException {
        String key = tileKey + (xhdpi ? "-xhdpi" : "");
        File cached = packages.get(key);
        if (cached != null && cached.exists()) {
            return cached;
        }
        File file = File.createTempFile("offline-" + key + "-", ".zip");
        file.deleteOnExit();
        int[] tile = TrailGraph.packageTile(tileKey);
        byte[] png = png(xhdpi ? 512 : 256, OFFLINE);
        CRC32 crc = new CRC32();
        crc.update(png);
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            zip.putNextEntry(new ZipEntry(tileKey + ".dat"));
            zip.write(mapDataJson.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            for (int zoom = 10; zoom <= 16; zoom++) {
                int scale = 1 << (zoom - 10);
                for (int x = tile[0] * scale; x < (tile[0] + 1) * scale; x++) {
                    for (int y = tile[1] * scale; y < (tile[1] + 1) * scale; y++) {
                        // The same image in every entry, so it is stored rather than compressed again.
                        ZipEntry entry = new ZipEntry(TrailGraph.quadKey(x, y, zoom) + ".png");
                        entry.setMethod(ZipEntry.STORED);
                        entry.setSize(png.length);
                        entry.setCompressedSize(png.length);
                        entry.setCrc(crc.getValue());
                        zip.putNextEntry(entry);
                        zip.write(png);
                        zip.closeEntry();
                    }
                }
            }
        }
        packages.put(key, file);
        return file;
    }
}
