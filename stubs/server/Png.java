/*
 * Small pictures for the backend stand-in: avatars (one colour per user), captcha digits, and the
 * popup suggestions' SVG squares.
 * Written by hand so that no java.awt or font setup is needed.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    /** 3x5 digit glyphs, row by row. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001010010010",
            "111101111101111", "111101111001111"};

    private Png() {
    }

    /**
     * Every picture built here is one flat colour picked from the seed, not real image content.
     * The masks keep each channel between 0x40 and 0xFF, so the square is never black.
     */
    static byte[] square(int size, int seed) {
        int[] rgb = new int[size * size];
        Arrays.fill(rgb, 0x404040 | (seed & 0xBFBFBF));
        return encode(size, size, rgb);
    }

    /** The digits in black on white, 8 pixels a glyph cell. */
    /** A square of one colour as SVG (the popup suggestions' pictures). */
    static byte[] svg(int seed) {
        return String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\"><rect width=\"64\" height=\"64\" fill=\"#%06x\"/></svg>",
                seed & 0x7f7f7f).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    static byte[] digits(String text) {
        int cell = 8, w = (text.length() * 4 + 1) * cell, h = 7 * cell;
        int[] rgb = new int[w * h];
        Arrays.fill(rgb, 0xFFFFFF);
        for (int i = 0; i < text.length(); i++) {
            int digit = Character.digit(text.charAt(i), 10);
            if (digit < 0) continue;
            String glyph = DIGITS[digit];
            for (int bit = 0; bit < 15; bit++) {
                if (glyph.charAt(bit) != '1') continue;
                int x0 = (1 + i * 4 + bit % 3) * cell, y0 = (1 + bit / 3) * cell;
                for (int y = y0; y < y0 + cell; y++) {
                    Arrays.fill(rgb, y * w + x0, y * w + x0 + cell, 0);
                }
            }
        }
        return encode(w, h, rgb);
    }

    private static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(header);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
