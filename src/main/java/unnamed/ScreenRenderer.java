package unnamed;

/**
 * Static drawing helpers for panels, bars, menus and list screens.
 */
public final class ScreenRenderer extends GameScreen {
    private static int cursorIndex;
    private static int cursorOffset;
    private static int cursorLimit;
    private static EffectSlot[] effectSlots;
    private static final int[] menuColumnX;
    private static final int[] menuRowY;
    private static final int[] rankColors;
    private static final int[] spriteOffsetsX;
    private static final int[] spriteOffsetsY;
    private static final int[] pathX;
    private static final int[] pathY;
    private static final int[] pathFrames;
    private static final int[] backgroundPalette;
    private static final int[] borderPalette;

    static {
        int poolSize = 128;
        // 128 effect slots are created up front.
        EffectSlot[] slots = new EffectSlot[128];
        for (int i = 0; i < 128; i++) {
            slots[i] = new EffectSlot();
        }
        effectSlots = slots;
        menuColumnX = new int[]{24, 58, 105, 140, 183, 216};
        menuRowY = new int[]{220, 246, 272};
        rankColors = new int[]{9868950, 64000, 16448000, 16384000};
        spriteOffsetsX = new int[]{6, 67, 2, 37, 70, 35};
        spriteOffsetsY = new int[]{42, 66, 79, 99, 119, 169};
        // pathX, pathY and pathFrames are parallel. The last six x and frame values repeat the
        // first six.
        pathX = new int[]{190, 9, 55, -20, 174, 124, 190, 9, 55, -20, 174, 124};
        pathY = new int[]{40, 77, 95, 150, 188, 200, 250, 270, 273, 300, 330, 350};
        pathFrames = new int[]{11, 1, 2, 1, 11, 12, 11, 1, 2, 1, 11, 12};
        // Index 0 is left at zero.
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
        borderPalette = new int[]{4210752, 6250335, 2040148, 6701159, 4484157, 4548971, 8216640, 8603463, 7497041, 4480094};
    }

    // Fills the part of the bar that lies right of clipLeft.
    private static void drawClippedBar(int clipLeft, int left, int top, int width, int height, int color) {
        // Nothing is drawn when clipLeft is past the right edge. Example: left 10, width 20,
        // clipLeft 15 fills x 15 with width 15.
        if (clipLeft <= left + width) {
            if (clipLeft > left) {
                fillRect(clipLeft, top, width - (clipLeft - left), height, color);
            } else {
                fillRect(left, top, width, height, color);
            }
        }
    }

    protected final static void fillTiled(int imageId, int x, int y, int width, int height, int tileWidth, int offsetX, int flags) {
        int currentX = x;
        // Only offsets larger than a tile are wrapped. Example: tile 32, offset 40 becomes 8,
        // giving a 24-wide partial tile from source x 8 before the full tiles.
        if (offsetX > tileWidth) {
            offsetX %= tileWidth;
        }

        if (offsetX != 0) {
            drawTexture(imageId, x, y, tileWidth - offsetX, height, flags, offsetX, 0);
            currentX = x + (tileWidth - offsetX);
        }

        for (; currentX < x + width; currentX += tileWidth) {
            // The final tile is cut to what is left of width, so nothing is drawn past x + width.
            if (currentX + tileWidth < x + width) {
                drawTexture(imageId, currentX, y, tileWidth, height, flags, 0, 0);
            } else {
                drawTexture(imageId, currentX, y, x + width - currentX, height, flags, 0, 0);
            }
        }
    }

