/*
 * Static drawing helpers. They place images and fixed-width text around an anchor chosen by bit
 * flags, copy parts of image strips, and draw left-padded numbers from per-theme digit strips
 * loaded through Images. drawImageAligned, drawImageClipped and drawText return the rectangle they
 * drew.
 */
package it.ap.poolball.view;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.Figure;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.layer.platform.graphics.geom.Region;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.physics.Vector2;

public final class Drawing {

    private static final EmptyCallback EMPTY_CALLBACK = new EmptyCallback();

    /**
     * Negates atan2, so the vector (0, 1) gives -π/2 rather than π/2.
     */
    public static double angleOf(final Vector2 v) {
        return 0 - Math.atan2(v.getY(), v.getX());
    }

    /**
     * Replaces the top byte with alpha, which should be 0 to 255; e.g. 0xFF112233 with 0x80 gives
     * 0x80112233.
     */
    public static int withAlpha(final int color, final int alpha) {
        return (int)((alpha << 24) | (color & 0x00FFFFFF));
    }

    public static Region inflateRect(final Region r, final int margin) {
        // Grows r in place by margin on every side and returns that same object.
        r.includePoint(r.getLeft() - margin, r.getTop() - margin);
        r.includePoint(r.getRight() + margin, r.getBottom() + margin);
        return r;
    }

    /**
     * In pos, bits 0x0C together centre horizontally and 0x08 alone makes x the right edge. Bits
     * 0x03 together centre vertically and 0x02 alone makes y the bottom edge; 0x04 or 0x01 alone
     * change nothing. A 40x20 image at (100, 50) with pos 0x0F is drawn at (80, 40).
     */
    public static Figure drawImageAligned(
            final CanvasPainter c, final BitmapImage image,
            int x, int y, final int pos) {
        if ((pos & 0x0C) == 0x0C) {
            x -= image.getWidth() / 2;
        } else if ((pos & 0x08) == 0x08) {
            x -= image.getWidth();
        }

        if ((pos & 0x03) == 0x03) {
            y -= image.getHeight() / 2;
        } else if ((pos & 0x02) == 0x02) {
            y -= image.getHeight();
        }

        c.drawBitmap(image, x, y);
        return new RectShape(x, y, image.getWidth(), image.getHeight());
    }

    /**
     * The source rectangle starts at row 0 and column clipX, and its size is clamped to what is
     * left of the image. For example, clipX 90 and clipWidth 16 on a 100-pixel-wide image copy 10
     * columns, unscaled.
     */
    public static Figure drawImageClipped(
            final CanvasPainter canvas, final BitmapImage image,
            final int x, final int y,
            final int clipX, int clipWidth, int clipHeight) {
        final int clipY = 0;
        if (clipHeight > image.getHeight() - clipY) {
            clipHeight = image.getHeight() - clipY;
        }
        if (clipWidth > image.getWidth() - clipX) {
            clipWidth = image.getWidth() - clipX;
        }
        canvas.drawBitmapRegion(image, x, y,
                x + clipWidth, y + clipHeight,
                clipX, clipY, clipX + clipWidth, clipY + clipHeight);
        return new RectShape(x, y, clipWidth, clipHeight);
    }

    /**
     * Glyphs are 9x17 and sit every 10 pixels in the text strip starting at '!', so 'A' (65) is
     * cut from column 320. Characters outside '!' to '~', such as spaces, draw nothing but keep
     * their cell. Alignment uses the drawImageAligned flags with a width of 10 per character minus
     * one, e.g. 19 for two characters. Without vertical flags, y moves up one pixel.
     */
    public static Figure drawText(
            final CanvasPainter canvas, final String text,
            int x, int y, final int pos) {
        final int w = 9, h = 17, s = 1;
        final int len = text.length();
        if ((pos & 0x0C) == 0x0C) {
            x -= (w * len + s * (len - 1)) / 2;
        } else if ((pos & 0x08) == 0x08) {
            x -= w * len + s * (len - 1);
        }

        if ((pos & 0x03) == 0x03) {
            y -= h / 2;
        } else if ((pos & 0x02) == 0x02) {
            y -= h;
        } else {
            --y;
        }

        for (int i = 0; i < len; ++i) {
            final int left = x + (w + 1) * i;
            final int top = y;
            final int c = text.charAt(i);
            if (c < '!' || c > '~') {
                continue;
            }
            final int clipX = (c - '!') * (w + s);
            final int clipY = 0;
            final int clipRight = clipX + w;
            final int clipBottom = clipY + h;
            final int dstRight = left + w;
            final int dstBottom = top + h;
            canvas.drawBitmapRegion(Images.loadText(),
                    left, top, dstRight, dstBottom,
                    clipX, clipY, clipRight, clipBottom);
        }
        return new RectShape(x, y, text.length() * (w + s), h);
    }

