/*
 * Draws rectangular pieces of an image through a clip window, plain, mirrored or rotated, and
 * builds numbers out of a strip of equal-width digit glyphs. Every drawing path ends in
 * drawClipped, which sets the clip, draws, then resets the clip to a full 240 by 320 screen. It
 * also loads images from under /res and shares one Random between two range helpers.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图形渲染工具类
 * 封装区域绘制、数字渲染、图片加载等图形操作
 */
public final class GfxUtil {
    // 全局随机生成器
    static Random random = new Random();

    static void drawRegion(Graphics g, short[] r, int x, int y, int trans, Image image) {
        drawClipped(g, r[0], r[1], r[2], r[3], x, y, trans, image);
    }

    /**
     * mirror swaps 0 with 1 and 2 with 3, which flips each transform horizontally. trans must be 0 to
     * 3.
     */
    static void drawRegionMirrored(Graphics g, short[] r, int x, int y, int trans, Image image) {
        byte[] mirror = {1, 0, 3, 2};
        drawClipped(g, r[0], r[1], r[2], r[3], x, y, mirror[trans], image);
    }

    static void drawClipped(Graphics g, int x, int y, int w, int h, int dx, int dy, int trans, Image image) {
        try {
            // The clip is narrowed to the destination rectangle so only a w by h piece shows; case
            // 0 depends on this because it draws the whole image.
            g.setClip(dx, dy, w, h);
            g.clipRect(dx, dy, w, h);
            switch (trans) {
                case 0:
                    // Shifting the whole image by (-x, -y) puts source pixel (x, y) at (dx, dy),
                    // anchor 20 being TOP | LEFT. Example: source (12, 0) drawn at (50, 40) places
                    // the image at (38, 40).
                    g.drawImage(image, dx - x, dy - y, 20);
                    break;
                // Sprite transform 2 mirrors left-right, 1 flips top-bottom and 3 turns by 180
                // degrees; a trans outside 0 to 3 draws nothing but still resets the clip.
                case 1:
                    g.drawRegion(image, x, y, w, h, 2, dx, dy, 20);
                    break;
                case 2:
                    g.drawRegion(image, x, y, w, h, 1, dx, dy, 20);
                    break;
                case 3:
                    g.drawRegion(image, x, y, w, h, 3, dx, dy, 20);
                    break;
            }
            g.setClip(0, 0, 240, 320);
        } catch (Exception e) {
            System.out.println("drawclip error  = " + e);
        }
    }

    static void drawNumber(Graphics g, String s, int col, int row, int x, int y, Image image, boolean center) {
        int digitCount = s.length();
        byte[] digits = new byte[digitCount];
        for (int ii = 0; ii < digitCount; ii++) {
            // Each character must be a decimal digit, otherwise parseInt throws
            // NumberFormatException, which is not caught here.
            digits[ii] = (byte) (Integer.parseInt(s.substring(ii, ii + 1)));
        }

        for (int i = 0; i <= digitCount - 1; i++) {
            if (center) {
                // Glyphs are 6 by 7 pixels at x = digit * 6 on row 0. Centring subtracts half the
                // total width: "42" at x 100 is 12 wide, so its digits go at 94 and 100.
                drawClipped(g, digits[i] * 6, 0, 6, 7, x + i * 6 - (digitCount * 6 >> 1), y, 0, image);
            } else {
                drawClipped(g, digits[i] * 6, 0, 6, 7, x + i * 6, y, 0, image);
            }
        }
    }

    static void drawNumberColored(Graphics g, String s, int col, int row, int x, int y, int gap, Image image, int mode) {
        int digitCount = s.length();
        byte[] digits = new byte[digitCount];
        for (int ii = 0; ii < digitCount; ii++) {
            digits[ii] = (byte) (Integer.parseInt(s.substring(ii, ii + 1)));
        }

        for (int i = 0; i <= digitCount - 1; i++) {
            // col and row are the glyph size and gap the spacing. Mode 0 centres on x, mode 1
            // starts at x, mode 2 ends the run at x, and other modes draw nothing. Example, mode 2
            // with col 8, gap 2, "123", x 100: step 10, digits at 70, 80 and 90.
            if (mode == 0) {
                drawClipped(g, digits[i] * col, 0, col, row, x + i * (col + gap) - (digitCount * (col + gap) >> 1), y, 0, image);
            } else if (mode == 1) {
                drawClipped(g, digits[i] * col, 0, col, row, x + i * (col + gap), y, 0, image);
            } else if (mode == 2) {
                drawClipped(g, digits[i] * col, 0, col, row, x + i * (col + gap) - digitCount * (col + gap), y, 0, image);
            }
        }
    }

    static int getImageWidth(Image image) {
        return image.getWidth();
    }

    /**
     * 加载资源图片
     */
    public static Image loadImage(String path) {
        try {
            // path needs a leading slash, as in "/npc/N0.png"; a failed load returns null instead
            // of throwing.
            return Image.createImage("/res" + path);
        } catch (Exception e) {
            System.out.println("createImage error = " + e + path);
            return null;
        }
    }

    /**
     * 生成 [0, n) 范围内的随机整数
     */
    public static int randomBelow(int n) {
        // Clearing the sign bit makes the value non-negative before the modulo; n must be
        // positive, and 0 throws ArithmeticException.
        return (random.nextInt() & Integer.MAX_VALUE) % n;
    }

    /**
     * 生成 (-n, n) 范围内的随机整数
     */
    public static int randomSigned(int n) {
        return random.nextInt() % n;
    }
}