    private static void drawGlow(int centerX, int centerY, int radius, int unused) {
        int colorStep = 0;
        ColorTint packedColor = unpackColor(highlightColor, 256);

        // Brightness rises and falls over a 15-tick cycle.
        int pulse = (tickCount % 15) < 8 ? 100 + (tickCount % 15) * 20 : 100 + (15 - (tickCount % 15)) * 20;
        for (int i = 0; i < 18; i++) {
            // Once pulse - i*10 is no longer positive, colorStep keeps its last positive value
            // instead of dropping to zero.
            if (pulse - i * 10 > 0) {
                colorStep = pulse - i * 10;
            }

            int glowColor = packRgb(
                    packedColor.red != 0 ? colorStep : 250,
                    packedColor.green != 0 ? 250 - colorStep : 0,
                    packedColor.blue != 0 ? colorStep : 0
            );

            // Each pass draws a diamond outline i pixels from the centre, so 18 nested rings.
            drawLine(centerX - i, centerY, centerX, centerY - i, glowColor);
            drawLine(centerX + i, centerY, centerX, centerY - i, glowColor);
            drawLine(centerX + i, centerY, centerX, centerY + i, glowColor);
            drawLine(centerX - i, centerY, centerX, centerY + i, glowColor);
        }
    }

    protected final static void drawGradient(int x, int y, int width, int height, int fromColor, int toColor) {
        ColorTint from = unpackColor(highlightColor, fromColor);
        ColorTint to = unpackColor(shadowColor, toColor);

        int redStart = from.red;
        int greenStart = from.green;
        int blueStart = from.blue;
        int redEnd = to.red;
        int greenEnd = to.green;
        int blueEnd = to.blue;
        // Colours run in fixed point with 3 fractional bits, so a change smaller than one per row
        // still adds up. Example: red 0 to 100 over 200 rows steps 800/200 = 4 eighths, half a
        // level per row.
        int redValue = redStart << 3;
        int greenValue = greenStart << 3;
        int blueValue = blueStart << 3;
        // height must be nonzero or this divides by zero. The step is added before the first row
        // is drawn, and truncation can leave the last row short of toColor.
        int redStep = ((redEnd << 3) - redValue) / height;
        int greenStep = ((greenEnd << 3) - greenValue) / height;
        int blueStep = ((blueEnd << 3) - blueValue) / height;
        for (int row = 0; row < height; row++) {
            redValue += redStep;
            greenValue += greenStep;
            blueValue += blueStep;
            drawLineRgb(x, y + row, x + width, y + row, redValue >> 3, greenValue >> 3, blueValue >> 3);
        }
    }

    private static void drawShadedBar(int x, int y, int width, int height, int color, int ticks, int spread, boolean centered) {
        ColorTint packedColor = unpackColor(highlightColor, color);
        int r = packedColor.red;
        int g = packedColor.green;
        int b = packedColor.blue;
        int step = 0;
        // Brightness drops by spread/(width+1) per line, at least 1. Example: width 76, spread 390
        // gives 5 per line.
        int falloff = spread / (width + 1);
        int lineCount = height;
        int phase = ticks % 1024;
        if (falloff == 0) {
            falloff = 1;
        }

        int pulse;
        if (phase % 15 < 8) {
            pulse = 100 + (phase % 15) * 20;
        } else {
            pulse = 100 + (15 - (phase % 15)) * 20;
        }

        // Centred mode draws a full-brightness middle column, then fades pairs of columns outward.
        // Otherwise rows fade upward from the bottom edge.
        if (centered) {
            lineCount = width / 2;
            drawLineRgb(x + lineCount, y, x + lineCount, y + height, r != 0 ? pulse : 0, g != 0 ? pulse : 0, b != 0 ? pulse : 0);
        }

        for (int i = 0; i < lineCount; i++) {
            if (pulse - i * falloff > 0) {
                step = pulse - i * falloff;
            }

            if (centered) {
                drawLineRgb(x + width / 2 + i, y, x + width / 2 + i, y + height, r != 0 ? step : 0, g != 0 ? step : 0, b != 0 ? step : 0);
                drawLineRgb(x + width / 2 - i, y, x + width / 2 - i, y + height, r != 0 ? step : 0, g != 0 ? step : 0, b != 0 ? step : 0);
            } else {
                drawLineRgb(x, y + height - i, x + width, y + height - i, r != 0 ? step : 0, g != 0 ? step : 0, b != 0 ? step : 0);
            }
        }
    }