    /**
     * Disegna un numero con 1, 2, 3 cifre.
     * Imposta il numero di cifre in base al numero.
     */
    public static void drawNumber(final CanvasPainter canvas,
            final int score, final int theme, final int border,
            final int x, final int y) {
        // A pad length of -1 makes the field as wide as the number's own digit count.
        drawNumberPadded(canvas, score, -1, theme, border, x, y);
    }

    /**
     * Disegna un numero con 1, 2, 3 cifre.
     */
    public static void drawNumberPadded(final CanvasPainter canvas,
            int score, int scoreLen, final int theme, final int border,
            final int x, final int y) {
        final int len = score < 10 ? 1 : score < 100 ? 2 : 3;
        int left = x;
        if (scoreLen < 0) {
            scoreLen = len;
        }
        left -= (digitWidth(theme, border) * scoreLen +
                digitAdvance(theme, border) * (scoreLen - 1)) / 2;
        final int top = y - digitHeight(theme, border) / 2;
        // Walks from the most significant position: order is the place value, leading positions
        // beyond the real digits get n = 10, and score keeps only the remainder. For score 7 in a
        // 3-wide field, n is 10, 10, 7.
        for (int i = 1; i <= scoreLen; ++i) {
            final int n;
            final int order = (int)Math.pow(10, scoreLen - i);
            n = (i > scoreLen - len) ? score / order : 10;

            // Stride between digit cells in the strip: 12 for theme 1, 30 for theme 2 border 1,
            // and 17 for theme 2 border 2.
            final int cellWidth = digitWidth(theme, border) + 1
                    - digitGap(theme, border);
            BitmapImage numberImage = null;
            boolean hasImage = false;
            if (theme == 1) {
                if (border == 1) {
                    numberImage = Images.loadRedNumber();
                    hasImage = true;
                } else if (border == 2) {
                    numberImage = Images.loadBlueNumber();
                    hasImage = true;
                }
            } else if (theme == 2) {
                if (border == 1) {
                    numberImage = Images.loadScoreNumber();
                    hasImage = true;
                } else if (border == 2) {
                    numberImage = Images.loadSmallScoreNumber();
                    hasImage = true;
                }
            }

            // With theme 1, n = 10 becomes 10 % 10 and draws the zero cell, so padding appears as
            // leading zeros. Unknown theme or border pairs draw nothing and do not advance left.
            if (hasImage) {
                // Cell 10 is the blank digit, only used by theme 2
                final int clipX = n > 9 && theme == 2 ?
                        cellWidth * 10 : n % 10 * cellWidth;
                drawImageClipped(canvas, numberImage, left, top, clipX,
                        digitWidth(theme, border), digitHeight(theme, border));
                left += digitWidth(theme, border) + digitAdvance(theme, border);
            }
            score %= order;
        }
    }

    /**
     * Returns 0 for any theme and border pair not listed, as digitHeight and digitGap do.
     */
    private static int digitWidth(final int theme, final int border) {
        int width = 0;
        if (theme == 1) {
            width = 12;
        } else if (theme == 2) {
            if (border == 1) {
                width = 29;
            } else if (border == 2) {
                width = 16;
            }
       }
        return width;
    }

    private static int digitHeight(final int theme, final int border) {
        int height = 0;
        if (theme == 1) {
            height = 17;
        } else if (theme == 2) {
            if (border == 1) {
                height = 39;
            } else if (border == 2) {
                height = 28;
            }
       }
        return height;
    }

    /**
     * Spacing between drawn digits: 2 pixels for theme 2 border 2, otherwise the strip gap (1 for
     * theme 1, 0 for theme 2 border 1).
     */
    private static int digitAdvance(final int theme, final int border) {
        return theme == 2 && border == 2 ? 2 : digitGap(theme, border);
    }

    private static int digitGap(final int theme, final int border) {
        int advance = 0;
        if (theme == 1) {
            advance = 1;
        } else if (theme == 2) {
            if (border == 1) {
                advance = 0;
            } else if (border == 2) {
                advance = 0;
            }
        }
        return advance;
    }

    /**
     * Integer tenth of the smaller side, squared; e.g. 480 by 320 gives 32 and returns 1024.
     */
    public static int scaleSquared(final int w, final int h) {
        final int scale = ((h < w ? h : w) / 10);
        return scale * scale;
    }

}
