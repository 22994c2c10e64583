package unnamed;

// Screen rendering for the level select, play and result screens
public final class ScreenRenderer extends GameScreen {

    private static final int[] buttonX;
    private static final int[] buttonY;
    private static final int[] layoutX;
    private static final int[] layoutY;
    private static final int[] layoutOffsets;

    /** Draw the level select screen */
    protected static final void drawLevelSelect() {
        Rect clip = clipRect;
        if (levelList == null) {
            return;
        }

        // Everything is drawn once. After that only the changing parts are redrawn over the
        // previous frame, until screenDrawn is cleared again.
        if (!screenDrawn) {
            // ===== Full init =====
            fillRect(0, 0, 240, viewWidth, 0);
            drawBanner(-5, 0, 512);
            drawOverlay(15);
            drawImage(36, 53, 20, 0, 0, 0);
            drawEdge(-13, 217, 13);
            drawDivider(0, 45, 3);
            fillRect(0, 48, 240, 194, 0);
            drawBanner(-20, 245, 512);
            drawDivider(0, 242, 3);
            drawSideBar(-13, 217, 242);
            drawBanner(-20, viewWidth - 26, 0);

            // Title
            drawCenteredText(getText(43), 120, 25, 0xFFFF00);

            drawLabelButton(getText(44), 79, 290 + yOffset, 85, 1, 0xFFFFFF, 0x783200);

            // Up to 5 visible entries, starting at the scroll position
            for (int index = levelList.firstVisible; index < levelList.count && index < levelList.firstVisible + 5; index++) {
                ColorTint tint = colorTint;
                int rowY = (index - levelList.firstVisible) * 38 + 50;
                if (selectedIndex != index) {
                    drawRegion(79, 0, rowY, 62, 37, 256, 0, 17);
                    for (int part = 0; part < 5; part++) {
                        drawRegion(79, 62 + part * 27, rowY, 27, 37, 0, 0, 17);
                    }
                    drawRegion(79, 178, rowY, 62, 37, 0, 0, 17);
                    drawEntryText(levelList.entries[index].label, 120, rowY + 12, levelList.entries[index].labelColor, 0);
                } else {
                    // Selected entry
                    drawRegion(67, 0, rowY, 62, 37, 256, 0, 17);
                    for (int part = 0; part < 5; part++) {
                        drawRegion(67, 62 + part * 27, rowY, 27, 37, 0, 0, 17);
                    }
                    drawRegion(67, 178, rowY, 62, 37, 0, 0, 17);
                    drawRegion(67, 30, rowY + 9, 66, 17, 0, 0, 0);
                    // The selected label sits one pixel higher, matching the incremental redraw
                    // below.
                    drawEntryText(levelList.entries[index].label, 120, rowY + 12 - 1, levelList.entries[index].labelColor, 0);
                }
            }

            // Page arrows and page number
            if (levelList.count > 5) {
                // The arrows and page number appear only when there is more than one page.
                drawRegion(32, 50, 253 + yOffset, 32, 10, 1792, 0, 10);
                drawRegion(32, 180, 253 + yOffset, 32, 10, 768, 0, 10);
                String page;
                // The current page is selectedIndex / 5 + 1, and the page count is count / 5
                // rounded up. Example: 12 entries at index 7 gives page 2 of 3.
                drawOutlineText(page = formatPair(getText(78), selectedIndex / 5 + 1, levelList.count / 5 + (levelList.count % 5 > 0 ? 1 : 0)), 120, 262 + yOffset, 0xFAA000);
            }

            drawOutlineText(getText(35), 208, viewWidth - 20, 0xC8C8C8);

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
        int rowY = (selectedIndex - levelList.firstVisible) * 38 + 50;
        if (levelList.cursorSlide < 120) {
            // The cursor eases toward 126 by a sixth of the remaining gap and stops once it
            // reaches 120. Below 120 the gap is at least 7, so each step adds at least 1 and the
            // slide never stalls. Example: 0 → 21 → 38 → 52, and 119 → 120.
            levelList.cursorSlide += (126 - levelList.cursorSlide) / 6;
        }
        drawRegion(67, 0, rowY, 62, 37, 256, 0, 17);
        for (int part = 0; part < 5; part++) {
            drawRegion(67, 62 + part * 27, rowY, 27, 37, 0, 0, 17);
        }
        drawRegion(67, 178, rowY, 62, 37, 0, 0, 17);
        drawRegion(67, 30, rowY + 9, 66, 17, 0, 0, 0);
        drawRegion(67, 120 + levelList.cursorSlide - 80, rowY + 9, 54, 15, 0, 0, 54);
        drawEntryText(levelList.entries[selectedIndex].label, 120, rowY + 11, levelList.entries[selectedIndex].labelColor, 0);
    }

    /** Draw two-part frame at the given position */
    private static void drawPanelFrame(int x, int y) {
        drawImage(48, x, y, 256, 0, 0);
        drawImage(48, x + 42, y, 0, 0, 0);
    }

    /** Draw the growing bar box whose width follows the transition */
    private static void drawProgressBar2() {
        // The width is capped at 142 and the box is centred on x = 161, so at full width it spans
        // 90..232. The three inner fills are inset 3, 9 and 12 pixels on each side.
        int n = transition.barWidth;
        if (n > 142) n = 142;
        int half = n / 2;
        fillRect(161 - half + 3, 79, n - 6, 41, 0x501101);
        fillRect(161 - half + 9, 81, n - 18, 37, 0x651600);
        fillRect(161 - half + 12, 83, n - 24, 33, 0x801900);

        drawRect(161 - half, 76, n, 47, rgb(209, 167, 159));
        drawRect(161 - half + 1, 77, n - 2, 45, rgb(112, 69, 81));
        drawRect(161 - half + 2, 78, n - 4, 43, rgb(52, 63, 64));

        // Corner pieces
        drawRegion(29, 161 - half, 76, 25, 17, 0, 0, 0);
        drawRegion(29, 161 - half, 76 + 30, 25, 17, 512, 0, 0);
        drawRegion(29, half + 161 - 25, 76, 25, 17, 0, 47, 0);
        drawRegion(29, half + 161 - 25, 76 + 30, 25, 17, 512, 47, 0);
    }

    /** Draw the play screen */
    protected static final void drawPlayScreen() {

        // The tick wraps at 50000 to keep it bounded. Doubled, it is the scroll offset of the
        // tiled shade.
        if (++animTick > 50000) animTick = 0;

        if (!screenDrawn) {
            // ===== Full init =====
            fillRect(0, 0, 240, viewWidth, 0);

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
                // The panels are spaced 79 apart at x 6, 85 and 164, matching the gradient fills
                // above.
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
                // Icons are laid out in 6 columns of 3 rows. Column icon / 3 indexes buttonX and
                // row icon % 3 indexes buttonY, so buttonX needs at least 6 entries and buttonY at
                // least 3.
                drawSprite(icon + 2000001, buttonX[icon / 3], buttonY[icon % 3] + yOffset, 0);
            }

            // Status text (2 lines)
            drawText(getText(105), 168, 47, 0xFFFFFF);
            drawText(getText(106), 168, 61, 0xFFFFFF);
            // Each group of six indices shares one text id, from 45 to 47. The next line
            // alternates between 107 and 108 by column.
            drawText(getText(45 + selectedIndex / 6), 205, 47, 0xFFFFFF);
            drawText(getText(107 + selectedIndex / 3 % 2), 205, 61, 0xFFFFFF);

            if (transition.step > 15) {
                drawRegion(27, 22, 186 + yOffset, 48, 25, 0, 0, 0);
                drawRegion(27, 99, 186 + yOffset, 48, 25, 0, 0, 50);
                drawRegion(27, 178, 186 + yOffset, 48, 25, 0, 0, 25);
            }

            if (selectedIndex >= 0) drawIcon(100001 + selectedIndex, 116, 24);

            // Shade above the strip, growing with the transition
            if (transition.step > 8) {
                // The shade band is twice the steps past 8, capped at 26, so it reaches full
                // height at step 21. It grows upward from y = 165.
                int shade = (transition.step - 8) << 1;
                if (shade > 26) shade = 26;
                fillTiled(5, 0, 165 - shade, 240, shade, 86, animTick << 1, 0);
            }

            drawText(getText(35), 200, viewWidth - 20, 0xC8C8C8);
            drawText(getText(34), 15, viewWidth - 20, 0xC8C8C8);

            screenDrawn = true;
            return;
        }

        // ===== Animation =====
        if (transition.step < 200) transition.step++;

        // Staggered slide-in of the three panels
        if (transition.step < 20 && transition.step >= 5) {
            if (transition.step <= 15) {
                // This redraws the strip behind the sliding panel, which erases its previous
                // position.
                drawRegion(4, 0, 165, 80, 35, 0, 0, 0);
                // When extraHeight is positive, this fills the band of height yOffset at y = 200
                // with the background colour.
                if (extraHeight > 0) fillRect(22, 200, 53, yOffset, 0x212B30);
                // The panel drops in with a quadratic ease. y = 186 - (15 - step)² / 6 gives 170
                // at step 5 and 186 at step 15. The second and third panels run the same curve,
                // ending at steps 17 and 19.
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
            fillTiled(5, 0, 165 - shade, 240, shade, 86, animTick << 1, 0);
        }

        // Growing bar box
        if (transition.step > 20 && transition.barWidth < 300) {
            transition.barWidth += 50;
            if (transition.barWidth > 300) transition.barWidth = 300;
            if (transition.barWidth < 200) {
                drawProgressBar2();
            }
            // The two text lines appear only on the frame barWidth is exactly 200, which relies on
            // it growing in steps of 50. Entry i uses text ids 110+2i and 111+2i, so 0..17 maps to
            // 110..145.
            if (transition.barWidth == 200 && selectedIndex >= 0 && selectedIndex <= 17) {
                drawText(getText(110 + (selectedIndex << 1)), 100, 85, 0xFFFFFF);
                drawText(getText(110 + (selectedIndex << 1) + 1), 100, 100, 0xFFFFFF);
            }
        }

        if (!pendingRequest) {
            // Blinking diamond around the selected icon
            int shade = 0xFA;
            int centerX = buttonX[selectedIndex / 3];
            int centerY = buttonY[selectedIndex % 3] + yOffset;
            // The shade toggles between 0xFA and 0x3C every two frames.
            if (frameCount / 2 % 2 != 0) shade = 0x3C;

            drawGlow(centerX, centerY, 36, 0x100);

            // The four lines form a diamond with half-diagonals of 18 around the icon centre.
            drawLineRgb(centerX - 18, centerY, centerX, centerY - 18, shade, shade, shade);
            drawLineRgb(centerX + 18, centerY, centerX, centerY - 18, shade, shade, shade);
            drawLineRgb(centerX + 18, centerY, centerX, centerY + 18, shade, shade, shade);
            drawLineRgb(centerX - 18, centerY, centerX, centerY + 18, shade, shade, shade);

            drawSprite(2000001 + selectedIndex, centerX, centerY, 0);
        } else {
            drawGlow(buttonX[selectedIndex / 3], buttonY[selectedIndex % 3] + yOffset, 36, 0x100);
            drawSprite(2000001 + selectedIndex, buttonX[selectedIndex / 3], buttonY[selectedIndex % 3] + yOffset, 0);
            // The step counter saturates at 200, so steps 195 and 196 each happen once. Step 195
            // blanks the inner box, which spans x 90..232 at full width. Step 196 redraws the box
            // and drops barWidth to 150, so the next frame grows it to 200 and redraws the text.
            if (transition.step == 195) {
                fillRect(90, 78, 142, 43, 0xFFFFFF);
            } else if (transition.step == 196) {
                drawProgressBar2();
                transition.barWidth = 150;
            }
            fillRect(110, 125, 25, 20, 0);
            drawAnimation(9900011, 0, frameCount, 0, 120, 135, true);
        }

        if (transition.slide > 0) {
            fillRect(91, 81, transition.slide, 40, 0);
            // The slide shrinks by a third plus one each frame. The +1 makes it reach 0, because
            // slide / 3 alone would stay at 1 or 2. Example: 30 → 19 → 12 → 7 → 4 → 2 → 1 → 0.
            transition.slide -= transition.slide / 3 + 1;
            if (transition.slide < 0) transition.slide = 0;
        }

        // This clears the frame area so the frame can be redrawn at its new slide offset.
        fillRect(28, 35, 60, 55, 0);

        drawPanelFrame(7 + transition.slide, 63);

        if (transition.step > 5) {
            drawAnimation(2000001 + selectedIndex, 0, frameCount, 0, 47, 89, true);
        }

        // From step 16 all three panels are drawn at rest after any sliding copies, so the sliding
        // ones finish underneath.
        if (transition.step > 15) {
            drawRegion(27, 22, 186 + yOffset, 48, 25, 0, 0, 0);
            drawRegion(27, 99, 186 + yOffset, 48, 25, 0, 0, 50);
            drawRegion(27, 178, 186 + yOffset, 48, 25, 0, 0, 25);
        }
    }

    /** Draw the result screen */
    protected static final void drawResultScreen() {

        if (++animTick > 50000) animTick = 0;

        if (!screenDrawn) {
            // ===== Full init =====
            fillRect(0, 0, 240, viewWidth, 0);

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
                // Only slots with a positive score and character id get a still animation, drawn
                // at frame 0.
                if (resultBoard.slots[slot].score > 0 && resultBoard.slots[slot].characterId > 0) {
                    int[] frameX = {37, 123, 206};
                    int[] frameY = {84, 97, 84};
                    drawAnimation(resultBoard.slots[slot].characterId, 0, 0, 0, frameX[slot], frameY[slot], true);
                }
            }

            if (transition.step > 8) {
                int shade = (transition.step - 8) << 1;
                if (shade > 26) shade = 26;
                fillTiled(5, 0, 165 - shade, 240, shade, 86, animTick << 1, 0);
            }

            drawOutlineText(getText(35), 208, viewWidth - 20, 0xC8C8C8);

            screenDrawn = true;
        } else {
            // ===== Animation =====
            if (transition.step < 200) transition.step++;

            if (transition.step == 195 && pendingRequest) {
                fillRect(17, 200 + yOffset, 205, 92, 0xC8C8C8);
                transition.barWidth = 90;
            } else if (transition.barWidth < 92) {
                transition.barWidth = 92;
                if (resultBoard.slots[selectedIndex].score > 0) {
                    // rank % 10 picks the colour: 1 is gold, 2 is purple and anything else is
                    // blue.
                    switch (resultBoard.slots[selectedIndex].rank % 10) {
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
                if (transition.barWidth == 92 && selectedIndex >= 0) {
                    Object text = null;
                    if (resultBoard.slots[selectedIndex].score > 0) {
                        // This is indexed by rank % 10 and used only when it is below 4. Ranks 0
                        // and 1 share text 45.
                        int[] rankTextIds = {45, 45, 47, 46};
                        int rank = resultBoard.slots[selectedIndex].rank % 10;

                        drawIcon(resultBoard.slots[selectedIndex].iconId, 30, 210 + yOffset);
                        drawHighlightText(getText(52), 92, 211 + yOffset, 0xFFFF00);
                        drawHighlightText(resultBoard.slots[selectedIndex].title, 127, 211 + yOffset, 0xFFFF00);

                        String scoreText;
                        drawText(scoreText = format(getText(50), resultBoard.slots[selectedIndex].score), 92, 228 + yOffset, 0xD2D2D2);

                        drawText(getText(101), 92, 245 + yOffset, 0xFFFFFF);
                        drawText(resultBoard.slots[selectedIndex].time, 127, 245 + yOffset, 0xFFFFFF);

                        drawText(getText(105), 92, 262 + yOffset, 0xFFFFFF);
                        if (rank < 4) {
                            drawText(getText(rankTextIds[rank]), 127, 262 + yOffset, 0xFFFFFF);
                            drawStarRating(resultBoard.slots[selectedIndex].rank, 165, 252 + yOffset);
                        }

                        if (resultBoard.slots[selectedIndex].state == 5) {
                            drawHighlightText(getText(51), 40, 267 + yOffset, 0xFF0000);
                            drawRect(35, 264 + yOffset, 46, 18, rgb(255, 0, 0));
                        } else {
                            drawCenteredText(resultBoard.slots[selectedIndex].note, 55, 267 + yOffset, 0xFFA000);
                        }
                    } else {
                        drawCenteredText(getText(42), 120, 240 + yOffset, 0xFFFFFF);
                    }

                    // Prev/Next arrows
                    if (selectedIndex > 0) {
                        drawRegion(32, 11, 230 + yOffset, 32, 10, 1792, 0, 10);
                    }
                    if (selectedIndex < 2) {
                        drawRegion(32, 218, 230 + yOffset, 32, 10, 768, 0, 10);
                    }
                }
            }

            if (transition.step > 8) {
                int shade = (transition.step - 8) << 1;
                if (shade > 26) shade = 26;
                fillTiled(5, 0, 165 - shade, 240, shade, 86, animTick << 1, 0);
            }

            if (pendingRequest && transition.step > 199) {
                fillRect(100, 295 + yOffset, 40, 30, 0x212B30);
                drawAnimation(9900011, 0, frameCount, 0, 120, 305 + yOffset, true);
            }

            int[] frameX = {37, 123, 206};
            int[] frameY = {84, 97, 84};

            if (resultBoard.slots[selectedIndex].score > 0) {
                if (resultBoard.slots[selectedIndex].characterId > 0) {
                    int panelX = -4;
                    int panelY = 56;
                    // The cleared rectangle and frame position match the frame drawn for that slot
                    // at full init.
                    switch (selectedIndex) {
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
                    drawAnimation(9900002, 0, frameCount, 0, frameX[selectedIndex], frameY[selectedIndex], true);
                    drawAnimation(resultBoard.slots[selectedIndex].characterId, 0, frameCount, 0, frameX[selectedIndex], frameY[selectedIndex], true);
                }
            } else {
                drawAnimation(9900002, 0, frameCount, 0, frameX[selectedIndex], frameY[selectedIndex], true);
            }
        }

        // Blinking message countdown
        if (resultBoard.blinkTimer > 0) {
            resultBoard.blinkTimer--;
            drawCenteredText(getText(42), 120, 240 + yOffset, frameCount / 2 % 2 != 0 ? 0xFFFFFF : 0x777777);
            if (resultBoard.blinkTimer == 1) {
                setState(3);
            }
        }
    }

    // ===== Clipped line: skipped when both ends lie beyond the same edge, else clamped into the rectangle =====
    private static void fillClippedRect(
            int x1, int y1, int x2, int y2, int color, Rect clip) {
        // Each coordinate is clamped separately, so the drawn segment joins the clamped endpoints
        // rather than following the original slope. The right and bottom edges at x + width and y
        // + height count as inside.
        int cx1 = x1;
        int cy1 = y1;
        int cx2 = x2;
        int cy2 = y2;
        // Skip only when both ends lie beyond the same edge. A segment crossing the rectangle
        // diagonally from outside is still drawn, clamped.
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
}