    private static void drawShadedBarDefault(int x, int y, int width, int height, int color) {
        drawShadedBar(x, y, width, height, color, tickCount, 390, true);
    }

    protected final static void drawShadedPanel(int x, int y, int width, int height, int color, int ticks) {
        drawShadedBar(x, y, width, height, color, ticks, 390, true);
    }

    private static void drawHeaderBar(int x, int y, int width, int srcY) {
        // The blend line is needed only when the two 50-pixel caps leave a gap.
        if (width > 100) {
            drawBlendLine(x + 50, y, x + width - 50, y, 1, 6_410_705, 8_912_892);
        }

        drawTexture(18, x, y, 50, 2, 0, 0, srcY);
        drawTexture(18, x + width - 50, y, 50, 2, 256, 0, srcY);
    }

    private static void drawTitleBar(int x, int y, int width) {
        int right = width - 42 + x;
        drawBlendLine(x, y, right, y, 1, 1_383_455, 10_277_349);
        drawBlendLine(x, y + 2, right, y + 2, 1, 5_665_407, 3_820_370);
        drawBlendLine(x, y + 4, right, y + 4, 1, 922_132, 1_844_520);
        drawTexture(3, x, y, 42, 6, 0, 0, 0);
        drawTexture(3, right, y, 42, 6, 256, 0, 0);
    }

    private static void drawFramedArea(int x, int y, int width, int height, int fillColor) {
        // Always spans x 0 to 240. The lower title bar ends flush with y + height.
        fillRect(0, y, 240, height, fillColor);
        drawTitleBar(0, y, 240);
        drawTitleBar(0, height - 6 + y, 240);
    }

    private static void drawFooterStrips(int x, int topY, int bottomY) {
        drawImage(23, x, topY, 0, 0, 0);
        drawImage(23, x, bottomY, 512, 0, 0);
    }

    private static void drawScrollPanel(int x, int y, int width, int height, int fullWidth) {
        // n2 is the part of the full panel hidden left of x. n4 is where the 42-pixel right cap
        // starts, and n3 is how much that cap is trimmed when width is under 42.
        int n2 = fullWidth - width;
        int n3 = 42 - width;
        int n4 = width - 42;
        int n6 = y + height - 20;
        if (n3 < 0) {
            n3 = 0;
        }

        if (n4 < 0) {
            n4 = 0;
        }

        if (width > 42) {
            drawTexture(3, x, y, 42 - (n2 + 1), 27, 0, n2 + 1, 0);
            drawTexture(3, x, n6, 42 - (n2 + 1), 20, 0, n2 + 1, 27);
        }

        drawTexture(3, x + n4, y, 42 - n3, 27, 256, 0, 0);
        drawTexture(3, x + n4, n6, 42 - n3, 20, 256, 0, 27);
        // The body sits between the 27-pixel top and 20-pixel bottom caps, so height should be at
        // least 47. Every column is clipped at x.
        drawClippedBar(x, x - n2, y + 27, 2, height - 47, 12_042_681);
        drawClippedBar(x, x + 2 - n2, y + 27, fullWidth - 4, height - 47, 2_173_744);
        drawClippedBar(x, x + fullWidth - 3 - n2, y + 27, 2, height - 47, 12_042_681);
        drawClippedBar(x, x + fullWidth - 1 - n2, y + 27, 1, height - 47, 1_844_520);
    }

