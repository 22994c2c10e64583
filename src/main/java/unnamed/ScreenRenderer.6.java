package unnamed;

/**
 * This class renders the animated screens. Each eased panel does one full draw, then per-frame
 * partial redraws until screenDrawn is cleared.
 */
public final class ScreenRenderer extends GameScreen {
    private static int panelY2;
    private static int panelHeight2;
    private static int selectedIndex;
    private static HitArea[] cells;
    private static int[] buttonX;

    // Draws the current screen state; animates panels until they reach their final size.
    protected static final void renderScreen() {
        // The counter wraps at 50000 so the modulo-based blinking and the doubled scroll offset
        // passed to fillTiled stay small.
        if (++GameScreen.frameCounter > 50000) {
            GameScreen.frameCounter = 0;
        }
        switch (GameScreen.screenState) {
            case 1: {
                // The full panel is drawn once, when the width has reached its target. After that,
                // frames redraw only the highlighted slot.
                if (!GameScreen.screenDrawn && GameScreen.itemMenu.width == 82 * GameScreen.itemMenu.columns) {
                    drawInventoryPanel2();
                    GameScreen.screenDrawn = true;
                    return;
                }
                // Each column is 82 px wide: 2 columns give a target of 164, and the last column
                // starts at 82.
                int fullHeight = 82 * GameScreen.itemMenu.columns;
                int cellLeft = 82 * (GameScreen.itemMenu.columns - 1);
                // The list is anchored to the message panel's bottom: a 25 px header, a 7 px
                // footer and 21 px per row. With 4 rows it starts 116 px above the bottom.
                int listY = GameScreen.messagePanel.bottom - 25 - 7 - 21 * GameScreen.itemMenu.visibleCount;
                ClipRect clip;
                GameScreen.setClip(clip = GameScreen.clipRect, 0, 0, 240, GameScreen.viewWidth);
                if (GameScreen.itemMenu.width != fullHeight) {
                    if (GameScreen.itemMenu.width < fullHeight) {
                        // The step is a third of the remaining gap plus 3, so it always moves by
                        // at least 3 and can overshoot, which is why the clamp below is needed.
                        // With 2 columns (target 164) starting from 0, the width runs 57, 95, 121,
                        // 138, 149, 157, 162, then 165, which is clamped to 164.
                        GameScreen.itemMenu.width += (fullHeight - GameScreen.itemMenu.width) / 3 + 3;
                        if (GameScreen.itemMenu.width > fullHeight) {
                            GameScreen.itemMenu.width = fullHeight;
                        }
                        // In the root list the panel x is width minus target, never above 0, so
                        // the panel slides in from the left edge until it is flush.
                        if (GameScreen.itemMenu.submenu == 0) {
                            int delta = GameScreen.itemMenu.width - fullHeight;
                            int panelH = 21 * GameScreen.itemMenu.visibleCount + 25 + 7;
                            int itemCount = GameScreen.itemMenu.visibleCount;
                            drawScrollPanel(delta, listY, 82, panelH, 82);
                            for (int j = 0; j < GameScreen.itemMenu.visibleCount; j++) {
                                drawItemIcon(GameScreen.itemMenu.items[j], GameScreen.itemMenu.width - 82 + 12, listY + 25 + j * 21 + 3, clip);
                            }
                            break;
                        }
                        int top = GameScreen.itemMenu.submenuTop;
                        // In a submenu, the new column's visible width grows toward 82 while its
                        // left edge stays at cellLeft.
                        int delta = 82 + (GameScreen.itemMenu.width - fullHeight);
                        int panelH = 21 * GameScreen.itemMenu.visibleCount + 25 + 7;
                        int itemCount = GameScreen.itemMenu.visibleCount;
                        drawScrollPanel(cellLeft, top, delta, panelH, 82);
                        // The clip starts at x 82 so submenu icons never paint over the first
                        // column.
                        GameScreen.setClip(clip, 82, 0, 240, GameScreen.viewWidth);
                        for (int first = GameScreen.itemMenu.firstIndex; first < GameScreen.itemMenu.firstIndex + GameScreen.itemMenu.visibleCount; first++) {
                            drawItemIcon(GameScreen.itemMenu.items[first], GameScreen.itemMenu.width - 82 + 12, GameScreen.itemMenu.submenuTop + 25 + (first - GameScreen.itemMenu.firstIndex) * 21 + 3, clip);
                        }
                        break;
                    }
                    // This is reached only when the width is above the target. The width snaps
                    // back and the panel is fully redrawn once.
                    if (GameScreen.itemMenu.width >= fullHeight && !GameScreen.screenDrawn) {
                        GameScreen.itemMenu.width = fullHeight;
                        drawInventoryPanel2();
                        GameScreen.screenDrawn = true;
                        break;
                    }
                } else {
                    if (GameScreen.itemMenu.submenu == 0) {
                        if (GameScreen.selection >= 0 && GameScreen.selection < GameScreen.itemMenu.itemCount) {
                            int idx = GameScreen.selection;
                            int y = listY + 25 + GameScreen.selection * 21;
                            int frame = GameScreen.frameCounter;
                            drawItemSlot(idx, cellLeft, y, clip);
                        }
                    } else {
                        listY = GameScreen.itemMenu.submenuTop;
                        if (GameScreen.selection >= 0 && ScreenRenderer.selectedIndex < GameScreen.itemMenu.itemCount) {
                            int sel = ScreenRenderer.selectedIndex;
                            // Submenu rows are offset from firstIndex because the submenu list can
                            // start partway into items.
                            int y = listY + 25 + (ScreenRenderer.selectedIndex - GameScreen.itemMenu.firstIndex) * 21;
                            int frame = GameScreen.frameCounter;
                            drawItemSlot(sel, cellLeft, y, clip);
                        }
                    }
                    // The selected label alternates between two colours on every frame while a
                    // request is pending.
                    if (GameScreen.screenDrawn && GameScreen.pendingRequest && GameScreen.selection >= 0 && GameScreen.selection < 40) {
                        if (GameScreen.itemMenu.submenu == 0) {
                            if (GameScreen.selection >= 0 && GameScreen.selection < GameScreen.itemMenu.itemCount) {
                                GameScreen.drawClippedText(GameScreen.itemMenu.items[GameScreen.selection].label, cellLeft + 15, listY + 25 + GameScreen.selection * 21 + 3, clip, GameScreen.frameCounter % 2 == 1 ? 16407130 : 16777215);
                                break;
                            }
                        } else {
                            int top = GameScreen.itemMenu.submenuTop;
                            if (GameScreen.selection >= 0 && ScreenRenderer.selectedIndex < GameScreen.itemMenu.itemCount) {
                                GameScreen.drawClippedText(GameScreen.itemMenu.items[ScreenRenderer.selectedIndex].label, cellLeft + 15, top + 25 + (ScreenRenderer.selectedIndex - GameScreen.itemMenu.firstIndex) * 21 + 3, clip, GameScreen.frameCounter % 2 == 1 ? 16407130 : 16777215);
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                if (!GameScreen.screenDrawn && panelY2 == 208) {
                    int shown = 0;
                    ClipRect clip;
                    GameScreen.setClip(clip = GameScreen.clipRect, 15, 40, 135, 130);
                    GameScreen.fillRect(0, 0, 240, panelY2, 0);
                    fillTiled(5, 0, panelY2 - panelHeight2, 240, panelHeight2, 86, GameScreen.frameCounter << 1, 0);
                    // The height is never negative: 1 gives 0, and 26 gives 24.
                    fillTiled(5, 0, 0, 240, panelHeight2 - 3 < 0 ? 0 : panelHeight2 - 2, 86, GameScreen.frameCounter, 512);
                    drawBanner();
                    GameScreen.drawShadowLine(0, panelY2 + 1, 2);
                    GameScreen.drawLine(0, panelY2, 240, panelY2, 3, 4210752, 4210752);
                    // shown counts only entries with data, so rows pack without gaps. At most 6
                    // slots from listOffset are examined, so fewer than 6 rows may appear. Row n
                    // sits at y 40+20n and is indented 5n px.
                    for (int slot = GameScreen.listOffset; slot < GameScreen.listCount && slot < 6 + GameScreen.listOffset; slot++) {
                        // The panelY2 - 208 term is 0 once the panel has settled. It keeps rows
                        // attached to the panel edge while it slides.
                        int rowY = shown * 20 + 40 + (panelY2 - 208);
                        int colX = shown * 5 + 15;
                        if (GameScreen.listEntries[slot].data != null) {
                            if (GameScreen.selection == slot) {
                                drawItemCard(GameScreen.listEntries[slot], colX, rowY, 1);
                            } else {
                                drawItemCard(GameScreen.listEntries[slot], colX, rowY, 0);
                            }
                            shown++;
                        }
                    }
                    GameScreen.drawPanelTitle(137, panelY2 - 151);
                    if (GameScreen.selection > 0) {
                        GameScreen.drawImage(23, 45, 28, 0, 0, 0);
                    }
                    if (GameScreen.selection < GameScreen.listCount - 1) {
                        GameScreen.drawImage(23, 75, 165, 512, 0, 0);
                    }
                    if (GameScreen.friendCount > 0) {
                        if (GameScreen.currentPage > 0) {
                            GameScreen.drawImageRegion(32, 146, 94, 32, 10, 1792, 0, 10);
                        }
                        if (GameScreen.currentPage < GameScreen.friendCount) {
                            GameScreen.drawImageRegion(32, 225, 94, 32, 10, 768, 0, 10);
                        }
                    }
                    for (int tab = 0; tab < GameScreen.friendCount; tab++) {
                        // A tab is marked when its index equals currentPage - 1, because page 0 is
                        // the player and has no tab.
                        if (tab == GameScreen.currentPage - 1) {
                            GameScreen.drawOverlayImage(24, 170 + tab * 20 - 9, 164, 0, 0, 0);
                        }
                        GameScreen.drawImageRegion(31, 170 + tab * 20, 165, 6, 6, 0, 14, 0);
                    }
                    GameScreen.setClip(clip, 150, 25, 75, 35);
                    if (GameScreen.currentPage == 0) {
                        GameScreen.drawAvatar(GameScreen.playerEntry.profile.avatarId, 164, 75);
                        GameScreen.drawOutlinedText(GameScreen.playerEntry.profile.name, 158 + GameScreen.nameScroll, 27, clip, 16777215, 240);
                        GameScreen.drawClippedText(GameScreen.dialog.speakerName, 158, 40, clip, 16711680);
                        drawStarRating(GameScreen.playerEntry.profile.level, 170, 130);
                        GameScreen.drawBadge(GameScreen.playerEntry.badge, 212, 58);
                    } else {
                        // Page 0 is the player; pages 1 to friendCount map to friendEntries[page -
                        // 1]. The page is clamped so that index stays within the friend count.
                        if (GameScreen.friendCount < GameScreen.currentPage) {
                            GameScreen.currentPage = GameScreen.friendCount;
                        }
                        GameScreen.drawAvatar(GameScreen.friendEntries[GameScreen.currentPage - 1].profile.avatarId, 164, 75);
                        GameScreen.loadAvatar(GameScreen.friendEntries[GameScreen.currentPage - 1].profile.avatarId);
                        GameScreen.drawOutlinedText(GameScreen.friendEntries[GameScreen.currentPage - 1].profile.name, 158 + GameScreen.nameScroll, 27, clip, 16777215, 16711680);
                        GameScreen.drawClippedText(GameScreen.dialog.speakerName, 158, 40, clip, 16711680);
                        drawStarRating(GameScreen.friendEntries[GameScreen.currentPage - 1].profile.level, 170, 130);
                        GameScreen.drawBadge(GameScreen.friendEntries[GameScreen.currentPage - 1].badge, 212, 58);
                    }
                    GameScreen.screenDrawn = true;
                    return;
                }
                ClipRect clip = GameScreen.clipRect;
                if (panelY2 != 208) {
                    // The same third-plus-3 easing applies here. From 0, panelY2 runs 72, 120,
                    // 152, 173, 187, 197, 203, 207, then 210, which is clamped to 208.
                    if (panelY2 < 208 && (panelY2 += (208 - panelY2) / 3 + 3) > 208) {
                        panelY2 = 208;
                    }
                    GameScreen.fillRect(0, 0, 240, panelY2, 0);
                    GameScreen.drawShadowLine(0, panelY2 + 1, 2);
                    GameScreen.drawLine(0, panelY2, 240, panelY2, 3, 4210752, 4210752);
                    GameScreen.drawPanelTitle(137, panelY2 - 151);
                    // While sliding, placeholder bars are drawn for the 6 slots from listOffset
                    // and positioned by slot index, not by packed row. The loop returns once it
                    // passes the sixth slot.
                    for (int slot = GameScreen.listOffset; slot < 30; slot++) {
                        if (slot >= 6 + GameScreen.listOffset) {
                            return;
                        }
                        int rowY = slot * 20 + 40 + (panelY2 - 208);
                        int x;
                        drawHeaderBar(x = slot * 5 + 15, rowY + 16, 100, 0);
                    }
                    return;
                }
                int shown = 0;
                // The strip height grows only after the panel has reached 208, by 3 per frame up
                // to 26: 9 frames from 0, with the last step clamped from 27.
                if (panelHeight2 != 26) {
                    if (panelHeight2 < 26) {
                        panelHeight2 += 3;
                    }
                    if (panelHeight2 > 26) {
                        panelHeight2 = 26;
                    }
                }
                fillTiled(5, 0, panelY2 - panelHeight2, 240, panelHeight2, 86, GameScreen.frameCounter << 1, 0);
                fillTiled(5, 0, 0, 240, panelHeight2 - 3 < 0 ? 0 : panelHeight2 - 2, 86, GameScreen.frameCounter, 512);
                drawBanner();
                // The name scroll eases toward 0 from either side and is clamped so it never
                // crosses 0. From -60 it runs -37, -22, -12, -5, -1, then 2, which becomes 0.
                // While it moves, only the name strip is redrawn and the list is skipped.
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
                    if (GameScreen.currentPage == 0) {
                        GameScreen.drawOutlinedText(GameScreen.playerEntry.profile.name, 158 + GameScreen.nameScroll, 27, clip, 16777215, 240);
                        break;
                    }
                    GameScreen.drawOutlinedText(GameScreen.friendEntries[GameScreen.currentPage - 1].profile.name, 158 + GameScreen.nameScroll, 27, clip, 16777215, 16711680);
                    break;
                }
                // After settling, only the selected card is redrawn. shown still counts every
                // entry with data so that card lands on its packed row.
                for (int slot = GameScreen.listOffset; slot < GameScreen.listCount && slot < 6 + GameScreen.listOffset; slot++) {
                    int rowY = shown * 20 + 40 + (panelY2 - 208);
                    int colX = shown * 5 + 15;
                    if (GameScreen.listEntries[slot].data != null) {
                        if (GameScreen.selection == slot) {
                            drawItemCard(GameScreen.listEntries[slot], colX, rowY, 1);
                        }
                        shown++;
                    }
                }
                return;
            }
            case 3: {
                int baseY = GameScreen.messagePanel.bottom - 195;
                if (GameScreen.itemMenu.width == 81 && GameScreen.screenDrawn) {
                    // The highlight appears only if the item is available: mode 0 checks the
                    // inventory count, and any other mode checks quantity. Rows are 20 px apart
                    // from baseY + 52.
                    if (GameScreen.sideSelection.mode == 0 && GameScreen.countItems(GameScreen.sideSelection.itemId) > 0 || GameScreen.sideSelection.mode != 0 && GameScreen.sideSelection.quantity > 0) {
                        drawShadedBarDefault(161, baseY + 52 + GameScreen.sideSelection.row * 20, 77, 16, 16776960);
                    }
                    drawItemList(1);
                } else if (GameScreen.itemMenu.width < 81 || !GameScreen.screenDrawn) {
                    GameScreen.itemMenu.width += (81 - GameScreen.itemMenu.width) / 3 + 3;
                    if (GameScreen.itemMenu.width > 81) {
                        GameScreen.itemMenu.width = 81;
                    }
                    // The panel's left edge is 240 - width, so it slides in from the right edge of
                    // the 240 px view.
                    drawScrollPanel(240 - GameScreen.itemMenu.width, baseY, 81, 195, 81);
                    drawItemList(0);
                    GameScreen.drawLine(242 - GameScreen.itemMenu.width, baseY + 32, 317 - GameScreen.itemMenu.width, baseY + 32, 1, 5329233, 0);
                    GameScreen.drawLine(242 - GameScreen.itemMenu.width, baseY + 50, 317 - GameScreen.itemMenu.width, baseY + 50, -1, 8422018, 0);
                    GameScreen.drawLine(242 - GameScreen.itemMenu.width, baseY + 169, 317 - GameScreen.itemMenu.width, baseY + 169, 1, 5329233, 0);
                    GameScreen.drawLine(242 - GameScreen.itemMenu.width, baseY + 187, 317 - GameScreen.itemMenu.width, baseY + 187, -1, 8422018, 0);
                    drawFooterStrips(266 - GameScreen.itemMenu.width, baseY + 38, baseY + 175);
                    if (GameScreen.itemMenu.width == 81 && !GameScreen.screenDrawn) {
                        GameScreen.screenDrawn = true;
                        break;
                    }
                }
                return;
            }
            case 4: {
                ClipRect clip = GameScreen.clipRect;
                RgbColor tint = GameScreen.tintColor;
                int unused = 0;
                int panelTop = 32 + (GameScreen.panelY - GameScreen.dialog.panelHeight) / 2 - 61;
                // On the first frame the HUD and inventory are repainted underneath before the
                // dialog starts growing.
                if (GameScreen.dialog.panelHeight == 0) {
                    GameScreen.beginPaint();
                    drawHud();
                    drawInventoryPanel();
                    GameScreen.endPaint();
                }
                if (GameScreen.dialog.panelHeight < 150) {
                    if (GameScreen.dialog.panelHeight < 150) {
                        // Unlike the other eased values, this one adds 20 inside the division
                        // instead of 3 outside it, so each step is still at least 7 while below
                        // 150. From 0 the height runs 56, 100, 123, 138, 148, then 155, which is
                        // clamped to 150.
                        GameScreen.dialog.panelHeight += (150 - GameScreen.dialog.panelHeight + 20) / 3;
                    }
                    if (GameScreen.dialog.panelHeight > 150) {
                        GameScreen.dialog.panelHeight = 150;
                    }
                    drawDialogPanel(GameScreen.dialog.panelHeight);
                    break;
                }
                if (GameScreen.dialog.panelHeight == 150) {
                    if (GameScreen.dialog.phase == 0) {
                        if (GameScreen.dialog.choiceMode == 0) {
                            // fadeStep is 5 only on the first frame of a line, since advanceLevel
                            // sets it there. The panel and portraits are drawn once then; later
                            // frames repaint only the text area.
                            if (GameScreen.dialog.fadeStep == 5) {
                                drawDialogPanel(GameScreen.dialog.panelHeight);
                                GameScreen.drawLine(0, panelTop + 123, 240, panelTop + 123, -1, 5594206, 0);
                                // Portrait ids from 1 to 879999 show the speaker's avatar beside
                                // the player's. Ids of 880000 and up use a scaled portrait,
                                // falling back to a fixed image while it is null. Ids of 0 or less
                                // always show the fallback image.
                                if (GameScreen.dialog.portraitId > 0 && GameScreen.dialog.portraitId < 880000) {
                                    GameScreen.drawAvatar(GameScreen.dialog.portraitId, 25, panelTop + 70);
                                    GameScreen.drawAvatar(GameScreen.playerEntry.profile.avatarId, 170, panelTop + 70);
                                    GameScreen.setClip(clip, 50, panelTop + 90, 150, 35);
                                    GameScreen.drawShadowText(GameScreen.dialog.speakerName, 82, panelTop + 108, 16629760, 0);
                                    GameScreen.drawShadowText(GameScreen.playerEntry.profile.name, 164, panelTop + 108, 16629760, 0);
                                } else if (GameScreen.dialog.portraitId >= 880000) {
                                    Object o;
                                    if ((o = GameScreen.getScaledPortrait(GameScreen.dialog.portraitId, 100, 50)) != null) {
                                        GameScreen.drawScaledImage(o, 70, panelTop + 68, 100, 100, 50, 0, 0, 0);
                                    } else {
                                        GameScreen.drawImage(62, 61, panelTop + 80, 0, 0, 0);
                                    }
                                } else {
                                    GameScreen.drawImage(62, 61, panelTop + 80, 0, 0, 0);
                                }
                            }
                            GameScreen.setClip(clip, 15, panelTop + 127, 219, 55);
                            if (GameScreen.dialog.lines[GameScreen.dialog.lineIndex].style == 2) {
                                // Each component rises by 40 (or 10) per fade step: at fadeStep 5
                                // the first component is 50, and at 0 it is 250. The y position
                                // below also rises 1 px per step, so a new line fades in while
                                // sliding up 5 px.
                                GameScreen.setRgb(tint, 250 - GameScreen.dialog.fadeStep * 40, 50 - GameScreen.dialog.fadeStep * 10, 50 - GameScreen.dialog.fadeStep * 10);
                            } else if (GameScreen.dialog.lines[GameScreen.dialog.lineIndex].style == 3) {
                                GameScreen.setRgb(tint, 250 - GameScreen.dialog.fadeStep * 40, 250 - GameScreen.dialog.fadeStep * 40, 250 - GameScreen.dialog.fadeStep * 10);
                            } else {
                                GameScreen.setRgb(tint, 250 - GameScreen.dialog.fadeStep * 40, 250 - GameScreen.dialog.fadeStep * 40, 250 - GameScreen.dialog.fadeStep * 40);
                            }
                            GameScreen.fillRect(15, panelTop + 127, 219, 55, 2173744);
                            GameScreen.drawTextBlock(GameScreen.dialog.lines[GameScreen.dialog.lineIndex].text, 15, 132 - GameScreen.dialog.fadeStep + panelTop, clip, GameScreen.colorValue(tint), 2, 0);
                            // At fadeStep 0 the line is done and phase 1 waits for input.
                            // endAction 3 skips that wait and opens the choice box right away.
                            if (GameScreen.dialog.fadeStep == 0) {
                                GameScreen.dialog.phase = 1;
                                if (GameScreen.dialog.endAction == 3) {
                                    GameScreen.dialog.choiceMode = 1;
                                    GameScreen.dialog.phase = 0;
                                    break;
                                }
                            } else if (GameScreen.dialog.fadeStep > 0) {
                                GameScreen.dialog.fadeStep--;
                                break;
                            }
                        } else if (GameScreen.dialog.choiceMode != 0) {
                            int rowTop = GameScreen.choiceTop;
                            int innerX = (240 - GameScreen.dialog.choiceWidth) / 2;
                            if (GameScreen.dialog.choiceHeight != GameScreen.dialog.choiceTargetHeight) {
                                GameScreen.fillRect(211, panelTop + 190, 16, 13, 2173744);
                                if (GameScreen.dialog.choiceHeight < GameScreen.dialog.choiceTargetHeight) {
                                    GameScreen.dialog.choiceHeight += (GameScreen.dialog.choiceTargetHeight - GameScreen.dialog.choiceHeight) / 3 + 3;
                                    if (GameScreen.dialog.choiceHeight > GameScreen.dialog.choiceTargetHeight) {
                                        GameScreen.dialog.choiceHeight = GameScreen.dialog.choiceTargetHeight;
                                    }
                                }
                                drawPanelBox(innerX, rowTop);
                            }
                            if (GameScreen.dialog.choiceHeight == GameScreen.dialog.choiceTargetHeight) {
                                drawPanelBox(innerX, rowTop);
                                GameScreen.setClip(clip, innerX + 5, rowTop, GameScreen.dialog.choiceWidth - 10, GameScreen.dialog.choiceHeight);
                                // At most 8 choices are drawn, 20 px apart, and only after the box
                                // has reached its target height.
                                for (int slot = 0; slot < 8 && slot < GameScreen.dialog.choiceCount; slot++) {
                                    drawSlotIcon(slot, innerX, rowTop, clip, 16777215);
                                    rowTop += 20;
                                }
                                GameScreen.dialog.phase = 1;
                                break;
                            }
                        }
                    } else {
                        if (GameScreen.pendingRequest || GameScreen.dialog.waiting != 0) {
                            if (GameScreen.dialog.choiceMode == 0) {
                                GameScreen.fillRect(200, panelTop + 176, 25, 25, 2173744);
                                GameScreen.drawAnimation(9900011, 0, GameScreen.tick, 0, 212, panelTop + 186, true);
                                break;
                            }
                            drawScrollFrame(10, GameScreen.frameCounter % 2 != 0 ? 16776960 : 3289650);
                            break;
                        }
                        if (GameScreen.dialog.choiceMode == 0) {
                            GameScreen.fillRect(211, panelTop + 190, 16, 13, 2173744);
                            // The prompt arrow swaps frames every 3 frames.
                            if (GameScreen.frameCounter / 3 % 2 != 0) {
                                GameScreen.drawImageRegion(16, 212, panelTop + 190, 13, 11, 0, 0, 0);
                                break;
                            }
                            GameScreen.drawImageRegion(16, 211, panelTop + 191, 15, 11, 0, 13, 0);
                            break;
                        }
                        drawScrollFrame(8, 16776960);
                    }
                }
                return;
            }
            case 5: {
                if (GameScreen.messagePanel.dirty) {
                    GameScreen.screenDrawn = false;
                }
                if (GameScreen.tick % 2 == 0) {
                    GameScreen.flushPaint();
                }
                if (!GameScreen.screenDrawn && GameScreen.messagePanel.headerY == 32) {
                    int n = 0;
                    int extra = 0;
                    ClipRect clip;
                    GameScreen.setClip(clip = GameScreen.clipRect, 6, 0, 230, GameScreen.viewWidth);
                    // Hit areas are cleared before refilling, because the lookup below stops at
                    // the first cell whose left is 0.
                    GameScreen.clearHitAreas(cells);
                    drawTabBar(GameScreen.messagePanel.headerY);
                    int y = 0;
                    // Listing stops before reaching the button row, 40 px above the bottom.
                    for (int item = 0; item < GameScreen.messagePanel.entryCount && y + 60 < GameScreen.viewWidth - 40; item++) {
                        if (GameScreen.messagePanel.entries[item].category == GameScreen.messagePanel.category && GameScreen.messagePanel.entries[item].active > 0) {
                            GameScreen.drawText(GameScreen.messagePanel.entries[item].time, 6, y + 60, 16777215);
                            GameScreen.drawText(GameScreen.messagePanel.entries[item].sender, 47, y + 60, 16776960);
                            int nameW = GameScreen.textWidth(GameScreen.messagePanel.entries[item].sender);
                            GameScreen.resetFont();
                            // Only names wider than 14 px get a hit area. Sender areas use the
                            // entry index as their id, and link areas use the index plus 100.
                            if (nameW > 14) {
                                cells[n].id = item;
                                cells[n].left = 45;
                                cells[n].top = y + 60;
                                cells[n].right = nameW + 50;
                                cells[n].bottom = y + 60 + 14;
                                n++;
                            }
                            y += drawWrappedText(GameScreen.messagePanel.entries[item].text, nameW + 47, y + 60, clip, 16777215, false);
                            if (GameScreen.messagePanel.entries[item].iconType > 0 && GameScreen.messagePanel.entries[item].iconShown > 0) {
                                int rarity;
                                // Icon type 5 reuses type 3's frame. Frames are 13 px apart
                                // starting at 390, so type 3 sits at 416.
                                if ((rarity = GameScreen.messagePanel.entries[item].iconType) == 5) {
                                    rarity = 3;
                                }
                                GameScreen.drawImageRegion(69, 20, y + 60, 13, 13, 0, 13 * (rarity - 1) + 390, 0);
                                if (GameScreen.messagePanel.entries[item].linkText != null) {
                                    int detailW = GameScreen.textWidth(GameScreen.messagePanel.entries[item].linkText);
                                    GameScreen.resetFont();
                                    cells[n].id = item + 100;
                                    cells[n].left = 19;
                                    cells[n].top = y + 60;
                                    cells[n].right = detailW + 40;
                                    cells[n].bottom = y + 60 + 14;
                                    n++;
                                    GameScreen.drawClippedText(GameScreen.messagePanel.entries[item].linkText, 38, y + 60, clip, 16777215);
                                }
                                y += 14;
                            }
                        }
                    }
                    if (GameScreen.messagePanel.category != 0) {
                        GameScreen.drawButton(GameScreen.getText(36), 8, GameScreen.viewWidth - 29, 0, 16777215, 205889);
                    }
                    if (ScreenRenderer.selectedIndex >= 0) {
                        GameScreen.drawButton(GameScreen.getText(34), 89, GameScreen.viewWidth - 29, 0, 16777215, 205889);
                    } else {
                        GameScreen.drawButton(GameScreen.getText(37), 89, GameScreen.viewWidth - 29, 0, 16777215, 205889);
                    }
                    GameScreen.drawButton(GameScreen.getText(35), 168, GameScreen.viewWidth - 29, 0, 16777215, 205889);
                    GameScreen.messagePanel.dirty = false;
                    GameScreen.screenDrawn = true;
                    return;
                }
                GameScreen.restoreArea(0, 32, 240, 32, 0);
                // The header slides up to 32, moving a quarter of its offset plus 3 each frame:
                // 200 becomes 147.
                if (GameScreen.messagePanel.headerY > 32) {
                    if (GameScreen.messagePanel.headerY > 32) {
                        GameScreen.messagePanel.headerY -= GameScreen.messagePanel.headerY / 4 + 3;
                    }
                    if (GameScreen.messagePanel.headerY < 32) {
                        GameScreen.messagePanel.headerY = 32;
                    }
                    GameScreen.drawHeader(0, GameScreen.messagePanel.headerY);
                    GameScreen.fillRect(0, GameScreen.messagePanel.headerY + 35, 240, GameScreen.viewWidth - (GameScreen.messagePanel.headerY + 35), 2173744);
                    return;
                }
                if (GameScreen.messagePanel.blinkTab != 0) {
                    RgbColor tint;
                    // The tint ramps from 50 to 230 in steps of 20, restarting every 10 frames.
                    GameScreen.setRgb(tint = GameScreen.tintColor, GameScreen.frameCounter % 10 * 20 + 50, GameScreen.frameCounter % 10 * 20 + 50, 100);
                    switch (GameScreen.messagePanel.category) {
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
                if (GameScreen.screenDrawn && GameScreen.pendingRequest && GameScreen.selection >= 0) {
                    int k;
                    // find the hit area that belongs to the current selection
                    for (k = 0; k < 20 && cells[k].left != 0 && cells[k].id != GameScreen.selection; k++) {
                    }
                    // Selections below 40 are sender areas; selections of 100 and up map back to
                    // entry selection - 100 for the link text.
                    if (GameScreen.selection < 40) {
                        GameScreen.drawText(GameScreen.messagePanel.entries[GameScreen.selection].sender, 47, cells[k].top, GameScreen.frameCounter / 2 % 2 != 0 ? 16711680 : 7829367);
                        return;
                    }
                    if (GameScreen.selection >= 100 && GameScreen.messagePanel.entries[GameScreen.selection - 100].linkText != null) {
                        GameScreen.drawText(GameScreen.messagePanel.entries[GameScreen.selection - 100].linkText, 38, cells[k].top, GameScreen.frameCounter / 2 % 2 != 0 ? 16711680 : 13158600);
                        return;
                    }
                    break;
                }
                if (GameScreen.screenDrawn && ScreenRenderer.selectedIndex >= 0 && cells[ScreenRenderer.selectedIndex].left > 0 && cells[ScreenRenderer.selectedIndex].right > 0) {
                    GameScreen.drawRect(cells[ScreenRenderer.selectedIndex].left, cells[ScreenRenderer.selectedIndex].top - 1, cells[ScreenRenderer.selectedIndex].right - cells[ScreenRenderer.selectedIndex].left, cells[ScreenRenderer.selectedIndex].bottom - cells[ScreenRenderer.selectedIndex].top - 1, GameScreen.rgb(250, 250, 0));
                }
                break;
            }
        }
    }

    protected static final void renderIdle() {
        if (GameScreen.messagePanel.dirty) {
            drawHud();
        }
        // Painting ends and is flushed only on even ticks.
        if (GameScreen.tick % 2 == 0) {
            GameScreen.endPaint();
            GameScreen.flushPaint();
        }
        drawInventoryPanel();
    }

    // Opens the selected submenu or runs the selected item's action.
    private static void useSelectedItem() {
        if (GameScreen.itemMenu.submenu == 0) {
            // An action code of 0 or less means the item opens a submenu. Switching to 2 columns
            // makes the panel animate wider, and clearing screenDrawn forces a full redraw.
            if (GameScreen.itemMenu.items[GameScreen.selection].action.code <= 0) {
                GameScreen.itemMenu.columns = 2;
                GameScreen.itemMenu.submenu = GameScreen.itemMenu.items[GameScreen.selection].submenuId;
                layoutItems();
                selectedIndex = GameScreen.itemMenu.firstIndex;
                GameScreen.screenDrawn = false;
                return;
            }
            // Items of kind 99 never run their action.
            if (GameScreen.itemMenu.items[GameScreen.selection].kind != 99) {
                GameScreen.runAction(GameScreen.itemMenu.items[GameScreen.selection].action, true);
                return;
            }
        } else if (GameScreen.itemMenu.items[selectedIndex].action.code > 0 && GameScreen.itemMenu.items[selectedIndex].kind != 99) {
            GameScreen.runAction(GameScreen.itemMenu.items[selectedIndex].action, true);
        }
    }

    /**
     * Code 0 sends command 205 with the choice's value. Its parameter is the choice's param if
     * positive, otherwise the dialog default.
     */
    private static void useCurrentSkill() {
        if (GameScreen.dialog.choices[GameScreen.dialog.choiceIndex].action.code == 0) {
            int fallback = GameScreen.dialog.defaultParam;
            if (GameScreen.dialog.choices[GameScreen.dialog.choiceIndex].param > 0) {
                fallback = GameScreen.dialog.choices[GameScreen.dialog.choiceIndex].param;
            }
            GameScreen.sendCommand(205, GameScreen.dialog.targetId, GameScreen.dialog.choices[GameScreen.dialog.choiceIndex].value, fallback, 0, 0, true);
            return;
        }
        GameScreen.runAction(GameScreen.dialog.choices[GameScreen.dialog.choiceIndex].action, true);
    }

    // Moves to the next dialog line, or performs the end action after the last one.
    private static void advanceLevel() {
        if (GameScreen.dialog.lineIndex < GameScreen.dialog.lineCount - 1) {
            GameScreen.dialog.fadeStep = 5;
            GameScreen.dialog.lineIndex++;
            GameScreen.dialog.phase = 0;
            return;
        }
        // endAction 0 changes state, endAction 1 sends command 205 with value 0, and endAction 2
        // opens the choices.
        if (GameScreen.dialog.endAction == 0) {
            GameScreen.changeState(0);
        }
        if (GameScreen.dialog.endAction == 1) {
            GameScreen.sendCommand(205, GameScreen.dialog.targetId, 0, GameScreen.dialog.defaultParam, 0, 0, true);
            return;
        }
        if (GameScreen.dialog.endAction == 2) {
            GameScreen.dialog.choiceMode = 1;
            GameScreen.dialog.phase = 0;
        }
    }

    /**
     * Clearing screenDrawn makes the next render do a full redraw.
     */
    private static void resetPlayState() {
        GameScreen.screenDrawn = false;
        drawItemList(2);
    }
}
