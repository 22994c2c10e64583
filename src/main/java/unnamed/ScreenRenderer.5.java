package unnamed;

/**
 * Per-frame renderers for the world map and three menu screens. Each call moves the animation
 * state kept on GameScreen forward by one step and draws what that step changes; screenDrawn
 * records that a complete screen is already on display.
 */
public final class ScreenRenderer extends GameScreen {

    private static final int[] pieceSizes;
    private static final int[] slotY;
    private static final int[] palette;
    private static final int[] stepTimesB;

    /**
     * Draws one frame of the world map. The map is unrolled first, then lines, nodes, clouds and
     * the selected marker are drawn, and the scroll eases toward its target.
     */
    protected static final void drawWorld() {
        Rect rect;
        GameScreen.setPenColor(GameScreen.pen, 255, 255, 250);
        GameScreen.setClip(rect = GameScreen.mainClip, 0, 32, 240, GameScreen.screenHeight - 32);
        if (GameScreen.worldMap.revealHeight < 238) {
            // From 0 the reveal goes 85, 141, 179, 204, 221, 232, and clamps at 238 on the seventh
            // frame. Map content is drawn only once it equals 238 exactly.
            GameScreen.worldMap.revealHeight += (240 - GameScreen.worldMap.revealHeight) / 3 + 5;
            if (GameScreen.worldMap.revealHeight > 238) {
                GameScreen.worldMap.revealHeight = 238;
            }
        }
        GameScreen.frameCounter++;
        // frameCounter wraps to 0 past 50000, so the blink tests on it (frameCounter / 5 % 2,
        // frameCounter % 2) keep alternating without overflow.
        if (GameScreen.frameCounter > 0xc350) {
            GameScreen.frameCounter = 0;
        }
        if (GameScreen.worldMap.backdropMode == 0) {
            GameScreen.fillRect(0, 32, 240, GameScreen.worldMap.revealHeight, 0x4460);
        }
        if (GameScreen.worldMap.revealHeight == 238) {
            int dx = GameScreen.worldMap.scrollX;
            int dy = GameScreen.worldMap.scrollY;
            // Clouds use 1.5 times the scroll offset, so they move faster than the map and form a
            // parallax layer.
            int x1 = GameScreen.worldMap.scrollX * 3 / 2;
            int y1 = GameScreen.worldMap.scrollY * 3 / 2;
            if (GameScreen.worldMap.backdropMode > 0) {
                GameScreen.drawBackdrop(dx + 120, dy + 144, 0);
                GameScreen.flushBackdrop();
            }
            // each map line is outlined in black and then drawn in white
            for (int i = 0; i < GameScreen.worldMap.lineCount; i++) {
                int k = 0;
                int l = GameScreen.worldMap.lines[i].startX - GameScreen.worldMap.scrollX;
                int x2 = GameScreen.worldMap.lines[i].endX - GameScreen.worldMap.scrollX;
                int y2 = GameScreen.worldMap.lines[i].startY - GameScreen.worldMap.scrollY + 32;
                int z2 = GameScreen.worldMap.lines[i].endY - GameScreen.worldMap.scrollY + 32;

                CounterSlot[] ld = GameScreen.worldMap.lines;
                int x = l;
                int y = y2 - 1;
                // The four black passes shift the line one pixel up, down, left and right. The
                // white pass must come last so it sits on top of the outline.
                fillClippedRect(x, y, x2, z2 - 1, 0, rect);
                fillClippedRect(x, y + 2, x2, z2 + 1, 0, rect);
                fillClippedRect(x - 1, y + 1, x2 - 1, z2, 0, rect);
                fillClippedRect(x + 1, y + 1, x2 + 1, z2, 0, rect);
                fillClippedRect(x, y + 1, x2, z2, 16777215, rect);

            }

            for (int i = 0; i < GameScreen.worldMap.nodeCount; i++) {
                int col = 0;
                int dx2 = 0;
                int dy2 = 0;
                int dx3 = 0;
                // Nodes closer than 9 pixels to the map's top or left edge are skipped entirely.
                // Visible ones are also culled to screen bounds before their 8x8 square is drawn.
                if (GameScreen.worldMap.nodes[i].x - 9 >= 0 && GameScreen.worldMap.nodes[i].y - 9 >= 0) {
                    // State 0 draws grey, the selected node draws white, and any other node takes
                    // the faction colour.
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
                        // Because of the % 10, a drift of exactly 10 leaves a cloud standing
                        // still. A drift of 0, or of 20 or more, means the cloud is neither moved
                        // nor drawn.
                        GameScreen.worldMap.clouds[i].x += GameScreen.worldMap.clouds[i].drift % 10;
                        if (GameScreen.worldMap.clouds[i].x - x1 > 280) {
                            // Resetting the cloud to 80 pixels left of the view lets the
                            // 84-pixel-wide cloud re-enter from off-screen.
                            GameScreen.worldMap.clouds[i].x = x1 - 80;
                        }

                        // A cloud is drawn only while its top lies below the 32-pixel top bar and
                        // above the text area at the bottom.
                        if (GameScreen.worldMap.clouds[i].y - y1 + 32 > 32 && GameScreen.worldMap.clouds[i].y - y1 + 32 < (GameScreen.screenHeight - 50) - 23) {
                            GameScreen.drawImageRegion(GameScreen.worldMap.cloudImage, GameScreen.worldMap.clouds[i].x - x1, (GameScreen.worldMap.clouds[i].y - y1) + 32, 84, 84, 23, 256, 0, 0);
                        }
                    } else if (GameScreen.worldMap.clouds[i].drift < 20) {
                        GameScreen.worldMap.clouds[i].x -= GameScreen.worldMap.clouds[i].drift % 10;
                        if (GameScreen.worldMap.clouds[i].x - x1 < -80) {
                            GameScreen.worldMap.clouds[i].x = x1 + 280;
                        }
                        if (GameScreen.worldMap.clouds[i].y - y1 + 32 > 32 && GameScreen.worldMap.clouds[i].y - y1 + 32 < (GameScreen.screenHeight - 50) - 23) {
                            GameScreen.drawImageRegion(GameScreen.worldMap.cloudImage, GameScreen.worldMap.clouds[i].x - x1, (GameScreen.worldMap.clouds[i].y - y1) + 32, 84, 84, 23, 0, 0, 0);
                        }
                    }
                }
            }
            if (GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].marker > 0) {
                int nodeX = GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].x - GameScreen.worldMap.scrollX;
                int nodeY = GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].y - GameScreen.worldMap.scrollY;
                if (nodeX - 9 >= 0 && nodeY - 9 >= 0) {
                    GameScreen.fillRect(nodeX - 9, (nodeY - 9) + 32, 18, 18, 0xffff00);
                    // The marker's inner square alternates between red and white every 5 frames.
                    if ((GameScreen.frameCounter / 5) % 2 != 0) {
                        GameScreen.fillRect(nodeX - 6, (nodeY - 6) + 32, 12, 12, 16711680);
                    } else {

                        GameScreen.fillRect(nodeX - 6, (nodeY - 6) + 32, 12, 12, 16777215);
                    }
                    // The label, like the description below, appears only after the scroll has
                    // settled on its target, never while the view is moving.
                    if (GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].label != null && GameScreen.worldMap.scrollX == GameScreen.worldMap.targetX && GameScreen.worldMap.scrollY == GameScreen.worldMap.targetY) {
                        GameScreen.drawCenteredClippedText(GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].label, nodeX, nodeY + 22, rect, 16777215, 0);
                    }
                }
            }

            // The strip below y 270, shifted by bottomOffset, is cleared every frame so the
            // description text is redrawn on a blank background.
            GameScreen.fillRect(0, 270 + GameScreen.bottomOffset, 240, GameScreen.screenHeight - 270 - GameScreen.bottomOffset, 0);
            GameScreen.drawDivider(0, 271 + GameScreen.bottomOffset, 2);
            GameScreen.drawGradientLine(0, 270 + GameScreen.bottomOffset, 240, 270 + GameScreen.bottomOffset, 3, 0x404040, 0x404040);
            if ((GameScreen.worldMap.scrollX == GameScreen.worldMap.targetX) && (GameScreen.worldMap.scrollY == GameScreen.worldMap.targetY) && (GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].description != null)) {
                GameScreen.setClip(rect = GameScreen.mainClip, 10, (GameScreen.screenHeight - 50) - GameScreen.bottomOffset, 220, 50);
                GameScreen.drawWrappedText(GameScreen.worldMap.nodes[GameScreen.worldMap.selectedNode].description, 10, (GameScreen.screenHeight - 42) - GameScreen.bottomOffset, rect, 0xe0e0e0, 2, 0);
            }

            // ease the scroll position toward its target
            if (GameScreen.worldMap.scrollX != GameScreen.worldMap.targetX) {
                if (GameScreen.worldMap.scrollX < GameScreen.worldMap.targetX) {
                    // Each frame covers a fifth of the remaining distance plus 3, so the last few
                    // pixels are not crawled through. From 100 pixels away the steps are 23, 18,
                    // 14 and so on. The clamp stops any overshoot past the target.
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
            GameScreen.drawCenteredText(GameScreen.getText(35), 208, GameScreen.screenHeight - 20, 0xc8c8c8);
            if (GameScreen.worldMap.caption != null) {
                GameScreen.drawAnimation(9900003, 0, 6, 0, 120, 58, true);
                GameScreen.drawCenteredText(GameScreen.worldMap.caption, 120, 53, 0);
            }
            if (GameScreen.pendingRequest) {
                GameScreen.drawAnimation(9900011, 0, GameScreen.animationFrame, 0, 120, 250, true);
            }
            GameScreen.screenDrawn = true;
        }
    }
    /**
     * Draws one frame of the status menu. The backdrop opens, the bottom bar drops in, and the
     * panel slides, each step starting only after the previous one.
     */
    protected static final void drawMenu() {
        if (GameScreen.statusMenu == null) {
            return;
        }
        GameScreen.frameCounter++;
        if (GameScreen.frameCounter > 0xc350) {
            GameScreen.frameCounter = 0;
        }
        // Same scheme as the other menus: this branch animates, and the else branch repaints the
        // fully opened screen whenever screenDrawn is false.
        if (GameScreen.screenDrawn || GameScreen.statusMenu.panelWidth < 119) {
            if (GameScreen.statusMenu.openWidth < 120) {
                // Starting from 0, the backdrop opens outward from the centre 20 pixels per side
                // per frame and reaches the full 240 width after 6 frames.
                GameScreen.statusMenu.openWidth += 20;
                if (GameScreen.statusMenu.openWidth > 120) {
                    GameScreen.statusMenu.openWidth = 120;
                }
                GameScreen.fillRect(120 - GameScreen.statusMenu.openWidth, 0, 2 * GameScreen.statusMenu.openWidth, GameScreen.screenHeight, 0x212b30);
            } else if (GameScreen.statusMenu.barHeight < 26) {
                GameScreen.statusMenu.barHeight += ((26 - GameScreen.statusMenu.barHeight) / 5) + 2;
                if (GameScreen.statusMenu.barHeight > 26) {
                    GameScreen.statusMenu.barHeight = 26;
                }
                drawBottomBar(0xffffff, 0, GameScreen.statusMenu.barHeight, GameScreen.getText(34), GameScreen.getText(35));
                if (GameScreen.screenHeight >= 400) {
                    GameScreen.drawImage(62, 60, 300, 0, 0, 0);
                }
            }
            // While the panel is below 119, this branch is taken only while barHeight is still 20
            // or less, and it draws nothing that frame. Once the bar passes 20, the else branch
            // slides the panel in.
            if (GameScreen.statusMenu.panelWidth >= 119 || GameScreen.statusMenu.barHeight <= 20) {
                if (GameScreen.statusMenu.panelWidth >= 119) {
                    drawBevelStep(GameScreen.statusMenu.portrait, 182, 146);
                    if (GameScreen.statusMenu.headerOffset < 22) {
                        // headerOffset eases toward 22 and the header is drawn at headerOffset -
                        // 22, so it slides down from -22 to 0.
                        GameScreen.statusMenu.headerOffset += (22 - GameScreen.statusMenu.headerOffset) / 6 + 1;
                        if (GameScreen.statusMenu.headerOffset > 22) {
                            GameScreen.statusMenu.headerOffset = 22;
                        }
                        GameScreen.drawHeader(GameScreen.getText(79), GameScreen.statusMenu.headerOffset - 22);
                    }
                    int rowTop = 52;
                    drawShadedBarDefault(0, rowTop + (GameScreen.cursor * 23), 117, 20, 0xff0000);
                    GameScreen.drawGradientLine(0, rowTop + (GameScreen.cursor * 23), 116, rowTop + (GameScreen.cursor * 23), 21, 0, 0);
                    // Rows are 23 pixels apart from y 52. The number shown is stat plus bonus,
                    // tinted when the bonus is non-zero.
                    if (GameScreen.cursor >= 0 && GameScreen.cursor <= 3) {
                        int stat = 0;
                        int bonus = 0;
                        int rowY[] = {57, 80, 103, 126};
                        int labelIds[] = {91, 93, 92, 94};
                        switch (GameScreen.cursor) {
                            case 0:
                                stat = GameScreen.statusMenu.firstStat;
                                bonus = GameScreen.statusMenu.firstBonus;
                                break;
                            case 1:
                                stat = GameScreen.statusMenu.secondStat;
                                bonus = GameScreen.statusMenu.secondBonus;
                                break;
                            case 2:
                                stat = GameScreen.statusMenu.thirdStat;
                                bonus = GameScreen.statusMenu.thirdBonus;
                                break;
                            case 3:
                                stat = GameScreen.statusMenu.fourthStat;
                                bonus = GameScreen.statusMenu.fourthBonus;
                                break;
                        }
                        GameScreen.drawText(GameScreen.getText(labelIds[GameScreen.cursor]), 11, rowY[GameScreen.cursor], 0xffffff);
                        GameScreen.drawNumber(stat + bonus, 33 + 32 + 6, rowY[GameScreen.cursor], bonus != 0 ? 0xf8f8c8 : 0xc8c8c8);
                        drawSlotFrame(30, rowY[GameScreen.cursor] - 2, 60, true);

                    }
                }
            } else {
                // The detail screen is drawn once, on the first frame of the slide while
                // panelWidth is still 0.
                if (GameScreen.statusMenu.panelWidth == 0) {
                    drawDetailScreen();
                }
                GameScreen.statusMenu.panelWidth += (119 - GameScreen.statusMenu.panelWidth) / 5 + 3;
                if (GameScreen.statusMenu.panelWidth > 119) {
                    GameScreen.statusMenu.panelWidth = 119;
                }
                drawMainPanel(false);
            }
        } else {
            GameScreen.fillRect(120 - GameScreen.statusMenu.openWidth, 0, 2 * GameScreen.statusMenu.openWidth, GameScreen.screenHeight, 0x212b30);
            if (GameScreen.screenHeight >= 400) {
                GameScreen.drawImage(62, 60, 300, 0, 0, 0);
            }
            drawBottomBar(0xffffff, 0, GameScreen.statusMenu.barHeight, GameScreen.getText(34), GameScreen.getText(35));
            GameScreen.drawHeader(GameScreen.getText(79), GameScreen.statusMenu.headerOffset - 22);
            drawDetailScreen();
            drawMainPanel(true);
            drawBevelRepeat(GameScreen.statusMenu.portrait, 182, 146);
            GameScreen.screenDrawn = true;
        }
    }
    /**
     * Draws one frame of the battle menu. The opening animation matches the status menu, and the
     * panel width limit here is 112.
     */
    protected static final void drawBattle() {
        if (GameScreen.battleMenu == null) {
            return;
        }
        GameScreen.frameCounter++;
        if (GameScreen.frameCounter > 0xc350) {
            GameScreen.frameCounter = 0;
        }
        // The animated branch runs while the panel is still sliding, or while screenDrawn is set.
        // Once the panel is open and screenDrawn has been cleared, the else branch repaints
        // everything at its final size in one frame.
        if (GameScreen.screenDrawn || GameScreen.battleMenu.panelWidth < 112) {
            if (GameScreen.battleMenu != null) {
                if (GameScreen.battleMenu.openWidth < 120) {
                    GameScreen.battleMenu.openWidth += 20;
                    if (GameScreen.battleMenu.openWidth > 120) {
                        GameScreen.battleMenu.openWidth = 120;
                    }
                    GameScreen.fillRect(120 - GameScreen.battleMenu.openWidth, 0, 2 * GameScreen.battleMenu.openWidth, GameScreen.screenHeight, 0x212b30);
                } else if (GameScreen.battleMenu.barHeight < 26) {
                    GameScreen.battleMenu.barHeight += (26 - GameScreen.battleMenu.barHeight) / 5 + 2;
                    if (GameScreen.battleMenu.barHeight > 26) {
                        GameScreen.battleMenu.barHeight = 26;
                    }
                    drawStatusLine(0xffffff, 0);
                }
                if (GameScreen.battleMenu.panelWidth >= 112 || GameScreen.battleMenu.barHeight <= 20) {
                    if (GameScreen.battleMenu.panelWidth == 112 && GameScreen.screenDrawn) {
                        if (GameScreen.battleMenu.animationId > 0) {
                            GameScreen.fillRect(129, 31, 108, 49, 0);
                            drawGradient(129, 80, 108, 62, 0, GameScreen.battleMenu.shade);
                            GameScreen.drawAnimation(GameScreen.battleMenu.animationId, 0, GameScreen.animationFrame, 1, 182, 120, true);
                        } else {
                            drawBevelStep(GameScreen.battleMenu.portrait, 184, 86);
                        }
                        if (GameScreen.battleMenu.headerOffset < 22) {
                            GameScreen.battleMenu.headerOffset += (22 - GameScreen.battleMenu.headerOffset) / 6 + 1;
                            if (GameScreen.battleMenu.headerOffset > 22) {
                                GameScreen.battleMenu.headerOffset = 22;
                            }
                            GameScreen.drawHeader(GameScreen.battleMenu.title, GameScreen.battleMenu.headerOffset - 22);
                        }
                        // selectedRow -9 marks a waiting state in which the label blinks while
                        // pendingRequest holds. Once the request clears, the row resets to 0 and
                        // screenDrawn is dropped, so the next frame takes the full-repaint branch.
                        if (GameScreen.battleMenu.selectedRow == -9) {
                            int textColor = 0xffffff;
                            // The label dims on even frames while a request is pending.
                            if (GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0) {
                                textColor = 0x777777;
                            }
                            GameScreen.drawOutlinedText(GameScreen.getText(35), 208, GameScreen.screenHeight - 20, textColor, 0);
                            if (!GameScreen.pendingRequest) {
                                GameScreen.battleMenu.selectedRow = 0;
                                GameScreen.screenDrawn = false;
                                return;
                            }
                        } else if (GameScreen.battleMenu.selectedRow < 0) {
                            int row;
                            // Items sit in a grid of 4 columns, each 58 pixels wide. A negative
                            // row means the selected item is scrolled above the view, so no
                            // highlight is drawn and the method does not return early.
                            if ((row = GameScreen.battleMenu.selectedItem / 4 - GameScreen.battleMenu.scrollRow) >= 0) {
                                int textColor = 0xffff00;
                                int column = GameScreen.battleMenu.selectedItem % 4;
                                int top = 148 + (row << 4);
                                drawShadedBarDefault(column * 58 + 1, top + 1, 56, 13, 0xff0000);
                                if (GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0) {
                                    textColor = 0x888800;
                                }
                                GameScreen.drawCenteredText(GameScreen.battleMenu.items[GameScreen.battleMenu.selectedItem].name, column * 58 + 29, top + 2, textColor);
                                return;
                            }
                        } else {
                            int fullRows;
                            // itemRows rounds up, so 9 items in rows of 4 take 3 rows. Entry rows
                            // follow right below the item grid, 16 pixels apart from y 148.
                            int itemRows = (fullRows = GameScreen.battleMenu.itemCount / 4) + (GameScreen.battleMenu.itemCount % 4 != 0 ? 1 : 0);
                            int style = 10;
                            style = GameScreen.battleMenu.entries[GameScreen.battleMenu.selectedRow].style;
                            if (GameScreen.battleMenu.scrollRow < itemRows) {
                                int scroll = GameScreen.battleMenu.scrollRow;
                            }
                            int top = 148 + ((GameScreen.battleMenu.selectedRow - GameScreen.battleMenu.scrollRow + itemRows) << 4);
                            drawShadedBarDefault(0, top + 1, 230, 13, 0xff0000);
                            if (GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0) {
                                style = 10;
                            }
                            GameScreen.drawStyledText(GameScreen.battleMenu.entries[GameScreen.battleMenu.selectedRow].text, style, 20, top + 2, GameScreen.dialogClipRect);
                            if (GameScreen.battleMenu.entries[GameScreen.battleMenu.selectedRow].price.amount > 0) {
                                Rect rect;
                                // This reduces to 45 minus the detail text width. For a 30-pixel
                                // detail the limit is 15, so the icon lands at x 165 and the text
                                // at x 177. The offset eases down toward the limit and snaps up to
                                // it if it falls below.
                                int detailLimit = (150 + (45 - GameScreen.textWidth(
                                        GameScreen.battleMenu.entries[GameScreen.battleMenu.selectedRow].detail) + 24)) - 150 - 24;
                                if (GameScreen.battleMenu.detailOffset > detailLimit) {
                                    GameScreen.battleMenu.detailOffset -= (GameScreen.battleMenu.detailOffset - detailLimit) / 2 + 2;
                                }
                                if (GameScreen.battleMenu.detailOffset < detailLimit) {
                                    GameScreen.battleMenu.detailOffset = detailLimit;
                                }
                                GameScreen.drawImage(24, 150 + GameScreen.battleMenu.detailOffset, top + 4, 256, 0, 0);
                                GameScreen.setClip(rect = GameScreen.textClip, 0, 0, 220, GameScreen.screenHeight);
                                GameScreen.drawClippedText(GameScreen.battleMenu.entries[GameScreen.battleMenu.selectedRow].detail, 150 + GameScreen.battleMenu.detailOffset + 12, top + 2, rect, GameScreen.pendingRequest && GameScreen.frameCounter % 2 == 0 ? 0x777777 : 0xffff64);
                            }
                        }
                    }
                } else {
                    if (GameScreen.battleMenu.panelWidth == 0) {
                        drawPlayerPanel();
                    }
                    GameScreen.battleMenu.panelWidth += (112 - GameScreen.battleMenu.panelWidth) / 4 + 5;
                    if (GameScreen.battleMenu.panelWidth > 112) {
                        GameScreen.battleMenu.panelWidth = 112;
                    }
                    if (GameScreen.battleMenu.animationId > 0) {
                        GameScreen.drawFrameRect(128, 33, 128, 140, 0x464646);
                    } else {
                        // The panel enters from the right: its x is 130 plus the width still to
                        // go, so it ends at 130 when panelWidth reaches 112.
                        GameScreen.fillRect(184 + (112 - GameScreen.battleMenu.panelWidth) + 54, 33, 10, 106, 0);
                        GameScreen.drawSlidingPanel(130 + (112 - GameScreen.battleMenu.panelWidth), 33);
                        drawArrowButtons();
                    }
                    // When the slide finishes, the list is drawn once and screenDrawn is set, so
                    // later frames take the animated branch with the panel open.
                    if (GameScreen.battleMenu.panelWidth == 112 && !GameScreen.screenDrawn) {
                        drawListScreen();
                        GameScreen.screenDrawn = true;
                    }
                }
            }
        } else {
            // The static chrome is painted only while layoutStage is 0. Setting it to 1 lets later
            // full repaints skip that part.
            if (GameScreen.layoutStage == 0) {
                GameScreen.fillRect(120 - GameScreen.battleMenu.openWidth, 0, 2 * GameScreen.battleMenu.openWidth, GameScreen.screenHeight, 0x212b30);
                drawStatusLine(0xffffff, 0);
                drawPlayerPanel();
                if (GameScreen.battleMenu.animationId > 0) {
                    GameScreen.drawFrameRect(128, 33, 128, 140, 0x464646);
                    GameScreen.fillRect(129, 31, 108, 49, 0);
                    drawGradient(129, 80, 108, 62, 0, GameScreen.battleMenu.shade);
                    GameScreen.drawAnimation(GameScreen.battleMenu.animationId, 0, GameScreen.animationFrame, 1, 182, 120, true);
                } else {
                    GameScreen.fillRect(238, 33, 10, 106, 0);
                    GameScreen.drawSlidingPanel(130 + (112 - GameScreen.battleMenu.panelWidth), 33);
                    drawArrowButtons();
                }
                GameScreen.layoutStage = 1;
            }
            if (GameScreen.battleMenu.panelWidth == 112) {
                drawListScreen();
                GameScreen.screenDrawn = true;
                if (GameScreen.battleMenu.animationId == 0) {
                    drawBevelRepeat(GameScreen.battleMenu.portrait, 184, 86);
                }
                GameScreen.battleMenu.headerOffset += (22 - GameScreen.battleMenu.headerOffset) / 6 + 1;
                if (GameScreen.battleMenu.headerOffset > 22) {
                    GameScreen.battleMenu.headerOffset = 22;
                }
                GameScreen.drawHeader(GameScreen.battleMenu.title, GameScreen.battleMenu.headerOffset - 22);
            }
            GameScreen.screenDrawn = true;

        }
    }
    /**
     * Draws one frame of the equipment menu. Mode 1 shows the item list, and any other mode shows
     * the slot frame with its six slots revealed one by one.
     */
    protected static final void drawDialog2() {
        if (GameScreen.equipMenu == null) {
            return;
        }
        GameScreen.frameCounter++;
        if (GameScreen.frameCounter > 0xc350) {
            GameScreen.frameCounter = 0;
        }
        // The animated branch runs while the slots are still appearing or screenDrawn is set.
        // After that, a cleared screenDrawn triggers the full repaint below.
        if (GameScreen.screenDrawn || GameScreen.equipMenu.slotReveal < 90) {
            String s1 = null;
            if (GameScreen.equipMenu.mode == 1) {
                if (GameScreen.listPanel.width != 82) {
                    if (GameScreen.listPanel.width < 82) {
                        GameScreen.listPanel.width += (82 - GameScreen.listPanel.width) / 3 + 3;
                        if (GameScreen.listPanel.width > 82) {
                            GameScreen.listPanel.width = 82;
                        }
                        drawMenuList();
                    }
                } else {
                    int shown = 0;
                    // Up to 5 list indices from scrollRow onward are visited. Index 0 is a fixed
                    // first entry, and index n maps to items[n - 1]. Entries with zero quantity
                    // take no row but still count toward the 5, so fewer rows may show.
                    for (int index = GameScreen.equipMenu.scrollRow; index < GameScreen.equipMenu.itemCount && index < GameScreen.equipMenu.scrollRow + 5; index++) {
                        if (index == 0) {
                            if (GameScreen.equipMenu.selectedItem == 0) {
                                int textX = 256 - GameScreen.listPanel.width;
                                String s = GameScreen.getText(76);
                                drawShadedBarDefault(240 - GameScreen.listPanel.width + 2, 78 + shown * 20, 77, 16, 0xff0000);
                                GameScreen.drawGradientLine(240 - GameScreen.listPanel.width + 2, 77 + shown * 20, 240 - GameScreen.listPanel.width + 78, 77 + shown * 20, 18, 0xfac800, 0xfac800);
                                // An itemCount of 1 means only the fixed entry exists, so it shows
                                // text 68, indented 20 pixels.
                                if (GameScreen.equipMenu.itemCount == 1) {
                                    s = GameScreen.getText(68);
                                    textX = 256 - GameScreen.listPanel.width + 20;
                                }
                                // This blink dims on odd frames, the opposite parity from the
                                // battle screen.
                                GameScreen.drawText(s, textX, 81 + shown * 20, GameScreen.pendingRequest && GameScreen.frameCounter % 2 != 0 ? 0x646464 : 0xffffff);
                            }
                            shown++;
                        } else if (GameScreen.equipMenu.items[index - 1].quantity > 0) {
                            if (GameScreen.equipMenu.selectedItem == index) {
                                drawShadedBarDefault(240 - GameScreen.listPanel.width + 2, 78 + shown * 20, 77, 16, 0xff0000);
                                GameScreen.drawGradientLine(240 - GameScreen.listPanel.width + 2, 77 + shown * 20, 240 - GameScreen.listPanel.width + 78, 77 + shown * 20, 18, 0xfac800, 0xfac800);
                                GameScreen.drawText(GameScreen.equipMenu.items[index - 1].name, 250 - GameScreen.listPanel.width, 81 + shown * 20, GameScreen.pendingRequest && GameScreen.frameCounter % 2 != 0 ? 0x646464 : 0xffffff);
                            }
                            shown++;
                        }
                    }
                }
                // selectedItem is 1-based into items, with 0 standing for the fixed first entry.
                if (GameScreen.equipMenu.selectedItem > 0 && GameScreen.equipMenu.items != null && GameScreen.equipMenu.items[GameScreen.equipMenu.selectedItem - 1].quantity > 0 && GameScreen.equipMenu.items[GameScreen.equipMenu.selectedItem - 1].description != null) {
                    s1 = GameScreen.equipMenu.items[GameScreen.equipMenu.selectedItem - 1].description;
                }
            } else {
                if (GameScreen.equipMenu.openWidth < 120) {
                    GameScreen.equipMenu.openWidth += 20;
                    if (GameScreen.equipMenu.openWidth > 120) {
                        GameScreen.equipMenu.openWidth = 120;
                    }
                    GameScreen.fillRect(120 - GameScreen.equipMenu.openWidth, 0, 2 * GameScreen.equipMenu.openWidth, GameScreen.screenHeight, 0x212b30);
                } else if (GameScreen.equipMenu.barHeight < 26) {
                    GameScreen.equipMenu.barHeight += (26 - GameScreen.equipMenu.barHeight) / 5 + 2;
                    if (GameScreen.equipMenu.barHeight > 26) {
                        GameScreen.equipMenu.barHeight = 26;
                    }
                    drawBottomBar(0xffffff, 0, GameScreen.equipMenu.barHeight, GameScreen.getText(81), GameScreen.getText(35));
                }
                // The frame starts growing only after the bottom bar has passed 20 pixels.
                if (GameScreen.equipMenu.frameHeight < 240 && GameScreen.equipMenu.barHeight > 20) {
                    GameScreen.equipMenu.frameHeight += (240 - GameScreen.equipMenu.frameHeight) / 4 + 5;
                    if (GameScreen.equipMenu.frameHeight > 240) {
                        GameScreen.equipMenu.frameHeight = 240;
                    }
                    drawFrame();
                    if (GameScreen.equipMenu.frameHeight > 149) {
                        // Once frameHeight passes 149, the shaded panel grows upward from y 287.
                        // At the full 240 it is 97 pixels high with its top at y 196.
                        int grown = GameScreen.equipMenu.frameHeight - 149;
                        fillShadedPanel(0, 287 - grown, 240, grown + 6, 0x284142);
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
                        drawTitle();
                    }
                    if (GameScreen.equipMenu.slotReveal < 90) {
                        GameScreen.equipMenu.slotReveal += 6;
                        // one more slot box appears every 10 steps after the first 30
                        if (GameScreen.equipMenu.slotReveal >= 30) {
                            int slot;
                            // slotReveal moves in steps of 6 while slots are 10 apart, yet every
                            // slot still gets drawn. Starting from 0, values 30 and 36 give slot
                            // 0, 42 and 48 slot 1, 54 slot 2, 60 and 66 slot 3, 72 and 78 slot 4,
                            // and 84 slot 5. At 90 the index is 6 and nothing is drawn.
                            if ((slot = (GameScreen.equipMenu.slotReveal - 30) / 10) < 6) {
                                drawBox(pieceSizes[slot], slotY[slot]);
                            }
                        }
                    } else if (GameScreen.cursor >= 0 && GameScreen.cursor <= 5) {
                        drawShadedBarDefault(pieceSizes[GameScreen.cursor],
                                slotY[GameScreen.cursor] + 1, 61, 14, 0xff0000);
                        GameScreen.drawRectOutline(pieceSizes[GameScreen.cursor] + 1, slotY[GameScreen.cursor] + 1, 59, 15, 0xfac800);
                        drawEntryName(pieceSizes[GameScreen.cursor], slotY[GameScreen.cursor], GameScreen.cursor);
                    }
                }
                // equippedSlots holds a 1-based index into equipped, and 0 marks an empty slot.
                if (GameScreen.equipMenu.frameHeight == 240 && GameScreen.equipMenu.slotReveal >= 90 && GameScreen.equipMenu.equippedSlots[GameScreen.cursor] > 0 && GameScreen.equipMenu.equipped[GameScreen.equipMenu.equippedSlots[GameScreen.cursor] - 1].description != null) {
                    s1 = GameScreen.equipMenu.equipped[GameScreen.equipMenu.equippedSlots[GameScreen.cursor] - 1].description;
                }
            }
            // descriptions wider than the ticker box scroll sideways
            if (s1 != null) {
                int width = GameScreen.textWidth(s1);
                if (width > 120) {
                    Rect rect;
                    int shift;
                    // A negative offset holds the text at its start. Resetting to -20 gives a
                    // 20-frame pause before the text scrolls one pixel per frame. It wraps once
                    // the offset exceeds width - 50, which for a 200-pixel description is after
                    // offset 150.
                    if (GameScreen.ticker.offset < 0) {
                        shift = 0;
                    } else {
                        shift = -GameScreen.ticker.offset;
                    }
                    GameScreen.ticker.offset++;
                    if (GameScreen.ticker.offset > width - 50) {
                        GameScreen.ticker.offset = -20;
                    }
                    // The box background is refilled every frame so the text from the previous
                    // position is erased.
                    GameScreen.fillRect(50, 232, 120, 13, 0x284040);
                    GameScreen.setClip(rect = GameScreen.mainClip, 50, 218, 120, 70);
                    GameScreen.drawClippedText(s1, 50 + shift, 233, rect, 0xffffff);
                }
            }
        } else {
            GameScreen.fillRect(120 - GameScreen.equipMenu.openWidth, 0, 2 * GameScreen.equipMenu.openWidth, GameScreen.screenHeight, 0x212b30);
            drawBottomBar(0xffffff, 0, GameScreen.equipMenu.barHeight, GameScreen.getText(81), GameScreen.getText(35));
            if (GameScreen.screenHeight >= 400) {
                GameScreen.drawImage(62, 60, 300, 0, 0, 0);
            }

            drawFrame();
            // The full repaint is reached only after slotReveal hits 90, and that happens only at
            // frameHeight 240, so grown is 91 here.
            int grown = GameScreen.equipMenu.frameHeight - 149;
            fillShadedPanel(0, 287 - grown, 240, grown + 6, 0x284142);

            drawStatsPage();
            drawTitle();
            for (int slot = 0; slot < 6; slot++) {
                drawBox(pieceSizes[slot], slotY[slot]);
                drawEntryName(pieceSizes[slot], slotY[slot], slot);
            }

            if (GameScreen.equipMenu.mode == 0) {
                // An empty slot under the cursor shows details for null.
                if (GameScreen.equipMenu.equippedSlots[GameScreen.cursor] == 0) {
                    drawDetails((DetailInfo) null);
                } else {
                    drawDetails(GameScreen.equipMenu.equipped[GameScreen.equipMenu.equippedSlots[GameScreen.cursor] - 1]);
                }
                // The six stat values sit 18 pixels apart from y 72.
                GameScreen.drawStatValue(GameScreen.equipMenu.firstStat, 183, 72, 0xffffff);
                GameScreen.drawStatValue(GameScreen.equipMenu.secondStat, 183, 90, 0xffffff);
                GameScreen.drawStatValue(GameScreen.equipMenu.thirdStat, 183, 108, 0xffffff);
                GameScreen.drawStatValue(GameScreen.equipMenu.fourthStat, 183, 126, 0xffffff);
                GameScreen.drawStatValue(GameScreen.equipMenu.fifthStat, 183, 144, 0xffffff);
                GameScreen.drawStatValue(GameScreen.equipMenu.sixthStat, 183, 162, 0xffffff);
            } else if (GameScreen.equipMenu.selectedItem != 0 && GameScreen.equipMenu.items != null) {
                drawDetails(GameScreen.equipMenu.items[GameScreen.equipMenu.selectedItem - 1]);
            } else {
                drawDetails((DetailInfo) null);
            }

            GameScreen.screenDrawn = true;
            if (GameScreen.equipMenu.mode == 1) {
                drawMenuList();
            }
            // Resets the ticker so the next description starts with its pause.
            GameScreen.ticker.offset = -20;

        }

    }

}