    private static void drawItemSlot(int index, int x, int y, TextFont font) {
        drawShadedBarDefault(x + 2, y + 1, 76, 16, 240);
        drawBlendLine(x + 2, y, x + 82 - 4, y, 17, 7_829_367, 7_829_367);
        drawStringWithFont(inventory.items[index].label, x + 16, y + 4, font, 0);
        // Drawn one pixel up-left of the black copy above, so the black copy shows as a shadow.
        // Kind 99 is greyed.
        drawStringWithFont(inventory.items[index].label, x + 15, y + 3, font, inventory.items[index].kind == 99 ? 7_829_367 : 16_433_152);
        if (inventory.items[index].link.value == 0) {
            drawIcon(24, 71, y + 5, 0, 0, 0);
        }
    }

    private static void drawItemIcon(MessageSlot messageSlot, int x, int y, TextFont font) {
        int n;
        // Slots with no label are skipped entirely.
        if (messageSlot == null || messageSlot.label == null) {
            return;
        }

        switch (messageSlot.kind) {
            case 1: {
                n = 16_409_700;
                break;
            }
            case 2: {
                n = 16_448_100;
                break;
            }
            case 3: {
                n = 6_579_450;
                break;
            }
            case 99: {
                n = 6_579_300;
                break;
            }
            default: {
                n = 16_777_215;
            }
        }

        drawStringWithFont(messageSlot.label, x, y, font, n);
    }

    private static void drawInventoryPanel2() {
        int n2 = inventory.level;
        // Submenu column x. Example: level 2 gives 82, right of the root column.
        int n3 = 82 * (inventory.level - 1);
        int n4 = 0;
        // Commits one frame at alpha 200, then resets alpha. The flag is cleared, so this happens
        // once per request.
        if (inventory.needsFade != 0) {
            fadeAlpha = 200;
            commitFrame();
            fadeAlpha = 0;
            inventory.needsFade = 0;
        }

        if (inventory.level > 1) {
            int n5 = inventory.submenuY;
            int n6 = inventory.visibleCount * 21 + 25 + 7;
            int n7 = inventory.visibleCount;
            drawScrollPanel(n3, n5, 82, n6, 82);
        }

        for (int i = 0; i < inventory.itemCount; ++i) {
            if (inventory.items[i].parent == 0) {
                ++n4;
            }
        }

        // Places the root list so its bottom meets layout.bottom. Each row is 21 pixels, plus 25
        // above and 7 below.
        int n8 = layout.bottom - 25 - 7 - n4 * 21;
        drawScrollPanel(0, n8, 82, n4 * 21 + 25 + 7, 82);
        if (inventory.level > 1) {
            for (int i = inventory.firstVisible; i < inventory.firstVisible + inventory.visibleCount; ++i) {
                drawItemIcon(inventory.items[i], n3 + 12, inventory.submenuY + 25 + (i - inventory.firstVisible) * 21 + 3, defaultFont);
            }
        }

        // The root list is taken as the first n4 entries, where n4 is the number of entries with
        // parent 0.
        for (int i = 0; i < n4; ++i) {
            if (inventory.items[i].label != null) {
                drawItemIcon(inventory.items[i], 12, n8 + 25 + i * 21 + 3, defaultFont);
                if (inventory.items[i].link.value == 0) {
                    drawIcon(24, 71, n8 + 25 + i * 21 + 5, 0, 0, 0);
                }
            }
        }

        // Drawn last so the active root slot sits on top of the plain root rows.
        if (inventory.level > 1) {
            drawItemSlot(activeIndex, 0, n8 + 25 + activeIndex * 21, defaultFont);
        }
    }

    protected final static void drawLabelButton(String text, int x, int y, int width, int pressed, int textColor, int outlineColor) {
        int n2 = 14;
        if (pressed != 0) {
            n2 = 15;
        }

        // Wide buttons use two 33-pixel caps with 10-pixel middle pieces. The right cap is drawn
        // last, so it covers any overrun.
        if (width > 66) {
            drawImage(n2, x, y, 0, 0, 0);
            for (int i = 33; i < width - 33; i += 10) {
                drawTexture(n2, x + i, y, 10, 17, 0, 23, 0);
            }

            drawImage(n2, x + width - 33, y, 256, 0, 0);
        } else {
            drawSprite(n2, x, y, width / 2, 17, 0, 0, 0);
            drawSprite(n2, x + width / 2, y, width / 2, 17, 256, 0, 0);
        }

        drawLabel(text, x + width / 2, y + 2, textColor, outlineColor);
    }

