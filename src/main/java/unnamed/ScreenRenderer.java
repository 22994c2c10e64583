/*
 * Static drawing routines and input handlers for a set of small-screen views: an item menu, a
 * status list, a tab list, a talk panel, a message log, attribute, character and equipment pages,
 * a world map, zone and role lists, the main menu and a chat composer. Each view is drawn in one
 * of two ways, chosen by the shared screenDrawn flag. When the flag is false the whole view is
 * repainted; while it is true only small per-frame touch-ups are drawn. Input handlers change the
 * shared state and clear screenDrawn to ask for the next full repaint. Panels open by easing a
 * stored size toward a target each frame (add a fraction of the remaining gap plus a constant,
 * then clamp), and many handlers ignore input until that size is reached. Most state lives in
 * inherited GameScreen statics such as selected, cursor, transition and layoutState, and most
 * input handlers return at once while pendingRequest is set.
 */
package unnamed;

/**
 * Static drawing helpers for panels, bars, menus and list screens.
 */
public final class ScreenRenderer extends GameScreen {
    private static int cursorIndex;
    private static int cursorOffset;
    private static int cursorLimit;
    /**
     * x centres of the six icon columns on the role creation grid. Icon n sits in column n / 3,
     * and handleCreateRoleInput hit-tests 18 pixels either side of each value.
     */
    private static final int[] menuColumnX;
    /**
     * y centres of the three icon rows on that grid, before yOffset is added. Icon n uses row n %
     * 3, so the 18 icons fill each column from top to bottom before moving right.
     */
    private static final int[] menuRowY;
    /**
     * Label colours for characterInfo.rank; drawListScreen reads them only when rank is 0 to 3.
     */
    private static final int[] rankColors;
    /**
     * x positions of the six equipment slot boxes, indexed by slot number, with the matching y in
     * slotBoxY. The tap boxes in handleEquipmentInput lie close to these positions.
     */
    private static final int[] slotBoxX;
    private static final int[] slotBoxY;
    /**
     * Start data for the world map clouds, copied into worldMap.clouds by enterWorldMap, which
     * adds 250 to each y.
     */
    private static final int[] cloudStartX;
    private static final int[] cloudStartY;
    private static final int[] cloudDrift;
    /**
     * Row colours indexed by characterInfo.type, copied into characterInfo.rowColor by
     * resetProfilePanel for types up to 8.
     */
    private static final int[] backgroundPalette;
    /**
     * Shade colours on the same type index, copied into characterInfo.shade next to the
     * backgroundPalette entry.
     */
    private static final int[] shadePalette;
    /**
     * Selection index whose meaning depends on the view: the highlighted submenu row in the item
     * menu, the highlighted hit area in the message log (-1 for none) and the emoticon cell on the
     * chat composer.
     */
    private static int selectedIndex;
    /**
     * Pool of reusable tap rectangles for the message log. renderScreen refills them on each full
     * repaint, and an entry whose left is 0 ends the list for the scanning loops.
     */
    private static HitArea[] hitAreas;
    /**
     * Screen id that drawScrollingTitle compares with 26; the title is drawn only when they match.
     */
    private static int activeScreenId;
    /**
     * Bottom edge of the status-list panel. resetMenu sets it to 0 and renderScreen eases it to
     * 208, where the panel counts as fully open and row positions lose their slide offset.
     */
    private static int panelBottom;
    /**
     * Height of the two animated strips on the status list. After the panel has opened it grows 3
     * pixels a frame up to 26.
     */
    private static int stripHeight;
    /**
     * Assigned 200 only while drawItemMenuPanel repaints the map, and set back to 0 right after.
     */
    private static int fadeAlpha;
    private static int pendingIndex;
    /**
     * When 1 to 5, buildMenu puts an extra first row with amount 999 on tab 0. Using that row sets
     * this back to 0, so the row is left out of the next rebuild.
     */
    private static int dialogKind;
    /**
     * Copied into the y field of that extra row's action for kinds 1, 2 and 5.
     */
    private static int dialogParam;

    static {
        int poolSize = 128;
        // Every HitArea is created up front, so each message log repaint overwrites the same
        // objects instead of allocating new ones.
        HitArea[] slots = new HitArea[128];
        for (int i = 0; i < 128; i++) {
            slots[i] = new HitArea();
        }
        hitAreas = slots;
        menuColumnX = new int[]{24, 58, 105, 140, 183, 216};
        menuRowY = new int[]{220, 246, 272};
        rankColors = new int[]{9868950, 64000, 16448000, 16384000};
        slotBoxX = new int[]{6, 67, 2, 37, 70, 35};
        slotBoxY = new int[]{42, 66, 79, 99, 119, 169};
        // cloudStartX, cloudStartY and cloudDrift are parallel. The last six x and frame values repeat the
        // first six.
        cloudStartX = new int[]{190, 9, 55, -20, 174, 124, 190, 9, 55, -20, 174, 124};
        cloudStartY = new int[]{40, 77, 95, 150, 188, 200, 250, 270, 273, 300, 330, 350};
        cloudDrift = new int[]{11, 1, 2, 1, 11, 12, 11, 1, 2, 1, 11, 12};
        // Index 0 is not assigned and keeps the Java default of 0.
        int[] palette = new int[10];
        palette[1] = 2763306;
        palette[2] = 566;
        palette[3] = 3407924;
        palette[4] = 342784;
        palette[5] = 472890;
        palette[6] = 5384960;
        palette[7] = 5900553;
        palette[8] = 5193510;
        palette[9] = 337448;
        backgroundPalette = palette;
        shadePalette = new int[]{4210752, 6250335, 2040148, 6701159, 4484157, 4548971, 8216640, 8603463, 7497041, 4480094};
    }


    // Fills the part of the bar that lies right of clipLeft.
    private static void drawClippedBar(int clipLeft, int left, int top, int width, int height, int color) {
        // Example: clipLeft 10, left 4, width 20. The bar would span 4 to 24, so it is drawn from
        // 10 with width 20 - 6 = 14, and its right end stays at 24. When clipLeft lies past left +
        // width nothing is drawn; when clipLeft is at or left of left, the full bar is drawn.
        if (clipLeft <= left + width) {
            if (clipLeft > left) {
                fillRect(clipLeft, top, width - (clipLeft - left), height, color);
            } else {
                fillRect(left, top, width, height, color);
            }
        }
    }

    /**
     * Covers width pixels from x with copies of a tileWidth-wide texture, scrolled by offsetX. The
     * first piece is the right-hand tileWidth - offsetX pixels of a tile, whole tiles follow, and
     * the last one is cut to end at x + width. Callers pass frameCounter or frameCounter << 1 as
     * offsetX so the strip slides each frame.
     */
    protected final static void fillTiled(int imageId, int x, int y, int width, int height, int tileWidth, int offsetX, int flags) {
        int currentX = x;
        // offsetX is reduced only when it is greater than tileWidth. Example: tileWidth 86 and
        // offsetX 200 give 28, so the first piece is 58 pixels wide, taken from source x 28, and
        // full tiles start at x + 58. An offsetX equal to tileWidth gives a zero-width first
        // piece.
        if (offsetX > tileWidth) {
            offsetX %= tileWidth;
        }

        if (offsetX != 0) {
            drawTexture(imageId, x, y, tileWidth - offsetX, height, flags, offsetX, 0);
            currentX = x + (tileWidth - offsetX);
        }

        // currentX advances by whole tiles; the test inside trims the final tile so nothing is
        // drawn past x + width.
        for (; currentX < x + width; currentX += tileWidth) {
            if (currentX + tileWidth < x + width) {
                drawTexture(imageId, currentX, y, tileWidth, height, flags, 0, 0);
            } else {
                drawTexture(imageId, currentX, y, x + width - currentX, height, flags, 0, 0);
            }
        }
    }

    /**
     * Draws 18 nested diamond outlines around centerX, centerY in a colour that follows a pulsing
     * brightness. The create-role screen draws it behind the selected icon.
     */
    private static void drawGlow(int centerX, int centerY, int radius, int unused) {
        int colorStep = 0;
        // The colour tests below only ask whether each unpacked channel of this value is nonzero,
        // so the packed value picks which fixed formula each channel uses.
        ColorTint packedColor = unpackColor(sourceTint, 256);

        // Brightness rises and falls over a 15-tick cycle.
        int pulse = (frameCount % 15) < 8 ? 100 + (frameCount % 15) * 20 : 100 + (15 - (frameCount % 15)) * 20;
        // Example: in phase 3 the pulse is 160. Ring i gets 160 - 10 * i until that reaches 0 at
        // ring 16; from there colorStep keeps its last positive value, 10.
        for (int i = 0; i < 18; i++) {
            if (pulse - i * 10 > 0) {
                colorStep = pulse - i * 10;
            }

            // Red takes colorStep when the source red is nonzero and a fixed 250 otherwise. Green
            // runs the opposite way as 250 - colorStep, and blue follows colorStep or stays 0.
            int glowColor = packRgb(
                    packedColor.red != 0 ? colorStep : 250,
                    packedColor.green != 0 ? 250 - colorStep : 0,
                    packedColor.blue != 0 ? colorStep : 0
            );

            // The four segments join the points i pixels left, above, right and below the centre,
            // forming one diamond outline per ring.
            drawLine(centerX - i, centerY, centerX, centerY - i, glowColor);
            drawLine(centerX + i, centerY, centerX, centerY - i, glowColor);
            drawLine(centerX + i, centerY, centerX, centerY + i, glowColor);
            drawLine(centerX - i, centerY, centerX, centerY + i, glowColor);
        }
    }

    /**
     * Fills a rectangle with a vertical blend from fromColor at the top to toColor at the bottom,
     * one horizontal line per row. height is the divisor for the per-row step, so it must not be
     * 0.
     */
    protected final static void drawGradient(int x, int y, int width, int height, int fromColor, int toColor) {
        ColorTint from = unpackColor(sourceTint, fromColor);
        ColorTint to = unpackColor(targetTint, toColor);

        int redStart = from.red;
        int greenStart = from.green;
        int blueStart = from.blue;
        int redEnd = to.red;
        int greenEnd = to.green;
        int blueEnd = to.blue;
        // Channels carry 3 fractional bits (times 8), so steps smaller than one colour unit per
        // row still add up. Example: red 0 to 80 over 10 rows gives a step of 640 / 10 = 64, so
        // row 0 gets 64 >> 3 = 8 and row 9 gets 640 >> 3 = 80.
        int redValue = redStart << 3;
        int greenValue = greenStart << 3;
        int blueValue = blueStart << 3;
        int redStep = ((redEnd << 3) - redValue) / height;
        int greenStep = ((greenEnd << 3) - greenValue) / height;
        int blueStep = ((blueEnd << 3) - blueValue) / height;
        // The step is added before each line is drawn, so the first row is already one step past
        // fromColor and the last row lands on toColor, up to rounding.
        for (int row = 0; row < height; row++) {
            redValue += redStep;
            greenValue += greenStep;
            blueValue += blueStep;
            drawLineRgb(x, y + row, x + width, y + row, redValue >> 3, greenValue >> 3, blueValue >> 3);
        }
    }

    /**
     * Draws a glowing bar as a run of lines whose brightness starts at a pulsing peak and drops by
     * falloff per line. When centered is true, vertical lines spread from the middle column to
     * both sides; otherwise horizontal lines climb from the bottom edge. Only channels that are
     * nonzero in color are lit, and the others stay 0.
     */
    private static void drawShadedBar(int x, int y, int width, int height, int color, int ticks, int spread, boolean centered) {
        ColorTint packedColor = unpackColor(sourceTint, color);
        int r = packedColor.red;
        int g = packedColor.green;
        int b = packedColor.blue;
        int step = 0;
        int falloff = spread / (width + 1);
        int lineCount = height;
        // The pulse uses the same 15-step triangle as drawGlow: phase % 15 of 0 to 7 gives 100 to
        // 240, and 8 to 14 gives 240 down to 120.
        int phase = ticks % 1024;
        // A spread smaller than width + 1 divides to 0; forcing 1 keeps the brightness dropping by
        // at least one unit per line.
        if (falloff == 0) {
            falloff = 1;
        }

        int pulse;
        if (phase % 15 < 8) {
            pulse = 100 + (phase % 15) * 20;
        } else {
            pulse = 100 + (15 - (phase % 15)) * 20;
        }

        // A centred bar draws width / 2 lines to each side plus a centre line at full pulse,
        // instead of one line per row.
        if (centered) {
            lineCount = width / 2;
            drawLineRgb(x + lineCount, y, x + lineCount, y + height, r != 0 ? pulse : 0, g != 0 ? pulse : 0, b != 0 ? pulse : 0);
        }

        for (int i = 0; i < lineCount; i++) {
            // Once pulse - i * falloff is 0 or less, step keeps its last positive value, so the
            // outer lines keep a faint glow instead of going black.
            if (pulse - i * falloff > 0) {
                step = pulse - i * falloff;
            }

            if (centered) {
                drawLineRgb(x + width / 2 + i, y, x + width / 2 + i, y + height, r != 0 ? step : 0, g != 0 ? step : 0, b != 0 ? step : 0);
                drawLineRgb(x + width / 2 - i, y, x + width / 2 - i, y + height, r != 0 ? step : 0, g != 0 ? step : 0, b != 0 ? step : 0);
            } else {
                // A bar that is not centred is drawn from y + height upward, one row per i,
                // brightest at the bottom.
                drawLineRgb(x, y + height - i, x + width, y + height - i, r != 0 ? step : 0, g != 0 ? step : 0, b != 0 ? step : 0);
            }
        }
    }

    /**
     * Shorthand used for most highlight bars: the pulse follows the global frameCount, with spread
     * 390, centred.
     */
    private static void drawShadedBarDefault(int x, int y, int width, int height, int color) {
        drawShadedBar(x, y, width, height, color, frameCount, 390, true);
    }

    /**
     * Same as drawShadedBarDefault except that the caller supplies the tick count that drives the
     * pulse.
     */
    protected final static void drawShadedPanel(int x, int y, int width, int height, int color, int ticks) {
        drawShadedBar(x, y, width, height, color, ticks, 390, true);
    }

    /**
     * Draws a two-pixel rule: 50-pixel end pieces from image 18 at source row srcY, the right one
     * mirrored by flag 256. The blended middle line runs from x + 50 to x + width - 50, so it is
     * drawn only when width exceeds 100 and that span has positive length.
     */
    private static void drawHeaderBar(int x, int y, int width, int srcY) {
        if (width > 100) {
            drawBlendLine(x + 50, y, x + width - 50, y, 1, 6_410_705, 8_912_892);
        }

        drawTexture(18, x, y, 50, 2, 0, 0, srcY);
        drawTexture(18, x + width - 50, y, 50, 2, 256, 0, srcY);
    }

    /**
     * Draws a three-line title rule 6 pixels tall: blended lines at y, y + 2 and y + 4 from x to x
     * + width - 42, then 42-pixel caps from image 3 at x and, mirrored, at that right end.
     */
    private static void drawTitleBar(int x, int y, int width) {
        int right = width - 42 + x;
        drawBlendLine(x, y, right, y, 1, 1_383_455, 10_277_349);
        drawBlendLine(x, y + 2, right, y + 2, 1, 5_665_407, 3_820_370);
        drawBlendLine(x, y + 4, right, y + 4, 1, 922_132, 1_844_520);
        drawTexture(3, x, y, 42, 6, 0, 0, 0);
        drawTexture(3, right, y, 42, 6, 256, 0, 0);
    }

    /**
     * Fills columns 0 to 240 from y for height rows, then draws one title bar along the top edge
     * and one along the bottom six rows.
     */
    private static void drawFramedArea(int x, int y, int width, int height, int fillColor) {
        fillRect(0, y, 240, height, fillColor);
        drawTitleBar(0, y, 240);
        drawTitleBar(0, height - 6 + y, 240);
    }

    /**
     * Places image 23 at topY, and again at bottomY with flag 512.
     */
    private static void drawFooterStrips(int x, int topY, int bottomY) {
        drawImage(23, x, topY, 0, 0, 0);
        drawImage(23, x, bottomY, 512, 0, 0);
    }

    /**
     * Draws a framed panel: a 27-pixel top cap, a 20-pixel bottom cap and a banded body between
     * them. fullWidth is the panel's width when fully shown and width the part currently visible,
     * counted from the right; passing width equal to fullWidth draws the whole panel at x.
     */
    private static void drawScrollPanel(int x, int y, int width, int height, int fullWidth) {
        // hiddenWidth is the part of the full panel hidden left of x. capX is where the 42-pixel right cap
        // starts, and capTrim is how much that cap is trimmed when width is under 42.
        int hiddenWidth = fullWidth - width;
        int capTrim = 42 - width;
        int capX = width - 42;
        int bottomCapY = y + height - 20;
        // Example: fullWidth 82 and width 82 give hiddenWidth 0, capTrim -40 clamped to 0 and capX
        // 40. The left cap is then 41 pixels taken from source x 1, and the right cap starts at x
        // + 40 with its full 42 pixels.
        if (capTrim < 0) {
            capTrim = 0;
        }

        if (capX < 0) {
            capX = 0;
        }

        // The left cap is skipped when 42 or fewer pixels are visible; capX is then 0 and the
        // right cap, trimmed to width, fills the visible part alone.
        if (width > 42) {
            drawTexture(3, x, y, 42 - (hiddenWidth + 1), 27, 0, hiddenWidth + 1, 0);
            drawTexture(3, x, bottomCapY, 42 - (hiddenWidth + 1), 20, 0, hiddenWidth + 1, 27);
        }

        drawTexture(3, x + capX, y, 42 - capTrim, 27, 256, 0, 0);
        drawTexture(3, x + capX, bottomCapY, 42 - capTrim, 20, 256, 0, 27);
        // The body is four vertical bands shifted left by hiddenWidth and cut off left of x: a
        // 2-pixel left edge, the fill, a 2-pixel inner right edge and a 1-pixel outer edge. Their
        // height, height - 47, is what remains between the 27-pixel top cap and the 20-pixel
        // bottom cap.
        drawClippedBar(x, x - hiddenWidth, y + 27, 2, height - 47, 12_042_681);
        drawClippedBar(x, x + 2 - hiddenWidth, y + 27, fullWidth - 4, height - 47, 2_173_744);
        drawClippedBar(x, x + fullWidth - 3 - hiddenWidth, y + 27, 2, height - 47, 12_042_681);
        drawClippedBar(x, x + fullWidth - 1 - hiddenWidth, y + 27, 1, height - 47, 1_844_520);
    }

    /**
     * Draws the highlighted look of item row index at x, y. It draws a glowing bar and a blended
     * backing line, then the label twice: first a copy one pixel right and down as a shadow, then
     * the label itself, in another colour for kind 99. An item without an action id also gets an
     * arrow icon at x 71.
     */
    private static void drawItemSlot(int index, int x, int y, Rect clip) {
        drawShadedBarDefault(x + 2, y + 1, 76, 16, 240);
        drawBlendLine(x + 2, y, x + 82 - 4, y, 17, 7_829_367, 7_829_367);
        drawStringWithFont(primaryPanel.items[index].label, x + 16, y + 4, clip, 0);
        drawStringWithFont(primaryPanel.items[index].label, x + 15, y + 3, clip, primaryPanel.items[index].kind == 99 ? 7_829_367 : 16_433_152);
        if (primaryPanel.items[index].action.id == 0) {
            drawIcon(24, 71, y + 5, 0, 0, 0);
        }
    }

    /**
     * Draws one menu label in a colour chosen by its kind: kinds 1, 2, 3 and 99 each have their
     * own colour, and every other kind uses the default. A null slot or a null label draws
     * nothing.
     */
    private static void drawSlotLabel(MessageSlot messageSlot, int x, int y, Rect clip) {
        int color;
        if (messageSlot == null || messageSlot.label == null) {
            return;
        }

        switch (messageSlot.kind) {
            case 1: {
                color = 16_409_700;
                break;
            }
            case 2: {
                color = 16_448_100;
                break;
            }
            case 3: {
                color = 6_579_450;
                break;
            }
            case 99: {
                color = 6_579_300;
                break;
            }
            default: {
                color = 16_777_215;
            }
        }

        drawStringWithFont(messageSlot.label, x, y, clip, color);
    }

    /**
     * Full repaint of the item menu. It draws the map behind the menu when flagged, then the root
     * list panel anchored to the bottom of the layout area. At level 2 or more it adds the submenu
     * panel beside it, its entries, and the root row under cursor highlighted.
     */
    private static void drawItemMenuPanel() {
        int level = primaryPanel.level;
        // Each menu level is a column 82 pixels wide, so the submenu at level 2 starts at x 82.
        int submenuX = 82 * (primaryPanel.level - 1);
        int rootCount = 0;
        // dirty is set when a submenu closes. The map is repainted under fadeAlpha 200, then
        // fadeAlpha returns to 0 and the flag is cleared, so this happens once per close.
        if (primaryPanel.dirty != 0) {
            fadeAlpha = 200;
            drawMap();
            fadeAlpha = 0;
            primaryPanel.dirty = 0;
        }

        if (primaryPanel.level > 1) {
            int submenuTop = primaryPanel.top;
            // Panel height is 21 per row plus a 25-pixel header and 7 pixels below it; 3 rows give
            // 95.
            int submenuHeight = primaryPanel.count * 21 + 25 + 7;
            int submenuCount = primaryPanel.count;
            drawScrollPanel(submenuX, submenuTop, 82, submenuHeight, 82);
        }

        // Root entries are those whose count field is 0, the same test layoutItems uses for mode
        // 0.
        for (int i = 0; i < primaryPanel.itemCount; ++i) {
            if (primaryPanel.items[i].count == 0) {
                ++rootCount;
            }
        }

        // The root panel ends at layoutState.height. Example: height 300 and 4 root entries put
        // its top at 300 - 32 - 84 = 184.
        int rootTop = layoutState.height - 25 - 7 - rootCount * 21;
        drawScrollPanel(0, rootTop, 82, rootCount * 21 + 25 + 7, 82);
        if (primaryPanel.level > 1) {
            for (int i = primaryPanel.firstIndex; i < primaryPanel.firstIndex + primaryPanel.count; ++i) {
                // Submenu rows are 21 pixels apart below the 25-pixel header, indexed from
                // firstIndex, with each label 3 pixels into its row.
                drawSlotLabel(primaryPanel.items[i], submenuX + 12, primaryPanel.top + 25 + (i - primaryPanel.firstIndex) * 21 + 3, dialogClipRect);
            }
        }

        // The root list is taken as the first rootCount entries, where rootCount is the number of entries with
        // parent 0.
        for (int i = 0; i < rootCount; ++i) {
            if (primaryPanel.items[i].label != null) {
                drawSlotLabel(primaryPanel.items[i], 12, rootTop + 25 + i * 21 + 3, dialogClipRect);
                // Entries without an action id open a submenu, so they are the ones that get the
                // arrow icon.
                if (primaryPanel.items[i].action.id == 0) {
                    drawIcon(24, 71, rootTop + 25 + i * 21 + 5, 0, 0, 0);
                }
            }
        }

        if (primaryPanel.level > 1) {
            // The root row under cursor is redrawn highlighted, so the entry that opened the
            // submenu stays marked.
            drawItemSlot(cursor, 0, rootTop + 25 + cursor * 21, dialogClipRect);
        }
    }

    /**
     * Draws a 17-pixel-tall button with its label centred, using image 15 when pressed and 14
     * otherwise. Buttons wider than 66 use two fixed end pieces and 10-pixel middle tiles cut from
     * source x 23; narrower ones are drawn as two halves with the right half mirrored by flag 256.
     */
    protected final static void drawLabelButton(String text, int x, int y, int width, int pressed, int textColor, int outlineColor) {
        int imageId = 14;
        if (pressed != 0) {
            imageId = 15;
        }

        if (width > 66) {
            drawImage(imageId, x, y, 0, 0, 0);
            // Example: width 100 places middle tiles at 33, 43, 53 and 63, then the right end at
            // 67, so the last tile lies 6 pixels under the end piece.
            for (int i = 33; i < width - 33; i += 10) {
                drawTexture(imageId, x + i, y, 10, 17, 0, 23, 0);
            }

            drawImage(imageId, x + width - 33, y, 256, 0, 0);
        } else {
            drawSprite(imageId, x, y, width / 2, 17, 0, 0, 0);
            drawSprite(imageId, x + width / 2, y, width / 2, 17, 256, 0, 0);
        }

        drawLabel(text, x + width / 2, y + 2, textColor, outlineColor);
    }

    private static int min(int a, int b) {
        if (a > b) {
            return b;
        }

        return a;
    }

    /**
     * Draws one growth step of a four-armed chart around x, y, each arm limited to progress
     * pixels, then increments progress. Repeated calls grow the chart by one pixel per arm per
     * frame until progress reaches 42; after that, calls draw nothing.
     */
    private static void drawStatChartStep(StatChart listEntry, int x, int y) {
        if (listEntry.progress >= 42) {
            return;
        }

        // Each arm is the smaller of its stored length and progress, so short arms stop early
        // while long ones keep extending.
        int top = min(listEntry.progress, listEntry.top);
        int bottom = min(listEntry.progress, listEntry.bottom);
        int left = min(listEntry.progress, listEntry.left);
        int right = min(listEntry.progress, listEntry.right);
        // The four segments join the left, top, right and bottom tips, so the outline is a
        // quadrilateral whose corners follow the four stat values.
        drawLine(x - left, y, x, y - top, 16_441_423);
        drawLine(x, y - top, x + right, y, 16_423_936);
        drawLine(x, y + bottom, x + right, y, 15_684_608);
        drawLine(x - left, y, x, y + bottom, 16_423_936);
        listEntry.progress++;
    }

    /**
     * Redraws the chart at its current growth in one call: progress is reset, then that many steps
     * are replayed. Example: progress 10 replays steps 0 to 9 and leaves progress at 10. A
     * progress of 42 or more ends at 42, because steps from 42 on return early.
     */
    private static void drawStatChart(StatChart listEntry, int x, int y) {
        int steps = listEntry.progress;
        listEntry.progress = 0;
        for (int i = 0; i < steps; i++) {
            drawStatChartStep(listEntry, x, y);
        }
    }

    /**
     * Draws the bottom command bar grown to height pixels above the screen bottom. It draws the
     * band, two textured halves and two pairs of divider lines at x 73 and 167. The left and right
     * labels are added only once height has reached its full 26.
     */
    private static void drawBottomBar(int textColor, int shadeColor, int height, String left, String right) {
        fillBand(0, height - 26, 26);
        drawTexture(4, 0, displayHeight - height + 4, 120, 22, 512, 0, 13);
        drawTexture(4, 120, displayHeight - height + 4, 120, 22, 1024, 0, 13);
        drawLine(73, displayHeight - height - 1, 73, displayHeight - height + 21, 1_055_777);
        drawLine(74, displayHeight - height, 74, displayHeight - height + 22, 6_647_912);
        drawLine(167, displayHeight - height - 1, 167, displayHeight - height + 21, 1_055_777);
        drawLine(168, displayHeight - height, 168, displayHeight - height + 22, 6_647_912);
        if (height == 26) {
            drawTextAt(left, 32, displayHeight - 20, textColor, shadeColor);
            drawTextAt(right, 208, displayHeight - 20, textColor, shadeColor);
        }
    }

    /**
     * Repaints the attribute chart after a bonus point moves. It clears and redraws the free-point
     * count, the direction pad and its four labels, recomputes the arms, and redraws the chart at
     * its current progress. updateAttributeChart has to run before drawStatChart, so that the
     * chart uses the new totals.
     */
    private static void redrawAttributeChart() {
        fillRect(79, 27, 40, 13, 2_173_744);
        drawValueAt(armingPage.freePoints, 79, 27, 16_777_215);
        drawDirectionPad(128, 93);
        drawString(getStringResource(91), 176, 94, 16_711_680);
        drawString(getStringResource(94), 176, 185, 16_711_680);
        drawString(getStringResource(92), 127, 139, 16_711_680);
        drawString(getStringResource(93), 222, 139, 16_711_680);
        updateAttributeChart();
        drawStatChart(armingPage.statChart, 182, 146);
    }

    /**
     * Draws the emblem for code % 10 from image 27, 48 by 25 pixels. Values 1 to 3 choose source
     * rows 0, 25 and 50, and 0 also uses row 0; other remainders draw nothing. Example: code 12
     * gives 2 and source y 25.
     */
    private static void drawFactionEmblem(int code, int x, int y) {
        int faction;
        if ((faction = code % 10) > 0 && faction <= 3) {
            drawTexture(27, x, y, 48, 25, 0, 0, faction * 25 - 25);
        } else if (faction == 0) {
            drawTexture(27, x, y, 48, 25, 0, 0, 0);
        }
    }

    /**
     * Paints the static left side of the character page. It clears the right area, shades the
     * left, draws the framed lower area in the row colour, and adds the portrait (or image 20 when
     * animationId is not positive), the name, the faction emblem from type and the points value.
     */
    private static void drawPlayerPanel() {
        fillRect(128, 30, 110, 142, 0);
        if (characterInfo != null) {
            drawGradient(0, 30, 127, 142, 0, blendWithBackground(characterInfo.shade, 3_289_650));
        }

        drawLine(0, 29, 240, 29, 7_829_367);
        drawFrame(1, 31, 125, 110);
        drawFramedArea(0, 142, 240, displayHeight - 167, characterInfo.rowColor);
        if (characterInfo.animationId > 0) {
            drawPortrait(characterInfo.animationId, 5, 33);
            // The portrait object is released right after it is drawn.
            unloadObject(characterInfo.animationId);
        } else {
            drawImage(20, 5, 33, 0, 0, 0);
        }

        drawString(characterInfo.name, 57, 40, 16_776_960);
        drawFactionEmblem(characterInfo.type, 58, 72);
        drawNumberAt(characterInfo.points, 109, 78);
    }

    /**
     * Draws a two-by-two block of 11-pixel rows from image 29. The left column is taken from
     * source x 0 and the right one, at x + width, from source x srcX; the lower row of each uses
     * flag 512.
     */
    private static void fillBarRows(int x, int y, int width, int height, int srcX, int unused) {
        drawTexture(29, x, y, width, 11, 0, 0, 0);
        drawTexture(29, x, 11 + y, width, 11, 512, 0, 0);
        drawTexture(29, width + x, y, width, 11, 0, srcX, 0);
        drawTexture(29, width + x, y + 11, width, 11, 512, srcX, 0);
    }

