// Stand-in for the obfuscated zxing Aztec detector, written from what b_2 calls on it: b_2 walks the
// centre pattern with it and keeps what it finds in its fields.
package com.google.zxing.a.b;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;

public final class a {
    /** The image. */
    public final BitMatrix a_3;
    /** Whether the symbol is compact. */
    public boolean b;
    /** Layers of the symbol. */
    public int c;
    /** Data words of the symbol. */
    public int d;
    /** Rings of the centre pattern walked so far. */
    public int e;
    /** The side of the parameter ring that comes first (0 to 3). */
    public int f;

    public a(BitMatrix image) {
        a_3 = image;
    }

    /** The middle of the black pixels; NotFoundException when there are none. */
    public final b a() throws NotFoundException {
        int[] box = a_3.getEnclosingRectangle();
        if (box == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return new b(box[0] + box[2] / 2, box[1] + box[3] / 2, (byte) 0);
    }

    /**
     * From p, steps by (dx, dy) while the pixels have the given colour, then on along x and along y alone,
     * so a walk that starts off the diagonal still ends in the ring's corner; the last such pixel, or p.
     */
    public final b a(b p, boolean color, int dx, int dy) {
        int x = p.a;
        int y = p.b;
        while (a(x + dx, y + dy) && a_3.get(x + dx, y + dy) == color) {
            x += dx;
            y += dy;
        }
        while (a(x + dx, y) && a_3.get(x + dx, y) == color) {
            x += dx;
        }
        while (a(x, y + dy) && a_3.get(x, y + dy) == color) {
            y += dy;
        }
        return new b(x, y, (byte) 0);
    }

    /** 1 when all pixels on the line from p to q are black, -1 when all are white, else 0. */
    public final int a(b p, b q) {
        int count = Math.max(Math.abs(q.a - p.a), Math.abs(q.b - p.b)) + 1;
        int black = 0;
        for (boolean bit : a(p, q, count)) {
            if (bit) {
                black++;
            }
        }
        return black == count ? 1 : black == 0 ? -1 : 0;
    }

    /** Whether (x, y) lies in the image. */
    public final boolean a(int x, int y) {
        return x >= 0 && y >= 0 && x < a_3.getWidth() && y < a_3.getHeight();
    }

    /** count pixels evenly spaced from p to q, both ends included; true for black. */
    public final boolean[] a(b p, b q, int count) {
        boolean[] bits = new boolean[count];
        for (int i = 0; i < count; i++) {
            float t = (float) i / Math.max(1, count - 1);
            bits[i] = a_3.get(Math.round(p.a + (q.a - p.a) * t), Math.round(p.b + (q.b - p.b) * t));
        }
        return bits;
    }

    public static float b(b p, b q) {
        return (float) Math.hypot(p.a - q.a, p.b - q.b);
    }
}