    private static int min(int a, int b) {
        if (a > b) {
            return b;
        }

        return a;
    }

    private static void drawBevelStep(ListEntry listEntry, int x, int y) {
        // Progress stops growing at 42, so each arm's length is capped by both progress and its
        // own limit.
        if (listEntry.progress >= 42) {
            return;
        }

        int top = min(listEntry.progress, listEntry.top);
        int bottom = min(listEntry.progress, listEntry.bottom);
        int left = min(listEntry.progress, listEntry.left);
        int right = min(listEntry.progress, listEntry.right);
        drawLine(x - left, y, x, y - top, 16_441_423);
        drawLine(x, y - top, x + right, y, 16_423_936);
        drawLine(x, y + bottom, x + right, y, 15_684_608);
        drawLine(x - left, y, x, y + bottom, 16_423_936);
        listEntry.progress++;
    }

    private static void drawBevelRepeat(ListEntry listEntry, int x, int y) {
        // Replays the bevel from zero up to the stored progress so the whole shape is redrawn.
        // Progress ends where it started, or at 42 if it was higher.
        int n3 = listEntry.progress;
        listEntry.progress = 0;
        for (int i = 0; i < n3; i++) {
            drawBevelStep(listEntry, x, y);
        }
    }

    private static void drawBottomBar(int textColor, int shadeColor, int height, String left, String right) {
        fillBand(0, height - 26, 26);
        drawTexture(4, 0, viewHeight - height + 4, 120, 22, 512, 0, 13);
        drawTexture(4, 120, viewHeight - height + 4, 120, 22, 1024, 0, 13);
        drawLine(73, viewHeight - height - 1, 73, viewHeight - height + 21, 1_055_777);
        drawLine(74, viewHeight - height, 74, viewHeight - height + 22, 6_647_912);
        drawLine(167, viewHeight - height - 1, 167, viewHeight - height + 21, 1_055_777);
        drawLine(168, viewHeight - height, 168, viewHeight - height + 22, 6_647_912);
        // Labels are drawn only when the bar is at its full 26-pixel height.
        if (height == 26) {
            drawTextAt(left, 32, viewHeight - 20, textColor, shadeColor);
            drawTextAt(right, 208, viewHeight - 20, textColor, shadeColor);
        }
    }

    private static void drawMainMenu() {
        fillRect(79, 27, 40, 13, 2_173_744);
        drawValueAt(state.counter, 79, 27, 16_777_215);
        drawDirectionPad(128, 93);
        drawString(getStringResource(91), 176, 94, 16_711_680);
        drawString(getStringResource(94), 176, 185, 16_711_680);
        drawString(getStringResource(92), 127, 139, 16_711_680);
        drawString(getStringResource(93), 222, 139, 16_711_680);
        updateDisplayRect();
        drawBevelRepeat(state.highlight, 182, 146);
    }

    private static void drawStarRating(int n, int n2, int n3) {
        int n4;
        // Only the last digit counts. 1..3 pick 25-pixel rows of the texture, and 0 shares the
        // first row. 4..9 and negative values draw nothing. Example: 12 picks source y 25.
        if ((n4 = n % 10) > 0 && n4 <= 3) {
            drawTexture(27, n2, n3, 48, 25, 0, 0, n4 * 25 - 25);
        } else if (n4 == 0) {
            drawTexture(27, n2, n3, 48, 25, 0, 0, 0);
        }
    }