    /**
     * Full repaint of the character page's lower half. It draws the level title, mana, rank label
     * and guild name, then a list that starts with rows of four skill badges and continues with
     * item rows. A scrollbar is added when the combined list is longer than the view.
     */
    private static void drawListScreen() {
        // Example: displayHeight 320 gives (320-176)/16 = 9 rows.
        int visibleRows = (displayHeight - 176) / 16;
        String title;
        drawString(title = format(getStringResource(258), characterInfo.level), 57, 56, 16_776_960);
        drawString(getStringResource(101), 6, 91, 16_776_960);
        drawIntAt(characterInfo.mana, 36, 91, 16_776_960);
        if (characterInfo.rank >= 0 && characterInfo.rank <= 3) {
            drawString(getStringResource(53 + characterInfo.rank), 88, 94, rankColors[characterInfo.rank]);
        }

        fillBarRows(18, 111, 45, 11, 27, 0);
        drawValue(characterInfo.guildName, 62, 115, 16_777_215);
        // badgeRows rounds up: 9 skills fill 2 full rows of four plus 1 partial row, giving 3.
        int badgeRows = characterInfo.skillCount / 4 + (characterInfo.skillCount % 4 != 0 ? 1 : 0);
        if (characterInfo.skillCount > 0) {
            for (int row = characterInfo.scrollRow; row <= badgeRows; ++row) {
                // The subtraction binds before the shift, so rowY is 148 + (row - scrollRow) * 16.
                int rowY = 148 + (row - characterInfo.scrollRow << 4);
                int rowColor = blendWithBackground(characterInfo.rowColor, 3_289_650);
                // Odd rows use the shade colour, so neighbouring badge rows alternate.
                if (row % 2 != 0) {
                    rowColor = blendWithBackground(characterInfo.shade, 3_289_650);
                }

                fillRect(0, rowY, 240, 16, rowColor);
                // Dividers at 58, 116 and 174 split the row into four 58-pixel cells; each badge
                // text is centred 29 pixels into its cell.
                drawLine(58, rowY + 1, 58, rowY + 15, 12_281_703);
                drawLine(116, rowY + 1, 116, rowY + 15, 12_281_703);
                drawLine(174, rowY + 1, 174, rowY + 15, 12_281_703);

                // Four badges per row.
                for (int badge = row << 2; badge < (row << 2) + 4 && badge < characterInfo.skillCount; ++badge) {
                    drawValue(characterInfo.skills[badge].text, badge % 4 * 58 + 29, rowY + 2, 16_777_215);
                }
            }
        }

        if (characterInfo.itemCount > 0) {
            for (int row = 0; row < visibleRows; ++row) {
                int rowY = 148 + (row << 4);
                // Screen rows still covered by badge rows are skipped here. The other rows show
                // item row + scrollRow - badgeRows. Example: scrollRow 0 and badgeRows 3 put item
                // 2 on screen row 5.
                if (row + characterInfo.scrollRow >= badgeRows) {
                    if (row % 2 != 0) {
                        fillRect(0, rowY, 240, 16, characterInfo.rowColor);
                    } else {
                        fillRect(0, rowY, 240, 16, characterInfo.shade);
                    }

                    // Rows past the last item keep only their alternating background.
                    if (row + characterInfo.scrollRow - badgeRows < characterInfo.itemCount) {
                        drawHudTextPlain(characterInfo.items[row + characterInfo.scrollRow - badgeRows].title, characterInfo.items[row + characterInfo.scrollRow - badgeRows].code, 20, rowY + 2, dialogClipRect);
                        // Items with a positive action id get the arrow icon at x 200.
                        if (characterInfo.items[row + characterInfo.scrollRow - badgeRows].action.id > 0) {
                            drawIcon(24, 200, rowY + 4, 256, 0, 0);
                        }
                    }
                }
            }
        }

        // The bar appears when the items do not fit in the rows left over after the badges.
        if (characterInfo.itemCount > visibleRows - badgeRows) {
            // The thumb is placed and sized in proportion to a track of 117 + extraHeight pixels.
            // Example: extraHeight 0, 20 items, 3 badge rows, scrollRow 4 and 9 visible rows give
            // thumbY 117 * 4 / 23 + 160 = 180 and thumbLength 117 * 9 / 23 = 45.
            int thumbY = (117 + extraHeight) * characterInfo.scrollRow / (characterInfo.itemCount + badgeRows) + 160;
            int thumbLength = (117 + extraHeight) * visibleRows / (characterInfo.itemCount + badgeRows);
            // Clamp so the thumb's bottom never passes the top of the lower arrow sprite at
            // displayHeight - 43.
            if (thumbY > displayHeight - 43 - thumbLength) {
                thumbY = displayHeight - 43 - thumbLength;
            }

            fillRect(231, 160, 9, displayHeight - 203, 0);
            drawSprite(34, 231, 147, 9, 13, 0, 0, 0);
            drawSprite(34, 231, displayHeight - 43, 9, 13, 512, 0, 0);
            // A thumb longer than 44 pixels gets two 22-pixel end sprites with a drawn middle. A
            // shorter one draws both end sprites cut to thumbLength / 2 pixels tall.
            if (thumbLength > 44) {
                int middleLength = thumbLength - 44;
                fillRect(231, thumbY + 22, 9, middleLength, 0);
                drawLine(231, thumbY + 22, 231, thumbY + 22 + middleLength, 15_062_739);
                drawLine(239, thumbY + 22, 239, thumbY + 22 + middleLength, 9_013_118);
                drawSprite(34, 231, thumbY, 9, 22, 0, 0, 13);
                drawSprite(34, 231, thumbY + thumbLength - 22, 9, 22, 512, 0, 13);
            } else {
                drawSprite(34, 231, thumbY, 9, thumbLength / 2, 0, 0, 13);
                drawSprite(34, 231, thumbY + thumbLength - 22, 9, thumbLength / 2, 512, 0, 13);
            }

            drawTexture(32, 86, displayHeight - 30 + 8 + 4, 32, 10, 0, 0, 10);
            drawTexture(32, 122, displayHeight - 30 + 8 + 4, 32, 10, 1024, 0, 10);
        }
    }

    /**
     * Draws the four chart labels shifted right by 112 - panelWidth, so they slide in with the
     * chart panel and settle once panelWidth reaches 112.
     */
    private static void drawChartLabels() {
        drawString(getStringResource(91), 178 + (112 - characterInfo.panelWidth), 34, 16_711_680);
        drawString(getStringResource(94), 178 + (112 - characterInfo.panelWidth), 123, 16_711_680);
        drawString(getStringResource(92), 129 + (112 - characterInfo.panelWidth), 77, 16_711_680);
        drawString(getStringResource(93), 224 + (112 - characterInfo.panelWidth), 77, 16_711_680);
    }

    /**
     * Draws the bottom bar at the character page's current bar height. The left label is blank
     * when selectedRow is below -1, or when it names an item without a positive action id; -1 (the
     * skill grid) and items with actions show it.
     */
    private static void drawStatusLine(int textColor, int shadeColor) {
        if (characterInfo.selectedRow != -1 && (characterInfo.selectedRow < 0 || characterInfo.items[characterInfo.selectedRow].action.id <= 0)) {
            drawBottomBar(16_777_215, 0, characterInfo.barHeight, "", getStringResource(35));
        } else {
            drawBottomBar(16_777_215, 0, characterInfo.barHeight, getStringResource(34), getStringResource(35));
        }
    }

    /**
     * Paints the static parts of the attribute page behind the sliding panel. These are the
     * direction pad with its four labels, the framed lower area with its field labels (the sixth
     * only in mode 0), the heading, the portrait, the score and the faction emblem.
     */
    private static void drawDetailScreen() {
        fillRect(0, 87, 240, 142, 0);
        drawBlendLine(0, 85, 240, 85, 1, 3_684_665, 0);
        drawDirectionPad(128, 93);
        drawString(getStringResource(91), 176, 94, 16_711_680);
        drawString(getStringResource(94), 176, 185, 16_711_680);
        drawString(getStringResource(92), 127, 139, 16_711_680);
        drawString(getStringResource(93), 222, 139, 16_711_680);
        drawFramedArea(0, 228, 240, 65, 2_638_146);
        drawString(getStringResource(95), 12, 236, 16_777_215);
        drawString(getStringResource(96), 12, 252, 16_777_215);
        drawString(getStringResource(97), 12, 270, 16_777_215);
        drawString(getStringResource(98), 122, 236, 16_777_215);
        drawString(getStringResource(99), 122, 252, 16_777_215);
        if (armingPage.mode == 0) {
            drawString(getStringResource(100), 122, 270, 16_777_215);
        }

        drawString(getStringResource(84), 8, 28, 16_776_960);
        drawPortrait(armingPage.portraitId, 128, 32);
        drawHudNumberPlain(armingPage.score, 205, 37, 16_772_608);
        drawFactionEmblem(armingPage.type, 182, 57);
    }

    /**
     * Draws the two 24-pixel halves of a value frame, 60 pixels apart. selected switches to the
     * highlighted sprite row at source y 16.
     */
    private static void drawSlotFrame(int x, int y, int w, boolean selected) {
        drawSprite(26, x, y, 24, 16, 0, 0, selected ? 16 : 0);
        drawSprite(26, x + 60, y, 24, 16, 0, 24, selected ? 16 : 0);
    }

    /**
     * Draws the attribute panel with its right edge at panelWidth, so a growing panelWidth slides
     * it in from the left. Its contents appear only at the full width of 119. With redraw true,
     * every stat carrying a bonus is drawn in a highlight colour; with redraw false all four use
     * the base colour and the screen is marked drawn.
     */
    private static void drawAttributePanel(boolean redraw) {
        fillRect(0, 50, armingPage.panelWidth, 178, 1250840);

        drawSprite(3, armingPage.panelWidth - 2, 50, 2, 20, 0, 1, 6);
        drawLine(armingPage.panelWidth - 2, 70, armingPage.panelWidth - 2, 208, 11253935);
        drawLine(armingPage.panelWidth - 1, 70, armingPage.panelWidth - 1, 208, 12305852);
        drawSprite(3, armingPage.panelWidth - 2, 208, 2, 20, 512, 1, 6);

        drawTitleBar(armingPage.panelWidth - 119, 44, 120);
        drawHeaderBar(armingPage.panelWidth - 119 + 1, 152, 116, 2);
        drawLine(armingPage.panelWidth - 119 + 5, 187, armingPage.panelWidth - 119 + 110, 187, 10461087);
        drawLine(armingPage.panelWidth - 119 + 6, 188, armingPage.panelWidth - 119 + 111, 188, 0);

        // contents are drawn only once the panel has fully slid open
        if(armingPage.panelWidth == 119) {
            int slot0 = 13158600;
            int slot1 = 13158600;
            int slot2 = 13158600;
            int slot3 = 13158600;
            // The free-point count shares the box that redrawAttributeChart clears at 79, 27.
            drawCenteredInt(armingPage.freePoints, 79, 27, 16777215);

            drawText(getStringResource(91), 11, 57, 13158600);
            drawText(getStringResource(93), 11, 80, 13158600);
            drawText(getStringResource(92), 11, 103, 13158600);
            drawText(getStringResource(94), 11, 126, 13158600);

            drawSlotFrame(armingPage.panelWidth - 89, 55, 60, false);
            drawSlotFrame(armingPage.panelWidth - 89, 78, 60, false);
            drawSlotFrame(armingPage.panelWidth - 89, 101, 60, false);
            drawSlotFrame(armingPage.panelWidth - 89, 124, 60, false);

            if(redraw) {
                // Only stats with a nonzero bonus get the highlight colour; the value shown is
                // base plus bonus.
                slot0 = armingPage.firstBonus == 0 ? 13158600 : 16777079;
                slot1 = armingPage.secondBonus == 0 ? 13158600 : 16777079;
                slot2 = armingPage.thirdBonus == 0 ? 13158600 : 16777079;
                slot3 = armingPage.fourthBonus == 0 ? 13158600 : 16777079;
            }

            drawSlotValue(armingPage.strength + armingPage.firstBonus, 71, 57, slot0);
            drawSlotValue(armingPage.agility + armingPage.secondBonus, 71, 80, slot1);
            drawSlotValue(armingPage.stamina + armingPage.thirdBonus, 71, 103, slot2);
            drawSlotValue(armingPage.intellect + armingPage.fourthBonus, 71, 126, slot3);

            drawText(getStringResource(85), 14, 158, 16423936);
            drawText(getStringResource(86), 14, 172, 16423936);
            // The explanation for the selected stat, resource 87 plus selected, is wrapped inside
            // spareRect below the stat list.
            if(selected >= 0 && selected <= 3) {
                setRect(spareRect, 8, 190, 105, 37);
                drawStyledText(getStringResource(87 + selected), 14, 192, spareRect, 11842740, 2, 0);
            }

            drawInt(armingPage.buyPrice, 53, 236, 16776960);
            drawInt(armingPage.sellPrice, 53, 252, 16776960);
            drawInt(armingPage.durability, 53, 270, 16776960);
            drawInt(armingPage.requiredLevel, 164, 236, 16776960);
            drawInt(armingPage.slot, 164, 252, 16776960);
            if(armingPage.mode == 0) {
                drawInt(armingPage.quality, 164, 270, 16776960);
            }

            fillBarRows(142, 203, 40, 11, 32, 0);
            drawNumber(armingPage.spirit, 177, 209, 16776960);

            // Only the sliding path in drawAttributeScreen passes false. Reaching full width there
            // sets screenDrawn, which moves that method into its per-frame branch on the next
            // call.
            if(!redraw) {
                screenDrawn = true;
            }
        }
    }

    /**
     * Draws the name of the unit in equipment slot index beside its box. slotItemIds holds 1-based
     * indices into units, so a value of 0 or less shows the placeholder resource 68 instead.
     */
    private static void drawEntryName(int x, int y, int index) {
        String name = getStringResource(68);
        if(equipMenu.slotItemIds[index] > 0) {
            name = equipMenu.units[equipMenu.slotItemIds[index] - 1].name;
        }
        drawString(name, x + 30, y + 3, 16777215);
    }

    /**
     * Draws text one character at a time inside clip and wraps when the pen nears the right edge.
     * It returns the height used (lines times lineHeight, plus 2), or 0 for null or empty text and
     * when a wrap would start below the clip. Two-character codes equal to string resources 216 to
     * 245 are drawn as 13-pixel icons from image 69. With wide set, the wide font is used over
     * Java chars; otherwise the string is converted with the platform default charset and walked
     * byte by byte.
     */
    public static final int drawWrappedText(String text, int x, int y, Rect clip, int color, boolean wide) {
        int byteIndex = 0;
        int lineY = y;
        int lineX = x;

        if(text == null) {
            return 0;
        }

        byte[] bytes = null;
        int length;
        int lineHeight;
        // In wide mode each step is one Java char; the other mode counts its length in bytes.
        if(wide) {
            length = textLength(text);
            lineHeight = getWideLineHeight();
        } else {
            bytes = text.getBytes();
            length = bytes.length;
            lineHeight = getFontHeight();
        }

        if(length <= 0) {
            return 0;
        }

        int charOffset = 0;
        while(charOffset < length) {
            boolean skip = false;
            int charWidth;
            String segment;

            if(wide) {
                charWidth = 1;
                segment = text.substring(byteIndex, byteIndex + 1);
            } else {
                charWidth = 1;
                // A negative byte starts a two-byte character, so two bytes are decoded together
                // and both offsets advance by 2.
                if(bytes[charOffset] < 0) {
                    charWidth = 2;
                }
                segment = new String(bytes, byteIndex, charWidth);
            }

            // two-character codes matching string resources 216..245 are drawn as 13px icons
            if(charOffset < length - 1) {
                // A matching icon i draws sprite column i * 13 and moves both offsets one place
                // here; together with the normal step at the end of the loop, this consumes the
                // two-character code.
                String sub2 = text.substring(byteIndex, byteIndex + 2);
                for(int i = 0; i < 30; i++) {
                    if(sub2.equals(getStringResource(i + 216))) {
                        drawSprite(69, lineX, lineY - 1, 13, 13, 0, i * 13, 0);
                        lineX += 13;
                        skip = true;
                        byteIndex++;
                        charOffset++;
                        break;
                    }
                }
            }

            if(!skip) {
                int advance;
                if(wide) {
                    drawWideTextInRect(segment, lineX, lineY, clip, color, 2);
                    advance = wideStringWidth(segment);
                } else {
                    drawTextInRect(segment, lineX, lineY, clip, color);
                    advance = stringWidthSingle(segment, 0);
                }
                lineX += advance;
            }

            // Wrapping starts once the pen is within 12 pixels of the clip's right edge, but not
            // while the loop is on one of the last two character positions.
            if(lineX >= clip.x + clip.width - 12 && charOffset < length - 2) {
                lineY += lineHeight;
                // Continuation lines start at clip.x rather than at x, so text that began after a
                // sender name wraps back to the panel's left edge.
                lineX = clip.x;
                // Passing the clip bottom returns 0 at once, and drawMessagePanel takes 0 to mean
                // the panel is full.
                if(lineY > clip.y + clip.height) {
                    return 0;
                }
            }
            charOffset += charWidth;
            byteIndex += charWidth;
        }

        // Example: one line in a 12-pixel font returns 0 + 12 + 2 = 14.
        return lineY - y + lineHeight + 2;
    }

    /**
     * Draws a filled 59 by 15 slot box with an outline, inset one pixel from x, y.
     */
    private static void drawBox(int x, int y) {
        fillRect(x + 1, y + 1, 59, 15, 18777);
        drawOutline(x + 1, y + 1, 59, 15, 16777215);
    }

    /**
     * Fills the detail area of the equipment page for one item: name, value, level, wrapped
     * description, styled note, up to three flag markers and its picture. A null item shows
     * resource 68 as the name and resource 69 in each of the other fields.
     */
    private static void drawDetails(EquipmentItem info) {
        if(info == null) {
            drawText(getStringResource(68), 50, 205, 16776960);
            drawText(getStringResource(69), 50, 223, 16777215);
            drawText(getStringResource(69), 149, 223, 16777215);
            drawText(getStringResource(69), 50, 242, 16777215);
            drawText(getStringResource(69), 50, 261, 16777215);
            return;
        }

        // spareRect is shared, so it is set again before each wrapped block: 120 by 70 from x 50
        // for the description, then 166 wide from x 5 for the note.
        Rect menuRect = GameScreen.spareRect;

        drawText(info.name, 50, 205, 16776960);
        drawInt(info.value, 50, 219, 16777215);
        drawInt(info.level, 149, 219, 16777215);

        setRect(menuRect, 50, 218, 120, 70);
        drawTextInRect(info.description, 50, 233, menuRect, 16777215);

        setRect(menuRect, 5, 218, 166, 70);
        drawStyledText(info.note, 50, 247, menuRect, 16776960, 2, 0);

        // Bits 1, 2 and 4 of flags each draw one marker, at x 188, 204 and 220.
        if((info.flags & 1) != 0) {
            drawSprite(31, 188, 208, 6, 6, 0, 14, 6);
        }
        if((info.flags & 2) != 0) {
            drawSprite(31, 204, 208, 6, 6, 0, 14, 6);
        }
        if((info.flags & 4) != 0) {
            drawSprite(31, 220, 208, 6, 6, 0, 14, 6);
        }

        drawPicture(info.iconId, 175, 225);
        // The picture object is unloaded right after drawing.
        unloadObject(info.iconId);
    }

    /**
     * Draws the item picker that slides in from the right edge. The panel sits at 240 -
     * scrollState.width, with the slot heading, up to five rows from scrollRow, rule lines and
     * footer strips. Index 0 is a fixed first row; an index i above 0 shows items[i - 1], and only
     * items with a positive quantity take a row.
     */
    private static void drawMenuList() {
        int row = 0;
        drawScrollPanel(240 - scrollState.width, 26, 82, 183, 82);

        if(selected >= 0 && selected <= 5) {
            drawText(getStringResource(70 + selected), 268 - scrollState.width, 39, 16777215);
        }

        StringBuffer sb = new StringBuffer(" xy_page_arming_type_sel_page_index=");
        sb.append(equipMenu.scrollRow).toString();

        sb = new StringBuffer(" xy_page_arming_type_count=");
        sb.append(equipMenu.itemCount).toString();

        sb = new StringBuffer(" xy_sel_index=");
        sb.append(selected).toString();

        // row advances only for entries that are drawn, so rows stay packed when items without
        // quantity are skipped.
        for(int i = equipMenu.scrollRow; i < equipMenu.itemCount && i < equipMenu.scrollRow + 5; i++) {
            if(i == 0) {
                String title = getStringResource(76);
                int titleX = 256 - scrollState.width;
                // When the list holds only the fixed entry, that entry shows resource 68 moved 20
                // pixels right instead of resource 76.
                if(equipMenu.itemCount == 1) {
                    title = getStringResource(68);
                    titleX = 256 - scrollState.width + 20;
                }
                // While a request is pending, the fixed entry changes colour on even frames.
                drawText(title, titleX, 81 + row * 20, pendingRequest && frameCounter % 2 == 0 ? 6579300 : 16777215);
                row++;
                continue;
            }

            if(equipMenu.items[i - 1].quantity > 0) {
                drawText(equipMenu.items[i - 1].name, 250 - scrollState.width, 81 + row * 20, 16777215);
                row++;
            }
        }

        drawEdgeLine(242 - scrollState.width, 58, 317 - scrollState.width, 58, 1, 5329233, 0);
        drawEdgeLine(242 - scrollState.width, 76, 317 - scrollState.width, 76, -1, 8422018, 0);
        drawEdgeLine(242 - scrollState.width, 180, 317 - scrollState.width, 180, 1, 5329233, 0);
        drawEdgeLine(242 - scrollState.width, 198, 317 - scrollState.width, 198, -1, 8422018, 0);

        drawFooterStrips(266 - scrollState.width, 64, 186);

        if(scrollState.width == 81 && !screenDrawn) {
            screenDrawn = true;
        }
    }

    /**
     * Draws the equipment page frame for the current slotReveal. Two background tiles move left as
     * slotReveal grows. A panel of three nested fills and three borders, with its right edge at
     * slotReveal, slides in from the left.
     */
    private static void drawEquipmentFrame() {
        fillRect(0, 28, 240, 167, 2173744);

        drawTile(30, 275 - equipMenu.slotReveal, 53, 256, 0, 0);
        drawTile(30, 304 - equipMenu.slotReveal, 53, 0, 0, 0);
        fillRect(equipMenu.slotReveal - 103, 32, 100, 155, 5246976);
        fillRect(equipMenu.slotReveal - 98, 34, 90, 151, 6296576);
        fillRect(equipMenu.slotReveal - 94, 35, 82, 149, 8395008);
        drawBorder(equipMenu.slotReveal - 104, 31, 102, 157, colorFromRgb(48, 64, 64));
        drawBorder(equipMenu.slotReveal - 105, 30, 104, 159, colorFromRgb(112, 68, 60));
        drawBorder(equipMenu.slotReveal - 106, 29, 106, 161, colorFromRgb(208, 168, 160));

        drawSprite(29, equipMenu.slotReveal - 106, 29, 20, 17, 0, 0, 0);
        drawSprite(29, equipMenu.slotReveal - 106, 173, 22, 17, 512, 0, 0);
        drawSprite(29, equipMenu.slotReveal - 20, 29, 20, 17, 0, 52, 0);
        drawSprite(29, equipMenu.slotReveal - 20, 173, 20, 17, 512, 52, 0);
    }

    /**
     * Draws the fixed text of the equipment stats page: title and level, six stat labels 18 pixels
     * apart in the order of labels, three icon frames, the selected slot's name and the field
     * labels of the detail area.
     */
    private static void drawStatsPage() {
        // Resource ids in display order, so the rows read 95, 98, 96, 97, 99 and 100 from top to
        // bottom.
        int[] labels = {95, 98, 96, 97, 99, 100};

        drawText(equipMenu.title, 162, 36, 16776960);
        drawFactionEmblem(equipMenu.type, 80, 32);

        String label = formatOne(getStringResource(48), equipMenu.level);
        drawText(label, 175, 53, 16776960);

        for(int i = 0; i < 6; i++) {
            drawText(getStringResource(labels[i]), 148, 72 + i * 18, 16777215);
        }

        drawText(getStringResource(104), 144, 205, 9868950);

        drawSprite(31, 184, 205, 13, 13, 0, 0, 0);
        drawSprite(31, 200, 205, 13, 13, 0, 0, 0);
        drawSprite(31, 216, 205, 13, 13, 0, 0, 0);

        if(selected >= 0 && selected <= 5) {
            drawText(getStringResource(70 + selected), 18, 205, 9868950);
        }

        drawText(getStringResource(101), 18, 219, 16777215);
        drawText(getStringResource(100), 108, 219, 16777215);
        drawText(getStringResource(102), 18, 233, 16777215);
        drawText(getStringResource(103), 18, 247, 16777215);
    }

    /**
     * Draws the page heading at headerOffset - 22, so it slides down from 22 pixels above its
     * place as headerOffset grows to 22.
     */
    private static void drawEquipmentTitle() {
        drawCenteredLabel(getStringResource(80), equipMenu.headerOffset - 22);
    }

    /**
     * Draws the popup list. In mode 1 the box grows toward full height, and on the frame it
     * arrives it draws every row and switches to mode 2. In mode 2 it redraws only the highlighted
     * row each frame. Nothing is drawn when there are no rows or while a dialog is open.
     */
    protected static final void drawPopupList() {
        if(listState.count <= 0) {
            return;
        }

        if(dialog.type != 0) {
            return;
        }

        if(popupMenu.mode == 1) {
            int target = listState.count * 17 + 5;
            if(listState.height < target) {
                // The increment aims 10 pixels past the target and is then clamped. Example: 3
                // rows give a target of 56; from 0 the height runs 23, 38, 48, 55, then 60 clamped
                // to 56.
                listState.height += (listState.count * 17 + 15 - listState.height) / 3 + 3;
                if(listState.height > target) {
                    listState.height = target;
                }
            }

            fillRect(listState.x, listState.y, 80, listState.height, 2309697);
            drawBorder(2 + listState.x, 2 + listState.y, 76, listState.height - 3, colorFromRgb(117, 140, 141));

            // Rows are drawn only on the frame the box reaches full size, with a separator line at
            // the top of each 17-pixel row.
            if(listState.height == target) {
                for(int i = 0; i < listState.count; i++) {
                    int y = 3 + listState.y + i * 17;
                    drawLine(listState.x + 2, y, (listState.x + 80) - 3, y, 7703693);

                    if(popupMenu.items[i].label != null) {
                        drawString(popupMenu.items[i].label, popupMenu.x + 40, y + 4, 16777215);
                    }
                }

                popupMenu.mode = 2;
            }
        }

        if(popupMenu.mode == 2) {
            int y = 3 + listState.y + listState.selected * 17;
            // A selection outside the rows empties the list, so the next call returns at the first
            // check.
            if(listState.selected < 0 || listState.selected >= listState.count) {
                listState.count = 0;
            }

            drawShadedBarDefault(2 + listState.x, 4 + listState.y + listState.selected * 17, 75, 15, 16776960);
            drawString(popupMenu.items[popupMenu.selected].label, popupMenu.x + 40, y + 4, pendingRequest && frameCount % 2 != 0 ? 7829367 : 16777215);
        }
    }

    /**
     * Draws one stat row: the label, an arrow sprite 35 pixels to the right and the value 55
     * pixels to the right, which flashes between two colours on alternate frames.
     */
    private static void drawStatRow(int x, int y, String label, int value) {
        drawText(label, x, y, 13158600);
        drawSprite(7, x + 35, y, 9, 15, 0, 0, 0);
        drawInt(value, x + 55, y, frameCount % 2 != 0 ? 15759360 : 16776960);
    }

    /**
     * Lays out six actionDialogInfo stat rows in two columns at x 15 and 125, 15 pixels apart,
     * starting 40 pixels below y.
     */
    private static void drawStats(int y) {
        drawStatRow(15, y + 40, getStringResource(95), actionDialogInfo.current);
        drawStatRow(15, y + 55, getStringResource(96), actionDialogInfo.target);
        drawStatRow(15, y + 70, getStringResource(97), actionDialogInfo.minimum);

        drawStatRow(125, y + 40, getStringResource(98), actionDialogInfo.maximum);
        drawStatRow(125, y + 55, getStringResource(99), actionDialogInfo.step);
        drawStatRow(125, y + 70, getStringResource(100), actionDialogInfo.offset);
    }

    /**
     * Draws dialog type 17, which shows a level change with six stats. While animTick is 0 the
     * frame opens, and on the frame it reaches full height the content and buttons are drawn once
     * and animTick becomes 1. After that, each call either blinks the chosen button label during a
     * request or redraws the stats so their values keep flashing.
     */
    protected static final void drawDialog() {
        if(dialog.type == 17) {
            // baseY is the frame top at full height, centred in the map area below the 32-pixel
            // header.
            int baseY = 32 + mapAreaHeight / 2 - dialog.height / 2;

            if(dialog.openHeight < dialog.height) {
                // Each frame adds a third of the remaining gap plus 20. Example: height 120 from 0
                // opens as 46, 77, 98, 112, then 121 clamped to 120.
                dialog.openHeight += (dialog.height - dialog.openHeight + 20) / 3;
            }

            if(dialog.openHeight > dialog.height) {
                dialog.openHeight = dialog.height;
            }

            if(dialog.animTick == 0) {
                int y = 32 + mapAreaHeight / 2 - dialog.openHeight / 2;
                drawDialogFrame(y, dialog.openHeight);

                if(dialog.openHeight == dialog.height) {
                    // Marking the animation as finished here stops the content from being redrawn
                    // every frame.
                    dialog.animTick = 1;

                    drawText(getStringResource(109), 108, y + 8, 16777215);

                    if(actionDialogInfo != null) {
                        String label = formatOne(getStringResource(48), actionDialogInfo.fromLevel);
                        drawCenteredText(label, 105, y + 22, 16777215);

                        label = formatOne(getStringResource(48), actionDialogInfo.toLevel);
                        drawText(label, 130, y + 22, 16777215);
                        drawSprite(7, 110, y + 23, 9, 15, 768, 0, 0);

                        drawStats(y);

                        drawNumber(actionDialogInfo.caption, 120, y + 90, 16777215);

                        // A confirm action gives two buttons, with the selected one pressed;
                        // otherwise there is one centred button labelled with resource 34.
                        if(dialog.confirmAction.id > 0) {
                            drawButton(dialog.title, 40, y + dialog.height - 25, dialog.selection == 0 ? 1 : 0, 16777215, 205889);
                            drawButton(getStringResource(33), 136, y + dialog.height - 25, dialog.selection == 1 ? 1 : 0, 16777215, 205889);
                        } else {
                            drawButton(getStringResource(34), 89, y + dialog.height - 25, dialog.selection == 1 ? 1 : 0, 16777215, 205889);
                        }
                    }
                }
            } else if(pendingRequest) {
                drawString(dialog.title, 73, baseY + dialog.height - 22, frameCounter / 2 % 2 != 0 ? 16777215 : 5263440);
            } else {
                drawStats(baseY);
            }
        }
    }

    /**
     * Draws every dialog type except 0 with the same opening animation as drawDialog, followed by
     * the wrapped text, an optional picture and a button row chosen by type. After the dialog has
     * opened, only the chosen button's label is redrawn, blinking, while a request is pending.
     */
    protected static final void drawDialogButtons() {
        // The text clip is 180 pixels wide from x 35 and starts 15 pixels below 128 - height / 2.
        Rect textClip = new Rect(35, 128 - dialog.height / 2 + 15, 180, displayHeight);

        if(dialog.type == 0) {
            return;
        }

        if(dialog.animTick == 0) {
            if(dialog.openHeight < dialog.height) {
                dialog.openHeight += (dialog.height - dialog.openHeight + 20) / 3;
            }

            if(dialog.openHeight > dialog.height) {
                dialog.openHeight = dialog.height;
            }

            int y = 32 + mapAreaHeight / 2 - dialog.openHeight / 2;
            drawDialogFrame(y, dialog.openHeight);

            if(dialog.openHeight == dialog.height) {
                int textX = 35;
                dialog.animTick = 1;
                // Text narrower than 180 pixels whose wrappedLineCount result is below 2 is
                // centred in the 180-pixel column. Example: width 100 gives textX 35 + 40 = 75.
                int baseWidth = stringWidthSingle(dialog.text, 0);
                int fitWidth = wrappedLineCount(dialog.text, 0, 180);
                if(baseWidth < 180 && fitWidth < 2) {
                    textX = 35 + (180 - baseWidth) / 2;
                }

                if(dialog.imageId > 0) {
                    drawPicture(dialog.imageId, 95, y + 15);
                }

                // A picture takes the first 50 pixels of the text area, so the text is pushed down
                // by that amount.
                drawStyledText(dialog.text, textX, y + 25 + (dialog.imageId > 0 ? 50 : 0), textClip, 16777140, 2, 0);

                // Types 1 and 9 get one unpressed button, and the method returns because nothing
                // else is drawn for them.
                if(dialog.type == 1 || dialog.type == 9) {
                    drawButton(getStringResource(34), 89, y + dialog.height - 25, 0, 16777215, 205889);
                    return;
                }

                if(dialog.type == 2) {
                    drawButton(dialog.title, 40, y + dialog.height - 25, dialog.selection == 0 ? 1 : 0, 16777215, 205889);
                    drawButton(getStringResource(33), 136, y + dialog.height - 25, dialog.selection == 1 ? 1 : 0, 16777215, 205889);
                } else if(dialog.type == 3) {
                    drawButton(dialog.title, 40, y + dialog.height - 25, dialog.selection == 0 ? 1 : 0, 16777215, 205889);
                    drawButton(dialog.detail, 136, y + dialog.height - 25, dialog.selection == 1 ? 1 : 0, 16777215, 205889);
                } else if(dialog.type == 4) {
                    drawButton(dialog.title, 10, y + dialog.height - 25, dialog.selection == 0 ? 1 : 0, 16777215, 205889);
                    drawButton(dialog.detail, 87, y + dialog.height - 25, dialog.selection == 1 ? 1 : 0, 16777215, 205889);
                    drawButton(getStringResource(33), 164, y + dialog.height - 25, dialog.selection == 2 ? 1 : 0, 16777215, 205889);
                } else if(dialog.type == 5) {
                    drawButton(dialog.title, 89, y + dialog.height - 25, 0, 16777215, 205889);
                } else if(dialog.type == 100) {
                    drawButton(dialog.title, 40, y + dialog.height - 25, dialog.selection == 0 ? 1 : 0, 16777215, 205889);
                    drawButton(dialog.detail, 136, y + dialog.height - 25, dialog.selection == 1 ? 1 : 0, 16777215, 205889);
                } else if(dialog.type == 101) {
                    drawButton(dialog.title, 89, y + dialog.height - 25, 1, 16777215, 205889);
                }
            }
        } else if(pendingRequest) {
            int y = 32 + mapAreaHeight / 2 - dialog.openHeight / 2;
            // && binds tighter than ||, so type 2 blinks the title for any selection and type 3
            // only when selection is 0.
            if(dialog.type == 2 || dialog.type == 3 && dialog.selection == 0) {
                // frameCounter / 2 % 2 flips every second frame, which makes the label blink.
                drawString(dialog.title, 73, y + dialog.height - 23, frameCounter / 2 % 2 != 0 ? 16777215 : 5263440);
            } else if(dialog.type == 3 && dialog.selection == 1) {
                drawString(dialog.detail, 169, y + dialog.height - 23, frameCounter / 2 % 2 != 0 ? 16777215 : 5263440);
            } else if(dialog.type == 4) {
                if(dialog.selection == 0) {
                    drawString(dialog.title, 43, y + dialog.height - 23, frameCounter / 2 % 2 != 0 ? 16777215 : 5263440);
                } else if(dialog.selection == 1) {
                    drawString(dialog.detail, 120, y + dialog.height - 23, frameCounter / 2 % 2 != 0 ? 16777215 : 5263440);
                }
            } else if(dialog.type == 5) {
                drawString(dialog.title, 120, y + dialog.height - 23, frameCounter / 2 % 2 != 0 ? 16777215 : 5263440);
            }
        }
    }