    private static void drawPlayerPanel() {
        fillRect(128, 30, 110, 142, 0);
        if (session != null) {
            drawGradient(0, 30, 127, 142, 0, blendWithBackground(session.altRowColor, 3_289_650));
        }

        drawLine(0, 29, 240, 29, 7_829_367);
        drawFrame(1, 31, 125, 110);
        drawFramedArea(0, 142, 240, viewHeight - 167, session.rowColor);
        if (session.portraitId > 0) {
            drawPortrait(session.portraitId, 5, 33);
            drawBadgeIcon(session.portraitId);
        } else {
            drawImage(20, 5, 33, 0, 0, 0);
        }

        drawString(session.name, 57, 40, 16_776_960);
        drawStarRating(session.rating, 58, 72);
        drawNumberAt(session.points, 109, 78);
    }

    private static void fillBarRows(int x, int y, int width, int height, int srcX, int unused) {
        drawTexture(29, x, y, width, 11, 0, 0, 0);
        drawTexture(29, x, 11 + y, width, 11, 512, 0, 0);
        drawTexture(29, width + x, y, width, 11, 0, srcX, 0);
        drawTexture(29, width + x, y + 11, width, 11, 512, srcX, 0);
    }

    private static void drawListScreen() {
        // Example: viewHeight 320 gives (320-176)/16 = 9 rows.
        int visibleRows = (viewHeight - 176) / 16;
        String title;
        drawString(title = formatText(getStringResource(258), session.titleValue), 57, 56, 16_776_960);
        drawString(getStringResource(101), 6, 91, 16_776_960);
        drawIntAt(session.amount, 36, 91, 16_776_960);
        // rank is range-checked before indexing rankColors and the four strings from 53.
        if (session.rank >= 0 && session.rank <= 3) {
            drawString(getStringResource(53 + session.rank), 88, 94, rankColors[session.rank]);
        }

        fillBarRows(18, 111, 45, 11, 27, 0);
        drawValue(session.statValue, 62, 115, 16_777_215);
        // Rows needed for four badges each, rounded up. Example: 9 badges give 3 rows.
        int badgeRows = session.badgeCount / 4 + (session.badgeCount % 4 != 0 ? 1 : 0);
        if (session.badgeCount > 0) {
            for (int row = session.scrollRow; row <= badgeRows; ++row) {
                // Shift binds looser than minus, so this is (row - scrollRow) * 16 and the first
                // visible list row always lands at y 148.
                int rowY = 148 + (row - session.scrollRow << 4);
                int rowColor = blendWithBackground(session.rowColor, 3_289_650);
                if (row % 2 != 0) {
                    rowColor = blendWithBackground(session.altRowColor, 3_289_650);
                }

                fillRect(0, rowY, 240, 16, rowColor);
                drawLine(58, rowY + 1, 58, rowY + 15, 12_281_703);
                drawLine(116, rowY + 1, 116, rowY + 15, 12_281_703);
                drawLine(174, rowY + 1, 174, rowY + 15, 12_281_703);

                // Four badges per row.
                for (int n5 = row << 2; n5 < (row << 2) + 4 && n5 < session.badgeCount; ++n5) {
                    // Columns are 58 pixels wide, and each value is centred 29 pixels in.
                    drawValue(session.badges[n5].id, n5 % 4 * 58 + 29, rowY + 2, 16_777_215);
                }
            }
        }

        if (session.entryCount > 0) {
            for (int row = 0; row < visibleRows; ++row) {
                int rowY = 148 + (row << 4);
                // List rows below badgeRows belong to badges. Entries follow, indexed by list row
                // minus badgeRows.
                if (row + session.scrollRow >= badgeRows) {
                    if (row % 2 != 0) {
                        fillRect(0, rowY, 240, 16, session.rowColor);
                    } else {
                        fillRect(0, rowY, 240, 16, session.altRowColor);
                    }

                    if (row + session.scrollRow - badgeRows < session.entryCount) {
                        drawItemImage(session.entries[row + session.scrollRow - badgeRows].label, session.entries[row + session.scrollRow - badgeRows].kind, 20, rowY + 2, defaultFont);
                        if (session.entries[row + session.scrollRow - badgeRows].link.value > 0) {
                            drawIcon(24, 200, rowY + 4, 256, 0, 0);
                        }
                    }
                }
            }
        }

        // The scrollbar appears only when badge rows plus entries exceed visibleRows.
        if (session.entryCount > visibleRows - badgeRows) {
            // The track length is 117 + scrollOffset. Thumb position and length are scaled by
            // scrollRow and visibleRows out of all rows (badge rows plus entries). Example: track
            // 117, 20 rows, visibleRows 9, scrollRow 5 gives thumbY 117*5/20+160 = 189 and length
            // 117*9/20 = 52.
            int thumbY = (117 + scrollOffset) * session.scrollRow / (session.entryCount + badgeRows) + 160;
            int n6 = (117 + scrollOffset) * visibleRows / (session.entryCount + badgeRows);
            // Clamp so the thumb's bottom never passes the top of the lower arrow sprite at
            // viewHeight - 43.
            if (thumbY > viewHeight - 43 - n6) {
                thumbY = viewHeight - 43 - n6;
            }

            fillRect(231, 160, 9, viewHeight - 203, 0);
            drawSprite(34, 231, 147, 9, 13, 0, 0, 0);
            drawSprite(34, 231, viewHeight - 43, 9, 13, 512, 0, 0);
            // Long thumbs get two 22-pixel caps with a plain middle of length minus 44; shorter
            // ones are drawn as two halves.
            if (n6 > 44) {
                int n7 = n6 - 44;
                fillRect(231, thumbY + 22, 9, n7, 0);
                drawLine(231, thumbY + 22, 231, thumbY + 22 + n7, 15_062_739);
                drawLine(239, thumbY + 22, 239, thumbY + 22 + n7, 9_013_118);
                drawSprite(34, 231, thumbY, 9, 22, 0, 0, 13);
                drawSprite(34, 231, thumbY + n6 - 22, 9, 22, 512, 0, 13);
            } else {
                drawSprite(34, 231, thumbY, 9, n6 / 2, 0, 0, 13);
                drawSprite(34, 231, thumbY + n6 - 22, 9, n6 / 2, 512, 0, 13);
            }

            drawTexture(32, 86, viewHeight - 30 + 8 + 4, 32, 10, 0, 0, 10);
            drawTexture(32, 122, viewHeight - 30 + 8 + 4, 32, 10, 1024, 0, 10);
        }
    }