    /**
     * Draws the top status bar: health and energy bars that are 65 pixels at full, the frame
     * tiles, and the player's portrait and badge.
     */
    private static void drawHud() {
        // A zero maximum is replaced by 1 and stored back into playerMover, so the divisions below
        // cannot divide by zero.
        if(playerMover.maxHealth == 0) {
            playerMover.maxHealth = 1;
        }

        if(playerMover.maxEnergy == 0) {
            playerMover.maxEnergy = 1;
        }

        // Bars scale to 65 pixels. Example: health 30 of 120 gives 30 * 65 / 120 = 16.
        int width = playerMover.health * 65 / playerMover.maxHealth;
        int height = playerMover.energy * 65 / playerMover.maxEnergy;
        if(width > 65) {
            width = 65;
        }
        if(height > 65) {
            height = 65;
        }

        // a bar that is not full never shows as full
        if(playerMover.health < playerMover.maxHealth && width >= 64) {
            // Example: health 119 of 120 scales to 64 and is cut to 63.
            width = 63;
        }
        if(playerMover.energy < playerMover.maxEnergy && height >= 64) {
            height = 63;
        }

        drawTile(11, 0, 0, 256, 0, 0);
        drawImageRegion(11, 88, 0, 51, 32, 0, 0, 0);
        drawImageRegion(11, 139, 0, 37, 32, 0, 51, 0);
        fillRect(190, 0, 50, 32, 987925);

        fillRect(48, 12, 67, 7, 0);
        fillRect(47, 22, 67, 7, 0);

        // A one-pixel marker line is drawn at the end of each filled part, and then the bar sprite
        // is drawn at that width.
        drawLine(width + 48, 12, width + 48, 18, 16426662);
        drawLine(height + 47, 22, height + 47, 28, 11118330);
        drawSprite(12, 48, 12, width, 7, 256, 0, 0);
        drawSprite(12, 47, 22, height, 7, 256, 0, 7);

        drawTileBlock(8, 0, 0, 0, 0, 0);
        drawTileBlock(9, 106, 7, 0, 0, 0);
        drawTileBlock(10, 176, 0, 0, 0, 0);

        drawPortrait(playerMover.actor.bodyId, 20, 16, 0);
        drawBadge(playerMover.actor.badgeId, 37, 21, 1);
    }


	/**
	 * Redraws the 4-pixel strip along the bottom edge: a progress fill for ticker.progress out of
	 * 500, then tick marks every 24 pixels.
	 */
	private static void drawStatusBar() {
		GameScreen.drawLine(0, GameScreen.displayHeight - 4, 240, GameScreen.displayHeight - 4, 3889252);
		GameScreen.fillRect(0, GameScreen.displayHeight - 4, 240, 4, 2173744);
		if (GameScreen.ticker.progress > 0) {
			// Example: progress 250 gives 250 * 240 / 500 = 120, half the screen width.
			int barWidth = GameScreen.ticker.progress * 240 / 500;
			GameScreen.drawBar(0, GameScreen.displayHeight - 3, barWidth, GameScreen.displayHeight - 3, 1, 16381184, 16381184);
			GameScreen.drawLine(0, GameScreen.displayHeight - 1, barWidth, GameScreen.displayHeight - 1, 9015591);
		}
		for (int x = 0; x < 240; x += 24)
			GameScreen.drawLine(x, GameScreen.displayHeight - 3, x, GameScreen.displayHeight - 1, 6447617);
	}

	/**
	 * Draws the tab header at top: the background below it, the tab strip and five tab sprites,
	 * and, while layoutState.phase is 0, the active tab's highlight. The four tab labels come
	 * last, each in an alert colour while its unread bit is set.
	 */
	private static void drawTabHeader(int top) {
		GameScreen.fillRect(0, top + 35, 240, GameScreen.displayHeight - (top + 35), 2173744);
		GameScreen.drawTabStrip(0, top);
		GameScreen.drawSprite(19, 116, top, 17, 22, 0, 0, 0);
		for (int tab = 0; tab < 5; tab++)
			GameScreen.drawSprite(19, 133 + tab * 25, top, 25, 22, 0, 17, 0);
		if (GameScreen.layoutState.phase == 0) {
			// highlight the active tab and clear its unread flag
			switch (GameScreen.layoutState.channel) {
			case 0:
				GameScreen.drawSprite(19, 206, top, 40, 22, 0, 44, 0);
				// Channels map to unread bits as 0 to 8, 1 to 1, 4 to 2 and 5 to 4. The bit is
				// tested before it is subtracted, so the subtraction clears only that bit.
				if ((GameScreen.layoutState.unreadFlags & 0x8) != 0)
					GameScreen.layoutState.unreadFlags -= 8;
				break;
			case 1:
				GameScreen.drawSprite(19, 118, top, 40, 22, 0, 44, 0);
				if ((GameScreen.layoutState.unreadFlags & 0x1) != 0)
					GameScreen.layoutState.unreadFlags--;
				break;
			case 4:
				GameScreen.drawSprite(19, 147, top, 40, 22, 0, 44, 0);
				if ((GameScreen.layoutState.unreadFlags & 0x2) != 0)
					GameScreen.layoutState.unreadFlags -= 2;
				break;
			case 5:
				GameScreen.drawSprite(19, 176, top, 40, 22, 0, 44, 0);
				if ((GameScreen.layoutState.unreadFlags & 0x4) != 0)
					GameScreen.layoutState.unreadFlags -= 4;
				break;
			default:
				break;
			}
		}
		// Labels 28 to 31 sit at x 140, 168, 196 and 224 and read bits 1, 2, 4 and 8, which belong
		// to channels 1, 4, 5 and 0.
		GameScreen.drawText(GameScreen.getStringResource(28), 140, top + 5,
				(GameScreen.layoutState.unreadFlags & 0x1) != 0 ? 16711680 : 16777215);
		GameScreen.drawText(GameScreen.getStringResource(29), 168, top + 5,
				(GameScreen.layoutState.unreadFlags & 0x2) != 0 ? 16711680 : 16777215);
		GameScreen.drawText(GameScreen.getStringResource(30), 196, top + 5,
				(GameScreen.layoutState.unreadFlags & 0x4) != 0 ? 16711680 : 16777215);
		GameScreen.drawText(GameScreen.getStringResource(31), 224, top + 5,
				(GameScreen.layoutState.unreadFlags & 0x8) != 0 ? 16711680 : 16777215);
	}

	/**
	 * Per-frame upkeep of the message panel under the map. It runs a periodic command 208, counts
	 * down a flash of the bottom strip, and repaints the current channel's messages when the
	 * layout is dirty or screenState is 200.
	 */
	protected static final void drawMessagePanel() {
		int offset = 0;
		Rect rect = GameScreen.sharedRect;
		// Command 208 runs once every 260 frames. In screen mode 10, requestBounds.rowCount is set
		// to 20000 for that call and then set back to 0.
		if (GameScreen.frameCount % 260 == 19) {
			if (GameScreen.getScreenMode() == 10)
				GameScreen.requestBounds.rowCount = 20000;
			GameScreen.handleMenuCommand(208);
			GameScreen.requestBounds.rowCount = 0;
		}
		// flashCounter drops by one per call, and the strip alternates colour on odd values.
		if (GameScreen.flashCounter > 0) {
			int color = 16777215;
			GameScreen.flashCounter--;
			GameScreen.drawLine(0, GameScreen.displayHeight - 4, 240, GameScreen.displayHeight - 4, 3889252);
			if (GameScreen.flashCounter % 2 != 0)
				color = 16776960;
			GameScreen.drawLine(0, GameScreen.displayHeight - 3, 240, GameScreen.displayHeight - 3, color);
			GameScreen.drawLine(0, GameScreen.displayHeight - 2, 240, GameScreen.displayHeight - 2, color);
			GameScreen.drawLine(0, GameScreen.displayHeight - 1, 240, GameScreen.displayHeight - 1, color);
			for (int x = 0; x < 240; x += 24)
				GameScreen.drawLine(x, GameScreen.displayHeight - 3, x, GameScreen.displayHeight - 1, 6447617);
			// When the count reaches 30, effect type 17 with duration 140 is started for a
			// selectedProgram above level 1, then the normal status bar is redrawn and
			// ticker.point.y reset.
			if (GameScreen.flashCounter == 30) {
				if (GameScreen.selectedProgram != null && GameScreen.selectedProgram.level > 1) {
					GameScreen.effect.duration = 140;
					GameScreen.effect.offsetX = 0;
					GameScreen.effect.offsetY = 0;
					GameScreen.effect.elapsed = 0;
					GameScreen.effect.startTime = (int) System.currentTimeMillis();
					GameScreen.effect.type = 17;
				}
				drawStatusBar();
				GameScreen.ticker.point.y = 0;
			}
		}
		if (GameScreen.layoutState.dirty || GameScreen.screenState == 200) {
			// rect is the text area: from x 6 and 25 pixels below the panel top down to 4 pixels
			// above the bottom strip, 200 pixels wide.
			GameScreen.setRect(rect, 6, GameScreen.layoutState.height + 25, 200,
					GameScreen.displayHeight - 4 - GameScreen.layoutState.height - 25);
			drawTabHeader(GameScreen.layoutState.height);
			if (GameScreen.getScreenMode() == 7 && GameScreen.layoutState.channel != 0)
				GameScreen.drawSpriteAt(17, 218, GameScreen.displayHeight - 44, 0, 0, 0);
			// Messages are listed until the pen is within 15 pixels of the screen bottom; offset
			// adds up the height each message used.
			for (int i = 0; i < GameScreen.layoutState.entryCount
					&& GameScreen.layoutState.height + 25 + offset < GameScreen.displayHeight - 15; i++) {
				// Only active messages on the current channel are shown.
				if (GameScreen.layoutState.messages[i].category == GameScreen.layoutState.channel
						&& GameScreen.layoutState.messages[i].active > 0) {
					GameScreen.drawStringClipped(GameScreen.layoutState.messages[i].time, 6,
							GameScreen.layoutState.height + 25 + offset, rect, 16777215);
					GameScreen.drawStringClipped(GameScreen.layoutState.messages[i].sender, 47,
							GameScreen.layoutState.height + 25 + offset, rect, 16776960);
					// The message text starts right after the sender name.
					int senderWidth = GameScreen.stringWidthOf(GameScreen.layoutState.messages[i].sender);
					GameScreen.getFontHeight();
					int textHeight;
					// a zero height means the text no longer fits in the panel
					if ((textHeight = drawWrappedText(GameScreen.layoutState.messages[i].text, 47 + senderWidth,
							GameScreen.layoutState.height + 25 + offset, rect, 16777215, false)) == 0)
						break;
					offset += textHeight;
					// An attachment line takes 14 pixels even when it is not drawn because it
					// would fall below the limit.
					if (GameScreen.layoutState.messages[i].iconType > 0 && GameScreen.layoutState.messages[i].iconShown > 0) {
						if (GameScreen.layoutState.height + 25 + offset < GameScreen.displayHeight - 15) {
							int icon;
							// Icon type 5 uses the picture of type 3; icons sit 13 pixels apart
							// from source x 390.
							if ((icon = GameScreen.layoutState.messages[i].iconType) == 5)
								icon = 3;
							GameScreen.drawSprite(69, 20, GameScreen.layoutState.height + 25 + offset, 13, 13, 0, 13 * (icon - 1)
									+ 390, 0);
							if (GameScreen.layoutState.messages[i].linkText != null)
								GameScreen.drawStringClipped(GameScreen.layoutState.messages[i].linkText, 38,
										GameScreen.layoutState.height + 25 + offset, rect, 16777215);
						}
						offset += 14;
					}
				}
			}
			// The two arrow sprites appear only in screen mode 7 with arrowState 0.
			if (GameScreen.arrowState == 0 && GameScreen.getScreenMode() == 7) {
				GameScreen.drawSprite(68, 7, GameScreen.layoutState.height + 13, 12, 12, 0, 0, 0);
				GameScreen.drawSprite(68, 65, GameScreen.layoutState.height + 13, 12, 12, 0, 12, 0);
			}
			// Clearing dirty makes later calls skip the repaint until something marks the layout
			// again.
			GameScreen.layoutState.dirty = false;
			drawStatusBar();
		}
	}

	/**
	 * Changes the channel and marks the layout for repaint only when the tab actually differs, so
	 * a tap on the active tab triggers no repaint.
	 */
	private static void selectTab(int tab) {
		if (GameScreen.layoutState.channel != tab) {
			GameScreen.layoutState.channel = tab;
			GameScreen.layoutState.dirty = true;
		}
	}

	/**
	 * Handles tab input for the message panel. Action 1 with x 0 advances the channel in the order
	 * 0, 1, 4, 5 and back to 0, and marks the layout dirty even for a channel outside that cycle.
	 * Action 3 inside the strip (x 110 to 240, 22 pixels from the panel top) picks a tab by x.
	 */
	protected static final void handleTabInput(int action, int x, int y) {
		if (action == 1) {
			switch (x) {
			case 0:
				// cycle through the tabs
				switch (GameScreen.layoutState.channel) {
				case 0:
					GameScreen.layoutState.channel = 1;
					break;
				case 1:
					GameScreen.layoutState.channel = 4;
					break;
				case 4:
					GameScreen.layoutState.channel = 5;
					break;
				case 5:
					GameScreen.layoutState.channel = 0;
					break;
				default:
					break;
				}
				GameScreen.layoutState.dirty = true;
			default:
				break;
			}
		} else if (action == 3
				&& GameScreen.containsPoint(GameScreen.setSharedRect(110, GameScreen.layoutState.height, 130, 22), x, y)) {
			// Thresholds at 147, 176 and 205 split the strip into channels 1, 4, 5 and 0 from left
			// to right, the same order as the labels in drawTabHeader.
			if (x > 205)
				selectTab(0);
			else if (x > 176)
				selectTab(5);
			else if (x > 147)
				selectTab(4);
			else
				selectTab(1);
		}
	}

	/**
	 * Draws the 3 by 3 record grid. In mode 0 it animates the opening: the frame grows to 190
	 * pixels, then the nine slots slide toward their places, and mode becomes 1 when they arrive.
	 * In mode 1 only the slot under cursor is redrawn, with a glowing highlight.
	 */
	protected static final void drawRecordGrid() {
		int gridTop = 32 + GameScreen.mapAreaHeight / 2 - 95;
		if (GameScreen.overlay.mode == 0) {
			// opening animation: grow the frame, then pull the slots together
			if (GameScreen.overlay.height < 190)
				GameScreen.overlay.height += (190 - GameScreen.overlay.height + 20) / 3;
			if (GameScreen.overlay.height > 190)
				GameScreen.overlay.height = 190;
			int frameTop;
			GameScreen.drawLongBar(frameTop = 32 + GameScreen.mapAreaHeight / 2 - GameScreen.overlay.height / 2,
					GameScreen.overlay.height);
			if (GameScreen.overlay.height == 190) {
				// The slide shrinks offset by (offset + 12) / 4 each frame. Example: from 40 it
				// runs 27, 18, 11, 6, 2, then -1 clamped to 0.
				if (GameScreen.overlay.offset > 0)
					GameScreen.overlay.offset -= (GameScreen.overlay.offset + 12) / 4;
				if (GameScreen.overlay.offset < 0)
					GameScreen.overlay.offset = 0;
				for (int slot = 0; slot < 9; slot++) {
					if (GameScreen.overlay.slots[slot].action.width > 0) {
						// Each slot is pushed out by offset times its column and row distance from
						// the centre, so the middle slot stays put and the outer ones converge.
						// Cells are 76 wide and 48 tall.
						int x = 12 + slot % 3 * 76 + (slot % 3 - 1) * GameScreen.overlay.offset;
						int y = frameTop + 32 + slot / 3 * 48 + (slot / 3 - 1) * GameScreen.overlay.offset;
						// Grades 1 to 8 pick sprites 39 to 46, grade 9 and above sprite 47, and
						// grade 0 or less sprite 39.
						int sprite = 39;
						if (GameScreen.overlay.slots[slot].grade > 0 && GameScreen.overlay.slots[slot].grade <= 8)
							sprite += GameScreen.overlay.slots[slot].grade - 1;
						else if (GameScreen.overlay.slots[slot].grade >= 9)
							sprite = 47;
						GameScreen.drawSpriteAt(sprite, x, y, 0, 0, 0);
						GameScreen.drawString(GameScreen.overlay.slots[slot].label, x + 38, y + 14, 16777215);
					}
				}
				// Mode 1 stops the full redraw. handleInventoryInput sets mode back to 0 when the
				// cursor moves, which repaints the grid once and then returns here to mode 1.
				if (GameScreen.overlay.offset == 0)
					GameScreen.overlay.mode = 1;
				GameScreen.drawString(GameScreen.getStringResource(35), 205, frameTop + 174, 10987431);
				GameScreen.drawTextCentered(GameScreen.getStringResource(77), 120, frameTop + 8, 16777215);
			}
		} else if (GameScreen.overlay.cursor < 9
				&& GameScreen.overlay.slots[GameScreen.overlay.cursor].action.width > 0) {
			int x = 12 + GameScreen.overlay.cursor % 3 * 76;
			int y = gridTop + 32 + GameScreen.overlay.cursor / 3 * 48;
			int sprite = 39;
			if (GameScreen.overlay.slots[GameScreen.overlay.cursor].grade > 0
					&& GameScreen.overlay.slots[GameScreen.overlay.cursor].grade <= 8)
				sprite += GameScreen.overlay.slots[GameScreen.overlay.cursor].grade - 1;
			else if (GameScreen.overlay.slots[GameScreen.overlay.cursor].grade >= 9)
				sprite = 47;
			drawShadedBar(x - 3, y - 4, 74, 40, 255, GameScreen.frameCount, 500, false);
			GameScreen.drawBorder(x - 4, y - 5, 76, 42, 7829367);
			GameScreen.drawSpriteAt(sprite, x, y, 0, 0, 0);
			GameScreen.drawTextEx(GameScreen.overlay.slots[GameScreen.overlay.cursor].label, x + 50, y + 14,
					GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 1 ? 7829367 : 16777215, 16728064);
		}
		// frameCounter advances once per call and drives the blinking label.
		GameScreen.frameCounter++;
	}

	/**
	 * Draws one status-list row: a header rule under it, the text, and an arrow after the text for
	 * a highlighted row that has an action. When highlighted, two arrow sprites close in and
	 * spread out on a 20-frame pulse.
	 */
	private static void drawMenuEntry(RecordSlot slot, int x, int y, int highlight) {
		// pulse folds frameCounter % 20 into a triangle that rises from 0 to 10 and falls back.
		int pulse = GameScreen.frameCounter % 20;
		int baseStyle = slot.active;
		Rect rect;
		GameScreen.setRect(rect = GameScreen.sharedRect, 15, 40, 135, 130);
		if (pulse > 10)
			pulse = 20 - pulse;
		drawHeaderBar(x - 5, y + 16, 100, 2);
		if (highlight > 0) {
			GameScreen.drawSprite(22, x - 20 + pulse, y, 60 + 8 - pulse, 14, 0, 0, 0);
			GameScreen.drawSprite(22, x + 38, y, 60 + 8 - pulse, 14, 256, 0, 0);
		}
		// During a pending request the highlighted row blinks by swapping its style on even
		// frames: style 2 becomes 0 and any other style becomes 2.
		final int style = (highlight > 0 && GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0)
				? ((slot.active == 2) ? 0 : 2)
				: baseStyle;
		GameScreen.drawStringBox(slot.text, style, x, y + 3, rect);
		if (highlight > 0 && slot.action.width > 0)
			GameScreen.drawSpriteAt(24, x + GameScreen.stringWidthOf(slot.text) + 6, y + 5, 0, 0, 0);
	}

	/**
	 * Draws the title at y 190 on screen 26 while a dialog is open, tinted so that its green and
	 * blue pulse with frameCounter. Titles up to 230 pixels wide are centred; longer ones scroll
	 * left.
	 */
	private static void drawScrollingTitle() {
		if (activeScreenId == 26 && GameScreen.dialogOpen) {
			int titleWidth = GameScreen.stringWidthOf(GameScreen.titleText);
			int phase;
			int shade = Math.abs(phase = GameScreen.frameCounter % 24 - 12) * 20;
			ColorTint tint;
			GameScreen.setColorComponents(tint = GameScreen.sourceTint, 255, shade, shade);
			int x;
			// titles wider than the screen scroll horizontally
			if (titleWidth > 230) {
				// overlay.offset is reused here as the scroll position. Resetting it to -50
				// keeps x at 10 for 50 frames, pausing the title before it scrolls again.
				if (GameScreen.overlay.offset < 0)
					x = 10;
				else
					x = -GameScreen.overlay.offset + 10;
				GameScreen.overlay.offset++;
				if (GameScreen.overlay.offset > titleWidth - 150)
					GameScreen.overlay.offset = -50;
			} else
				x = 120 - titleWidth / 2;
			GameScreen.drawString(GameScreen.titleText, x, 190, GameScreen.packColorToInt(tint));
		}
	}

	private static int colorForKind(int kind) {
		int color = 16777215;
		switch (kind) {
		case 1:
			color = 16422550;
			break;
		case 2:
			color = 9869050;
			break;
		case 3:
			color = 16448150;
			break;
		case 4:
			color = 16448150;
			break;
		default:
			break;
		}
		return color;
	}

	private static void drawEntryRow(int iconId, String name, int y, int color) {
		GameScreen.drawIcon(iconId, 240 - GameScreen.scrollState.width + 20, y + 3, 2);
		GameScreen.drawString(name, 240 - GameScreen.scrollState.width + 22, y, color);
	}

	private static void drawItemRow(int amount, String name, int y, int color) {
		if (amount > 5000000)
			GameScreen.drawSprite(51, 240 - GameScreen.scrollState.width + 3, y, 13, 13, 0, 26, 0);
		GameScreen.drawString(name, 240 - GameScreen.scrollState.width + 17, y, color);
	}

	// pass 0 draws the list, pass 1 redraws the selected row blinking, pass 2 activates the selected row
	private static void drawTabList(int pass) {
		int index = 0;
		int row = 0;
		int top = GameScreen.layoutState.height - 195;
		if (GameScreen.tabState.source == 0) {
			if (pass == 0)
				GameScreen.drawString(GameScreen.getStringResource(38), 258 - GameScreen.scrollState.width, top + 13, 16777215);
			for (index = GameScreen.tabState.firstIndex; index < 24; index++) {
				if (row >= GameScreen.tabState.visibleRows)
					break;
				if (index == 0) {
					if (pass == 2) {
						if (GameScreen.tabState.selected == 0 && GameScreen.textWidth(GameScreen.tabState.inputText) > 0) {
							GameScreen.dispatchCommand(717, true);
							return;
						}
					} else if (pass == 1) {
						if (GameScreen.tabState.selected == 0) {
							GameScreen.drawString(GameScreen.tabState.inputText, 240 - GameScreen.scrollState.width + 10,
									top + 55 + row * 20,
									(GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0) ? 7829367 : 16776960);
							return;
						}
					} else
						GameScreen.drawString(GameScreen.tabState.inputText, 240 - GameScreen.scrollState.width + 10,
								top + 55 + row * 20, 16776960);
					row++;
				} else if (GameScreen.movers[index - 1].actor.id != 0) {
					if (pass == 2) {
						if (GameScreen.tabState.selected == row) {
							GameScreen.dispatchCommandArgs(780, GameScreen.movers[index - 1].actor.id, 0, 0, 0, 0, true);
							return;
						}
					} else if (pass == 1) {
						if (GameScreen.tabState.selected == row) {
							drawEntryRow(GameScreen.movers[index - 1].actor.bodyId, GameScreen.movers[index - 1].actor.name,
									top + 55 + row * 20,
									(GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0) ? 7829367 : 16777215);
							return;
						}
					} else
						drawEntryRow(GameScreen.movers[index - 1].actor.bodyId, GameScreen.movers[index - 1].actor.name,
								top + 55 + row * 20, 16777215);
					row++;
				}
			}
		} else if (GameScreen.tabState.source == 1) {
			if (pass == 0)
				GameScreen.drawString(GameScreen.getStringResource(39), 258 - GameScreen.scrollState.width, top + 13, 16448100);
			for (int item = GameScreen.tabState.firstIndex; item < GameScreen.actorCount; item++) {
				if (row >= GameScreen.tabState.visibleRows)
					break;
				if (GameScreen.actors[item].id <= 0 || GameScreen.actors[item].kind != 2)
					continue;
				if (pass == 2) {
					if (GameScreen.tabState.selected == row) {
						GameScreen.dispatchCommandArgs(231, GameScreen.actors[item].id, 0, 0, 0, 0, true);
						return;
					}
				} else if (pass == 1) {
					if (GameScreen.tabState.selected == row) {
						int color = colorForKind(GameScreen.actors[item].kind);
						if (GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0)
							color = 16777215;
						drawItemRow(GameScreen.actors[item].bodyId, GameScreen.actors[item].name, top + 55 + row * 20,
								color);
						break;
					}
				} else {
					int color = colorForKind(GameScreen.actors[item].kind);
					drawItemRow(GameScreen.actors[item].bodyId, GameScreen.actors[item].name, top + 55 + row * 20, color);
				}
				row++;
			}
		} else if (GameScreen.tabState.source == 2) {
			if (pass == 0)
				GameScreen.drawString(GameScreen.getStringResource(40), 258 - GameScreen.scrollState.width, top + 13, 16711680);
			for (int item = GameScreen.tabState.firstIndex; item < GameScreen.actorCount; item++) {
				if (row >= GameScreen.tabState.visibleRows)
					break;
				if (GameScreen.actors[item].id <= 0 || GameScreen.actors[item].kind != 1)
					continue;
				if (pass == 2) {
					if (GameScreen.tabState.selected == row) {
						GameScreen.dispatchCommandArgs(715, GameScreen.actors[item].id, 0, 0, 0, 0, true);
						return;
					}
				} else if (pass == 1) {
					if (GameScreen.tabState.selected == row) {
						GameScreen.drawString(GameScreen.actors[item].name, 240 - GameScreen.scrollState.width + 17,
								top + 55 + row * 20,
								(GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0) ? 16777215 : 16422550);
						break;
					}
				} else
					GameScreen.drawString(GameScreen.actors[item].name, 240 - GameScreen.scrollState.width + 17,
							top + 55 + row * 20, 16435400);
				row++;
			}
		}
	}

	protected static void drawFrameSides(int leftX, int rightX, int y) {
		GameScreen.drawSpriteAt(9, -13, y, 0, 0, 0);
		GameScreen.drawSpriteAt(9, 217, y, 256, 0, 0);
	}

	private static void drawCenteredFrame(int height) {
		int frameTop;
		GameScreen.drawLongBar(frameTop = 32 + (GameScreen.mapAreaHeight - height) / 2, height);
		GameScreen.drawLine(0, frameTop + height + 2, 240, frameTop + height + 2, 0);
		drawFrameSides(-13, 217, frameTop);
	}

	private static void drawListItem(int index, int x, int y, Rect clip, int color) {
		GameScreen.drawStringClipped(GameScreen.textState.rows[index].label, x
				+ (GameScreen.textState.rows[index].icon != 0 ? 35 : 25), y + 5, clip, color);
		if (GameScreen.textState.rows[index].icon > 0 && GameScreen.textState.rows[index].icon <= 4)
			GameScreen.drawSprite(51, x + 15, y + 3, 13, 13, 0, 13 * (GameScreen.textState.rows[index].icon - 1), 0);
	}

	private static void drawListSelection(int arrowX, int color) {
		int y = GameScreen.halfDisplayHeight;
		int x = (240 - GameScreen.textState.width) / 2;
		Rect rect;
		GameScreen.setRect(rect = GameScreen.sharedRect, x + 5, y, GameScreen.textState.width - 10,
				GameScreen.textState.height);
		for (int index = 0; index < 8; index++) {
			if (index >= GameScreen.transition.actionCount)
				break;
			if (GameScreen.transition.barWidth == index) {
				drawShadedBarDefault(x + 3, y + 1, GameScreen.textState.width - 6, 18, 240);
				GameScreen.drawBar(x + 3, y, x + GameScreen.textState.width - 6, y, 20, 0, 0);
				drawListItem(index, x, y, rect, color);
				GameScreen.drawSpriteAt(24, x + arrowX, y + 6, 0, 0, 0);
			}
			y += 20;
		}
	}

	private static void drawListBox(int x, int y) {
		GameScreen.fillRect(x, y - 10, GameScreen.textState.width, GameScreen.textState.height, 989470);
		GameScreen.drawFrameColor(x, y - 10, GameScreen.textState.width, GameScreen.textState.height,
				GameScreen.colorFromRgb(175, 175, 189));
		GameScreen.drawFrameColor(x + 2, y - 8, GameScreen.textState.width - 4, GameScreen.textState.height - 4,
				GameScreen.colorFromRgb(95, 95, 99));
	}

	protected static final void resetPanel() {
		selectedIndex = -1;
		GameScreen.layoutState.headerY = GameScreen.layoutState.height - 5;
		GameScreen.screenDrawn = false;
		GameScreen.layoutState.dirty = true;
	}

	private static void drawBackground() {
		if (GameScreen.screenDrawn)
			return;
		GameScreen.fillRect(0, 0, 240, GameScreen.displayHeight, 14998493);
		GameScreen.drawImage(55, 0, 0, 0, 0, 0);
		GameScreen.drawImage(56, 120, 0, 0, 0, 0);
		GameScreen.drawImage(57, 0, 180, 0, 0, 0);
	}

	protected static final void drawTitleScreen() {
		drawBackground();
		GameScreen.drawTextEx(GameScreen.getStringResource(18), 120, 230, 16777215, 0);
		ServiceLocator.getDevice().drawVersion();
		GameScreen.screenDrawn = true;
	}

	protected static final void drawMainMenu() {
		int state;
		if ((state = GameScreen.toggleState) <= 1)
			GameScreen.toggleState = state = GameScreen.pendingRequest ? 1 : 0;
		if (!GameScreen.screenDrawn) {
			drawBackground();
			GameScreen.screenDrawn = true;
		} else {
			GameScreen.drawImage(57, 0, 180, 0, 0, 0);
			GameScreen.fillRect(0, 320, 240, GameScreen.displayHeight - 320, 14998493);
		}
		GameScreen.drawToggle(9900015, state, GameScreen.frameCount, 0, 120, 256, true);
		GameScreen.drawToggle(9900016, GameScreen.toggleState, GameScreen.frameCount, 0, 120, 256, true);
	}

    // Screen rendering for the level select, play and result screens
    /** Draw the level select screen */
    protected static final void drawZoneList() {
        Rect clip = mainClipRect;
        if (zoneList == null) {
            return;
        }

        if (!screenDrawn) {
            // ===== Full init =====
            fillRect(0, 0, 240, displayHeight, 0);
            drawBanner(-5, 0, 512);
            drawRule(15);
            drawImage(36, 53, 20, 0, 0, 0);
            drawEdge(-13, 217, 13);
            drawDivider(0, 45, 3);
            fillRect(0, 48, 240, 194, 0);
            drawBanner(-20, 245, 512);
            drawDivider(0, 242, 3);
            drawSideBar(-13, 217, 242);
            drawBanner(-20, displayHeight - 26, 0);

            // Title
            drawCenteredText(getText(43), 120, 25, 0xFFFF00);

            drawLabelButton(getText(44), 79, 290 + yOffset, 85, 1, 0xFFFFFF, 0x783200);

            // Up to 5 visible entries, starting at the scroll position
            for (int index = zoneList.firstVisible; index < zoneList.count && index < zoneList.firstVisible + 5; index++) {
                ColorTint tint = sourceTint;
                int rowY = (index - zoneList.firstVisible) * 38 + 50;
                if (selected != index) {
                    drawRegion(79, 0, rowY, 62, 37, 256, 0, 17);
                    for (int part = 0; part < 5; part++) {
                        drawRegion(79, 62 + part * 27, rowY, 27, 37, 0, 0, 17);
                    }
                    drawRegion(79, 178, rowY, 62, 37, 0, 0, 17);
                    drawEntryText(zoneList.groups[index].label, 120, rowY + 12, zoneList.groups[index].color, 0);
                } else {
                    // Selected entry
                    drawRegion(67, 0, rowY, 62, 37, 256, 0, 17);
                    for (int part = 0; part < 5; part++) {
                        drawRegion(67, 62 + part * 27, rowY, 27, 37, 0, 0, 17);
                    }
                    drawRegion(67, 178, rowY, 62, 37, 0, 0, 17);
                    drawRegion(67, 30, rowY + 9, 66, 17, 0, 0, 0);
                    drawEntryText(zoneList.groups[index].label, 120, rowY + 12 - 1, zoneList.groups[index].color, 0);
                }
            }

            // Page arrows and page number
            if (zoneList.count > 5) {
                drawRegion(32, 50, 253 + yOffset, 32, 10, 1792, 0, 10);
                drawRegion(32, 180, 253 + yOffset, 32, 10, 768, 0, 10);
                String page;
                drawHudShadowedText(page = formatIntInt(getStringResource(78), selected / 5 + 1, zoneList.count / 5 + (zoneList.count % 5 > 0 ? 1 : 0)), 120, 262 + yOffset, 0xFAA000, 0);
            }

            drawHudShadowedText(getStringResource(35), 208, displayHeight - 20, 0xC8C8C8, 0);

            screenDrawn = true;
            return;
        }

        // ===== Pending request: show loading =====
        if (pendingRequest) {
            fillRect(90, 250 + yOffset, 60, 40, 0);
            drawImage(5, 66, 245, 512, 0, 0);
            drawAnimation(9900011, 0, frameCount, 0, 120, 270 + yOffset, true);
            return;
        }

        // ===== Incremental cursor update =====
        int rowY = (selected - zoneList.firstVisible) * 38 + 50;
        if (zoneList.cooldown < 120) {
            zoneList.cooldown += (126 - zoneList.cooldown) / 6;
        }
        drawRegion(67, 0, rowY, 62, 37, 256, 0, 17);
        for (int part = 0; part < 5; part++) {
            drawRegion(67, 62 + part * 27, rowY, 27, 37, 0, 0, 17);
        }
        drawRegion(67, 178, rowY, 62, 37, 0, 0, 17);
        drawRegion(67, 30, rowY + 9, 66, 17, 0, 0, 0);
        drawRegion(67, 120 + zoneList.cooldown - 80, rowY + 9, 54, 15, 0, 0, 54);
        drawEntryText(zoneList.groups[selected].label, 120, rowY + 11, zoneList.groups[selected].color, 0);
    }

    /** Draw two-part frame at the given position */
    private static void drawPanelFrame(int x, int y) {
        drawImage(48, x, y, 256, 0, 0);
        drawImage(48, x + 42, y, 0, 0, 0);
    }

    /** Draw the growing bar box whose width follows the transition */
    private static void drawRoleInfoBox() {
        int boxWidth = transition.barWidth;
        if (boxWidth > 142) boxWidth = 142;
        int half = boxWidth / 2;
        fillRect(161 - half + 3, 79, boxWidth - 6, 41, 0x501101);
        fillRect(161 - half + 9, 81, boxWidth - 18, 37, 0x651600);
        fillRect(161 - half + 12, 83, boxWidth - 24, 33, 0x801900);

        drawRect(161 - half, 76, boxWidth, 47, rgb(209, 167, 159));
        drawRect(161 - half + 1, 77, boxWidth - 2, 45, rgb(112, 69, 81));
        drawRect(161 - half + 2, 78, boxWidth - 4, 43, rgb(52, 63, 64));

        // Corner pieces
        drawRegion(29, 161 - half, 76, 25, 17, 0, 0, 0);
        drawRegion(29, 161 - half, 76 + 30, 25, 17, 512, 0, 0);
        drawRegion(29, half + 161 - 25, 76, 25, 17, 0, 47, 0);
        drawRegion(29, half + 161 - 25, 76 + 30, 25, 17, 512, 47, 0);
    }

    /** Draw the play screen */
    protected static final void drawCreateRoleScreen() {

        if (++frameCounter > 50000) frameCounter = 0;

        if (!screenDrawn) {
            // ===== Full init =====
            fillRect(0, 0, 240, displayHeight, 0);

            for (int column = 0; column < 3; column++) {
                drawImage(5, column * 86, 0, 512, 0, 0);
            }

            drawDivider(0, 0, 3);
            drawSideBar(-12, 219, 0);
            fillRect(0, 190, 240, 108 + extraHeight, 0x212B30);

            drawTitle(getText(41), 0);

            drawStrip(0, 165);

            drawRegion(4, 0, 298 + extraHeight, 120, 22, 512, 0, 13);
            drawRegion(4, 120, 298 + extraHeight, 120, 22, 1024, 0, 13);

            // 3 gradient panels
            drawGradient(6, 200 + yOffset, 70, 91, 0x403000, 0xFAF000);
            drawGradient(85, 200 + yOffset, 70, 91, 0x480044, 0xF488ED);
            drawGradient(164, 200 + yOffset, 70, 91, 0x00001C, 0x3D3DFA);

            // Panel borders
            for (int panel = 0; panel < 3; panel++) {
                int panelLeft = 6 + panel * 79;
                int panelTop = 200 + yOffset;
                int panelHeight = 91;
                int panelWidth = 70;
                int top = panelTop;
                int left = panelLeft;
                drawRect(panelLeft - 1, top - 1, 72, 93, rgb(28, 36, 40));

                // 4 corners
                drawRegion(3, left, top, 7, 5, 0, 1, 6);
                drawRegion(3, left + 70 - 7, top, 7, 5, 256, 1, 6);
                drawRegion(3, left, top + 91 - 5, 7, 5, 0, 1, 41);
                drawRegion(3, left + 70 - 7, top + 91 - 5, 7, 5, 256, 1, 41);

                // Left/right edges
                drawRegion(3, left, top, 2, 14, 0, 1, 11);
                drawRegion(3, left, top + 91 - 14, 2, 14, 512, 1, 11);
                drawRegion(3, left + 70 - 2, top, 2, 14, 0, 1, 11);
                drawRegion(3, left + 70 - 2, top + 91 - 14, 2, 14, 512, 1, 11);

                // Left/right solid fill
                fillRect(left, top + 14, 2, 63, 0xABB8AF);
                fillRect(left + 70 - 2, top + 14, 2, 63, 0xABB8AF);

                // Top/bottom edges
                drawRegion(3, left + 7, top, 22, 2, 0, 8, 6);
                drawRegion(3, left + 70 - 29, top, 22, 2, 256, 8, 6);
                drawRegion(3, left + 7, top + 91 - 2, 22, 2, 0, 8, 6);
                drawRegion(3, left + 70 - 29, top + 91 - 2, 22, 2, 256, 8, 6);

                // Top/bottom solid fill
                fillRect(left + 29, top, 12, 2, 0xABB8AF);
                fillRect(left + 29, top + 91 - 2, 12, 2, 0xABB8AF);
            }

            drawPanelFrame(7 + transition.slide, 63);

            drawRegion(38, 155, 45, 45, 29, 0, 0, 0);
            drawRegion(38, 200, 45, 45, 29, 256, 0, 0);

            drawLine(190, 45, 210, 45, 0xFBDF00);
            for (int icon = 0; icon < 18; icon++) {
                drawSprite(icon + 2000001, menuColumnX[icon / 3], menuRowY[icon % 3] + yOffset, 0);
            }

            // Status text (2 lines)
            drawText(getText(105), 168, 47, 0xFFFFFF);
            drawText(getText(106), 168, 61, 0xFFFFFF);
            drawText(getText(45 + selected / 6), 205, 47, 0xFFFFFF);
            drawText(getText(107 + selected / 3 % 2), 205, 61, 0xFFFFFF);

            if (transition.step > 15) {
                drawRegion(27, 22, 186 + yOffset, 48, 25, 0, 0, 0);
                drawRegion(27, 99, 186 + yOffset, 48, 25, 0, 0, 50);
                drawRegion(27, 178, 186 + yOffset, 48, 25, 0, 0, 25);
            }

            if (selected >= 0) drawIcon(100001 + selected, 116, 24);

            // Shade above the strip, growing with the transition
            if (transition.step > 8) {
                int shade = (transition.step - 8) << 1;
                if (shade > 26) shade = 26;
                fillTiled(5, 0, 165 - shade, 240, shade, 86, frameCounter << 1, 0);
            }

            drawText(getText(35), 200, displayHeight - 20, 0xC8C8C8);
            drawText(getText(34), 15, displayHeight - 20, 0xC8C8C8);

            screenDrawn = true;
            return;
        }

        // ===== Animation =====
        if (transition.step < 200) transition.step++;

        // Staggered slide-in of the three panels
        if (transition.step < 20 && transition.step >= 5) {
            if (transition.step <= 15) {
                drawRegion(4, 0, 165, 80, 35, 0, 0, 0);
                if (extraHeight > 0) fillRect(22, 200, 53, yOffset, 0x212B30);
                drawRegion(27, 22, 186 - (15 - transition.step) * (15 - transition.step) / 6 + yOffset, 48, 25, 0, 0, 0);
            }
            if (transition.step > 7 && transition.step <= 17) {
                drawRegion(4, 80, 165, 40, 35, 0, 80, 0);
                drawRegion(4, 120, 165, 40, 35, 256, 80, 0);
                if (extraHeight > 0) fillRect(97, 200, 53, yOffset, 0x212B30);
                drawRegion(27, 99, 186 - (17 - transition.step) * (17 - transition.step) / 6 + yOffset, 48, 25, 0, 0, 50);
            }
            if (transition.step > 9 && transition.step <= 19) {
                drawRegion(4, 160, 165, 80, 35, 256, 0, 0);
                if (extraHeight > 0) fillRect(177, 200, 53, yOffset, 0x212B30);
                drawRegion(27, 178, 186 - (19 - transition.step) * (19 - transition.step) / 6 + yOffset, 48, 25, 0, 0, 25);
            }
        }

        if (transition.step > 8) {
            int shade = (transition.step - 8) << 1;
            if (shade > 26) shade = 26;
            fillTiled(5, 0, 165 - shade, 240, shade, 86, frameCounter << 1, 0);
        }

        // Growing bar box
        if (transition.step > 20 && transition.barWidth < 300) {
            transition.barWidth += 50;
            if (transition.barWidth > 300) transition.barWidth = 300;
            if (transition.barWidth < 200) {
                drawRoleInfoBox();
            }
            if (transition.barWidth == 200 && selected >= 0 && selected <= 17) {
                drawText(getText(110 + (selected << 1)), 100, 85, 0xFFFFFF);
                drawText(getText(110 + (selected << 1) + 1), 100, 100, 0xFFFFFF);
            }
        }

        if (!pendingRequest) {
            // Blinking diamond around the selected icon
            int shade = 0xFA;
            int centerX = menuColumnX[selected / 3];
            int centerY = menuRowY[selected % 3] + yOffset;
            if (frameCount / 2 % 2 != 0) shade = 0x3C;

            drawGlow(centerX, centerY, 36, 0x100);

            drawLineRgb(centerX - 18, centerY, centerX, centerY - 18, shade, shade, shade);
            drawLineRgb(centerX + 18, centerY, centerX, centerY - 18, shade, shade, shade);
            drawLineRgb(centerX + 18, centerY, centerX, centerY + 18, shade, shade, shade);
            drawLineRgb(centerX - 18, centerY, centerX, centerY + 18, shade, shade, shade);

            drawSprite(2000001 + selected, centerX, centerY, 0);
        } else {
            drawGlow(menuColumnX[selected / 3], menuRowY[selected % 3] + yOffset, 36, 0x100);
            drawSprite(2000001 + selected, menuColumnX[selected / 3], menuRowY[selected % 3] + yOffset, 0);
            if (transition.step == 195) {
                fillRect(90, 78, 142, 43, 0xFFFFFF);
            } else if (transition.step == 196) {
                drawRoleInfoBox();
                transition.barWidth = 150;
            }
            fillRect(110, 125, 25, 20, 0);
            drawAnimation(9900011, 0, frameCount, 0, 120, 135, true);
        }

        if (transition.slide > 0) {
            fillRect(91, 81, transition.slide, 40, 0);
            transition.slide -= transition.slide / 3 + 1;
            if (transition.slide < 0) transition.slide = 0;
        }

        fillRect(28, 35, 60, 55, 0);

        drawPanelFrame(7 + transition.slide, 63);

        if (transition.step > 5) {
            drawAnimation(2000001 + selected, 0, frameCount, 0, 47, 89, true);
        }

        if (transition.step > 15) {
            drawRegion(27, 22, 186 + yOffset, 48, 25, 0, 0, 0);
            drawRegion(27, 99, 186 + yOffset, 48, 25, 0, 0, 50);
            drawRegion(27, 178, 186 + yOffset, 48, 25, 0, 0, 25);
        }
    }

    /** Draw the result screen */
    protected static final void drawRoleSelectScreen() {

        if (++frameCounter > 50000) frameCounter = 0;

        if (!screenDrawn) {
            // ===== Full init =====
            fillRect(0, 0, 240, displayHeight, 0);

            drawBanner(0, 0, 512);

            drawDivider(0, 0, 3);
            drawSideBar(-12, 219, 0);
            fillRect(0, 190, 240, 140 + extraHeight, 0x212B30);

            drawTitle(getText(41), 0);

            drawStrip(0, 165);

            // 3 frames
            drawPanelFrame(-4, 56);
            drawPanelFrame(80, 67);
            drawPanelFrame(164, 56);

            // Animations inside the 3 frames
            for (int slot = 0; slot < 3; slot++) {
                if (roleList.entries[slot].level > 0 && roleList.entries[slot].appearance > 0) {
                    int[] frameX = {37, 123, 206};
                    int[] frameY = {84, 97, 84};
                    drawAnimation(roleList.entries[slot].appearance, 0, 0, 0, frameX[slot], frameY[slot], true);
                }
            }

            if (transition.step > 8) {
                int shade = (transition.step - 8) << 1;
                if (shade > 26) shade = 26;
                fillTiled(5, 0, 165 - shade, 240, shade, 86, frameCounter << 1, 0);
            }

            drawHudShadowedText(getStringResource(35), 208, displayHeight - 20, 0xC8C8C8, 0);

            screenDrawn = true;
        } else {
            // ===== Animation =====
            if (transition.step < 200) transition.step++;

            if (transition.step == 195 && pendingRequest) {
                fillRect(17, 200 + yOffset, 205, 92, 0xC8C8C8);
                transition.barWidth = 90;
            } else if (transition.barWidth < 92) {
                transition.barWidth = 92;
                if (roleList.entries[selected].level > 0) {
                    // faction % 10 picks the colour: 1 is gold, 2 is purple and anything else is
                    // blue.
                    switch (roleList.entries[selected].type % 10) {
                        case 1:
                            drawGradient(17, 200 + yOffset, 205, transition.barWidth, 0x988300, 0);
                            break;
                        case 2:
                            drawGradient(17, 200 + yOffset, 205, transition.barWidth, 0x74006C, 0);
                            break;
                        default:
                            drawGradient(17, 200 + yOffset, 205, transition.barWidth, 0x202090, 0);
                            break;
                    }
                } else {
                    drawGradient(17, 200 + yOffset, 205, transition.barWidth, 0x777777, 0);
                }
                drawRect(16, 199 + yOffset, 207, transition.barWidth + 2, rgb(150, 150, 150));
                if (transition.barWidth == 92 && selected >= 0) {
                    Object text = null;
                    if (roleList.entries[selected].level > 0) {
                        // This is indexed by faction % 10 and used only when it is below 4. Factions 0
                        // and 1 share text 45.
                        int[] factionTextIds = {45, 45, 47, 46};
                        int faction = roleList.entries[selected].type % 10;

                        drawIcon(roleList.entries[selected].equipment, 30, 210 + yOffset);
                        drawHighlightText(getText(52), 92, 211 + yOffset, 0xFFFF00);
                        drawHighlightText(roleList.entries[selected].name, 127, 211 + yOffset, 0xFFFF00);

                        String scoreText;
                        drawText(scoreText = format(getText(50), roleList.entries[selected].level), 92, 228 + yOffset, 0xD2D2D2);

                        drawText(getText(101), 92, 245 + yOffset, 0xFFFFFF);
                        drawText(roleList.entries[selected].info, 127, 245 + yOffset, 0xFFFFFF);

                        drawText(getText(105), 92, 262 + yOffset, 0xFFFFFF);
                        if (faction < 4) {
                            drawText(getText(factionTextIds[faction]), 127, 262 + yOffset, 0xFFFFFF);
                            drawFactionEmblem(roleList.entries[selected].type, 165, 252 + yOffset);
                        }

                        if (roleList.entries[selected].state == 5) {
                            drawHighlightText(getText(51), 40, 267 + yOffset, 0xFF0000);
                            drawRect(35, 264 + yOffset, 46, 18, rgb(255, 0, 0));
                        } else {
                            drawCenteredText(roleList.entries[selected].location, 55, 267 + yOffset, 0xFFA000);
                        }
                    } else {
                        drawCenteredText(getText(42), 120, 240 + yOffset, 0xFFFFFF);
                    }

                    // Prev/Next arrows
                    if (selected > 0) {
                        drawRegion(32, 11, 230 + yOffset, 32, 10, 1792, 0, 10);
                    }
                    if (selected < 2) {
                        drawRegion(32, 218, 230 + yOffset, 32, 10, 768, 0, 10);
                    }
                }
            }

            if (transition.step > 8) {
                int shade = (transition.step - 8) << 1;
                if (shade > 26) shade = 26;
                fillTiled(5, 0, 165 - shade, 240, shade, 86, frameCounter << 1, 0);
            }

            if (pendingRequest && transition.step > 199) {
                fillRect(100, 295 + yOffset, 40, 30, 0x212B30);
                drawAnimation(9900011, 0, frameCount, 0, 120, 305 + yOffset, true);
            }

            int[] frameX = {37, 123, 206};
            int[] frameY = {84, 97, 84};

            if (roleList.entries[selected].level > 0) {
                if (roleList.entries[selected].appearance > 0) {
                    int panelX = -4;
                    int panelY = 56;
                    switch (selected) {
                        case 0:
                            fillRect(0, 32, 82, 90, 0);
                            panelX = -4;
                            panelY = 56;
                            break;
                        case 1:
                            fillRect(80, 45, 84, 90, 0);
                            panelX = 80;
                            panelY = 67;
                            break;
                        case 2:
                            fillRect(158, 32, 82, 90, 0);
                            panelX = 164;
                            panelY = 56;
                            break;
                        default:
                            break;
                    }
                    drawPanelFrame(panelX, panelY);
                    drawAnimation(9900002, 0, frameCount, 0, frameX[selected], frameY[selected], true);
                    drawAnimation(roleList.entries[selected].appearance, 0, frameCount, 0, frameX[selected], frameY[selected], true);
                }
            } else {
                drawAnimation(9900002, 0, frameCount, 0, frameX[selected], frameY[selected], true);
            }
        }

        // Blinking message countdown
        if (roleList.blinkTimer > 0) {
            roleList.blinkTimer--;
            drawCenteredText(getText(42), 120, 240 + yOffset, frameCount / 2 % 2 != 0 ? 0xFFFFFF : 0x777777);
            if (roleList.blinkTimer == 1) {
                setState(3);
            }
        }
    }

    // ===== Clipped line: skipped when both ends lie beyond the same edge, else clamped into the rectangle =====
    private static void drawClippedLine(
            int x1, int y1, int x2, int y2, int color, Rect clip) {
        int cx1 = x1;
        int cy1 = y1;
        int cx2 = x2;
        int cy2 = y2;
        if (x1 < clip.x && x2 < clip.x) return;
        if (x1 > clip.x + clip.width && x2 > clip.x + clip.width) return;
        if (y1 < clip.y && y2 < clip.y) return;
        if (y1 > clip.y + clip.height && y2 > clip.y + clip.height) return;
        if (x1 < clip.x) cx1 = clip.x;
        if (x2 < clip.x) cx2 = clip.x;
        if (cx1 > clip.x + clip.width) cx1 = clip.x + clip.width;
        if (cx2 > clip.x + clip.width) cx2 = clip.x + clip.width;
        if (y1 < clip.y) cy1 = clip.y;
        if (y2 < clip.y) cy2 = clip.y;
        if (cy1 > clip.y + clip.height) cy1 = clip.y + clip.height;
        if (cy2 > clip.y + clip.height) cy2 = clip.y + clip.height;
        drawLine(cx1, cy1, cx2, cy2, color);
    }