    private static void drawArrowButtons() {
        // Offset 112 - slideOffset, so at slideOffset 112 the labels sit 2 pixels right of the
        // main menu's.
        drawString(getStringResource(91), 178 + (112 - session.slideOffset), 34, 16_711_680);
        drawString(getStringResource(94), 178 + (112 - session.slideOffset), 123, 16_711_680);
        drawString(getStringResource(92), 129 + (112 - session.slideOffset), 77, 16_711_680);
        drawString(getStringResource(93), 224 + (112 - session.slideOffset), 77, 16_711_680);
    }

    private static void drawStatusLine(int x, int y) {
        // The left label is dropped when a selection is set and it is negative or its link value
        // is not positive. The negative test runs first, so a negative index is never used.
        if (session.selectedEntry != -1 && (session.selectedEntry < 0 || session.entries[session.selectedEntry].link.value <= 0)) {
            drawBottomBar(16_777_215, 0, session.barHeight, "", getStringResource(35));
        } else {
            drawBottomBar(16_777_215, 0, session.barHeight, getStringResource(34), getStringResource(35));
        }
    }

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
        if (state.mode == 0) {
            drawString(getStringResource(100), 122, 270, 16_777_215);
        }

        drawString(getStringResource(84), 8, 28, 16_776_960);
        drawPortrait(state.portraitId, 128, 32);
        drawIconAt(state.score, 205, 37, 16_772_608);
        drawStarRating(state.rating, 182, 57);
    }
}