    protected static final void drawWorld() {
        Rect rect;
        GameScreen.setPenColor(GameScreen.sourceTint, 255, 255, 250);
        GameScreen.setClip(rect = GameScreen.mainClipRect, 0, 32, 240, GameScreen.displayHeight - 32);
        if (GameScreen.worldMap.revealHeight < 238) {
            GameScreen.worldMap.revealHeight += (240 - GameScreen.worldMap.revealHeight) / 3 + 5;
            if (GameScreen.worldMap.revealHeight > 238) {
                GameScreen.worldMap.revealHeight = 238;
            }
        }
        GameScreen.frameCounter++;
        if (GameScreen.frameCounter > 0xc350) {
            GameScreen.frameCounter = 0;
        }
        if (GameScreen.worldMap.backdropMode == 0) {
            GameScreen.fillRect(0, 32, 240, GameScreen.worldMap.revealHeight, 0x4460);
        }
        if (GameScreen.worldMap.revealHeight == 238) {
            int dx = GameScreen.worldMap.scrollX;
            int dy = GameScreen.worldMap.scrollY;
            int cloudOffsetX = GameScreen.worldMap.scrollX * 3 / 2;
            int cloudOffsetY = GameScreen.worldMap.scrollY * 3 / 2;
            if (GameScreen.worldMap.backdropMode > 0) {
                GameScreen.centerMapView(dx + 120, dy + 144, 0);
                GameScreen.drawMap();
            }
            // each map line is outlined in black and then drawn in white
            for (int i = 0; i < GameScreen.worldMap.lineCount; i++) {
                int k = 0;
                int fromX = GameScreen.worldMap.lines[i].x - GameScreen.worldMap.scrollX;
                int toX = GameScreen.worldMap.lines[i].drift - GameScreen.worldMap.scrollX;
                int fromY = GameScreen.worldMap.lines[i].y - GameScreen.worldMap.scrollY + 32;
                int toY = GameScreen.worldMap.lines[i].y2 - GameScreen.worldMap.scrollY + 32;

                CounterSlot[] ld = GameScreen.worldMap.lines;
                int x = fromX;
                int y = fromY - 1;
                drawClippedLine(x, y, toX, toY - 1, 0, rect);
                drawClippedLine(x, y + 2, toX, toY + 1, 0, rect);
                drawClippedLine(x - 1, y + 1, toX - 1, toY, 0, rect);
                drawClippedLine(x + 1, y + 1, toX + 1, toY, 0, rect);
                drawClippedLine(x, y + 1, toX, toY, 16777215, rect);

            }

            for (int i = 0; i < GameScreen.worldMap.nodeCount; i++) {
                int col = 0;
                int dx2 = 0;
                int dy2 = 0;
                int dx3 = 0;
                if (GameScreen.worldMap.nodes[i].x - 9 >= 0 && GameScreen.worldMap.nodes[i].y - 9 >= 0) {
                    if (GameScreen.worldMap.nodes[i].state == 0) {
                        col = 0x464646;
                    } else if (GameScreen.worldMap.selectedNode == i) {
                        col = 0xffffff;
                    } else {
                        switch (GameScreen.worldMap.faction) {
                            case 1:
                                col = 0x3232fa;
                                break;
                            case 2:
                                col = 16711680;
                                break;
                            default:
                                col = 0xfa8400;
                                break;
                        }
                    }

                    dx3 = GameScreen.worldMap.nodes[i].x - 9 - GameScreen.worldMap.scrollX;
                    dy2 = (GameScreen.worldMap.nodes[i].y - 8 + 32) - GameScreen.worldMap.scrollY;
                    if (dx3 > 0 && dx3 < 220 && dy2 > 32 && dy2 < 320) {
                        GameScreen.fillRect(dx3 + 5, dy2 + 4, 8, 8, col);
                    }
                }
            }
            // clouds drift right (drift below 10) or left (drift below 20) and wrap around
            for (int i = 0; i < 10; i++) {
                if (GameScreen.worldMap.clouds[i].drift > 0) {
                    if (GameScreen.worldMap.clouds[i].drift < 10) {
                        GameScreen.worldMap.clouds[i].x += GameScreen.worldMap.clouds[i].drift % 10;
                        if (GameScreen.worldMap.clouds[i].x - cloudOffsetX > 280) {
                            GameScreen.worldMap.clouds[i].x = cloudOffsetX - 80;
                        }

                        if (GameScreen.worldMap.clouds[i].y - cloudOffsetY + 32 > 32 && GameScreen.worldMap.clouds[i].y - cloudOffsetY + 32 < (GameScreen.displayHeight - 50) - 23) {
                            GameScreen.drawImageRegion(GameScreen.worldMap.cloudImage, GameScreen.worldMap.clouds[i].x - cloudOffsetX, (GameScreen.worldMap.clouds[i].y - cloudOffsetY) + 32, 84, 84, 23, 256, 0, 0);
                        }
                    } else if (GameScreen.worldMap.clouds[i].drift < 20) {
                        GameScreen.worldMap.clouds[i].x -= GameScreen.worldMap.clouds[i].drift % 10;
                        if (GameScreen.worldMap.clouds[i].x - cloudOffsetX < -80) {
                            GameScreen.worldMap.clouds[i].x = cloudOffsetX + 280;
                        }
                        if (GameScreen.worldMap.clouds[i].y - cloudOffsetY + 32 > 32 && GameScreen.worldMap.clouds[i].y - cloudOffsetY + 32 < (GameScreen.displayHeight - 50) - 23) {
                            GameScreen.drawImageRegion(GameScreen.worldMap.cloudImage, GameScreen.worldMap.clouds[i].x - cloudOffsetX, (GameScreen.worldMap.clouds[i].y - cloudOffsetY) + 32, 84, 84, 23, 0, 0, 0);
                        }
                    }
                }
            }
            if (GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].marker > 0) {
                int nodeX = GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].x - GameScreen.worldMap.scrollX;
                int nodeY = GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].y - GameScreen.worldMap.scrollY;
                if (nodeX - 9 >= 0 && nodeY - 9 >= 0) {
                    GameScreen.fillRect(nodeX - 9, (nodeY - 9) + 32, 18, 18, 0xffff00);
                    if ((GameScreen.frameCounter / 5) % 2 != 0) {
                        GameScreen.fillRect(nodeX - 6, (nodeY - 6) + 32, 12, 12, 16711680);
                    } else {

                        GameScreen.fillRect(nodeX - 6, (nodeY - 6) + 32, 12, 12, 16777215);
                    }
                    if (GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].label != null && GameScreen.worldMap.scrollX == GameScreen.worldMap.targetX && GameScreen.worldMap.scrollY == GameScreen.worldMap.targetY) {
                        GameScreen.drawCenteredClippedText(GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].label, nodeX, nodeY + 22, rect, 16777215, 0);
                    }
                }
            }

            GameScreen.fillRect(0, 270 + GameScreen.extraHeight, 240, GameScreen.displayHeight - 270 - GameScreen.extraHeight, 0);
            GameScreen.drawDivider(0, 271 + GameScreen.extraHeight, 2);
            GameScreen.drawGradientLine(0, 270 + GameScreen.extraHeight, 240, 270 + GameScreen.extraHeight, 3, 0x404040, 0x404040);
            if ((GameScreen.worldMap.scrollX == GameScreen.worldMap.targetX) && (GameScreen.worldMap.scrollY == GameScreen.worldMap.targetY) && (GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].description != null)) {
                GameScreen.setClip(rect = GameScreen.mainClipRect, 10, (GameScreen.displayHeight - 50) - GameScreen.extraHeight, 220, 50);
                GameScreen.drawWrappedText(GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].description, 10, (GameScreen.displayHeight - 42) - GameScreen.extraHeight, rect, 0xe0e0e0, 2, 0);
            }

            // ease the scroll position toward its target
            if (GameScreen.worldMap.scrollX != GameScreen.worldMap.targetX) {
                if (GameScreen.worldMap.scrollX < GameScreen.worldMap.targetX) {
                    GameScreen.worldMap.scrollX += ((GameScreen.worldMap.targetX - GameScreen.worldMap.scrollX) / 5) + 3;
                    if (GameScreen.worldMap.scrollX > GameScreen.worldMap.targetX) {
                        GameScreen.worldMap.scrollX = GameScreen.worldMap.targetX;
                    }
                } else {
                    GameScreen.worldMap.scrollX -= ((GameScreen.worldMap.scrollX - GameScreen.worldMap.targetX) / 5) + 3;
                    if (GameScreen.worldMap.scrollX < GameScreen.worldMap.targetX) {
                        GameScreen.worldMap.scrollX = GameScreen.worldMap.targetX;
                    }
                }

            }

            if (GameScreen.worldMap.scrollY != GameScreen.worldMap.targetY) {
                if (GameScreen.worldMap.scrollY < GameScreen.worldMap.targetY) {
                    GameScreen.worldMap.scrollY += ((GameScreen.worldMap.targetY - GameScreen.worldMap.scrollY) / 5) + 3;
                    if (GameScreen.worldMap.scrollY > GameScreen.worldMap.targetY) {
                        GameScreen.worldMap.scrollY = GameScreen.worldMap.targetY;
                    }
                } else {
                    GameScreen.worldMap.scrollY -= ((GameScreen.worldMap.scrollY - GameScreen.worldMap.targetY) / 5) + 3;
                    if (GameScreen.worldMap.scrollY < GameScreen.worldMap.targetY) {
                        GameScreen.worldMap.scrollY = GameScreen.worldMap.targetY;
                    }
                }
            }
            GameScreen.drawCenteredText(GameScreen.getText(35), 208, GameScreen.displayHeight - 20, 0xc8c8c8);
            if (GameScreen.worldMap.caption != null) {
                GameScreen.drawAnimation(9900003, 0, 6, 0, 120, 58, true);
                GameScreen.drawCenteredText(GameScreen.worldMap.caption, 120, 53, 0);
            }
            if (GameScreen.pendingRequest) {
                GameScreen.drawAnimation(9900011, 0, GameScreen.frameCount, 0, 120, 250, true);
            }
            GameScreen.screenDrawn = true;
        }
    }
    protected static final void drawAttributeScreen() {
        if (GameScreen.armingPage == null) {
            return;
        }
        GameScreen.frameCounter++;
        if (GameScreen.frameCounter > 0xc350) {
            GameScreen.frameCounter = 0;
        }
        if (GameScreen.screenDrawn || GameScreen.armingPage.panelWidth < 119) {
            if (GameScreen.armingPage.openWidth < 120) {
                GameScreen.armingPage.openWidth += 20;
                if (GameScreen.armingPage.openWidth > 120) {
                    GameScreen.armingPage.openWidth = 120;
                }
                GameScreen.fillRect(120 - GameScreen.armingPage.openWidth, 0, 2 * GameScreen.armingPage.openWidth, GameScreen.displayHeight, 0x212b30);
            } else if (GameScreen.armingPage.barHeight < 26) {
                GameScreen.armingPage.barHeight += ((26 - GameScreen.armingPage.barHeight) / 5) + 2;
                if (GameScreen.armingPage.barHeight > 26) {
                    GameScreen.armingPage.barHeight = 26;
                }
                drawBottomBar(0xffffff, 0, GameScreen.armingPage.barHeight, GameScreen.getText(34), GameScreen.getText(35));
                if (GameScreen.displayHeight >= 400) {
                    GameScreen.drawImage(62, 60, 300, 0, 0, 0);
                }
            }
            if (GameScreen.armingPage.panelWidth >= 119 || GameScreen.armingPage.barHeight <= 20) {
                if (GameScreen.armingPage.panelWidth >= 119) {
                    drawStatChartStep(GameScreen.armingPage.statChart, 182, 146);
                    if (GameScreen.armingPage.headerOffset < 22) {
                        GameScreen.armingPage.headerOffset += (22 - GameScreen.armingPage.headerOffset) / 6 + 1;
                        if (GameScreen.armingPage.headerOffset > 22) {
                            GameScreen.armingPage.headerOffset = 22;
                        }
                        GameScreen.drawHeader(GameScreen.getText(79), GameScreen.armingPage.headerOffset - 22);
                    }
                    int rowTop = 52;
                    drawShadedBarDefault(0, rowTop + (GameScreen.selected * 23), 117, 20, 0xff0000);
                    GameScreen.drawGradientLine(0, rowTop + (GameScreen.selected * 23), 116, rowTop + (GameScreen.selected * 23), 21, 0, 0);
                    if (GameScreen.selected >= 0 && GameScreen.selected <= 3) {
                        int stat = 0;
                        int bonus = 0;
                        int rowY[] = {57, 80, 103, 126};
                        int labelIds[] = {91, 93, 92, 94};
                        switch (GameScreen.selected) {
                            case 0:
                                stat = GameScreen.armingPage.strength;
                                bonus = GameScreen.armingPage.firstBonus;
                                break;
                            case 1:
                                stat = GameScreen.armingPage.agility;
                                bonus = GameScreen.armingPage.secondBonus;
                                break;
                            case 2:
                                stat = GameScreen.armingPage.stamina;
                                bonus = GameScreen.armingPage.thirdBonus;
                                break;
                            case 3:
                                stat = GameScreen.armingPage.intellect;
                                bonus = GameScreen.armingPage.fourthBonus;
                                break;
                        }
                        GameScreen.drawText(GameScreen.getText(labelIds[GameScreen.selected]), 11, rowY[GameScreen.selected], 0xffffff);
                        GameScreen.drawNumber(stat + bonus, 33 + 32 + 6, rowY[GameScreen.selected], bonus != 0 ? 0xf8f8c8 : 0xc8c8c8);
                        drawSlotFrame(30, rowY[GameScreen.selected] - 2, 60, true);

                    }
                }
            } else {
                if (GameScreen.armingPage.panelWidth == 0) {
                    drawDetailScreen();
                }
                GameScreen.armingPage.panelWidth += (119 - GameScreen.armingPage.panelWidth) / 5 + 3;
                if (GameScreen.armingPage.panelWidth > 119) {
                    GameScreen.armingPage.panelWidth = 119;
                }
                drawAttributePanel(false);
            }
        } else {
            GameScreen.fillRect(120 - GameScreen.armingPage.openWidth, 0, 2 * GameScreen.armingPage.openWidth, GameScreen.displayHeight, 0x212b30);
            if (GameScreen.displayHeight >= 400) {
                GameScreen.drawImage(62, 60, 300, 0, 0, 0);
            }
            drawBottomBar(0xffffff, 0, GameScreen.armingPage.barHeight, GameScreen.getText(34), GameScreen.getText(35));
            GameScreen.drawHeader(GameScreen.getText(79), GameScreen.armingPage.headerOffset - 22);
            drawDetailScreen();
            drawAttributePanel(true);
            drawStatChart(GameScreen.armingPage.statChart, 182, 146);
            GameScreen.screenDrawn = true;
        }
    }
    protected static final void drawCharacterScreen() {
        if (GameScreen.characterInfo == null) {
            return;
        }
        GameScreen.frameCounter++;
        if (GameScreen.frameCounter > 0xc350) {
            GameScreen.frameCounter = 0;
        }
        if (GameScreen.screenDrawn || GameScreen.characterInfo.panelWidth < 112) {
            if (GameScreen.characterInfo != null) {
                if (GameScreen.characterInfo.openWidth < 120) {
                    GameScreen.characterInfo.openWidth += 20;
                    if (GameScreen.characterInfo.openWidth > 120) {
                        GameScreen.characterInfo.openWidth = 120;
                    }
                    GameScreen.fillRect(120 - GameScreen.characterInfo.openWidth, 0, 2 * GameScreen.characterInfo.openWidth, GameScreen.displayHeight, 0x212b30);
                } else if (GameScreen.characterInfo.barHeight < 26) {
                    GameScreen.characterInfo.barHeight += (26 - GameScreen.characterInfo.barHeight) / 5 + 2;
                    if (GameScreen.characterInfo.barHeight > 26) {
                        GameScreen.characterInfo.barHeight = 26;
                    }
                    drawStatusLine(0xffffff, 0);
                }
                if (GameScreen.characterInfo.panelWidth >= 112 || GameScreen.characterInfo.barHeight <= 20) {
                    if (GameScreen.characterInfo.panelWidth == 112 && GameScreen.screenDrawn) {
                        if (GameScreen.characterInfo.animationId > 0) {
                            GameScreen.fillRect(129, 31, 108, 49, 0);
                            drawGradient(129, 80, 108, 62, 0, GameScreen.characterInfo.shade);
                            GameScreen.drawAnimation(GameScreen.characterInfo.animationId, 0, GameScreen.frameCount, 1, 182, 120, true);
                        } else {
                            drawStatChartStep(GameScreen.characterInfo.statChart, 184, 86);
                        }
                        if (GameScreen.characterInfo.headerOffset < 22) {
                            GameScreen.characterInfo.headerOffset += (22 - GameScreen.characterInfo.headerOffset) / 6 + 1;
                            if (GameScreen.characterInfo.headerOffset > 22) {
                                GameScreen.characterInfo.headerOffset = 22;
                            }
                            GameScreen.drawHeader(GameScreen.characterInfo.title, GameScreen.characterInfo.headerOffset - 22);
                        }
                        if (GameScreen.characterInfo.selectedRow == -9) {
                            int textColor = 0xffffff;
                            if (GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0) {
                                textColor = 0x777777;
                            }
                            GameScreen.drawOutlinedText(GameScreen.getText(35), 208, GameScreen.displayHeight - 20, textColor, 0);
                            if (!GameScreen.pendingRequest) {
                                GameScreen.characterInfo.selectedRow = 0;
                                GameScreen.screenDrawn = false;
                                return;
                            }
                        } else if (GameScreen.characterInfo.selectedRow < 0) {
                            int row;
                            if ((row = GameScreen.characterInfo.selectedItem / 4 - GameScreen.characterInfo.scrollRow) >= 0) {
                                int textColor = 0xffff00;
                                int column = GameScreen.characterInfo.selectedItem % 4;
                                int top = 148 + (row << 4);
                                drawShadedBarDefault(column * 58 + 1, top + 1, 56, 13, 0xff0000);
                                if (GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0) {
                                    textColor = 0x888800;
                                }
                                GameScreen.drawCenteredText(GameScreen.characterInfo.skills[GameScreen.characterInfo.selectedItem].text, column * 58 + 29, top + 2, textColor);
                                return;
                            }
                        } else {
                            int fullRows;
                            int itemRows = (fullRows = GameScreen.characterInfo.skillCount / 4) + (GameScreen.characterInfo.skillCount % 4 != 0 ? 1 : 0);
                            int style = 10;
                            style = GameScreen.characterInfo.items[GameScreen.characterInfo.selectedRow].code;
                            if (GameScreen.characterInfo.scrollRow < itemRows) {
                                int scroll = GameScreen.characterInfo.scrollRow;
                            }
                            int top = 148 + ((GameScreen.characterInfo.selectedRow - GameScreen.characterInfo.scrollRow + itemRows) << 4);
                            drawShadedBarDefault(0, top + 1, 230, 13, 0xff0000);
                            if (GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0) {
                                style = 10;
                            }
                            GameScreen.drawStyledText(GameScreen.characterInfo.items[GameScreen.characterInfo.selectedRow].title, style, 20, top + 2, GameScreen.dialogClipRect);
                            if (GameScreen.characterInfo.items[GameScreen.characterInfo.selectedRow].action.id > 0) {
                                Rect rect;
                                int detailLimit = (150 + (45 - GameScreen.textWidth(
                                        GameScreen.characterInfo.items[GameScreen.characterInfo.selectedRow].subtitle) + 24)) - 150 - 24;
                                if (GameScreen.characterInfo.detailOffset > detailLimit) {
                                    GameScreen.characterInfo.detailOffset -= (GameScreen.characterInfo.detailOffset - detailLimit) / 2 + 2;
                                }
                                if (GameScreen.characterInfo.detailOffset < detailLimit) {
                                    GameScreen.characterInfo.detailOffset = detailLimit;
                                }
                                GameScreen.drawImage(24, 150 + GameScreen.characterInfo.detailOffset, top + 4, 256, 0, 0);
                                GameScreen.setClip(rect = GameScreen.spareRect, 0, 0, 220, GameScreen.displayHeight);
                                GameScreen.drawClippedText(GameScreen.characterInfo.items[GameScreen.characterInfo.selectedRow].subtitle, 150 + GameScreen.characterInfo.detailOffset + 12, top + 2, rect, GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0 ? 0x777777 : 0xffff64);
                            }
                        }
                    }
                } else {
                    if (GameScreen.characterInfo.panelWidth == 0) {
                        drawPlayerPanel();
                    }
                    GameScreen.characterInfo.panelWidth += (112 - GameScreen.characterInfo.panelWidth) / 4 + 5;
                    if (GameScreen.characterInfo.panelWidth > 112) {
                        GameScreen.characterInfo.panelWidth = 112;
                    }
                    if (GameScreen.characterInfo.animationId > 0) {
                        GameScreen.drawFrameRect(128, 33, 128, 140, 0x464646);
                    } else {
                        GameScreen.fillRect(184 + (112 - GameScreen.characterInfo.panelWidth) + 54, 33, 10, 106, 0);
                        GameScreen.drawSlidingPanel(130 + (112 - GameScreen.characterInfo.panelWidth), 33);
                        drawChartLabels();
                    }
                    if (GameScreen.characterInfo.panelWidth == 112 && !GameScreen.screenDrawn) {
                        drawListScreen();
                        GameScreen.screenDrawn = true;
                    }
                }
            }
        } else {
            if (GameScreen.layoutStage == 0) {
                GameScreen.fillRect(120 - GameScreen.characterInfo.openWidth, 0, 2 * GameScreen.characterInfo.openWidth, GameScreen.displayHeight, 0x212b30);
                drawStatusLine(0xffffff, 0);
                drawPlayerPanel();
                if (GameScreen.characterInfo.animationId > 0) {
                    GameScreen.drawFrameRect(128, 33, 128, 140, 0x464646);
                    GameScreen.fillRect(129, 31, 108, 49, 0);
                    drawGradient(129, 80, 108, 62, 0, GameScreen.characterInfo.shade);
                    GameScreen.drawAnimation(GameScreen.characterInfo.animationId, 0, GameScreen.frameCount, 1, 182, 120, true);
                } else {
                    GameScreen.fillRect(238, 33, 10, 106, 0);
                    GameScreen.drawSlidingPanel(130 + (112 - GameScreen.characterInfo.panelWidth), 33);
                    drawChartLabels();
                }
                GameScreen.layoutStage = 1;
            }
            if (GameScreen.characterInfo.panelWidth == 112) {
                drawListScreen();
                GameScreen.screenDrawn = true;
                if (GameScreen.characterInfo.animationId == 0) {
                    drawStatChart(GameScreen.characterInfo.statChart, 184, 86);
                }
                GameScreen.characterInfo.headerOffset += (22 - GameScreen.characterInfo.headerOffset) / 6 + 1;
                if (GameScreen.characterInfo.headerOffset > 22) {
                    GameScreen.characterInfo.headerOffset = 22;
                }
                GameScreen.drawHeader(GameScreen.characterInfo.title, GameScreen.characterInfo.headerOffset - 22);
            }
            GameScreen.screenDrawn = true;

        }
    }
    protected static final void drawEquipmentScreen() {
        if (GameScreen.equipMenu == null) {
            return;
        }
        GameScreen.frameCounter++;
        if (GameScreen.frameCounter > 0xc350) {
            GameScreen.frameCounter = 0;
        }
        if (GameScreen.screenDrawn || GameScreen.equipMenu.slotReveal < 90) {
            String description = null;
            if (GameScreen.equipMenu.mode == 1) {
                if (GameScreen.scrollState.width != 82) {
                    if (GameScreen.scrollState.width < 82) {
                        GameScreen.scrollState.width += (82 - GameScreen.scrollState.width) / 3 + 3;
                        if (GameScreen.scrollState.width > 82) {
                            GameScreen.scrollState.width = 82;
                        }
                        drawMenuList();
                    }
                } else {
                    int shown = 0;
                    for (int index = GameScreen.equipMenu.scrollRow; index < GameScreen.equipMenu.itemCount && index < GameScreen.equipMenu.scrollRow + 5; index++) {
                        if (index == 0) {
                            if (GameScreen.equipMenu.selectedItem == 0) {
                                int textX = 256 - GameScreen.scrollState.width;
                                String s = GameScreen.getText(76);
                                drawShadedBarDefault(240 - GameScreen.scrollState.width + 2, 78 + shown * 20, 77, 16, 0xff0000);
                                GameScreen.drawGradientLine(240 - GameScreen.scrollState.width + 2, 77 + shown * 20, 240 - GameScreen.scrollState.width + 78, 77 + shown * 20, 18, 0xfac800, 0xfac800);
                                if (GameScreen.equipMenu.itemCount == 1) {
                                    s = GameScreen.getText(68);
                                    textX = 256 - GameScreen.scrollState.width + 20;
                                }
                                GameScreen.drawText(s, textX, 81 + shown * 20, GameScreen.pendingRequest && GameScreen.frameCounter % 2 != 0 ? 0x646464 : 0xffffff);
                            }
                            shown++;
                        } else if (GameScreen.equipMenu.items[index - 1].quantity > 0) {
                            if (GameScreen.equipMenu.selectedItem == index) {
                                drawShadedBarDefault(240 - GameScreen.scrollState.width + 2, 78 + shown * 20, 77, 16, 0xff0000);
                                GameScreen.drawGradientLine(240 - GameScreen.scrollState.width + 2, 77 + shown * 20, 240 - GameScreen.scrollState.width + 78, 77 + shown * 20, 18, 0xfac800, 0xfac800);
                                GameScreen.drawText(GameScreen.equipMenu.items[index - 1].name, 250 - GameScreen.scrollState.width, 81 + shown * 20, GameScreen.pendingRequest && GameScreen.frameCounter % 2 != 0 ? 0x646464 : 0xffffff);
                            }
                            shown++;
                        }
                    }
                }
                if (GameScreen.equipMenu.selectedItem > 0 && GameScreen.equipMenu.items != null && GameScreen.equipMenu.items[GameScreen.equipMenu.selectedItem - 1].quantity > 0 && GameScreen.equipMenu.items[GameScreen.equipMenu.selectedItem - 1].description != null) {
                    description = GameScreen.equipMenu.items[GameScreen.equipMenu.selectedItem - 1].description;
                }
            } else {
                if (GameScreen.equipMenu.openWidth < 120) {
                    GameScreen.equipMenu.openWidth += 20;
                    if (GameScreen.equipMenu.openWidth > 120) {
                        GameScreen.equipMenu.openWidth = 120;
                    }
                    GameScreen.fillRect(120 - GameScreen.equipMenu.openWidth, 0, 2 * GameScreen.equipMenu.openWidth, GameScreen.displayHeight, 0x212b30);
                } else if (GameScreen.equipMenu.barHeight < 26) {
                    GameScreen.equipMenu.barHeight += (26 - GameScreen.equipMenu.barHeight) / 5 + 2;
                    if (GameScreen.equipMenu.barHeight > 26) {
                        GameScreen.equipMenu.barHeight = 26;
                    }
                    drawBottomBar(0xffffff, 0, GameScreen.equipMenu.barHeight, GameScreen.getText(81), GameScreen.getText(35));
                }
                if (GameScreen.equipMenu.frameHeight < 240 && GameScreen.equipMenu.barHeight > 20) {
                    GameScreen.equipMenu.frameHeight += (240 - GameScreen.equipMenu.frameHeight) / 4 + 5;
                    if (GameScreen.equipMenu.frameHeight > 240) {
                        GameScreen.equipMenu.frameHeight = 240;
                    }
                    drawEquipmentFrame();
                    if (GameScreen.equipMenu.frameHeight > 149) {
                        int grown = GameScreen.equipMenu.frameHeight - 149;
                        drawFramedArea(0, 287 - grown, 240, grown + 6, 0x284142);
                    }
                    if (GameScreen.equipMenu.frameHeight == 240) {
                        drawStatsPage();
                    }
                } else if (GameScreen.equipMenu.frameHeight == 240) {
                    if (GameScreen.equipMenu.headerOffset < 22) {
                        GameScreen.equipMenu.headerOffset += (22 - GameScreen.equipMenu.headerOffset) / 6 + 1;
                        if (GameScreen.equipMenu.headerOffset > 22) {
                            GameScreen.equipMenu.headerOffset = 22;
                        }
                        drawEquipmentTitle();
                    }
                    if (GameScreen.equipMenu.slotReveal < 90) {
                        GameScreen.equipMenu.slotReveal += 6;
                        // one more slot box appears every 10 steps after the first 30
                        if (GameScreen.equipMenu.slotReveal >= 30) {
                            int slot;
                            if ((slot = (GameScreen.equipMenu.slotReveal - 30) / 10) < 6) {
                                drawBox(slotBoxX[slot], slotBoxY[slot]);
                            }
                        }
                    } else if (GameScreen.selected >= 0 && GameScreen.selected <= 5) {
                        drawShadedBarDefault(slotBoxX[GameScreen.selected],
                                slotBoxY[GameScreen.selected] + 1, 61, 14, 0xff0000);
                        GameScreen.drawRectOutline(slotBoxX[GameScreen.selected] + 1, slotBoxY[GameScreen.selected] + 1, 59, 15, 0xfac800);
                        drawEntryName(slotBoxX[GameScreen.selected], slotBoxY[GameScreen.selected], GameScreen.selected);
                    }
                }
                if (GameScreen.equipMenu.frameHeight == 240 && GameScreen.equipMenu.slotReveal >= 90 && GameScreen.equipMenu.slotItemIds[GameScreen.selected] > 0 && GameScreen.equipMenu.units[GameScreen.equipMenu.slotItemIds[GameScreen.selected] - 1].description != null) {
                    description = GameScreen.equipMenu.units[GameScreen.equipMenu.slotItemIds[GameScreen.selected] - 1].description;
                }
            }
            // descriptions wider than the ticker box scroll sideways
            if (description != null) {
                int width = GameScreen.textWidth(description);
                if (width > 120) {
                    Rect rect;
                    int shift;
                    if (GameScreen.ticker.offset < 0) {
                        shift = 0;
                    } else {
                        shift = -GameScreen.ticker.offset;
                    }
                    GameScreen.ticker.offset++;
                    if (GameScreen.ticker.offset > width - 50) {
                        GameScreen.ticker.offset = -20;
                    }
                    GameScreen.fillRect(50, 232, 120, 13, 0x284040);
                    GameScreen.setClip(rect = GameScreen.mainClipRect, 50, 218, 120, 70);
                    GameScreen.drawClippedText(description, 50 + shift, 233, rect, 0xffffff);
                }
            }
        } else {
            GameScreen.fillRect(120 - GameScreen.equipMenu.openWidth, 0, 2 * GameScreen.equipMenu.openWidth, GameScreen.displayHeight, 0x212b30);
            drawBottomBar(0xffffff, 0, GameScreen.equipMenu.barHeight, GameScreen.getText(81), GameScreen.getText(35));
            if (GameScreen.displayHeight >= 400) {
                GameScreen.drawImage(62, 60, 300, 0, 0, 0);
            }

            drawEquipmentFrame();
            int grown = GameScreen.equipMenu.frameHeight - 149;
            drawFramedArea(0, 287 - grown, 240, grown + 6, 0x284142);

            drawStatsPage();
            drawEquipmentTitle();
            for (int slot = 0; slot < 6; slot++) {
                drawBox(slotBoxX[slot], slotBoxY[slot]);
                drawEntryName(slotBoxX[slot], slotBoxY[slot], slot);
            }

            if (GameScreen.equipMenu.mode == 0) {
                if (GameScreen.equipMenu.slotItemIds[GameScreen.selected] == 0) {
                    drawDetails((EquipmentItem) null);
                } else {
                    drawDetails(GameScreen.equipMenu.units[GameScreen.equipMenu.slotItemIds[GameScreen.selected] - 1]);
                }
                GameScreen.drawStatValue(GameScreen.equipMenu.firstStat, 183, 72, 0xffffff);
                GameScreen.drawStatValue(GameScreen.equipMenu.agility, 183, 90, 0xffffff);
                GameScreen.drawStatValue(GameScreen.equipMenu.stamina, 183, 108, 0xffffff);
                GameScreen.drawStatValue(GameScreen.equipMenu.intellect, 183, 126, 0xffffff);
                GameScreen.drawStatValue(GameScreen.equipMenu.spirit, 183, 144, 0xffffff);
                GameScreen.drawStatValue(GameScreen.equipMenu.luck, 183, 162, 0xffffff);
            } else if (GameScreen.equipMenu.selectedItem != 0 && GameScreen.equipMenu.items != null) {
                drawDetails(GameScreen.equipMenu.items[GameScreen.equipMenu.selectedItem - 1]);
            } else {
                drawDetails((EquipmentItem) null);
            }

            GameScreen.screenDrawn = true;
            if (GameScreen.equipMenu.mode == 1) {
                drawMenuList();
            }
            GameScreen.ticker.offset = -20;

        }

    }


    /**
     * This class renders the animated screens. Each eased panel does one full draw, then per-frame
     * partial redraws until screenDrawn is cleared.
     */
    // Draws the current screen state; animates panels until they reach their final size.
    protected static final void renderScreen() {
        if (++GameScreen.frameCounter > 50000) {
            GameScreen.frameCounter = 0;
        }
        switch (GameScreen.phase) {
            case 1: {
                if (!GameScreen.screenDrawn && GameScreen.primaryPanel.width == 82 * GameScreen.primaryPanel.level) {
                    drawItemMenuPanel();
                    GameScreen.screenDrawn = true;
                    return;
                }
                int fullWidth = 82 * GameScreen.primaryPanel.level;
                int cellLeft = 82 * (GameScreen.primaryPanel.level - 1);
                int listY = GameScreen.layoutState.height - 25 - 7 - 21 * GameScreen.primaryPanel.count;
                Rect clip;
                GameScreen.setClip(clip = GameScreen.mainClipRect, 0, 0, 240, GameScreen.displayHeight);
                if (GameScreen.primaryPanel.width != fullWidth) {
                    if (GameScreen.primaryPanel.width < fullWidth) {
                        GameScreen.primaryPanel.width += (fullWidth - GameScreen.primaryPanel.width) / 3 + 3;
                        if (GameScreen.primaryPanel.width > fullWidth) {
                            GameScreen.primaryPanel.width = fullWidth;
                        }
                        if (GameScreen.primaryPanel.mode == 0) {
                            int delta = GameScreen.primaryPanel.width - fullWidth;
                            int panelH = 21 * GameScreen.primaryPanel.count + 25 + 7;
                            int itemCount = GameScreen.primaryPanel.count;
                            drawScrollPanel(delta, listY, 82, panelH, 82);
                            for (int j = 0; j < GameScreen.primaryPanel.count; j++) {
                                drawSlotLabel(GameScreen.primaryPanel.items[j], GameScreen.primaryPanel.width - 82 + 12, listY + 25 + j * 21 + 3, clip);
                            }
                            break;
                        }
                        int top = GameScreen.primaryPanel.top;
                        int delta = 82 + (GameScreen.primaryPanel.width - fullWidth);
                        int panelH = 21 * GameScreen.primaryPanel.count + 25 + 7;
                        int itemCount = GameScreen.primaryPanel.count;
                        drawScrollPanel(cellLeft, top, delta, panelH, 82);
                        GameScreen.setClip(clip, 82, 0, 240, GameScreen.displayHeight);
                        for (int first = GameScreen.primaryPanel.firstIndex; first < GameScreen.primaryPanel.firstIndex + GameScreen.primaryPanel.count; first++) {
                            drawSlotLabel(GameScreen.primaryPanel.items[first], GameScreen.primaryPanel.width - 82 + 12, GameScreen.primaryPanel.top + 25 + (first - GameScreen.primaryPanel.firstIndex) * 21 + 3, clip);
                        }
                        break;
                    }
                    if (GameScreen.primaryPanel.width >= fullWidth && !GameScreen.screenDrawn) {
                        GameScreen.primaryPanel.width = fullWidth;
                        drawItemMenuPanel();
                        GameScreen.screenDrawn = true;
                        break;
                    }
                } else {
                    if (GameScreen.primaryPanel.mode == 0) {
                        if (GameScreen.cursor >= 0 && GameScreen.cursor < GameScreen.primaryPanel.itemCount) {
                            int idx = GameScreen.cursor;
                            int y = listY + 25 + GameScreen.cursor * 21;
                            int frame = GameScreen.frameCounter;
                            drawItemSlot(idx, cellLeft, y, clip);
                        }
                    } else {
                        listY = GameScreen.primaryPanel.top;
                        if (GameScreen.cursor >= 0 && ScreenRenderer.selectedIndex < GameScreen.primaryPanel.itemCount) {
                            int sel = ScreenRenderer.selectedIndex;
                            int y = listY + 25 + (ScreenRenderer.selectedIndex - GameScreen.primaryPanel.firstIndex) * 21;
                            int frame = GameScreen.frameCounter;
                            drawItemSlot(sel, cellLeft, y, clip);
                        }
                    }
                    if (GameScreen.screenDrawn && GameScreen.pendingRequest && GameScreen.cursor >= 0 && GameScreen.cursor < 40) {
                        if (GameScreen.primaryPanel.mode == 0) {
                            if (GameScreen.cursor >= 0 && GameScreen.cursor < GameScreen.primaryPanel.itemCount) {
                                GameScreen.drawClippedText(GameScreen.primaryPanel.items[GameScreen.cursor].label, cellLeft + 15, listY + 25 + GameScreen.cursor * 21 + 3, clip, GameScreen.frameCounter % 2 == 1 ? 16407130 : 16777215);
                                break;
                            }
                        } else {
                            int top = GameScreen.primaryPanel.top;
                            if (GameScreen.cursor >= 0 && ScreenRenderer.selectedIndex < GameScreen.primaryPanel.itemCount) {
                                GameScreen.drawClippedText(GameScreen.primaryPanel.items[ScreenRenderer.selectedIndex].label, cellLeft + 15, top + 25 + (ScreenRenderer.selectedIndex - GameScreen.primaryPanel.firstIndex) * 21 + 3, clip, GameScreen.frameCounter % 2 == 1 ? 16407130 : 16777215);
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                if (!GameScreen.screenDrawn && panelBottom == 208) {
                    int shown = 0;
                    Rect clip;
                    GameScreen.setClip(clip = GameScreen.mainClipRect, 15, 40, 135, 130);
                    GameScreen.fillRect(0, 0, 240, panelBottom, 0);
                    fillTiled(5, 0, panelBottom - stripHeight, 240, stripHeight, 86, GameScreen.frameCounter << 1, 0);
                    fillTiled(5, 0, 0, 240, stripHeight - 3 < 0 ? 0 : stripHeight - 2, 86, GameScreen.frameCounter, 512);
                    drawScrollingTitle();
                    GameScreen.drawShadowLine(0, panelBottom + 1, 2);
                    GameScreen.drawLine(0, panelBottom, 240, panelBottom, 3, 4210752, 4210752);
                    for (int slot = GameScreen.listTop; slot < GameScreen.listCount && slot < 6 + GameScreen.listTop; slot++) {
                        // The panelBottom - 208 term is 0 once the panel has settled. It keeps rows
                        // attached to the panel edge while it slides.
                        int rowY = shown * 20 + 40 + (panelBottom - 208);
                        int colX = shown * 5 + 15;
                        if (GameScreen.statusRows[slot].text != null) {
                            if (GameScreen.cursor == slot) {
                                drawMenuEntry(GameScreen.statusRows[slot], colX, rowY, 1);
                            } else {
                                drawMenuEntry(GameScreen.statusRows[slot], colX, rowY, 0);
                            }
                            shown++;
                        }
                    }
                    GameScreen.drawPanelTitle(137, panelBottom - 151);
                    if (GameScreen.cursor > 0) {
                        GameScreen.drawImage(23, 45, 28, 0, 0, 0);
                    }
                    if (GameScreen.cursor < GameScreen.listCount - 1) {
                        GameScreen.drawImage(23, 75, 165, 512, 0, 0);
                    }
                    if (GameScreen.partyMemberCount > 0) {
                        if (GameScreen.tabIndex > 0) {
                            GameScreen.drawImageRegion(32, 146, 94, 32, 10, 1792, 0, 10);
                        }
                        if (GameScreen.tabIndex < GameScreen.partyMemberCount) {
                            GameScreen.drawImageRegion(32, 225, 94, 32, 10, 768, 0, 10);
                        }
                    }
                    for (int tab = 0; tab < GameScreen.partyMemberCount; tab++) {
                        if (tab == GameScreen.tabIndex - 1) {
                            GameScreen.drawOverlayImage(24, 170 + tab * 20 - 9, 164, 0, 0, 0);
                        }
                        GameScreen.drawImageRegion(31, 170 + tab * 20, 165, 6, 6, 0, 14, 0);
                    }
                    GameScreen.setClip(clip, 150, 25, 75, 35);
                    if (GameScreen.tabIndex == 0) {
                        GameScreen.drawAvatar(GameScreen.playerMover.actor.bodyId, 164, 75);
                        GameScreen.drawOutlinedText(GameScreen.playerMover.profile.name, 158 + GameScreen.nameScroll, 27, clip, 16777215, 240);
                        GameScreen.drawClippedText(GameScreen.transition.speakerName, 158, 40, clip, 16711680);
                        drawFactionEmblem(GameScreen.playerMover.profile.level, 170, 130);
                        GameScreen.drawBadge(GameScreen.playerMover.badge, 212, 58);
                    } else {
                        if (GameScreen.partyMemberCount < GameScreen.tabIndex) {
                            GameScreen.tabIndex = GameScreen.partyMemberCount;
                        }
                        GameScreen.drawAvatar(GameScreen.partyMembers[GameScreen.tabIndex - 1].actor.bodyId, 164, 75);
                        GameScreen.unloadObject(GameScreen.partyMembers[GameScreen.tabIndex - 1].actor.bodyId);
                        GameScreen.drawOutlinedText(GameScreen.partyMembers[GameScreen.tabIndex - 1].actor.name, 158 + GameScreen.nameScroll, 27, clip, 16777215, 16711680);
                        GameScreen.drawClippedText(GameScreen.transition.speakerName, 158, 40, clip, 16711680);
                        drawFactionEmblem(GameScreen.partyMembers[GameScreen.tabIndex - 1].actor.level, 170, 130);
                        GameScreen.drawBadge(GameScreen.partyMembers[GameScreen.tabIndex - 1].badge, 212, 58);
                    }
                    GameScreen.screenDrawn = true;
                    return;
                }
                Rect clip = GameScreen.mainClipRect;
                if (panelBottom != 208) {
                    // The same third-plus-3 easing applies here. From 0, panelBottom runs 72, 120,
                    // 152, 173, 187, 197, 203, 207, then 210, which is clamped to 208.
                    if (panelBottom < 208 && (panelBottom += (208 - panelBottom) / 3 + 3) > 208) {
                        panelBottom = 208;
                    }
                    GameScreen.fillRect(0, 0, 240, panelBottom, 0);
                    GameScreen.drawShadowLine(0, panelBottom + 1, 2);
                    GameScreen.drawLine(0, panelBottom, 240, panelBottom, 3, 4210752, 4210752);
                    GameScreen.drawPanelTitle(137, panelBottom - 151);
                    for (int slot = GameScreen.listTop; slot < 30; slot++) {
                        if (slot >= 6 + GameScreen.listTop) {
                            return;
                        }
                        int rowY = slot * 20 + 40 + (panelBottom - 208);
                        int x;
                        drawHeaderBar(x = slot * 5 + 15, rowY + 16, 100, 0);
                    }
                    return;
                }
                int shown = 0;
                if (stripHeight != 26) {
                    if (stripHeight < 26) {
                        stripHeight += 3;
                    }
                    if (stripHeight > 26) {
                        stripHeight = 26;
                    }
                }
                fillTiled(5, 0, panelBottom - stripHeight, 240, stripHeight, 86, GameScreen.frameCounter << 1, 0);
                fillTiled(5, 0, 0, 240, stripHeight - 3 < 0 ? 0 : stripHeight - 2, 86, GameScreen.frameCounter, 512);
                drawScrollingTitle();
                if (GameScreen.nameScroll != 0) {
                    if (GameScreen.nameScroll < 0) {
                        if ((GameScreen.nameScroll += (0 - GameScreen.nameScroll) / 3 + 3) > 0) {
                            GameScreen.nameScroll = 0;
                        }
                    } else if (GameScreen.nameScroll > 0 && (GameScreen.nameScroll -= GameScreen.nameScroll / 3 + 3) < 0) {
                        GameScreen.nameScroll = 0;
                    }
                    GameScreen.setClip(clip, 145, 25, 82, 20);
                    GameScreen.fillRect(145, 25, 82, 15, 0);
                    if (GameScreen.tabIndex == 0) {
                        GameScreen.drawOutlinedText(GameScreen.playerMover.profile.name, 158 + GameScreen.nameScroll, 27, clip, 16777215, 240);
                        break;
                    }
                    GameScreen.drawOutlinedText(GameScreen.partyMembers[GameScreen.tabIndex - 1].actor.name, 158 + GameScreen.nameScroll, 27, clip, 16777215, 16711680);
                    break;
                }
                for (int slot = GameScreen.listTop; slot < GameScreen.listCount && slot < 6 + GameScreen.listTop; slot++) {
                    int rowY = shown * 20 + 40 + (panelBottom - 208);
                    int colX = shown * 5 + 15;
                    if (GameScreen.statusRows[slot].text != null) {
                        if (GameScreen.cursor == slot) {
                            drawMenuEntry(GameScreen.statusRows[slot], colX, rowY, 1);
                        }
                        shown++;
                    }
                }
                return;
            }
            case 3: {
                int baseY = GameScreen.layoutState.height - 195;
                if (GameScreen.primaryPanel.width == 81 && GameScreen.screenDrawn) {
                    // The highlight appears only if the row can be used: tab 0 needs typed input,
                    // the other tabs need entries. Rows are 20 px apart
                    // from baseY + 52.
                    if (GameScreen.tabState.source == 0 && GameScreen.textWidth(GameScreen.tabState.inputText) > 0 || GameScreen.tabState.source != 0 && GameScreen.tabState.total > 0) {
                        drawShadedBarDefault(161, baseY + 52 + GameScreen.tabState.selected * 20, 77, 16, 16776960);
                    }
                    drawTabList(1);
                } else if (GameScreen.primaryPanel.width < 81 || !GameScreen.screenDrawn) {
                    GameScreen.primaryPanel.width += (81 - GameScreen.primaryPanel.width) / 3 + 3;
                    if (GameScreen.primaryPanel.width > 81) {
                        GameScreen.primaryPanel.width = 81;
                    }
                    drawScrollPanel(240 - GameScreen.primaryPanel.width, baseY, 81, 195, 81);
                    drawTabList(0);
                    GameScreen.drawLine(242 - GameScreen.primaryPanel.width, baseY + 32, 317 - GameScreen.primaryPanel.width, baseY + 32, 1, 5329233, 0);
                    GameScreen.drawLine(242 - GameScreen.primaryPanel.width, baseY + 50, 317 - GameScreen.primaryPanel.width, baseY + 50, -1, 8422018, 0);
                    GameScreen.drawLine(242 - GameScreen.primaryPanel.width, baseY + 169, 317 - GameScreen.primaryPanel.width, baseY + 169, 1, 5329233, 0);
                    GameScreen.drawLine(242 - GameScreen.primaryPanel.width, baseY + 187, 317 - GameScreen.primaryPanel.width, baseY + 187, -1, 8422018, 0);
                    drawFooterStrips(266 - GameScreen.primaryPanel.width, baseY + 38, baseY + 175);
                    if (GameScreen.primaryPanel.width == 81 && !GameScreen.screenDrawn) {
                        GameScreen.screenDrawn = true;
                        break;
                    }
                }
                return;
            }
            case 4: {
                Rect clip = GameScreen.mainClipRect;
                ColorTint tint = GameScreen.sourceTint;
                int unused = 0;
                int panelTop = 32 + (GameScreen.mapAreaHeight - GameScreen.transition.panelHeight) / 2 - 61;
                if (GameScreen.transition.panelHeight == 0) {
                    GameScreen.drawMap();
                    drawHud();
                    drawInventoryPanel();
                    GameScreen.drawMinimap();
                }
                if (GameScreen.transition.panelHeight < 150) {
                    if (GameScreen.transition.panelHeight < 150) {
                        GameScreen.transition.panelHeight += (150 - GameScreen.transition.panelHeight + 20) / 3;
                    }
                    if (GameScreen.transition.panelHeight > 150) {
                        GameScreen.transition.panelHeight = 150;
                    }
                    drawCenteredFrame(GameScreen.transition.panelHeight);
                    break;
                }
                if (GameScreen.transition.panelHeight == 150) {
                    if (GameScreen.transition.dirty == 0) {
                        if (GameScreen.transition.kind == 0) {
                            // fadeStep is 5 only on the first frame of a line, since advanceTalkPage
                            // sets it there. The panel and portraits are drawn once then; later
                            // frames repaint only the text area.
                            if (GameScreen.transition.fadeStep == 5) {
                                drawCenteredFrame(GameScreen.transition.panelHeight);
                                GameScreen.drawLine(0, panelTop + 123, 240, panelTop + 123, -1, 5594206, 0);
                                if (GameScreen.transition.value > 0 && GameScreen.transition.value < 880000) {
                                    GameScreen.drawAvatar(GameScreen.transition.value, 25, panelTop + 70);
                                    GameScreen.drawAvatar(GameScreen.playerMover.actor.bodyId, 170, panelTop + 70);
                                    GameScreen.setClip(clip, 50, panelTop + 90, 150, 35);
                                    GameScreen.drawShadowText(GameScreen.transition.speakerName, 82, panelTop + 108, 16629760, 0);
                                    GameScreen.drawShadowText(GameScreen.playerMover.profile.name, 164, panelTop + 108, 16629760, 0);
                                } else if (GameScreen.transition.value >= 880000) {
                                    Object portrait;
                                    if ((portrait = GameScreen.getScaledPortrait(GameScreen.transition.value, 100, 50)) != null) {
                                        GameScreen.drawScaledImage(portrait, 70, panelTop + 68, 100, 100, 50, 0, 0, 0);
                                    } else {
                                        GameScreen.drawImage(62, 61, panelTop + 80, 0, 0, 0);
                                    }
                                } else {
                                    GameScreen.drawImage(62, 61, panelTop + 80, 0, 0, 0);
                                }
                            }
                            GameScreen.setClip(clip, 15, panelTop + 127, 219, 55);
                            if (GameScreen.transition.messages[GameScreen.transition.pageIndex].code == 2) {
                                GameScreen.setRgb(tint, 250 - GameScreen.transition.fadeStep * 40, 50 - GameScreen.transition.fadeStep * 10, 50 - GameScreen.transition.fadeStep * 10);
                            } else if (GameScreen.transition.messages[GameScreen.transition.pageIndex].code == 3) {
                                GameScreen.setRgb(tint, 250 - GameScreen.transition.fadeStep * 40, 250 - GameScreen.transition.fadeStep * 40, 250 - GameScreen.transition.fadeStep * 10);
                            } else {
                                GameScreen.setRgb(tint, 250 - GameScreen.transition.fadeStep * 40, 250 - GameScreen.transition.fadeStep * 40, 250 - GameScreen.transition.fadeStep * 40);
                            }
                            GameScreen.fillRect(15, panelTop + 127, 219, 55, 2173744);
                            GameScreen.drawTextBlock(GameScreen.transition.messages[GameScreen.transition.pageIndex].text, 15, 132 - GameScreen.transition.fadeStep + panelTop, clip, GameScreen.colorValue(tint), 2, 0);
                            if (GameScreen.transition.fadeStep == 0) {
                                GameScreen.transition.dirty = 1;
                                if (GameScreen.transition.endAction == 3) {
                                    GameScreen.transition.kind = 1;
                                    GameScreen.transition.dirty = 0;
                                    break;
                                }
                            } else if (GameScreen.transition.fadeStep > 0) {
                                GameScreen.transition.fadeStep--;
                                break;
                            }
                        } else if (GameScreen.transition.kind != 0) {
                            int rowTop = GameScreen.choiceTop;
                            int innerX = (240 - GameScreen.transition.width) / 2;
                            if (GameScreen.transition.height != GameScreen.transition.choiceTargetHeight) {
                                GameScreen.fillRect(211, panelTop + 190, 16, 13, 2173744);
                                if (GameScreen.transition.height < GameScreen.transition.choiceTargetHeight) {
                                    GameScreen.transition.height += (GameScreen.transition.choiceTargetHeight - GameScreen.transition.height) / 3 + 3;
                                    if (GameScreen.transition.height > GameScreen.transition.choiceTargetHeight) {
                                        GameScreen.transition.height = GameScreen.transition.choiceTargetHeight;
                                    }
                                }
                                drawListBox(innerX, rowTop);
                            }
                            if (GameScreen.transition.height == GameScreen.transition.choiceTargetHeight) {
                                drawListBox(innerX, rowTop);
                                GameScreen.setClip(clip, innerX + 5, rowTop, GameScreen.transition.width - 10, GameScreen.transition.height);
                                for (int slot = 0; slot < 8 && slot < GameScreen.transition.actionCount; slot++) {
                                    drawListItem(slot, innerX, rowTop, clip, 16777215);
                                    rowTop += 20;
                                }
                                GameScreen.transition.dirty = 1;
                                break;
                            }
                        }
                    } else {
                        if (GameScreen.pendingRequest || GameScreen.transition.busy != 0) {
                            if (GameScreen.transition.kind == 0) {
                                GameScreen.fillRect(200, panelTop + 176, 25, 25, 2173744);
                                GameScreen.drawAnimation(9900011, 0, GameScreen.frameCount, 0, 212, panelTop + 186, true);
                                break;
                            }
                            drawListSelection(10, GameScreen.frameCounter % 2 != 0 ? 16776960 : 3289650);
                            break;
                        }
                        if (GameScreen.transition.kind == 0) {
                            GameScreen.fillRect(211, panelTop + 190, 16, 13, 2173744);
                            if (GameScreen.frameCounter / 3 % 2 != 0) {
                                GameScreen.drawImageRegion(16, 212, panelTop + 190, 13, 11, 0, 0, 0);
                                break;
                            }
                            GameScreen.drawImageRegion(16, 211, panelTop + 191, 15, 11, 0, 13, 0);
                            break;
                        }
                        drawListSelection(8, 16776960);
                    }
                }
                return;
            }
            case 5: {
                if (GameScreen.layoutState.dirty) {
                    GameScreen.screenDrawn = false;
                }
                if (GameScreen.frameCount % 2 == 0) {
                    GameScreen.drawIndicators();
                }
                if (!GameScreen.screenDrawn && GameScreen.layoutState.headerY == 32) {
                    int areaCount = 0;
                    int extra = 0;
                    Rect clip;
                    GameScreen.setClip(clip = GameScreen.mainClipRect, 6, 0, 230, GameScreen.displayHeight);
                    GameScreen.clearHitAreas(hitAreas);
                    drawTabHeader(GameScreen.layoutState.headerY);
                    int y = 0;
                    for (int item = 0; item < GameScreen.layoutState.entryCount && y + 60 < GameScreen.displayHeight - 40; item++) {
                        if (GameScreen.layoutState.entries[item].category == GameScreen.layoutState.channel && GameScreen.layoutState.entries[item].active > 0) {
                            GameScreen.drawText(GameScreen.layoutState.entries[item].time, 6, y + 60, 16777215);
                            GameScreen.drawText(GameScreen.layoutState.entries[item].sender, 47, y + 60, 16776960);
                            int nameW = GameScreen.textWidth(GameScreen.layoutState.entries[item].sender);
                            GameScreen.getFontHeight();
                            if (nameW > 14) {
                                hitAreas[areaCount].id = item;
                                hitAreas[areaCount].left = 45;
                                hitAreas[areaCount].top = y + 60;
                                hitAreas[areaCount].right = nameW + 50;
                                hitAreas[areaCount].bottom = y + 60 + 14;
                                areaCount++;
                            }
                            y += drawWrappedText(GameScreen.layoutState.entries[item].text, nameW + 47, y + 60, clip, 16777215, false);
                            if (GameScreen.layoutState.entries[item].iconType > 0 && GameScreen.layoutState.entries[item].iconShown > 0) {
                                int icon;
                                if ((icon = GameScreen.layoutState.entries[item].iconType) == 5) {
                                    icon = 3;
                                }
                                GameScreen.drawImageRegion(69, 20, y + 60, 13, 13, 0, 13 * (icon - 1) + 390, 0);
                                if (GameScreen.layoutState.entries[item].linkText != null) {
                                    int detailW = GameScreen.textWidth(GameScreen.layoutState.entries[item].linkText);
                                    GameScreen.getFontHeight();
                                    hitAreas[areaCount].id = item + 100;
                                    hitAreas[areaCount].left = 19;
                                    hitAreas[areaCount].top = y + 60;
                                    hitAreas[areaCount].right = detailW + 40;
                                    hitAreas[areaCount].bottom = y + 60 + 14;
                                    areaCount++;
                                    GameScreen.drawClippedText(GameScreen.layoutState.entries[item].linkText, 38, y + 60, clip, 16777215);
                                }
                                y += 14;
                            }
                        }
                    }
                    if (GameScreen.layoutState.channel != 0) {
                        GameScreen.drawButton(GameScreen.getText(36), 8, GameScreen.displayHeight - 29, 0, 16777215, 205889);
                    }
                    if (ScreenRenderer.selectedIndex >= 0) {
                        GameScreen.drawButton(GameScreen.getText(34), 89, GameScreen.displayHeight - 29, 0, 16777215, 205889);
                    } else {
                        GameScreen.drawButton(GameScreen.getText(37), 89, GameScreen.displayHeight - 29, 0, 16777215, 205889);
                    }
                    GameScreen.drawButton(GameScreen.getText(35), 168, GameScreen.displayHeight - 29, 0, 16777215, 205889);
                    GameScreen.layoutState.dirty = false;
                    GameScreen.screenDrawn = true;
                    return;
                }
                GameScreen.restoreArea(0, 32, 240, 32, 0);
                if (GameScreen.layoutState.headerY > 32) {
                    if (GameScreen.layoutState.headerY > 32) {
                        GameScreen.layoutState.headerY -= GameScreen.layoutState.headerY / 4 + 3;
                    }
                    if (GameScreen.layoutState.headerY < 32) {
                        GameScreen.layoutState.headerY = 32;
                    }
                    GameScreen.drawHeader(0, GameScreen.layoutState.headerY);
                    GameScreen.fillRect(0, GameScreen.layoutState.headerY + 35, 240, GameScreen.displayHeight - (GameScreen.layoutState.headerY + 35), 2173744);
                    return;
                }
                if (GameScreen.layoutState.blinkTab != 0) {
                    ColorTint tint;
                    GameScreen.setRgb(tint = GameScreen.sourceTint, GameScreen.frameCounter % 10 * 20 + 50, GameScreen.frameCounter % 10 * 20 + 50, 100);
                    switch (GameScreen.layoutState.channel) {
                        case 0:
                            GameScreen.drawCenteredText(GameScreen.getText(31), 224, 37, GameScreen.colorValue(tint));
                            break;
                        case 1:
                            GameScreen.drawCenteredText(GameScreen.getText(28), 140, 37, GameScreen.colorValue(tint));
                            break;
                        case 4:
                            GameScreen.drawCenteredText(GameScreen.getText(29), 168, 37, GameScreen.colorValue(tint));
                            break;
                        case 5:
                            GameScreen.drawCenteredText(GameScreen.getText(30), 196, 37, GameScreen.colorValue(tint));
                            break;
                        default:
                            break;
                    }
                }
                if (GameScreen.screenDrawn && GameScreen.pendingRequest && GameScreen.cursor >= 0) {
                    int k;
                    // find the hit area that belongs to the current selection
                    for (k = 0; k < 20 && hitAreas[k].left != 0 && hitAreas[k].id != GameScreen.cursor; k++) {
                    }
                    if (GameScreen.cursor < 40) {
                        GameScreen.drawText(GameScreen.layoutState.entries[GameScreen.cursor].sender, 47, hitAreas[k].top, GameScreen.frameCounter / 2 % 2 != 0 ? 16711680 : 7829367);
                        return;
                    }
                    if (GameScreen.cursor >= 100 && GameScreen.layoutState.entries[GameScreen.cursor - 100].linkText != null) {
                        GameScreen.drawText(GameScreen.layoutState.entries[GameScreen.cursor - 100].linkText, 38, hitAreas[k].top, GameScreen.frameCounter / 2 % 2 != 0 ? 16711680 : 13158600);
                        return;
                    }
                    break;
                }
                if (GameScreen.screenDrawn && ScreenRenderer.selectedIndex >= 0 && hitAreas[ScreenRenderer.selectedIndex].left > 0 && hitAreas[ScreenRenderer.selectedIndex].right > 0) {
                    GameScreen.drawRect(hitAreas[ScreenRenderer.selectedIndex].left, hitAreas[ScreenRenderer.selectedIndex].top - 1, hitAreas[ScreenRenderer.selectedIndex].right - hitAreas[ScreenRenderer.selectedIndex].left, hitAreas[ScreenRenderer.selectedIndex].bottom - hitAreas[ScreenRenderer.selectedIndex].top - 1, GameScreen.rgb(250, 250, 0));
                }
                break;
            }
        }
    }

    protected static final void renderIdle() {
        if (GameScreen.layoutState.dirty) {
            drawHud();
        }
        // Minimap and indicators are drawn only on even ticks.
        if (GameScreen.frameCount % 2 == 0) {
            GameScreen.drawMinimap();
            GameScreen.drawIndicators();
        }
        drawInventoryPanel();
    }

    // Opens the selected submenu or runs the selected item's action.
    private static void useSelectedItem() {
        if (GameScreen.primaryPanel.mode == 0) {
            if (GameScreen.primaryPanel.items[GameScreen.cursor].action.id <= 0) {
                GameScreen.primaryPanel.level = 2;
                GameScreen.primaryPanel.mode = GameScreen.primaryPanel.items[GameScreen.cursor].index;
                layoutItems();
                selectedIndex = GameScreen.primaryPanel.firstIndex;
                GameScreen.screenDrawn = false;
                return;
            }
            if (GameScreen.primaryPanel.items[GameScreen.cursor].kind != 99) {
                GameScreen.runAction(GameScreen.primaryPanel.items[GameScreen.cursor].action, true);
                return;
            }
        } else if (GameScreen.primaryPanel.items[selectedIndex].action.id > 0 && GameScreen.primaryPanel.items[selectedIndex].kind != 99) {
            GameScreen.runAction(GameScreen.primaryPanel.items[selectedIndex].action, true);
        }
    }

    private static void confirmTalkChoice() {
        if (GameScreen.transition.actions[GameScreen.transition.barWidth].action.id == 0) {
            int fallback = GameScreen.transition.defaultParam;
            if (GameScreen.transition.actions[GameScreen.transition.barWidth].rowIndex > 0) {
                fallback = GameScreen.transition.actions[GameScreen.transition.barWidth].rowIndex;
            }
            GameScreen.sendCommand(205, GameScreen.transition.targetId, GameScreen.transition.actions[GameScreen.transition.barWidth].value, fallback, 0, 0, true);
            return;
        }
        GameScreen.runAction(GameScreen.transition.actions[GameScreen.transition.barWidth].action, true);
    }

    // Moves to the next dialog line, or performs the end action after the last one.
    private static void advanceTalkPage() {
        if (GameScreen.transition.pageIndex < GameScreen.transition.optionCount - 1) {
            GameScreen.transition.fadeStep = 5;
            GameScreen.transition.pageIndex++;
            GameScreen.transition.dirty = 0;
            return;
        }
        if (GameScreen.transition.endAction == 0) {
            GameScreen.setEnginePhase(0);
        }
        if (GameScreen.transition.endAction == 1) {
            GameScreen.sendCommand(205, GameScreen.transition.targetId, 0, GameScreen.transition.defaultParam, 0, 0, true);
            return;
        }
        if (GameScreen.transition.endAction == 2) {
            GameScreen.transition.kind = 1;
            GameScreen.transition.dirty = 0;
        }
    }

    private static void activateTabRow() {
        GameScreen.screenDrawn = false;
        drawTabList(2);
    }

	// Moves the cursor back, skipping entries that don't belong to the current tab.
	private static void stepBack() {
		while (true) {
			screenDrawn = false;
			if (tabState.selected > 0) {
				tabState.selected--;
				return;
			}
			if (tabState.firstIndex <= 0) return;
			tabState.firstIndex--;
			
			if (tabState.source == 0) {
				if (movers[tabState.firstIndex].actor.id > 0) {
					tabState.scrollOffset--;
					return;
				}
				stepBack();
				return;
			}
			if (tabState.source == 1) {
				if (actors[tabState.firstIndex].id > 0 && actors[tabState.firstIndex].kind == 2) {
					tabState.scrollOffset--;
					return;
				}
				stepBack();
				return;
			}
			if (tabState.source != 2) return;
			
			if (actors[tabState.firstIndex].id > 0 && actors[tabState.firstIndex].kind == 1) {
				tabState.scrollOffset--;
				return;
			}
		}
	}
	
	// Moves the cursor forward, skipping entries that don't belong to the current tab.
	private static void stepForward() {
		while (true) {
			screenDrawn = false;
			if (tabState.selected < tabState.visibleRows - 1) {
				tabState.selected++;
				return;
			}
			if (tabState.scrollOffset >= tabState.total - tabState.visibleRows) {
				return;
			}
			tabState.firstIndex++;
			if (tabState.source == 0) {
				if (movers[tabState.firstIndex].actor.id > 0) {
					tabState.scrollOffset++;
					return;
				}
				stepForward();
				return;
			}
			if (tabState.source == 1) {
				if (actors[tabState.firstIndex].id > 0 && actors[tabState.firstIndex].kind == 2) {
					tabState.scrollOffset++;
					return;
				}
				stepForward();
				return;
			}
			if (tabState.source != 2) return;
			if (actors[tabState.firstIndex].id > 0 && actors[tabState.firstIndex].kind == 1) {
				tabState.scrollOffset++;
				return;
			}
		}
	}
	
	private static void nextTabSource() {
		if (++tabState.source > 2) {
			setEnginePhase(0);
			return;
		}
		countTabItems();
		screenDrawn = false;
	}
	

	private static void runExitAction(Action target) {
		if (target.id > 0) dispatchMenuItem(target, true);
		else {
			setEnginePhase(0);
			setEngineState(7);
		}
	}
	
	private static void activateSelected() {
		if (characterInfo.selectedRow == -1) {
			if (characterInfo.skills[characterInfo.selectedItem].action.id > 0) {
				dispatchMenuItem(characterInfo.skills[characterInfo.selectedItem].action, true);
				return;
			}
		} else if (characterInfo.selectedRow >= 0 && characterInfo.items[characterInfo.selectedRow].action.id > 0) {
			dispatchMenuItem(characterInfo.items[characterInfo.selectedRow].action, true);
		}
	}
	
	private static void leavePage() {
		characterInfo.selectedRow = -9;
		screenDrawn = false;
		runExitAction(characterInfo.action);
	}
	
	private static void scrollDown() {
		int maxRows = characterInfo.itemCount;
		int itemCount = characterInfo.skillCount;
		int itemRows;
		if (itemCount % 4 == 0) {
			itemRows = itemCount / 4;
		} else {
			itemRows = itemCount / 4 + 1;
		}
		int scrollLimit = itemRows + maxRows;
		if (characterInfo.selectedRow < maxRows - 1) {
			int prevSel = characterInfo.selectedRow;
			characterInfo.selectedRow += 9;
			if (characterInfo.selectedRow > maxRows - 1) {
				characterInfo.selectedRow = maxRows - 1;
			}
			if (characterInfo.selectedRow + itemRows > characterInfo.scrollRow + 8) {
				characterInfo.scrollRow += 9;
				if (characterInfo.scrollRow > scrollLimit - 8) {
					characterInfo.scrollRow = scrollLimit - 8;
				}
			}
			characterInfo.detailOffset = 80;
			screenDrawn = false;
		}
	}
	
	private static void scrollUp() {
		int diff = characterInfo.skillCount - characterInfo.skillCount;
		
		if (characterInfo.selectedRow >= 0) {
			characterInfo.scrollRow -= 9;
			if (characterInfo.scrollRow <= 0) {
				characterInfo.scrollRow = 0;
			}
			characterInfo.selectedRow = characterInfo.scrollRow;
			characterInfo.detailOffset = 80;
			screenDrawn = false;
		}
	}
	
	// For key events (type 1) keyOrX is the key code, for pointer events (type 3) the x position.
	protected static final void handleCharacterInput(int type, int keyOrX, int y) {
		int visibleRows = (displayHeight - 176) / 16;
		if (pendingRequest) return;
		
		if (characterInfo.panelWidth < 112) return;
		
		if (type == 1) {
			switch (keyOrX) {
				case 17:
				case 20: {
					activateSelected();
					return;
				}
				case 18: {
					leavePage();
					return;
				}
				case 7: {
					characterInfo.selectedRow = -9;
					screenDrawn = false;
					break;
				}
				case 12: {
					int perRow = characterInfo.skillCount / 4 
							+ ((characterInfo.skillCount % 4 != 0) ? 1 : 0);
					
					if (characterInfo.selectedRow == -1) {
						if (characterInfo.selectedItem < 4) return;
						
						characterInfo.selectedItem -= 4;
						characterInfo.scrollRow   = 0;
						screenDrawn = false;
						return;
					} 
					if (characterInfo.selectedRow >= 0) {
						characterInfo.selectedRow--;
						if (characterInfo.selectedRow < 0) {
							characterInfo.selectedRow = -1;
						}
						if (characterInfo.selectedRow + perRow < characterInfo.scrollRow) {
							characterInfo.scrollRow--;
						}
						if (characterInfo.selectedRow == -1) {
							characterInfo.scrollRow = 0;
							if (characterInfo.skillCount == 0) characterInfo.selectedRow = 0;
						}
						characterInfo.detailOffset = 80;
						screenDrawn = false;
					}
					return;
				}
				case 13: {
					int perRow = characterInfo.skillCount / 4 
							+ ((characterInfo.skillCount % 4 != 0) ? 1 : 0);
					
					if (characterInfo.selectedRow == -1) {
						if (characterInfo.selectedItem + 4 < characterInfo.skillCount) {
							characterInfo.selectedItem += 4;
						} else {
							characterInfo.selectedRow = 0;
							characterInfo.detailOffset = 80;
						}
						screenDrawn = false;
						return;
					}
					
					if (characterInfo.selectedRow < characterInfo.itemCount - 1) {
						characterInfo.selectedRow++;
						if (characterInfo.selectedRow + perRow > characterInfo.scrollRow + 8) {
							characterInfo.scrollRow++;
						}
						characterInfo.detailOffset = 80;
						screenDrawn = false;
					}
					return;
				}
				case 14: {
					if (characterInfo.selectedRow == -1 && characterInfo.selectedItem > 0) {
						characterInfo.selectedItem--;
						screenDrawn = false;
					}
					return;
				}
				case 15: {
					if (characterInfo.selectedRow == -1 && characterInfo.selectedItem < characterInfo.skillCount - 1) {
						characterInfo.selectedItem++;
						screenDrawn = false;
					}
					return;
				}
			}
			
		} else if (type == 3) {
			if (y > 288 + extraHeight) {
				if (keyOrX < 70) {
					activateSelected();
				} else if (keyOrX < 120) {
					scrollUp();
				} else if (keyOrX < 175) {
					scrollDown();
				} else {
					leavePage();
				}
				
			} else {
				// mid region
				if (y > 145 && keyOrX < 228) {
					int perRow = characterInfo.skillCount / 4 + (int)(characterInfo.skillCount % 4 == 0 ? 0 : 1);
					int rem = perRow - characterInfo.scrollRow;
					
					int row0 = (y - 145) / 16;
					if (row0 < rem) {
						int col = (row0 + characterInfo.scrollRow) << 2;
						int col2 = keyOrX / 57;
						if (col2 >= 4) col2 = 3;
						
						col += col2;
						characterInfo.selectedRow = -1;
						if (col < characterInfo.skillCount && characterInfo.skills[col].action.id > 0) {
							characterInfo.selectedItem = col;
							activateSelected();
							screenDrawn = false;
						}
						
					} else {
						if (row0 + characterInfo.scrollRow - perRow < characterInfo.itemCount) {
							
							if (characterInfo.selectedRow == row0 + characterInfo.scrollRow - perRow) {
								activateSelected();
							} else {
								characterInfo.selectedRow = row0 + characterInfo.scrollRow - perRow;
								characterInfo.detailOffset = 80;
								
							}
							screenDrawn = false;
						}
					}
					
					// mid-region, slider right
				} else if (y > 145 && keyOrX > 228) {
					int perRow = characterInfo.skillCount / 4 + (int)(characterInfo.skillCount % 4 == 0 ? 0 : 1);
					if (characterInfo.itemCount > visibleRows - perRow) {
						int thumbTop = 160 + characterInfo.scrollRow * 117 / characterInfo.itemCount;
						int thumbHeight = 936 / characterInfo.itemCount;
						
						if (y > thumbTop + thumbHeight) {
							scrollDown();
						} else if (y < thumbTop) {
							scrollUp();
						}
					}
				}
			}
			
		}
		
	}
	
	protected static final void handleEquipmentInput(int type, int keyOrX, int y) {
		if (pendingRequest) return;
		
		if (equipMenu.slotReveal < 90) return;
		if (type == 1) {
			new StringBuffer()
					.append(" xy_KeyHandler_ARMINGSET.xy_page_arming_set.xy_page_arming_sel_state=")
					.append(equipMenu.mode).toString();
			
			if (equipMenu.mode == 0) {
				switch (keyOrX) {
					case 17:
					case 20: {
						equipMenu.mode = 1;
						collectSlotItems();
						screenDrawn = false;
						return;
					}
					
					case 12: {
						if (selected > 0) {
							selected--;
							screenDrawn = false;
						}
						
						return;
					}
					
					case 13: {
						if (selected < 5) {
							selected++;
							screenDrawn = false;
						}
						return;
					}
					case 18: {
						runExitAction(equipMenu.action);
						return;
					}
				}
			} else {
				
				switch (keyOrX) {
					case 17:
					case 20: {
						if (equipMenu.selectedItem == 0) {
							if (equipMenu.slotItemIds[selected] != 0) {
								sendCommand(732, 0, selected, 0, 0, 0, true);
								
							}
							
						} else if (equipMenu.items != null) {
							sendCommand(732, equipMenu.items[equipMenu.selectedItem - 1].iconId, 
									selected, 0, 0, 0, true);
						}
						
						return;
					}
					
					case 12: {
						if (equipMenu.selectedItem > 0) {
							equipMenu.selectedItem--;
							if (equipMenu.selectedItem < equipMenu.scrollRow) {
								equipMenu.scrollRow = equipMenu.selectedItem;
							}
							screenDrawn = false;
						}
						return;
					}
					
					case 13: {
						if (equipMenu.selectedItem < equipMenu.itemCount - 1) {
							equipMenu.selectedItem++;
							if (equipMenu.selectedItem > equipMenu.scrollRow + 4) {
								equipMenu.scrollRow++;
							}
							screenDrawn = false;
						}
						return;
					}
					
					case 18: {
						equipMenu.mode = 0;
						screenDrawn = false;
						return;
					}
				}
			} // selState=1
			
		} else if (type == 3) {
			
			if (equipMenu.mode == 0) {
				// Okay pressed at state0
				if (keyOrX >= 0 && y >= 288 + extraHeight && keyOrX <= 75 && y <= 320 + extraHeight) {
					equipMenu.mode = 1;
					collectSlotItems();
					screenDrawn = false;
					return;
				}
				
				// Close pressed at state 0
				else if (keyOrX >= 170 && y >= 288 + extraHeight && keyOrX <= 240 && y <= 320 + extraHeight) {
					runExitAction(equipMenu.action);
					return;
				}
				
				// arm position chosen
				else if (keyOrX >= 2 && y >= 35 && keyOrX <= 70 && y <= 60) {
					if (selected == 0) {
						equipMenu.mode = 1;
						collectSlotItems();
					}
					selected = 0;
					screenDrawn = false;
					return;
				} else if (keyOrX >= 63 && y >= 63 && keyOrX <= 133 && y <= 86) {
					if (selected == 1) {
						equipMenu.mode = 1;
						collectSlotItems();
					}
					selected = 1;
					screenDrawn = false;
					return;
				} else if (keyOrX >= 0 && y >= 75 && keyOrX <= 65 && y <= 95) {
					if (selected == 2) {
						equipMenu.mode = 1;
						collectSlotItems();
					}
					selected = 2;
					screenDrawn = false;
					return;
				} else if (keyOrX >= 28 && y >= 98 && keyOrX <= 103 && y <= 115) {
					if (selected == 3) {
						equipMenu.mode = 1;
						collectSlotItems();
					}
					selected = 3;
					screenDrawn = false;
					return;
				} else if (keyOrX >= 62 && y >= 119 && keyOrX <= 134 && y <= 137) {
					if (selected == 4) {
						equipMenu.mode = 1;
						collectSlotItems();
					}
					selected = 4;
					screenDrawn = false;
					return;
				} else if (keyOrX >= 30 && y >= 165 && keyOrX <= 100 && y <= 190) {
					if (selected == 5) {
						equipMenu.mode = 1;
						collectSlotItems();
					}
					selected = 5;
					screenDrawn = false;
					return;
				}
				
			} else {
				// state1
				
				if (keyOrX >= 0 && y >= 288 + extraHeight && keyOrX <= 75 && y <= 320 + extraHeight) {
					if (equipMenu.selectedItem == 0) {
						if (equipMenu.slotItemIds[selected] != 0) {
							sendCommand(732, 0, selected, 0, 0, 0, true);
						}
					} else if (equipMenu.items != null) {
						sendCommand(732, equipMenu.items[equipMenu.selectedItem - 1].iconId, 
								selected, 0, 0, 0, true);
					}
					
				} else if (keyOrX >= 170 && y >= 288 + extraHeight && keyOrX <= 240 && y <= 320 + extraHeight
						|| keyOrX < 140) {
					// back to state0
					equipMenu.mode = 0;
					screenDrawn = false;
					
				} else if (keyOrX >= 158 && y >= 58 && keyOrX <= 240 && y <= 75) {
					if (equipMenu.selectedItem > 0) {
						equipMenu.selectedItem -= 5;
						if (equipMenu.selectedItem < 0) {
							equipMenu.selectedItem = 0;
						}
						equipMenu.scrollRow = equipMenu.selectedItem;
						screenDrawn = false;
					}
					
				} else if (keyOrX >= 158 && y >= 181 && keyOrX <= 240 && y <= 197) {
					if (equipMenu.selectedItem < equipMenu.itemCount - 1) {
						equipMenu.selectedItem += 5;
						if (equipMenu.selectedItem > equipMenu.itemCount - 1) {
							equipMenu.selectedItem = equipMenu.itemCount - 1;
						}
						equipMenu.scrollRow = equipMenu.selectedItem - 4;
						screenDrawn = false;
					}
					
				} else if (keyOrX >= 158 && y >= 76 && y < 178) {
					int idx = 0;
					for (int i = equipMenu.scrollRow; i < equipMenu.itemCount 
							&& i < equipMenu.scrollRow + 5; i++) {
						if (y >= 75 + idx * 20 && y < 95 + idx * 20) {
							
							if (equipMenu.selectedItem != i) {
								equipMenu.selectedItem = i;
								screenDrawn = false;
								
							} else {
								if (equipMenu.selectedItem == 0) {
									if (equipMenu.slotItemIds[selected] != 0) {
										sendCommand(732, 0, selected, 0, 0, 0, true);
									}
								} else if (equipMenu.items != null) {
									sendCommand(732, equipMenu.items[equipMenu.selectedItem - 1].iconId, 
											selected, 0, 0, 0, true);
								}
							}
						}
						idx++;
					}
				}
				
			} // selState
			
		} // pointer event
		
	}
	
	private static void moveToNearest(int direction) {
		int minDist = 9999;
		int bestIdx = -1;
		
		for (int i = 0; i < worldMap.nodeCount; i++) {
			if (i == worldMap.selectedNode) continue;
			
			switch (direction) {
				case 1: {
					if (worldMap.nodes[i].y >= worldMap.nodes[worldMap.selectedNode].y) {
						continue;
					}
					break;
				}
				
				case 2: {
					if (worldMap.nodes[i].x >= worldMap.nodes[worldMap.selectedNode].x) {
						continue;
					}
					break;
				}
				
				case 3: {
					if (worldMap.nodes[i].y <= worldMap.nodes[worldMap.selectedNode].y) {
						continue;
					}
					break;
				}
				
				case 4: {
					if (worldMap.nodes[i].x <= worldMap.nodes[worldMap.selectedNode].x) {
						continue;
					}
					break;
				}
			}
			
			int dist;
			if (direction == 1 || direction == 3) {
				dist = Math.abs(worldMap.nodes[i].y - worldMap.nodes[worldMap.selectedNode].y)
						+ Math.abs(worldMap.nodes[i].x - worldMap.nodes[worldMap.selectedNode].x) / 2;
				
			} else {
				dist = Math.abs(worldMap.nodes[i].x - worldMap.nodes[worldMap.selectedNode].x)
						+ Math.abs(worldMap.nodes[i].y - worldMap.nodes[worldMap.selectedNode].y) / 2;
			}
			if (dist < minDist) {
				minDist = dist;
				bestIdx = i;
			}
		}
		if (bestIdx >= 0) {
			worldMap.selectedNode = bestIdx;
			worldMap.targetX = worldMap.nodes[worldMap.selectedNode].x - 120;
			worldMap.targetY = worldMap.nodes[worldMap.selectedNode].y - 130;
		}
	}
	
	protected static final void handleWorldMapInput(int type, int keyOrX, int y) {
		if (worldMap == null) return;
		if (pendingRequest) return;
		
		if (screenDrawn) {
			if (type == 1) {
				switch (keyOrX) {
					case 20: {
						// ok
						sendCommand(232, worldMap.nodes[worldMap.selectedNode].id, 0, 0, 0, 0, true);
						return;
					}
					case 18: {
						// back
						setMenuCommand(100);
						return;
					}
					case 14: {
						moveToNearest(2);
						return;
					}
					case 15: {
						moveToNearest(4);
						return;
					}
					case 12: {
						moveToNearest(1);
						return;
					}
					case 13: {
						moveToNearest(3);
						return;
					}
					
				}
				
			} else if (type == 3) {
				if (y > displayHeight - 20 && keyOrX > 180) {
					setMenuCommand(100);
					return;
				}
				if (keyOrX < 80) {
					moveToNearest(2);
					return;
				}
				if (keyOrX > 160) {
					moveToNearest(4);
					return;
				}
			}
		}
		
	}

	protected static final void handleUpgradeInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}
		// Input waits until the panel has slid fully open (width 119).
		if (GameScreen.armingPage.panelWidth < 119) {
			return;
		}

		if (eventType == 1) {
			switch (x) {
				case 12:
					if (GameScreen.selected > 0) {
						GameScreen.selected--;
						GameScreen.screenDrawn = false;
					}
					return;
				case 13:
					if (GameScreen.selected < 3) {
						GameScreen.selected++;
						GameScreen.screenDrawn = false;
					}
					return;
				case 14:
					switch (GameScreen.selected) {
						case 0:
							if (GameScreen.armingPage.firstBonus > 0) {
								GameScreen.armingPage.firstBonus--;
								GameScreen.armingPage.freePoints++;
								redrawAttributeChart();
							}
							return;
						case 1:
							if (GameScreen.armingPage.secondBonus > 0) {
								GameScreen.armingPage.secondBonus--;
								GameScreen.armingPage.freePoints++;
								redrawAttributeChart();
							}
							return;
						case 2:
							if (GameScreen.armingPage.thirdBonus > 0) {
								GameScreen.armingPage.thirdBonus--;
								GameScreen.armingPage.freePoints++;
								redrawAttributeChart();
							}
							return;
						case 3:
							if (GameScreen.armingPage.fourthBonus > 0) {
								GameScreen.armingPage.fourthBonus--;
								GameScreen.armingPage.freePoints++;
								redrawAttributeChart();
							}
							return;
					}
					return;
				case 15:
					switch (GameScreen.selected) {
						case 0:
							if (GameScreen.armingPage.freePoints > 0) {
								GameScreen.armingPage.firstBonus++;
								GameScreen.armingPage.freePoints--;
								redrawAttributeChart();
							}
							return;
						case 1:
							if (GameScreen.armingPage.freePoints > 0) {
								GameScreen.armingPage.secondBonus++;
								GameScreen.armingPage.freePoints--;
								redrawAttributeChart();
							}
							return;
						case 2:
							if (GameScreen.armingPage.freePoints > 0) {
								GameScreen.armingPage.thirdBonus++;
								GameScreen.armingPage.freePoints--;
								redrawAttributeChart();
							}
							return;
						case 3:
							if (GameScreen.armingPage.freePoints > 0) {
								GameScreen.armingPage.fourthBonus++;
								GameScreen.armingPage.freePoints--;
								redrawAttributeChart();
							}
							return;
					}
					return;
				case 17:
				case 20:
					GameScreen.openDialog(GameScreen.getStringResource(83), GameScreen.getStringResource(34), 721, GameScreen.armingPage.id, GameScreen.armingPage.firstBonus, GameScreen.armingPage.secondBonus, GameScreen.armingPage.thirdBonus, GameScreen.armingPage.fourthBonus);
					return;
				case 18:
					runExitAction(GameScreen.armingPage.action);
					return;
				default:
			}
			return;
		}

		if (eventType != 3) {
			return;
		}

		if (x >= 0 && y >= 288 + GameScreen.extraHeight && x <= 75 && y <= 320 + GameScreen.extraHeight) {
			GameScreen.openDialog(GameScreen.getStringResource(83), GameScreen.getStringResource(34), 721, GameScreen.armingPage.id, GameScreen.armingPage.firstBonus, GameScreen.armingPage.secondBonus, GameScreen.armingPage.thirdBonus, GameScreen.armingPage.fourthBonus);
			return;
		}
		if (x >= 170 && y >= 288 + GameScreen.extraHeight && x <= 240 && y <= 320 + GameScreen.extraHeight) {
			runExitAction(GameScreen.armingPage.action);
			return;
		}

		if (x >= 25 && x <= 60) {
			if (y >= 52 && y <= 73) {
				GameScreen.selected = 0;
				GameScreen.screenDrawn = false;
				if (GameScreen.armingPage.firstBonus > 0) {
					GameScreen.armingPage.firstBonus--;
					GameScreen.armingPage.freePoints++;
					redrawAttributeChart();
				}
			} else if (y >= 75 && y <= 97) {
				GameScreen.selected = 1;
				GameScreen.screenDrawn = false;
				if (GameScreen.armingPage.secondBonus > 0) {
					GameScreen.armingPage.secondBonus--;
					GameScreen.armingPage.freePoints++;
					redrawAttributeChart();
				}
			} else if (y >= 98 && y <= 120) {
				GameScreen.selected = 2;
				GameScreen.screenDrawn = false;
				if (GameScreen.armingPage.thirdBonus > 0) {
					GameScreen.armingPage.thirdBonus--;
					GameScreen.armingPage.freePoints++;
					redrawAttributeChart();
				}
			} else if (y >= 121 && y <= 145) {
				GameScreen.selected = 3;
				GameScreen.screenDrawn = false;
				if (GameScreen.armingPage.fourthBonus > 0) {
					GameScreen.armingPage.fourthBonus--;
					GameScreen.armingPage.freePoints++;
					redrawAttributeChart();
				}
			}
		} else if (x >= 85 && x <= 120) {
			if (y >= 52 && y <= 73) {
				GameScreen.selected = 0;
				GameScreen.screenDrawn = false;
				if (GameScreen.armingPage.freePoints > 0) {
					GameScreen.armingPage.firstBonus++;
					GameScreen.armingPage.freePoints--;
					redrawAttributeChart();
				}
			} else if (y >= 75 && y <= 97) {
				GameScreen.selected = 1;
				GameScreen.screenDrawn = false;
				if (GameScreen.armingPage.freePoints > 0) {
					GameScreen.armingPage.secondBonus++;
					GameScreen.armingPage.freePoints--;
					redrawAttributeChart();
				}
			} else if (y >= 98 && y <= 120) {
				GameScreen.selected = 2;
				GameScreen.screenDrawn = false;
				if (GameScreen.armingPage.freePoints > 0) {
					GameScreen.armingPage.thirdBonus++;
					GameScreen.armingPage.freePoints--;
					redrawAttributeChart();
				}
			} else if (y >= 121 && y <= 145) {
				GameScreen.selected = 3;
				GameScreen.screenDrawn = false;
				if (GameScreen.armingPage.freePoints > 0) {
					GameScreen.armingPage.fourthBonus++;
					GameScreen.armingPage.freePoints--;
					redrawAttributeChart();
				}
			}
		}
	}

	private static void resetRoleSelection() {
		GameScreen.screenDrawn = false;
		GameScreen.transition.barWidth = 0;
	}

	private static void chooseRole() {
		// A slot with no count starts the 10-frame blink that opens create, and handleRoleSelectInput
		// ignores all input meanwhile. A counted slot of kind 5 does nothing.
		if (GameScreen.roleList.entries[GameScreen.selected].id > 0) {
			if (GameScreen.roleList.entries[GameScreen.selected].state != 5) {
				int scrolledX = GameScreen.scrollX;
				int scrolledY = GameScreen.scrollY;
				GameScreen.resetSafely(GameScreen.scene);
				GameScreen.scrollX = scrolledX;
				GameScreen.scrollY = scrolledY;
				GameScreen.sendRequest(5, GameScreen.roleList.entries[GameScreen.selected].id, 0, 0, 0, GameScreen.clientVersion, true);
				GameScreen.transition.step = 193;
				return;
			}
		} else {
			GameScreen.roleList.blinkTimer = 10;
		}
	}

	private static void resetCreateRoleSelection() {
		GameScreen.screenDrawn = false;
		GameScreen.transition.barWidth = 0;
	}

	private static void sendCreateRole() {
		int row = GameScreen.selected / 6 + 1;
		int col = GameScreen.selected % 6 + 1;
		if (row == 3) {
			row = 2;
		} else if (row == 2) {
			row = 3;
		}
		if (GameScreen.variant == 0) {
			GameScreen.sendRequest(390, row, col, 0, 0, GameScreen.clientVersion, true);
		} else {
			GameScreen.sendRequest(392, row, col, 0, 0, GameScreen.clientVersion, true);
		}
		GameScreen.transition.step = 193;
	}

	protected static final void handleCommandKey(int eventType) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (GameScreen.screenDrawn) {
			if (eventType == 1) {
				GameScreen.changeScreen(1);
			} else if (eventType == 3) {
				GameScreen.changeScreen(1);
			}
		}
	}

	private static void activateMenuChoice() {
		if (!GameScreen.screenDrawn) {
			return;
		}
		switch (GameScreen.selected) {
			case 0: {
				String account = ServiceLocator.getResources().getValue("ACCOUNT");
				String password = ServiceLocator.getResources().getValue("PASSWORD");
				new StringBuffer("ACCOUNT = ").append(account).toString();
				new StringBuffer("PASSWORD = ").append(password).toString();
				if (account != null && password != null) {
					GameScreen.sendLogin(2, 0, 0, 0, 0, GameScreen.clientVersion, account, password, "", true);
				} else {
					GameScreen.sendLogin(7, 0, 0, 0, 0, 0, "", "", "", true);
				}
				GameScreen.selected = 1;
			}
			break;
			case 2:
				GameScreen.changeScreen(30);
				break;
			case 3:
				GameScreen.changeScreen(31);
				break;
			case 5:
				GameScreen.beginTask(GameScreen.getStringResource(274), GameScreen.getStringResource(34), GameScreen.getStringResource(33), 920);
				break;
			case 4:
				GameScreen.shutdownResources();
				break;
		}
	}

	protected static final void handleMainMenuInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (!GameScreen.screenDrawn) {
			return;
		}

		if (eventType == 0) {
			switch (x) {
				case 12:
					if (GameScreen.selected == 5) {
						GameScreen.selected = 0;
					} else {
						GameScreen.selected = 2;
					}
					return;
				case 13:
					if (GameScreen.selected == 2) {
						GameScreen.selected = 0;
					} else {
						GameScreen.selected = 5;
					}
					return;
				case 14:
					if (GameScreen.selected == 4) {
						GameScreen.selected = 0;
					} else {
						GameScreen.selected = 3;
					}
					return;
				case 15:
					if (GameScreen.selected == 3) {
						GameScreen.selected = 0;
					} else {
						GameScreen.selected = 4;
					}
					return;
				case 17:
				case 20:
					activateMenuChoice();
					return;
				default:
			}
			return;
		}

		if (eventType != 2) {
			return;
		}

		if (GameScreen.inRect(GameScreen.setSharedRect(88, 228, 64, 64), x, y)) {
			if (GameScreen.selected != 0) {
				GameScreen.selected = 0;
			} else {
				activateMenuChoice();
			}
		} else if (GameScreen.inRect(GameScreen.setSharedRect(88, 180, 64, 40), x, y)) {
			if (GameScreen.selected != 2) {
				GameScreen.selected = 2;
			} else {
				activateMenuChoice();
			}
		} else if (GameScreen.inRect(GameScreen.setSharedRect(88, 280, 64, 40), x, y)) {
			if (GameScreen.selected != 5) {
				GameScreen.selected = 5;
			} else {
				activateMenuChoice();
			}
		} else if (GameScreen.inRect(GameScreen.setSharedRect(40, 210, 40, 90), x, y)) {
			if (GameScreen.selected != 3) {
				GameScreen.selected = 3;
			} else {
				activateMenuChoice();
			}
		} else if (GameScreen.inRect(GameScreen.setSharedRect(160, 210, 40, 90), x, y)) {
			if (GameScreen.selected != 4) {
				GameScreen.selected = 4;
			} else {
				activateMenuChoice();
			}
		}
	}

	private static void selectZone(int index) {
		GameScreen.selected = index;
		GameScreen.zoneList.cooldown = 70;
		GameScreen.screenDrawn = false;
	}

	protected static final void handleZoneListInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (!GameScreen.screenDrawn) {
			return;
		}

		if (eventType == 0) {
			switch (x) {
				case 12:
					if (GameScreen.selected - GameScreen.zoneList.firstVisible > 0) {
						selectZone(GameScreen.selected - 1);
					} else if (GameScreen.selected > 0) {
						GameScreen.zoneList.firstVisible -= 5;
						selectZone(GameScreen.selected - 1);
					}
					return;
				case 13:
					if (GameScreen.selected < GameScreen.zoneList.count - 1 && GameScreen.selected - GameScreen.zoneList.firstVisible < 4) {
						selectZone(GameScreen.selected + 1);
					} else if (GameScreen.selected < GameScreen.zoneList.count - 1) {
						GameScreen.zoneList.firstVisible += 5;
						selectZone(GameScreen.selected + 1);
					}
					return;
				case 14:
					if (GameScreen.zoneList.firstVisible >= 5) {
						GameScreen.zoneList.firstVisible -= 5;
						selectZone(GameScreen.zoneList.firstVisible);
					}
					return;
				case 15:
					// For example, with count 12, a page at 5 advances to 10 because 10 < 12; with count 10 it stays.
					if (GameScreen.zoneList.firstVisible + 5 < GameScreen.zoneList.count) {
						GameScreen.zoneList.firstVisible += 5;
						selectZone(GameScreen.zoneList.firstVisible);
					}
					return;
				case 17:
				case 20:
					if (GameScreen.selected >= 0) {
						GameScreen.selectedZoneId = GameScreen.zoneList.groups[GameScreen.selected].itemId;
						GameScreen.handleMenuCommand(3);
					}
					return;
				case 18:
					GameScreen.changeScreen(0);
					return;
				default:
			}
			return;
		}

		if (eventType != 2) {
			return;
		}

		if (x > 80 && x < 160 && y > 280 + GameScreen.yOffset && y < 310 + GameScreen.yOffset) {
			if (GameScreen.selected >= 0) {
				GameScreen.selectedZoneId = GameScreen.zoneList.groups[GameScreen.selected].itemId;
				GameScreen.handleMenuCommand(3);
			}
			return;
		}

		if (y > 300 + GameScreen.yOffset && x > 200) {
			GameScreen.changeScreen(0);
			return;
		}

		if (y > 250 + GameScreen.yOffset && y < 280 + GameScreen.yOffset) {
			if (x < 80) {
				if (GameScreen.zoneList.firstVisible >= 5) {
					GameScreen.zoneList.firstVisible -= 5;
					selectZone(GameScreen.zoneList.firstVisible);
				}
				return;
			}
			if (x > 160) {
				if (GameScreen.zoneList.firstVisible + 5 < GameScreen.zoneList.count) {
					GameScreen.zoneList.firstVisible += 5;
					selectZone(GameScreen.zoneList.firstVisible);
				}
			}
			return;
		}

		int i;
		int rowTop;
		for (i = GameScreen.zoneList.firstVisible; i < GameScreen.zoneList.count && i < GameScreen.zoneList.firstVisible + 5; i++) {
			rowTop = (i - GameScreen.zoneList.firstVisible) * 38 + 50;
			if (y > rowTop && y < rowTop + 38) {
				if (GameScreen.selected != i) {
					selectZone(i);
				} else {
					GameScreen.selectedZoneId = GameScreen.zoneList.groups[GameScreen.selected].itemId;
					GameScreen.handleMenuCommand(3);
				}
				return;
			}
		}
	}

	protected static final void handleRoleSelectInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (GameScreen.roleList.blinkTimer > 0) {
			return;
		}

		if (GameScreen.transition.step <= 15) {
			return;
		}

		if (!GameScreen.screenDrawn) {
			return;
		}

		if (eventType == 1) {
			switch (x) {
				case 14:
					if (GameScreen.selected > 0) {
						GameScreen.selected--;
						resetRoleSelection();
					}
					return;
				case 15:
					if (GameScreen.selected < 2) {
						GameScreen.selected++;
						resetRoleSelection();
					}
					return;
				case 17:
				case 20:
					chooseRole();
					return;
				case 18:
					GameScreen.changeScreen(0);
					return;
				default:
			}
			return;
		}

		if (eventType != 3) {
			return;
		}

		if (y > 195 && y < 290) {
			if (x < 35) {
				if (GameScreen.selected > 0) {
					GameScreen.selected--;
					resetRoleSelection();
				}
			} else if (x <= 210) {
				chooseRole();
			} else if (GameScreen.selected < 2) {
				GameScreen.selected++;
				resetRoleSelection();
			}
		} else if (y > 298 && x > 200) {
			GameScreen.changeScreen(0);
		} else if (y > 30 && y < 135) {
			int index;
			if (x < 80) {
				index = 0;
			} else if (x < 164) {
				index = 1;
			} else {
				index = 2;
			}

			if (index != GameScreen.selected) {
				GameScreen.selected = index;
				resetRoleSelection();
			} else {
				chooseRole();
			}
		}
	}

	protected static final void handleCreateRoleInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (GameScreen.transition.step <= 15) {
			return;
		}

		if (!GameScreen.screenDrawn) {
			return;
		}

		if (eventType == 1) {
			switch (x) {
				case 12:
					if (GameScreen.selected > 0) {
						GameScreen.selected--;
						resetCreateRoleSelection();
					}
					return;
				case 13:
					if (GameScreen.selected < 17) {
						GameScreen.selected++;
						resetCreateRoleSelection();
					}
					return;
				case 14:
					if (GameScreen.selected > 2) {
						GameScreen.selected -= 3;
						resetCreateRoleSelection();
					}
					return;
				case 15:
					if (GameScreen.selected < 15) {
						GameScreen.selected += 3;
						resetCreateRoleSelection();
					}
					return;
				case 17:
				case 20:
					sendCreateRole();
					return;
				case 18:
					GameScreen.changeScreen(0);
					return;
				default:
			}
			return;
		}

		if (eventType != 3) {
			return;
		}

		if (x > 200 && y > 300 + GameScreen.extraHeight) {
			GameScreen.changeScreen(0);
			return;
		}

		if ((y > 40 && y < 120) || (x < 50 && y > 300 + GameScreen.extraHeight)) {
			sendCreateRole();
			return;
		}

		int index = -1;
		for (int col = 0; col < 6; col++) {
			if (x > menuColumnX[col] - 18 && x < menuColumnX[col] + 18) {
				for (int row = 0; row < 3; row++) {
					if (y > menuRowY[row] + GameScreen.yOffset - 13 && y < menuRowY[row] + GameScreen.yOffset + 13) {
						index = col * 3 + row;
						break;
					}
				}
			}
		}

		if (index >= 0) {
			if (index == GameScreen.selected) {
				sendCreateRole();
				return;
			}
			GameScreen.selected = index;
			resetCreateRoleSelection();
		}
	}

	private static void closePanel() {
		GameScreen.overlay.active = false;
		GameScreen.layoutState.dirty = true;
		if (GameScreen.loadStep == 0) {
			GameScreen.resetState();
		}
	}

	protected static final void handleInventoryInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (GameScreen.overlay.mode == 0) {
			return;
		}

		if (eventType == 1) {
			switch (x) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					int slot = x;
					if (slot - 1 >= 0 && slot - 1 < 9 && GameScreen.overlay.slots[slot - 1].action.width > 0) {
						GameScreen.overlay.cursor = slot - 1;
						GameScreen.overlay.mode = 0;
						GameScreen.dispatchMenuItem(GameScreen.overlay.slots[GameScreen.overlay.cursor].action, true);
					}
					return;
				case 12:
					GameScreen.overlay.cursor -= 3;
					if (GameScreen.overlay.cursor < 0 || GameScreen.overlay.slots[GameScreen.overlay.cursor].action.width == 0) {
						GameScreen.overlay.cursor += 3;
					}
					GameScreen.overlay.mode = 0;
					return;
				case 13:
					GameScreen.overlay.cursor += 3;
					if (GameScreen.overlay.cursor >= 9 || GameScreen.overlay.slots[GameScreen.overlay.cursor].action.width == 0) {
						GameScreen.overlay.cursor -= 3;
					}
					GameScreen.overlay.mode = 0;
					return;
				case 14:
					GameScreen.overlay.cursor--;
					if (GameScreen.overlay.cursor < 0 || GameScreen.overlay.slots[GameScreen.overlay.cursor].action.width == 0) {
						GameScreen.overlay.cursor++;
					}
					GameScreen.overlay.mode = 0;
					return;
				case 15:
					GameScreen.overlay.cursor++;
					if (GameScreen.overlay.cursor >= 9 || GameScreen.overlay.slots[GameScreen.overlay.cursor].action.width == 0) {
						GameScreen.overlay.cursor--;
					}
					GameScreen.overlay.mode = 0;
					return;
				case 17:
				case 20:
					if (GameScreen.overlay.slots[GameScreen.overlay.cursor].action.width > 0) {
						GameScreen.dispatchMenuItem(GameScreen.overlay.slots[GameScreen.overlay.cursor].action, true);
					}
					return;
				case 18:
					closePanel();
					return;
				default:
			}
			return;
		}

		if (eventType != 3) {
			return;
		}

		Rect area = GameScreen.setSharedRect(0, 73, 240, 144);
		if (GameScreen.inRect(area, x, y)) {
			// the area is split into a 3x3 grid of cells
			int cellW = area.width / 3;
			int cellH = area.height / 3;
			int col = x / cellW;
			int row = (y - area.y) / cellH;
			GameScreen.overlay.cursor = col + row * 3;
			if (GameScreen.overlay.slots[GameScreen.overlay.cursor].action.width > 0) {
				GameScreen.overlay.mode = 0;
				GameScreen.dispatchMenuItem(GameScreen.overlay.slots[GameScreen.overlay.cursor].action, true);
			}
		} else {
			closePanel();
		}
	}


	/**
	 * For eventType 1, keyOrX is a key code. For eventType 2, keyOrX is the horizontal touch position
	 * and y the vertical one, as the hit tests below compare them with column widths
	 * and row tops.
	 */
	protected static final void handleInput(int eventType, int keyOrX, int y)
	{
		if(pendingRequest)
			return;
		
		if(eventType == 1)//按下
		{
			if(phase == 1 && screenDrawn)
			{
				switch(keyOrX)
				{
				case 12://UP
					if(primaryPanel.mode == 0)
					{
						cursor--;
						if(cursor < primaryPanel.firstIndex)
							cursor = primaryPanel.count + primaryPanel.firstIndex - 1;
					}
					else if(--selectedIndex < primaryPanel.firstIndex)
						selectedIndex = primaryPanel.count + primaryPanel.firstIndex - 1;
					
					screenDrawn = false;
					return;
				case 13://DOWN
					if(primaryPanel.mode == 0)
					{
						cursor++;
						if(cursor >= primaryPanel.firstIndex + primaryPanel.count)
							cursor = primaryPanel.firstIndex;
					}
					else if(++selectedIndex >= primaryPanel.firstIndex + primaryPanel.count)
						selectedIndex = primaryPanel.firstIndex;
					
					screenDrawn = false;
					return;
				case 14://LEFT
					if(primaryPanel.mode > 0)
					{
						primaryPanel.mode = 0;
						primaryPanel.level = 1;
						layoutItems();

						primaryPanel.dirty = 1;
						screenDrawn = false;
						return;
					}
					return;
				case 15://RIGHT

					if(primaryPanel.mode == 0)
					{
						if(primaryPanel.items[cursor].action.id == 0)
							useSelectedItem();
					}
					return;
				case 17:
				case 18:
					if(primaryPanel.mode > 0)
					{
						primaryPanel.mode = 0;
						primaryPanel.level = 1;
						layoutItems();

						primaryPanel.dirty = 1;
						screenDrawn = false;
						return;
					}
					goToScreen(0);
					return;
				case 20:
					useSelectedItem();
					return;
				}
				
				return;
			}
			else if(phase == 2 && screenDrawn)
			{
				switch(keyOrX)
				{
				case 1:
				case 18:
					goToScreen(0);
					return;
				case 12://UP
					if(cursor > 0)
					{
						cursor--;
						if(cursor < listTop)
							listTop = cursor;

						screenDrawn = false;
						return;
					}
					return;
				case 13://DOWN
					if(cursor < listCount - 1)
					{
						cursor++;
						if(cursor > (listTop + 6) - 1)
							listTop = cursor - 5;

						screenDrawn = false;
						return;
					}
					return;
				case 14://LEFT
					if(tabIndex > 0)
					{
						tabIndex--;

						buildMenu();

						screenDrawn = false;

						nameScroll = -25;

						return;
					}
					return;
				case 15://RIGHT
					if(tabIndex < partyMemberCount && partyMemberCount > 0)
					{
						tabIndex++;

						buildMenu();

						screenDrawn = false;

						nameScroll = 25;
						return;
					}
					return;
				case 17:
				case 20:
					if(statusRows[cursor].action.id > 0)
					{
						dispatchMenuItem(statusRows[cursor].action, true);
						if(statusRows[cursor].amount == 999)
							dialogKind = 0;
						
						return;
					}
					return;
				default:
					return;
				}
			}
			else if(phase == 4 && transition.dirty != 0 && transition.busy == 0)
			{
				switch(keyOrX)
				{
				case 12://UP
					transition.barWidth--;
					if(transition.barWidth < 0)
					{
						transition.barWidth = 0;
						return;
					}
					transition.dirty = 0;
					return;
				case 13://DOWN
					transition.barWidth++;
					if(transition.barWidth > transition.actionCount - 1)
					{
						transition.barWidth = transition.actionCount - 1;
						return;
					}
					transition.dirty = 0;
					return;
				case 18:
					goToScreen(0);
					return;
				case 20:
					if(transition.kind == 0)
					{
						advanceTalkPage();
						return;
					}
					confirmTalkChoice();
					return;
				}
				return;
			}
			else if(phase == 3 && screenDrawn)
			{
				switch(keyOrX)
				{
				case 3:
					nextTabSource();
					break;
				case 12:
					stepBack();
					return;
				case 13:
					stepForward();
					return;
				case 17:
				case 20:
					activateTabRow();
					return;
				case 18:
					goToScreen(0);
					return;
				}
				return;
			}
			else
			{
				if(phase == 5 && screenDrawn)
				{
					switch(keyOrX)
					{
					case 0:
					case 15://RIGHT
					{
						// Sort modes cycle 0, 1, 4, 5 and back to 0; LEFT runs the same cycle
						// backwards. Any other mode is left as it is. Resetting mapTouchState to
						// -1 drops the cell cursor.
						switch(layoutState.channel)
						{
						case 0:
							layoutState.channel = 1;
							break;
						case 1:
							layoutState.channel = 4;
							break;
						case 4:
							layoutState.channel = 5;
							break;
						case 5:
							layoutState.channel = 0;
							break;
						}
	
						selectedIndex = -1;
	
						layoutState.dirty = true;
						return;
					}
					case 10:
					case 18:
						goToScreen(0);
						return;
					case 12://UP
						if(selectedIndex > 0)
						{
							selectedIndex--;
							screenDrawn = false;
							return;
						}
						return;
					case 13://DOWN
						selectedIndex++;
						// an empty cell marks the end of the list
						if(hitAreas[selectedIndex].left == 0 && hitAreas[selectedIndex].right == 0)
						{
							selectedIndex--;
							return;
						}
	
						screenDrawn = false;
						break;
					case 14://LEFT
						switch(layoutState.channel)
						{
						case 0:
							layoutState.channel = 5;
							break;
						case 1:
							layoutState.channel = 0;
							break;
						case 4:
							layoutState.channel = 1;
							break;
						case 5:
							layoutState.channel = 4;
							break;
						}
	
						selectedIndex = -1;
	
						layoutState.dirty = true;
						return;
					case 17:
						if(layoutState.channel != 0)
						{
							clearSelection();
							changeScreen(21);
						}
						return;
					case 20:
						if(selectedIndex >= 0)
						{
							cursor = hitAreas[selectedIndex].id;
							if(cursor >= 100)
							{
								openEntry(6600, layoutState.entries[cursor - 100].code, layoutState.entries[cursor - 100].param, 0, 0, 0, true);
								return;
							}
							else
							{
								if(cursor >= 40)
									cursor = 0;
	
								openEntry(780, layoutState.entries[cursor].label, 0, 0, 0, 0, true);
								return;
							}
						}
						else
						{
							dispatchCommand(66, false);
							layoutState.phase = 1;
							return;
						}
					}
					return;
				}
				return;
			}
		}
		else if(eventType == 2)//触摸点击
		{
			switch(phase)
			{
			case 1:
			{
				if(primaryPanel.mode == 0 && y > layoutState.height || keyOrX > 82 * primaryPanel.level)
				{
					goToScreen(0);
					break;
				}
				int left = 82 * (primaryPanel.level - 1);
				int rootCount = 0;
				for(int n = 0; n < primaryPanel.itemCount; n++)
					if(primaryPanel.items[n].count == 0)
						rootCount++;
				int rootTop = layoutState.height - 25 - 7 - rootCount * 21;
				if(primaryPanel.mode > 0)
				{
					if(keyOrX <= left || keyOrX >= left + 82
							|| y <= primaryPanel.top + 25
							|| y >= primaryPanel.top + 25 + 21 * primaryPanel.count)
					{
						primaryPanel.mode = 0;
						primaryPanel.level = 1;
						layoutItems();
						primaryPanel.dirty = 1;
						screenDrawn = false;
						break;
					}
					int row = (y - primaryPanel.top - 25) / 21;
					if(row < primaryPanel.count)
					{
						selectedIndex = primaryPanel.firstIndex + row;
						useSelectedItem();
						screenDrawn = false;
					}
				}
				else if(keyOrX < 82 && y > rootTop + 25 && y < rootTop + 25 + rootCount * 21)
				{
					int row = (y - rootTop - 25) / 21;
					if(row < rootCount)
					{
						cursor = row;
						useSelectedItem();
						screenDrawn = false;
					}
				}
				return;
			}
			case 3:
				// The list column starts at 240 minus the panel scroll, and baseY anchors the rows 195
				// above layoutState.height.
				int listX = 240 - primaryPanel.width;
				int baseY = layoutState.height - 195;
				if(y < 32 && keyOrX > 180)
				{
					nextTabSource();
					break;
				}
				if(keyOrX >= listX
						&& y > baseY + 30 && y < baseY + 50)
				{
					stepBack();
					break;
				}
				if(keyOrX >= listX
						&& y > baseY + 170 && y < baseY + 190)
				{
					stepForward();
					break;
				}
				if(keyOrX >= listX
						&& y >= baseY + 50 && y <= baseY + 170)
				{
					// Six rows of 20 span baseY+50 to baseY+170. A tap exactly at baseY+170 gives row = 6, which
					// the visible check rejects because visible is at most 6.
					int row = (y - baseY - 50) / 20;
					if(row >= 0 && row < tabState.visibleRows)
					{
						tabState.selected = row;
						activateTabRow();
					}
					break;
				}

				goToScreen(0);
				break;
			case 2:
				if(y > 200)
				{
					goToScreen(0);
					return;
				}
				if(y > 82 && y < 135 && keyOrX > 136 && keyOrX < 168)
				{
					if(tabIndex > 0)
					{
						tabIndex--;
	
						buildMenu();
						screenDrawn = false;
						nameScroll = -25;
					}
					break;
				}
				if(y > 82 && y < 135 && keyOrX > 216)
				{
					if(tabIndex < partyMemberCount && partyMemberCount > 0)
					{
						tabIndex++;

						buildMenu();
						screenDrawn = false;
						nameScroll = 25;
					}
					break;
				}
				if(y > 13 && y < 33 && keyOrX > 9 && keyOrX < 95)
				{
					if(cursor > 0)
					{
						cursor--;

						if(cursor < listTop)
							listTop = cursor;

						screenDrawn = false;
					}
					break;
				}
				if(y > 160 && y < 182 && keyOrX > 50 && keyOrX < 138)
				{
					if(cursor < listCount - 1)
					{
						cursor++;
						if(cursor > (listTop + 6) - 1)
							listTop = cursor - 5;

						screenDrawn = false;
					}
					break;
				}
				if(y > 36 && y < 158 && keyOrX < 135)
				{

					int shown = 0;
					for(int slot = listTop; slot < listCount && slot < 6 + listTop; slot++)
					{
						// Rows are 20 high. A row with null text uses none of the six visible
						// slots, because shown is not advanced for it.
						int rowY = shown * 20 + 40 + (panelBottom - 208);
						if(statusRows[slot].text == null)
							continue;
						
						if(y > rowY && y < rowY + 19)
						{
							if(cursor != slot)
							{
								cursor = slot;
								screenDrawn = false;
							}
							else if(statusRows[cursor].action.id > 0)
							{
								dispatchMenuItem(statusRows[cursor].action, true);
								if(statusRows[cursor].amount == 999)
									dialogKind = 0;
							}
						}
						
						shown++;
					}
				}
				break;
			case 4:
				if(transition.busy == 0)
				{
					if(transition.kind == 0)
					{
						if(y >= 50 && y <= 220)
						{
							advanceTalkPage();
							break;
						}

						goToScreen(0);
						break;
					}
					int rowTop = choiceTop;
					int columnX = (240 - transition.width) / 2;
					if(keyOrX >= columnX
							&& keyOrX <= columnX + transition.width)
						for(int choice = 0; choice < 8 && choice < transition.actionCount; choice++)
						{
							if(y > rowTop && y < rowTop + 20)
							{
								if(transition.barWidth != choice)
								{
									transition.barWidth = choice;
									transition.dirty = 0;
								}
								else
									confirmTalkChoice();
								break;
							}
							rowTop += 20;
						}
				}

				break;
			case 5:
				if(screenDrawn)
				{
					if(y < 20)
					{
						goToScreen(0);
						break;
					}
					if(y < displayHeight - 29
							|| y > displayHeight - 5)
					{
						if(y >= 30 && y <= 54 && keyOrX >= 118)
						{
							if(keyOrX > 205)
							{
								selectTab(0);
								break;
							}
							if(keyOrX > 176)
							{
								selectTab(5);
								break;
							}
							if(keyOrX > 147)
							{
								selectTab(4);
								break;
							}

							selectTab(1);
							break;
						}
						// The scan stops at the first cell whose left is 0, or after 20 cells. Here
						// left and right bound the horizontal value and top and bottom the
						// vertical one.
						for(int n = 0; n < 20 && hitAreas[n].left != 0; n++)
						{
							if(keyOrX >= hitAreas[n].left
									&& keyOrX <= hitAreas[n].right
									&&
									y >= hitAreas[n].top
									&& y <= hitAreas[n].bottom)
							{
								cursor = hitAreas[n].id;
								if(cursor >= 100)
								{
									openEntry(6600,
											layoutState.entries[cursor - 100].code,
											layoutState.entries[cursor - 100].param,
											0, 0, 0, true);
									break;
								}

								if(cursor >= 40)
									cursor = 0;

								openEntry(780,
										layoutState.entries[cursor].label,
										0, 0, 0, 0, true);
								break;
							}
						}

					}
					else
					{
						if(keyOrX >= 8 && keyOrX <= 75 && layoutState.channel != 0)
						{
							clearSelection();
							changeScreen(21);
							openTextBox(getStringResource(36), "", 0, 100);
							
						}
						else if(keyOrX >= 88 && keyOrX <= 153)
						{
							dispatchCommand(66, false);
							layoutState.phase = 1;
						}
						else if(keyOrX >= 167 && keyOrX <= 233)
						{
							dispatchCommand(66, false);
							goToScreen(0);
						}
					}
				}
				break;
			}
		}
	}

	protected static final void layoutItems()
	{
		primaryPanel.firstIndex = 0;
		primaryPanel.count = 0;
		for(int i = 0; i < primaryPanel.itemCount; i++)
		{
			if(primaryPanel.items[i].count == primaryPanel.mode)
			{
				if(primaryPanel.firstIndex == 0 && primaryPanel.mode > 0)
					primaryPanel.firstIndex = i;
				primaryPanel.count++;
			}
		}
		if(primaryPanel.level > 1)
		{
			int rootCount = 0;
			for(int n = 0; n < primaryPanel.itemCount; n++)
			{
				if(primaryPanel.items[n].count == 0)
					rootCount++;
			}
			primaryPanel.top = layoutState.height - 25 - rootCount * 21 + cursor * 21 - 10;
			// keep the sub list above the bottom edge
			if(primaryPanel.top + primaryPanel.count * 21 + 25 > layoutState.height)
				primaryPanel.top = layoutState.height - 25 - primaryPanel.count * 21;
			return;
		}
	}

	protected static final void resetActivePanel()
	{
		primaryPanel.width = 0;
		primaryPanel.level = 1;
		primaryPanel.mode = 0;
		primaryPanel.count = 0;
		cursor = 0;
		selectedIndex = 0;
		layoutItems();
	}
	
	protected static final void buildMenu()
	{
		int row = 0;

		listCount = 0;
		cursor = 0;
		listTop = 0;

		resetAll(statusRows);

		if(tabIndex == 0)
		{
			// Tab 0 lists active items named from playerMover. Other tabs list inactive items named from
			// languages[tabIndex - 1]. Items with amount 0 or less are left out.
			titleText = formatInt(getStringResource(50), playerMover.actor.level);
			if(dialogKind > 0 && dialogKind <= 5)
			{
				statusRows[0].amount = 999;
				statusRows[0].textMode = 0;
				statusRows[0].active = 1;
				statusRows[0].itemKind = 5;
				setBounds(statusRows[0].action, 0, 0, 0, 0, 0, 0);
				statusRows[0].text = "";
				switch(dialogKind)
				{
				case 1:
					statusRows[0].action.id = 1023;
					statusRows[0].text = getStringResource(15);
					statusRows[0].action.y = dialogParam;
					break;
				case 2:
					statusRows[0].action.id = 1023;
					statusRows[0].text = getStringResource(15);
					statusRows[0].action.y = dialogParam;
					break;
				case 3:
					statusRows[0].action.id = 1171;
					statusRows[0].text = getStringResource(15);
					break;
				case 5:
					statusRows[0].action.id = 91;
					statusRows[0].text = getStringResource(15);
					statusRows[0].action.y = dialogParam;
					break;
				}
				listCount++;
				row++;
			}
			for(int k = 0; k < recordCount; k++)
			{
				if(recordSlots[k].active == 0 || recordSlots[k].amount <= 0)
					continue;
				
				statusRows[row].amount = recordSlots[k].amount;
				statusRows[row].textMode = recordSlots[k].textMode;
				statusRows[row].active = recordSlots[k].active;
				statusRows[row].itemKind = recordSlots[k].itemKind;
				statusRows[row].action = recordSlots[k].action;
				statusRows[row].text = "";
				switch(statusRows[row].textMode)
				{
				case 0:
					statusRows[row].text = recordSlots[k].text;
					break;
				case 1:
					statusRows[row].text = formatOne(recordSlots[k].text, playerMover.actor.name);
					break;
				case 2:
					statusRows[row].text = formatOne(recordSlots[k].text, playerMover.descriptions);
					break;
				case 3:
					statusRows[row].text = formatOne(recordSlots[k].text, playerMover.actor.label);
					break;
				case 4:
					statusRows[row].text = formatOne(recordSlots[k].text, playerMover.tags);
					break;
				case 5:
					statusRows[row].text = formatOne(recordSlots[k].text, playerMover.effects);
					break;
				case 6:
					statusRows[row].text = formatOne(recordSlots[k].text, playerMover.flavor);
					break;
				}
				listCount++;
				row++;
			}

			return;
		}
		titleText = formatInt(getStringResource(50), partyMembers[tabIndex - 1].actor.level);
		for(int l = 0; l < recordCount; l++)
		{
			if(recordSlots[l].active != 0 || recordSlots[l].amount <= 0)
				continue;
			
			statusRows[row].amount = recordSlots[l].amount;
			statusRows[row].textMode = recordSlots[l].textMode;
			statusRows[row].active = recordSlots[l].active;
			statusRows[row].itemKind = recordSlots[l].itemKind;
			statusRows[row].action = recordSlots[l].action;
			statusRows[row].text = "";
			switch(statusRows[row].textMode)
			{
			case 0:
				statusRows[row].text = recordSlots[l].text;
				break;
			case 1:
				statusRows[row].text = formatOne(recordSlots[l].text, partyMembers[tabIndex - 1].actor.name);
				break;
			case 2:
				statusRows[row].text = formatOne(recordSlots[l].text, partyMembers[tabIndex - 1].descriptions);
				break;
			case 3:
				statusRows[row].text = formatOne(recordSlots[l].text, partyMembers[tabIndex - 1].actor.label);
				break;
			case 4:
				statusRows[row].text = formatOne(recordSlots[l].text, partyMembers[tabIndex - 1].tags);
				break;
			case 5:
				statusRows[row].text = formatOne(recordSlots[l].text, partyMembers[tabIndex - 1].effects);
				break;
			case 6:
				statusRows[row].text = formatOne(recordSlots[l].text, partyMembers[tabIndex - 1].flavor);
				break;
			}
			listCount++;
			row++;
		}


	}

	protected static final void initTabs()
	{
		primaryPanel.width = 0;
		screenDrawn = false;
		tabState.selected = 0;
		tabState.firstIndex = 0;
		tabState.total = 0;
		tabState.scrollOffset = 0;
		if(tabState.source == 0)
		{
			for(int i = 0; i < 24; i++)
			{
				if(movers[i].actor.id != 0)
					tabState.total++;
			}
			tabState.total++;
		}
		else if(tabState.source == 1)
		{
			for(int i = 0; i < actorCount; i++)
			{
				if(actors[i].id > 0 && actors[i].kind == 2)
					tabState.total++;
			}
		}
		else if(tabState.source == 2)
		{
			for(int i = 0; i < actorCount; i++)
			{
				if(actors[i].id > 0 && actors[i].kind == 1)
					tabState.total++;
			}
		}
		tabState.visibleRows = tabState.total < 6 ? tabState.total : 6;
	}
	
	protected static final void resetMenu()
	{
		panelBottom = 0;
		stripHeight = 0;
		cursor = 0;
		overlay.offset = -50;
		listTop = 0;
		buildMenu();
	}
	
	protected static final void enterWorldMap()
	{
		if(worldMap.backdropMode > 0)
		{
			if(!loadMapData(worldMap.backdropMode, 20))
				return;

			if(!loadMap(worldMap.backdropMode))
				worldMap.backdropMode = 0;
		}
		setMapViewSize(240, displayHeight - 82 - extraHeight);
		setMapBounds(0, 32, 240, displayHeight - 50);
		worldMap.cloudImage = getObject(5191000, 84, 23);
		if(worldMap.mode == 0 || worldMap.mode == 1)
		{
			for(int i = 0; i < 12; i++)
			{
				int startX = cloudStartX[i];
				int startY = cloudStartY[i] + 250;
				int drift = cloudDrift[i];
				int cloudY = startY;
				int cloudX = startX;
				int cloud = i;
				worldMap.clouds[cloud].x = cloudX;
				worldMap.clouds[cloud].y = cloudY;
				worldMap.clouds[cloud].drift = drift;
			}

		}
		for(int k = 0; k < worldMap.nodeCount; k++)
			if(worldMap.nodes[k].id == worldMap.id)
			{
				worldMap.selectedNode = k;
				break;
			}
		worldMap.targetX = worldMap.nodes[worldMap.selectedNode].x - 120;
		worldMap.targetY = worldMap.nodes[worldMap.selectedNode].y - 130;
		setDefaultColor(0, 0, 0);
		screenDrawn = false;
	}

	protected static final void resetPanelState()
	{
		transition.pageIndex = 0;
		screenDrawn = false;
		transition.slide = 0;
		cursor = 0;
		transition.width = 20;
		clearObjectCache();
	}

	protected static final void resetInfoPanel()
	{
		transition.pageIndex = 0;
		screenDrawn = false;
		transition.slide = 0;
		cursor = 0;
		tabState.source = 0;
		clearObjectCache();
	}

	/**
	 * Синхронизировать значения прямоугольника с текущими характеристиками игрока.
	 */
	private static void updateAttributeChart() {
		final int divisor = (armingPage.level * 3) != 0 ? (armingPage.level * 3) : 1;
		final int scale = armingPage.level + 50;
		armingPage.statChart.top = ((armingPage.strength + armingPage.firstBonus) * 36 / divisor) * scale / 150;
		armingPage.statChart.bottom = ((armingPage.agility + armingPage.secondBonus) * 36 / divisor) * scale / 150;
		armingPage.statChart.left = ((armingPage.stamina + armingPage.thirdBonus) * 36 / divisor) * scale / 150;
		armingPage.statChart.right = ((armingPage.intellect + armingPage.fourthBonus) * 36 / divisor) * scale / 150;
	}
	
	protected static final void resetAttributeScreen() {
		armingPage.cursor = selected = armingPage.statChart.progress = armingPage.offset = 0;
		updateAttributeChart();
	}
	
	private static void collectSlotItems() {
		equipMenu.items = null;
		equipMenu.items = new EquipmentItem[equipMenu.units.length];
		int i = 0;
		for (int l = 0; l < 50; l++) {
			if (equipMenu.units[l].quantity > 0)
				if (equipMenu.units[l].slot == selected) {
					equipMenu.items[i] = equipMenu.units[l];
					i++;
				}

		}

		equipMenu.scrollRow = 0;
		equipMenu.itemCount = i + 1;
		scrollState.width = 0;
		equipMenu.selectedItem = 0;
	}
	
	/**
	 * Сбросить поля элемента и связанное состояние.
	 */
	protected static final void resetEquipmentScreen() {
		equipMenu.scrollRow = equipMenu.selectedItem = selected = 0;
		screenDrawn = false;
		scrollState.width = 0;
	}
	
	protected static final void updateCharacterChart() {
		int i = (characterInfo.level * 3) != 0 ? (characterInfo.level * 3) : 1;
		int j = characterInfo.level + 50;
		// Same formula as updateAttributeChart, but from the bare stats with no bonus added.
		characterInfo.statChart.top = ((characterInfo.strength * 36) / i) * j / 150;
		characterInfo.statChart.bottom = ((characterInfo.agility * 36) / i) * j / 150;
		characterInfo.statChart.left = ((characterInfo.stamina * 36) / i) * j / 150;
		characterInfo.statChart.right = ((characterInfo.intellect * 36) / i) * j / 150;
	}
	
	protected static final void resetProfilePanel() {
		characterInfo.cursor = 0;
		characterInfo.offset = 0;
		characterInfo.statChart.progress = 0;
		characterInfo.timer = 0;
		selected = 0;
		screenDrawn = false;
		pendingIndex = 0;
		scrollState.width = 0;
		if (characterInfo.job > 0)
			characterInfo.selection = -1;
		else
			characterInfo.selection = 0;
		
		if (characterInfo.type <= 8) {
			characterInfo.rowColor = backgroundPalette[characterInfo.type];
			characterInfo.shade = shadePalette[characterInfo.type];
		}
	}

	protected static final void openTalk(int targetId) {
		resetDialogState();
		transition.barWidth = transition.pageIndex = transition.slide = 0;
		transition.fadeStep = 5;
		transition.targetId = targetId;
		transition.speakerName = "";
		transition.value = 0;
		for (int i = 0; i < transition.actionCount; i++)
			if (transition.actions[i].colIndex == transition.targetId) {
				transition.value = transition.actions[i].value;
				break;
			}

		setScreen(4);
		transition.dirty = 1;
	}
	
	/**
	 * Сбросить текущий выбор.
	 */
	protected static final void clearSelection() {
		selected = selectedIndex = transition.optionCount = transition.value = 0;
		secondaryText = null;
	}
	
	/**
	 * Установить строку ввода и пометить меню для перерисовки.
	 */
	protected static final void setInputText(String input) {
		tabState.inputText = input;
		screenDrawn = false;
	}
	
	private static void clearInput() {
		tabState.inputText = null;
		secondaryText = null;
	}
	
	private static void sendChatMessage() {
		if (tabState.inputText == null || textWidth(tabState.inputText) == 0) {
			showNotice(getStringResource(82));
		} else {
			String s = "";
			if (secondaryText != null)
				s = secondaryText;
			sendCommand(260, layoutState.channel, phase == 5 ? 0 : 1, 0, transition.optionCount, transition.value, tabState.inputText, s, "", false);
		}
	}



	
	protected static final void drawChatScreen() {
		Rect rect = spareRect;
		if (!screenDrawn) {
			drawHud();
			fillRect(0, 32, 240, displayHeight - 32, 2173744);
			drawSpriteStrip(66, 150, 32, 72, 17, 512, 0, 17);
			int i;
			switch (layoutState.channel) {
			case 1:
			default:
				i = 57;
				break;

			case 4:
				i = 58;
				break;

			case 5:
				i = 59;
				break;
			}
			drawText(getStringResource(i), 163, 33, 0xb4f000);
			if (selected == 0) {
				drawGradient(0, 53, 240, 72, 0xfafa, 0);
				drawGradient(0, 125, 240, 15, 0, 0xfafa);
				drawHighlightBar(0, 52, 240, 52, 88, 0x878787, 0x878787);
			}
			drawText(getStringResource(60), 27, 56, selected != 0 ? 0xc8c8c8 : 0xffffff);
			fillRect(20, 71, 200, 63, 0xfae6b4);
			drawRectOutline(19, 70, 202, 65, 0);
			setRect(rect, 22, 73, 195, 59);
			drawWrappedText(tabState.inputText, 22, 73, rect, 0, true);
			if (selected == 1) {
				drawGradient(0, 140, 240, 67, 0xfafa, 0);
				drawGradient(0, 207, 240, 15, 0, 0xfafa);
				drawHighlightBar(0, 139, 240, 139, 83, 0x878787, 0x878787);
			}
			drawFrameBox(19, 144, 203, 74, 0x37494f, false);
			drawText(getStringResource(61), 27, 150, selected != 1 ? 0xc8c8c8 : 0xffffff);
			drawSpriteStrip(69, 25, 167, 195, 13, 0, 0, 0);
			drawSpriteStrip(69, 25, 191, 195, 13, 0, 195, 0);
			if (selected == 2) {
				drawGradient(0, 223, 240, 43, 0xfafa, 0);
				drawGradient(0, 265, 240, 10, 0, 0xfafa);
				drawHighlightBar(0, 222, 240, 222, 53, 0x878787, 0x878787);
			}
			drawFrameBox(19, 231, 203, 36, 0x37494f, false);
			drawText(getStringResource(62), 27, 242, selected != 2 ? 0xc8c8c8 : 0xffffff);
			drawFrameBox(157, 239, 56, 20, 0x202c30, false);
			if (transition.optionCount <= 0 || transition.value <= 0) {
				drawText(getStringResource(68), 65, 244, 0xffffff);
				drawText(getStringResource(63), 173, 244, 0xffffff);
			} else {
				int iconKind = transition.optionCount;
				// Kind 5 shares the icon of kind 3. The sprite x is 13*(iconKind-1)+390, so kind 1 is at
				// 390 and kind 3 at 416.
				if (iconKind == 5)
					iconKind = 3;
				drawSpriteStrip(69, 60, 243, 13, 13, 0, 13 * (iconKind - 1) + 390, 0);
				if (secondaryText != null)
					drawText(secondaryText, 75, 242, 0xffffff);
				drawText(getStringResource(64), 173, 244, 0xffffff);
			}
			drawPrompt(getStringResource(36), 22, displayHeight - 29, 0, 0xffffff, 0x32441);
			drawPrompt(getStringResource(35), 155, displayHeight - 29, 0, 0xffffff, 0x32441);
			screenDrawn = true;
			return;
		}
		if (selected == 1) {
			// мигающий курсор под выбранным символом
			int cursorX = 25 + (selectedIndex % 15) * 13 + 2;
			int cursorY = (selectedIndex > 14 ? 205 : 180) + (frameCounter / 2 % 2 != 0 ? 1 : 0);
			fillRect(26, 180, 192, 10, 0x37494f);
			fillRect(26, 205, 192, 10, 0x37494f);
			drawSpriteStrip(7, cursorX, cursorY, 9, 9, 0, 0, 0);
			drawLine(cursorX + 3, cursorY + 8, cursorX + 5, cursorY + 8, 0);
		}
		if (selected == 2) {
			int pulse = frameCounter % 20;
			if (pulse > 10)
				 pulse = 20 - pulse;
			int color = colorFromRgb(255, pulse * 20 + 55, pulse * 9);
			drawRectOutline(156, 238, 58, 22, color);
			if (pendingRequest) {
				drawFrameBox(157, 239, 56, 20, 0x202c30, true);
				if (transition.optionCount <= 0 || transition.value <= 0)
					drawText(getStringResource(63), 172, 243, frameCounter % 2 != 0 ? 0x777777 : 0xffffff);
				else
					drawText(getStringResource(64), 172, 243, frameCounter % 2 != 0 ? 0x777777 : 0xffffff);
				return;
			}
		}
	}
	
	/**
	 * Добавить символ из таблицы строк к строке ввода, если он помещается.
	 */
	private static void appendEmoticon(int index) {
		if (index >= 30) {
			return;
		} else {
			tabState.inputText = tabState.inputText == null ? getStringResource(index + 216) : (textWidth(tabState.inputText) + 6 >= 102 ? tabState.inputText : (new StringBuffer(String.valueOf(tabState.inputText))).append(getStringResource(index + 216)).toString());
			return;
		}
	}
	
	protected static final void handleChatComposeInput(int type, int x, int y) {
		if (pendingRequest)
			return;
		if (!screenDrawn)
			return;
		if (type == 0) {
			switch (x) {
			case 20:
				if (selected == 0) {
					openTextBox(getStringResource(36), tabState.inputText == null ? "" : tabState.inputText, 0, 50);
					return;
				}
				if (selected == 1) {
					appendEmoticon(selectedIndex);
					screenDrawn = false;
					return;
				}
				if (selected == 2) {
					if (transition.optionCount == 0 || transition.value == 0) {
						dispatchCommand(67, true);
						return;
					} else {
						transition.optionCount = transition.value = 0;
						secondaryText = null;
						screenDrawn = false;
						return;
					}
				}
				break;

			case 17:
				// The screen closes whether or not sendChatMessage sent anything, and the input is
				// cleared afterwards.
				sendChatMessage();
				setScreen(0);
				pushScreen(7);
				clearInput();
				break;

			case 15:
				if (selected == 1 && selectedIndex < 29)
					selectedIndex++;
				break;

			case 13:
				if (selected == 1) {
					if (selectedIndex < 15) {
						selectedIndex += 15;
						break;
					}
					selected = 2;
					screenDrawn = false;
				} else {
					selected++;
					if (selected > 2)
						selected = 2;
					screenDrawn = false;
				}
				break;

			case 14:
				if (selected == 1 && selectedIndex > 0)
					selectedIndex--;
				break;

			case 12:
				if (selected == 1) {
					if (selectedIndex > 14) {
						selectedIndex -= 15;
						break;
					}
					selected = 0;
					screenDrawn = false;
				} else {
					selected--;
					if (selected < 0)
						selected = 0;
					screenDrawn = false;
				}
				break;

			case 18:
				setScreen(0);
				pushScreen(7);
				clearInput();
				break;
			}
			return;
		}
		if (type == 2) {
			if (y > displayHeight - 32 && x > 150) {
				setScreen(0);
				pushScreen(7);
				clearInput();
				return;
			}
			if (y > displayHeight - 32 && x < 90) {
				sendChatMessage();
				pushScreen(7);
				clearInput();
				return;
			} else if (x > 18 && x < 220 && y > 75 && y < 133) {
				selected = 0;
				openTextBox(getStringResource(36), tabState.inputText == null ? "" : tabState.inputText, 0, 50);
				screenDrawn = false;
				return;
			} else if (y > 140 && y < 220) {
				boolean flag = false;
				if (x > 25 && x < 220) {
					if (y > 162 && y < 186) {
						selectedIndex = (x - 25) / 13;
						flag = true;
					} else
					if (y > 186 && y < 212) {
						selectedIndex = (x - 25) / 13 + 15;
						flag = true;
					}
				}
				if (flag) {
					appendEmoticon(selectedIndex);
					screenDrawn = false;
				}
				if (selected != 1) {
					selected = 1;
					screenDrawn = false;
					return;
				}
			} else if (y > 225 && y < 270) {
				if (x > 157 && x < 213 && y > 239 && y < 259) {
					if (transition.optionCount == 0 || transition.value == 0) {
						dispatchCommand(67, true);
						selected = 2;
						screenDrawn = false;
						return;
					} else {
						transition.optionCount = transition.value = 0;
						secondaryText = null;
						screenDrawn = false;
						return;
					}
				}
				if (selected != 2) {
					selected = 2;
					screenDrawn = false;
					return;
				}
			}
		}
	}
}
