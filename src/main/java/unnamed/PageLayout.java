/*
 * Lays out, draws and handles input for a tabbed page whose panels show either free-flowing items
 * or rows of cells, and all of it is static state shared through `state` and three rectangles.
 * `initLayout` places the tab buttons, sizes `panelRect`, `itemRect` and `viewRect`, then runs
 * `layoutItems`, which gives every item or row cell an unscrolled position and every panel a
 * `contentHeight`. `updateState` is then called once per frame: it plays an intro through
 * `screenState` 0, repaints fully in state 100 and settles on cheap partial repaints in state 202.
 * `handlePageInput` turns pointer hits and key codes into selection moves (`scrollSelection`,
 * `pageSelection`), tab switches or `handleAction`, which sends commands, opens a popup menu or
 * starts a text editor whose result `applyInput` writes back before forcing a full redraw through
 * state 200.
 */
package unnamed;

/**
 * Static layout and drawing for a tabbed screen of panels. Panel type 1 holds PanelItem
 * entries, types 2 and 5 hold Row entries, and type 5 also reserves an 80 px info column at the
 * right. Here type 3 only matters when its tab is activated. Every method reads the panel at
 * state.selectedPanel, so state.panels must be populated and that index in range.
 */
public final class PageLayout extends GameScreen {
    /**
     * Content background colour for `drawContent`, chosen by `panel.colorIndex` modulo the table
     * length of 10.
     */
    private static final int[] TINT_COLORS = {
        0, 2763306, 566, 3407924, 342784, 472890, 5384960, 5900553, 7105286, 337448
    };
    /**
     * Stripe colour for odd, unselected rows in row panels, indexed the same way as `TINT_COLORS`.
     */
    private static final int[] SHADOW_COLORS = {
        4210752, 6250335, 2040148, 6701159, 4484157, 4548971, 8216640, 8603463, 9539652, 4480094
    };
    /**
     * Fill colour for the selected row when it has a menu; it is passed together with
     * `frameCounter` to the six-argument `fillRect`.
     */
    private static final int[] ACCENT_COLORS = {
        65536, 65537, 65537, 65792, 65792, 257, 65792, 65537, 65792, 257
    };
    /**
     * Text colour for inactive type 50–69 items, indexed by `type - 50` capped at 17, so it needs
     * 18 entries just like `HIGHLIGHT_COLORS`.
     */
    private static final int[] TEXT_COLORS = {
        0, 0, 16777215, 16777215, 16777215, 16777215, 6164318, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215
    };
    /**
     * Colour handed to `drawHighlight` for type 50–69 items, using the same capped index as
     * `TEXT_COLORS`.
     */
    private static final int[] HIGHLIGHT_COLORS = {
        0, 15790320, 1315860, 15728640, 61440, 240, 13739008, 11870649, 11468800, 147,
        9830550, 4149837, 6975728, 32768, 12040503, 13979906, 694919, 8882055
    };

    /**
     * Outer frame of the content panel, set by `initLayout` at x 3 and 234 wide, starting below
     * the tab rows; the type 5 info column is cut from its right 80 px.
     */
    private static Rect panelRect = new Rect();
    /**
     * Bounds passed to label and wrapped-text drawing; `initLayout` gives it the same geometry as
     * `viewRect`.
     */
    private static Rect itemRect = new Rect();
    /**
     * Visible list area, inset 16 px horizontally and 6 px vertically inside `panelRect`. Layout
     * origins, visibility tests, scroll clamping and the scrollbar all measure against it.
     */
    private static Rect viewRect = new Rect();
    /**
     * Height taken by tab rows: 17 px per row of up to three tabs, or 0 for a single panel. With 4
     * panels, `4 / 3 * 17` gives 17 and the remainder adds another 17, so 34. It pushes
     * `panelRect` down and bounds the tab hit area in `handlePageInput`.
     */
    private static int headerOffset;
    /**
     * Intro animation step. `initLayout` sets it to 1 (or 13 in mode 15), and `updateState` state
     * 0 advances it up to 18.
     */
    private static int animStep = 0;

    /**
     * Drops every panel's texts, rows and items, then the panel array and value slots, before
     * handing state to releaseState. Afterwards any method here that indexes state.panels throws
     * until panels are rebuilt, which is why the callers here open another screen right after.
     */
    protected static final void releasePage() {
        // The count is read before anything is nulled, so it still covers every panel even though
        // the arrays are dropped afterwards.
        int count = state.panelCount;
        int i = 0;

        while (i < count) {
            Panel panel = state.panels[i];
            int j;
            // Only type 1 panels own `items`, and each item's `text` and `valueInfo` are dropped
            // before the array itself.
            if (panel.type == 1) {
                j = 0;

                while (j < panel.count) {
                    panel.items[j].text = null;
                    panel.items[j].valueInfo = null;
                    ++j;
                }

                panel.items = null;
            } else if (panel.type == 2 || panel.type == 5) {
                j = 0;

                while (j < panel.count) {
                    // Cells are cleared up to `cellCount` or the first null, whichever comes
                    // first.
                    for (int k = 0; k < panel.rows[j].cellCount; ++k) {
                        // A null cell ends the row, as in layoutItems.
                        if (panel.rows[j].cells[k] == null) {
                            break;
                        }
                        panel.rows[j].cells[k].text = null;
                    }

                    panel.rows[j].label = null;
                    panel.rows[j].tooltip = null;
                    panel.rows[j].menuItems = null;
                    panel.rows[j].cells = null;
                    ++j;
                }

                panel.rows = null;
            }

            // Titles are dropped for every panel type, including those such as type 3 that own
            // neither rows nor items.
            panel.title = null;
            ++i;
        }

        // Panels and value slots are nulled before `releaseState` runs. `valueSlots` being null is
        // also what lets `layoutItems` allocate a fresh array next time.
        state.panels = null;
        state.valueSlots = null;
        releaseState(state);
        resetGraphics();
        clearObjectCache();
    }

    /**
     * Only acts on type 5 panels. The selected row's code and code2 are checked separately, so one
     * row can pass both to freeImage. Callers run this before the selection moves, so it sees
     * the row being left.
     */
    private static final void releaseRowImages() {
        Panel panel = state.panels[state.selectedPanel];

        if (panel != null && panel.type == 5) {
            // Assumes `panel.selected` is a valid index into `rows`, which `setSelectedIndex`
            // keeps for non-empty panels.
            Row selectedRow = panel.rows[panel.selected];

            // Codes in [100000, 400000) are released with `freeImage` and codes above 2000000 up
            // to 2299999 with `freeModel`. These are the ranges `drawContent` shows as a portrait
            // or an effect in the info column.
            if (selectedRow.code >= 100000 && selectedRow.code < 400000) {
                freeImage(selectedRow.code);
            } else if (selectedRow.code > 2000000 && selectedRow.code <= 2299999) {
                freeModel(selectedRow.code);
            }

            // A `code2` strictly between 400000 and 500000 is the image that `drawContent` loads
            // with `getImage` for the info column, so it is released here as well.
            if (selectedRow.code2 > 400000 && selectedRow.code2 < 500000) {
                freeImage(selectedRow.code2);
            }
        }

    }

    /**
     * Draws nothing for a single panel. Otherwise it clears the area from y 26 down to 22 px above
     * the bottom, then draws each tab as a 72×17 sprite at the x,y that `initLayout` assigned. The
     * selected tab differs only in the sprite's last argument (0 instead of 17) and in using
     * `drawText` rather than `drawCaption`. Titles are centred at x + 36, half a tab width.
     */
    private static final void drawTabs() {
        if (state.panelCount > 1) {
            fillRect(0, 26, 240, displayHeight - 26 - 22, 2173744);

            for (int i = 0; i < state.panelCount; ++i) {
                if (state.selectedPanel == i) {
                    drawSprite(66, state.panels[i].x, state.panels[i].y, 72, 17, 0, 0, 0);
                    drawText(state.panels[i].title, state.panels[i].x + 36, state.panels[i].y + 4, 16777215, 0);
                } else {
                    drawSprite(66, state.panels[i].x, state.panels[i].y, 72, 17, 0, 0, 17);
                    drawCaption(state.panels[i].title, state.panels[i].x + 36, state.panels[i].y + 5, 16777215);
                }
            }

        }
    }

    /**
     * Sets or clears one bit of the selected panel's `flags`. `drawIcons` is redrawn only when the
     * value actually changes, so `drawContent` and `updateFlags` can call this every frame
     * cheaply. Bit 2 shows the action label, bit 4 the up arrow and bit 8 the down arrow.
     */
    private static final void setFlag(int flag, boolean enabled) {
        Panel panel = state.panels[state.selectedPanel];
        int oldFlags = panel.flags;

        if (enabled) {
            panel.flags |= flag;
        } else {
            panel.flags &= ~flag;
        }

        if (oldFlags != panel.flags) {
            drawIcons();
        }

    }

    /**
     * Bit 4 is on whenever the content has scrolled up (negative offset), and bit 8 whenever
     * content remains below the view. With `contentHeight` 300, a view height of 200 and offset
     * -50, 50 + 200 = 250 < 300, so both bits are on.
     */
    private static final void updateFlags() {
        Panel panel = state.panels[state.selectedPanel];

        if (panel.scrollOffset < 0) {
            setFlag(4, true);
        } else {
            setFlag(4, false);
        }

        if (-panel.scrollOffset + viewRect.height < panel.contentHeight) {
            setFlag(8, true);
        } else {
            setFlag(8, false);
        }

    }

    /**
     * Grows a band outward from x 120 by 20 px on each side per step. Shift binds looser than
     * minus, so the width is `(120 - offset) * 2`. Step 0 gives a width of 0; step 6 gives offset
     * 0 and the full 240 px.
     */
    protected static final void drawIntroWipe(int step) {
        int offset = 120 - step * 20;
        fillRect(offset, 0, 120 - offset << 1, displayHeight, 2173744);
    }

    /**
     * The bar sits `(step - 6) * 4` px above the bottom, so it slides up from 4 px at step 7 to
     * its resting 24 px at step 12. `drawIcons` always passes 12. It is drawn as two 120 px
     * halves, the second with flag value 1024, plus two double divider lines.
     */
    private static final void drawFooterBar(int step) {
        int offset = step - 6 << 2;
        drawTile(4, 0, displayHeight - offset, 120, 26, 512, 0, 9);
        drawTile(4, 120, displayHeight - offset, 120, 26, 1024, 0, 9);
        drawLine(73, displayHeight - offset - 1, 73, displayHeight - offset + 21, 1055777);
        drawLine(74, displayHeight - offset, 74, displayHeight - offset + 22, 6647912);
        drawLine(167, displayHeight - offset - 1, 167, displayHeight - offset + 21, 1055777);
        drawLine(168, displayHeight - offset, 168, displayHeight - offset + 22, 6647912);
    }

    /**
     * The top band's y is `(step - 6) * 4 - 24`, running from -20 at step 7 to 0 at step 12, so it
     * slides down while the footer slides up.
     */
    private static final void drawTopAndFooter(int step) {
        fillBand(0, (step - 6 << 2) - 24, 26);
        drawFooterBar(step);
    }

    /**
     * Top band at its resting position (y 0, 26 high) with its separator, as drawn from step 13
     * onward and on every redraw in state 200.
     */
    private static final void drawTopBar() {
        fillBand(0, 0, 26);
        drawSeparator(-12, 219, 0);
    }

    /**
     * Title y is `(step - 12) * 4 - 24`: -20 at step 13 and 0 at step 18, the value used once the
     * intro is over.
     */
    private static final void drawTitle(int step) {
        drawPageTitle(state.title, (step - 6 - 6 << 2) - 24);
    }

    /**
     * Redraws the footer at rest, which erases old labels and arrows, and then adds only what the
     * current flags allow. The action label at x 32 lines up with the 0–60 px pointer zone mapped
     * to action 20. The secondary label at x 208 lines up with the 180–240 px zone mapped to key
     * 18.
     */
    private static final void drawIcons() {
        Panel panel = state.panels[state.selectedPanel];

        drawFooterBar(12);

        if ((panel.flags & 2) == 2) {
            drawText(getStringResource(34), 32, displayHeight - 20, 16777215, 0);
        }

        if (state.hasSecondary) {
            drawText(getStringResource(35), 208, displayHeight - 20, 16777215, 0);
        }

        if ((panel.flags & 4) == 4) {
            drawTile(32, 86, displayHeight - 30 + 8 + 4, 32, 10, 0, 0, 10);
        }

        if ((panel.flags & 8) == 8) {
            drawTile(32, 122, displayHeight - 30 + 8 + 4, 32, 10, 1024, 0, 10);
        }

    }

    /**
     * With `fullRepaint` set, clears the panel and redraws everything. Without it, only the parts
     * that change every frame are drawn over the previous image: the selected row's fill and
     * cells, or the pulsing outline of the selected item. `updateState` state 202 calls it the
     * second way once per frame.
     */
    private static final void drawContent(boolean fullRepaint) {
        Object image = null;
        int trackLength = 0;
        Panel panel = state.panels[state.selectedPanel];
        // The modulo keeps any non-negative `colorIndex` inside the 10-entry table.
        int contentColor = TINT_COLORS[panel.colorIndex % TINT_COLORS.length];

        if (fullRepaint) {
            fillRect(panelRect.x, panelRect.y, panelRect.width, panelRect.height, contentColor);

            if (panel.type == 5) {
                // Type 5 panels get an 80 px wide dark column inset 2 px top and bottom, which the
                // info drawing below fills in.
                fillRect(panelRect.x + panelRect.width - 80, panelRect.y + 2, 80, panelRect.height - 4, 0);
            }

            drawFrame(panelRect.x, panelRect.y, panelRect.width, panelRect.height);
        }

        if (panel.type == 2 || panel.type == 5) {
            int stripeColor = SHADOW_COLORS[panel.colorIndex % SHADOW_COLORS.length];
            int selectedColor = ACCENT_COLORS[panel.colorIndex % ACCENT_COLORS.length];

            for (int rowIndex = 0; rowIndex < panel.count; ++rowIndex) {
                Row rowData = panel.rows[rowIndex];
                // Row highlights extend past the laid-out box: 12 px further left, 24 px wider, 3
                // px higher and 4 px taller. A row at x 19 that is 200 wide is filled from x 7
                // across 224 px.
                int rowX = rowData.x - 12;
                int rowY = rowData.y + panel.scrollOffset - 3;
                int rowWidth = rowData.width + 24;
                int rowHeight = rowData.height + 4;

                // Leaves 9 px for the scrollbar whenever the content overflows the view.
                if (panel.contentHeight > viewRect.height) {
                    rowWidth -= 9;
                }

                panel.firstVisible = 0;
                panel.lastVisible = 0;

                // Visibility uses the unpadded row box shifted by the scroll offset, because
                // layout positions are stored unscrolled.
                if (hitRect(viewRect, rowData.x, rowData.y + panel.scrollOffset, rowData.width, rowData.height)) {
                    // Odd rows are striped only on full repaint, and the selected row is skipped
                    // because it gets its own fill.
                    if (fullRepaint && rowIndex % 2 == 1 && rowIndex != panel.selected) {
                        fillRect(rowX, rowY, rowWidth, rowHeight, stripeColor);
                    }

                    // The selected row is refilled every frame with `frameCounter`, which turns
                    // the action flag on and draws the menu icon at its left edge. Rows without a
                    // menu get none of this.
                    if (panel.selected == rowIndex && rowData.menuCount > 0) {
                        fillRect(rowX, rowY, rowWidth, rowHeight, selectedColor, frameCounter);
                        setFlag(2, rowData.menuCount > 0);
                        drawIcon(24, rowX + 4, rowY + 5, 0, 0, 0);
                    }

                    // Cells are redrawn for every row on full repaint, but only for the selected
                    // row on partial repaint, since that row's fill has just covered them. `type -
                    // 10` maps types 10–29 to colour indexes 0–19.
                    if (fullRepaint || panel.selected == rowIndex) {
                        for (int cellIndex = 0; cellIndex < rowData.cellCount; ++cellIndex) {
                            RowCell cell = rowData.cells[cellIndex];

                            if (cell != null) {
                                drawLabel(cell.text, cell.type - 10, cell.x, cell.y + panel.scrollOffset, itemRect);
                            }
                        }
                    }
                }
            }

            if (panel.type == 5) {
                // The info column describes the selected row: `infoX` is its left edge,
                // `infoRight` is 40 px from the panel's right edge (the column's centre), and
                // `infoY` is 100 px below the panel top. A 75×90 black box ends at `infoY`, and
                // its lower 50 px gets the row's colour bar.
                Row selectedRow = panel.rows[panel.selected];
                int infoX = panelRect.x + panelRect.width - 80;
                int infoRight = panelRect.x + panelRect.width - 40;
                int infoY = panelRect.y + 100;

                drawLine(infoX + 2, panelRect.y + 6, infoX + 2 + 80 - 5, panelRect.y + 6, 1850430);
                fillRect(infoX + 2, infoY - 90, 75, 90, 0);
                drawBar(infoX + 2, infoY - 50, 75, 50, 0, selectedRow.color);

                // The picture appears only after more than 20 frames without a selection move,
                // because `scrollSelection` stamps `lastFrame`. Before that a loading effect is
                // drawn if the row has a code. A selection made at frame 100 first shows its
                // picture at frame 121.
                if (frameCounter - state.lastFrame > 20) {
                    if (selectedRow.code >= 100000 && selectedRow.code < 400000) {
                        drawPortrait(selectedRow.code, infoRight - 25, infoY - 70);
                    } else if (selectedRow.code >= 2000000 && selectedRow.code <= 2299999) {
                        drawEffect(selectedRow.code, 0, frameCounter, 1, infoRight, infoY - 16, true);
                    }

                    // A `code2` of 1–3 selects one of three stacked 25 px strips of tile 27, with
                    // source y `25 * (code2 - 1)`, so 3 gives 50. Larger codes in the 400000 range
                    // are loaded as a 50×25 image instead.
                    if (selectedRow.code2 > 0 && selectedRow.code2 <= 3) {
                        drawTile(27, infoX + 6, panelRect.y + 10, 48, 25, 0, 0, 25 * (selectedRow.code2 - 1));
                    } else if (selectedRow.code2 > 400000 && selectedRow.code2 < 500000) {
                        image = getImage(selectedRow.code2, 50, 25);
                        drawSprite(image, infoX + 6, panelRect.y + 10, 50, 50, 25, 0, 0, 0);
                    }
                } else if (selectedRow.code != 0) {
                    drawEffect(9900011, 0, frameCounter, 0, infoRight, infoY - 50, true);
                }

                // The label, tooltip and lower fill are static, so they are drawn only on full
                // repaint.
                if (fullRepaint) {
                    fillRect(infoX + 2, infoY, 76, 18, 65535, 7);
                    drawGradient(infoX + 2, infoY, infoX + 2 + 80 - 5, infoY, 19, 1850430, 1522750);
                    drawLabelText(selectedRow.label, infoRight, infoY + 4, 16776960, 0);

                    if (selectedRow.tooltip != null) {
                        // `trackLength` is reused here as the tooltip's top y (`infoY + 30`), with
                        // a 74×84 box under the label.
                        trackLength = infoY + 30;
                        Rect tooltipRect = new Rect(infoX + 2, trackLength, 74, 84);

                        drawWrappedText(selectedRow.tooltip, infoX + 2, trackLength, tooltipRect, 16777215, 2, 0);
                    }

                    // Fills the rest of the column below the tooltip when the panel reaches more
                    // than 124 px below `infoY`. With a panel y of 32 and height 250, `infoY` is
                    // 132, the bottom of 282 exceeds 256, and a 26 px fill starts at 252.
                    if (panelRect.y + panelRect.height > infoY + 30 + 88 + 2 + 4) {
                        trackLength = infoY + 30 + 88 + 2;
                        int fillHeight = panelRect.y + panelRect.height - trackLength - 4;

                        drawLine(infoX + 2, trackLength - 1, infoX + 2 + 80 - 5, trackLength - 1, 1850430);
                        fillRect(infoX + 2, trackLength, 76, fillHeight, 65535, 7);
                    }
                }
            }
        } else if (panel.type == 1) {
            PanelItem currentItem;

            // Each item is drawn by type range: 10–29 labels, 50–69 highlighted buttons, 70–79
            // underlined links, 30/35 text boxes, 80/82 images and 86 value steppers. Other types
            // draw nothing.
            if (fullRepaint) {
                for (int itemIndex = 0; itemIndex < panel.count; ++itemIndex) {
                    PanelItem item = panel.items[itemIndex];

                    currentItem = item;
                    int currentScrollOffset = panel.scrollOffset;

                    item = currentItem;
                    if (currentItem != null) {
                        int x = item.x;
                        int y = item.y + currentScrollOffset;

                        // Labels are drawn without the `viewRect` test that the other branches
                        // make, relying on the `itemRect` passed to `drawLabel`.
                        if (item.type >= 10 && item.type <= 29) {
                            drawLabel(item.text, item.type - 10, x, y, itemRect);
                        } else if (item.type >= 50 && item.type <= 69) {
                            if (hitRect(viewRect, x, y, item.width, item.height)) {
                                int highlightIndex = item.type - 50;

                                if (highlightIndex >= 0) {
                                    // The cap keeps the index inside the 18-entry colour tables,
                                    // so types 67, 68 and 69 all share index 17.
                                    if (highlightIndex >= 17) {
                                        highlightIndex = 17;
                                    }

                                    // `handleAction` sets `active` when a button sends its
                                    // command. Each full repaint clears it unless a request is
                                    // still pending, so the alternating text colour below lasts
                                    // only while `pendingRequest` is set.
                                    if (!pendingRequest) {
                                        item.active = false;
                                    }

                                    drawHighlight(x - 1, y - 2, item.width + 4, item.height + 4, HIGHLIGHT_COLORS[highlightIndex], item.active);
                                    if (!item.active) {
                                        drawString(item.text, x + 1, y + 1, TEXT_COLORS[highlightIndex]);
                                    } else {
                                        drawString(item.text, x + 1, y + 1, frameCounter % 2 != 0 ? 16777215 : 7829367);
                                    }
                                }
                            }
                        } else if (item.type >= 70 && item.type <= 79) {
                            // The underline width is capped at the view's right edge by
                            // `measureTextWidth`. The line is drawn one font height below the
                            // text's y, in the colour that `drawLabel` returns.
                            int textWidth = measureTextWidth(item.text, x, false);
                            int lineY = getFontHeight();

                            if (hitRect(viewRect, x, y, textWidth, lineY + 2)) {
                                int lineColorIndex = item.type - 70;

                                if (item.active) {
                                    if (!pendingRequest) {
                                        item.active = false;
                                    }

                                    // An active link alternates between colour indexes 0 and 10 on
                                    // even and odd frames.
                                    lineColorIndex = frameCounter % 2 == 0 ? 0 : 10;
                                }

                                drawLine(x, y + lineY, x + textWidth, y + lineY, drawLabel(item.text, lineColorIndex, x, y, itemRect));
                            }
                        } else if (item.type != 30 && item.type != 35) {
                            if (item.type == 80 || item.type == 82) {
                                // The image is clipped to the view so that scrolled-off parts are
                                // hidden, and the dialog clip is restored straight after.
                                // `item.text` holds the image id as decimal digits;
                                // `Integer.parseInt` throws `NumberFormatException` on anything
                                // else.
                                GameScreen.setClip(viewRect.x, viewRect.y, viewRect.width, viewRect.height);
                                drawSprite(getImage(Integer.parseInt(item.text), item.width, item.height), x, y, item.width, item.width, item.height, 0, 0, 0);
                                GameScreen.setClip(dialogClipRect.x, dialogClipRect.y, dialogClipRect.width, dialogClipRect.height);
                            } else if (item.type == 86) {
                                int labelY = y;
                                int labelX = x;
                                PanelItem valueItem = item;
                                int rowWidth = item.width;
                                int rowHeight = valueItem.height;

                                if (hitRect(viewRect, labelX, labelY, rowWidth, rowHeight)) {
                                    drawString(valueItem.text, labelX, labelY + 2, 16777215);
                                    // The stepper track starts after the label text. It has a 24
                                    // px arrow tile at each end, a box between them of `trackWidth
                                    // - 48`, and the value right-aligned 2 px before the right
                                    // arrow. Given the width `layoutItems` computes, a
                                    // `countDigits` result of 2 leaves a 28 px box.
                                    trackLength = stringWidthOf(valueItem.text);
                                    int trackX = labelX + trackLength;
                                    int trackWidth = valueItem.width - trackLength;

                                    fillRect(trackX + 24, labelY, trackWidth - 48, rowHeight, 16777215);
                                    drawRightAligned(new StringBuffer().append(valueItem.valueInfo.value).toString(), trackX + trackWidth - 24 - 2, labelY + 2, 0);
                                    drawTile(26, trackX + trackWidth - 24, labelY, 24, 16, 0, 24, 16);
                                    drawTile(26, trackX, labelY, 24, 16, 0, 0, 16);
                                }
                            }
                        } else {
                            // Types 30 and 35 are text boxes: a 2 px border fill and then the
                            // interior. Flag 0 (no user text yet) uses the seven-argument
                            // `drawWrappedText`, and flag 1 uses the six-argument wrapper.
                            int boxY = y;
                            int boxX = x;
                            PanelItem boxItem = item;
                            int boxWidth = item.width;
                            int boxHeight = boxItem.height;

                            if (hitRect(viewRect, boxX, boxY, boxWidth, boxHeight)) {
                                fillRect(boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4, 9868950);
                                fillRect(boxX, boxY, boxWidth, boxHeight, 16777215);
                                if (boxItem.flag == 0) {
                                    drawWrappedText(boxItem.text, boxX + 2, boxY + 2, itemRect, 0, 2, 0);
                                } else {
                                    drawWrappedText(boxItem.text, boxX + 2, boxY + 2, itemRect, 0, 2);
                                }
                            }
                        }
                    }

                    // Bit 2 (the action label) is on only when the selected item is on screen and
                    // selectable; it is re-evaluated on every full repaint.
                    if (panel.selected == itemIndex) {
                        if (hitRect(viewRect, currentItem.x, currentItem.y + panel.scrollOffset, currentItem.width, currentItem.height)) {
                            if (isSelectable(currentItem.type)) {
                                setFlag(2, true);
                            } else {
                                setFlag(2, false);
                            }
                        } else {
                            setFlag(2, false);
                        }
                    }
                }
            } else {
                // Partial repaint for item panels only redraws the outline around the selected
                // item, when it is visible and selectable.
                for (int currentItemIndex = 0; currentItemIndex < panel.count; ++currentItemIndex) {
                    currentItem = panel.items[currentItemIndex];

                    if (panel.selected == currentItemIndex && hitRect(viewRect, currentItem.x, currentItem.y + panel.scrollOffset, currentItem.width, currentItem.height) && isSelectable(currentItem.type)) {
                        // Pulse value bouncing between 0 and 10
                        int pulse = frameCounter % 20;

                        if (pulse > 10) {
                            pulse = 20 - pulse;
                        }

                        strokeRect(currentItem.x - 3, currentItem.y - 3 + panel.scrollOffset, currentItem.width + 6, currentItem.height + 6, makeColor(255, pulse * 20 + 55, pulse * 9));
                    }
                }
            }
        }

        if (fullRepaint) {
            // The scrollbar sits 12 px inside the panel's right edge, or just left of the type 5
            // info column (82 px in, 7 px more when it overflows). With `panelRect` at x 3 and 234
            // wide, a normal panel puts it at x 225.
            int scrollbarX = panelRect.x + panelRect.width;

            if (panel.type == 5) {
                scrollbarX -= 80;
                scrollbarX -= 2;
                if (panel.contentHeight > viewRect.height) {
                    scrollbarX -= 7;
                }
            } else {
                scrollbarX -= 12;
            }

            // The thumb is scaled from a track 30 px shorter than the view. With a view height of
            // 200, content of 400 and offset -100, the track is 170, the thumb offset is
            // 100·170/400 = 42 and its height is 170·200/400 = 85. It is placed 15 px below the
            // view top plus that offset.
            if (panel.contentHeight > viewRect.height) {
                int viewportTop = -panel.scrollOffset;
                int contentHeight = panel.contentHeight;
                int thumbTop = viewportTop;
                int thumbOffsetX = scrollbarX;
                int trackHeight = viewRect.height - 4 - 26;
                int thumbHeight = viewRect.height;
                int thumbOffset = thumbTop * trackHeight / contentHeight;
                int thumbHeightPx = trackHeight * thumbHeight / contentHeight;
                int thumbY = viewRect.y + 13 + thumbOffset;

                thumbY += 2;
                fillRect(thumbOffsetX, viewRect.y + 2, 9, viewRect.height - 13 - 4, 0);
                drawSprite(34, thumbOffsetX, viewRect.y + 2, 9, 13, 0, 0, 0);
                drawSprite(34, thumbOffsetX, viewRect.y + viewRect.height - 13 - 4, 9, 13, 512, 0, 0);
                // Thumbs of 44 px or less are drawn as two sprite halves of `thumbHeightPx / 2`
                // each. Taller thumbs get 22 px end caps and a filled, edge-lined interior between
                // them.
                if (thumbHeightPx <= 44) {
                    drawSprite(34, thumbOffsetX, thumbY, 9, thumbHeightPx / 2, 0, 0, 13);
                    drawSprite(34, thumbOffsetX, thumbY + thumbHeightPx - 22, 9, thumbHeightPx / 2, 512, 0, 13);
                } else {
                    int interiorHeight = thumbHeightPx - 44;

                    fillRect(thumbOffsetX, thumbY + 22, 9, interiorHeight, 0);
                    drawLine(thumbOffsetX, thumbY + 22, thumbOffsetX, thumbY + 22 + interiorHeight, 15062739);
                    drawLine(thumbOffsetX + 8, thumbY + 22, thumbOffsetX + 8, thumbY + 22 + interiorHeight, 9013118);
                    drawSprite(34, thumbOffsetX, thumbY, 9, 22, 0, 0, 13);
                    drawSprite(34, thumbOffsetX, thumbY + thumbHeightPx - 22, 9, 22, 512, 0, 13);
                }
            } else if (panel.type == 5) {
                drawLine(scrollbarX, viewRect.y, scrollbarX, viewRect.y + viewRect.height, 3158064);
                drawLine(scrollbarX + 1, viewRect.y, scrollbarX + 1, viewRect.y + viewRect.height, 4210752);
            }
        }

    }

    /**
     * Runs once per frame. State 0 plays the intro: steps 1–6 wipe, steps 7–12 slide the bars,
     * step 13 draws the whole page once, and steps 13–18 slide the title in, after which step 18
     * switches to 100 without advancing further. State 100 repaints everything and moves to 202,
     * which repaints partially until input sets 100 again. State 200, set by `applyInput`, redraws
     * all chrome at its resting positions and revalidates the selection before returning to 100.
     */
    protected static final void updateState() {
        switch (screenState) {
            case 0:
                if (animStep <= 6) {
                    drawIntroWipe(animStep);
                } else if (animStep <= 12) {
                    drawTopAndFooter(animStep);
                } else {
                    if (animStep > 18) {
                        break;
                    }

                    // The page content is drawn only at step 13, then the title keeps sliding over
                    // it until step 18.
                    if (animStep == 13) {
                        drawTopBar();
                        drawTabs();
                        drawIcons();
                        drawContent(true);
                    }

                    drawTitle(animStep);
                    if (animStep == 18) {
                        screenState = 100;
                        break;
                    }
                }

                ++animStep;
                break;
            case 100:
                drawTabs();
                drawContent(true);
                updateFlags();
                drawIcons();
                screenState = 202;
                break;
            case 200:
                // Stops the blinking of a button that sent a command before the text editor or
                // another screen took over.
                if (state.activeItem != null) {
                    state.activeItem.active = false;
                }

                drawIntroWipe(6);
                drawTopAndFooter(12);
                drawTopBar();
                drawTabs();
                // Direction 0 revalidates the current selection and stamps `lastFrame` for row
                // panels, so the info picture waits its 20 frames again.
                scrollSelection(0);
                drawIcons();
                drawTitle(18);
                switchTab(0, false);
                screenState = 100;
                break;
            case 202:
                drawContent(false);
                break;
            default:
                break;
        }

        // Pages with codes 8000–8500 resend their command every 110 frames, independent of
        // `screenState`.
        if (state.code >= 8000 && state.code <= 8500 && frameCounter % 110 == 0) {
            dispatchCommand(state.code, false);
        }

        // While a request is pending, the whole content is repainted each frame, which lets
        // `drawContent` keep active buttons blinking, and a loading effect is drawn above the
        // footer centre.
        if (pendingRequest) {
            drawContent(true);
            drawEffect(9900011, 0, frameCounter, 0, 120, displayHeight - 45, true);
        }

    }

    /**
     * Selectable item types are buttons and links (50–79), text boxes (30, 35) and steppers (86).
     * Labels and images never take the selection. Row panels use `menuCount` instead of this test.
     */
    private static final boolean isSelectable(int type) {
        return type >= 50 && type <= 79 || type == 30 || type == 35 || type == 86;
    }

    /**
     * Finds the first row with a menu, or the first selectable item, whose box still reaches the
     * view top, and stores `-1` when none does. For non-negative heights the bottom-edge test
     * alone decides, since the top-edge test implies it.
     */
    private static final void findFirstVisible() {
        Panel panel = state.panels[state.selectedPanel];

        panel.firstVisible = -1;
        if (panel.type == 2 || panel.type == 5) {
            for (int rowIndex = 0; rowIndex < panel.count; ++rowIndex) {
                Row row = panel.rows[rowIndex];

                if (row.y + panel.scrollOffset >= viewRect.y || row.y + panel.scrollOffset + row.height >= viewRect.y) {
                    if (row.menuCount > 0 && panel.firstVisible == -1) {
                        panel.firstVisible = rowIndex;
                        break;
                    }
                }
            }
        } else {
            for (int itemIndex = 0; itemIndex < panel.count; ++itemIndex) {
                PanelItem item = panel.items[itemIndex];

                if (item.y + panel.scrollOffset >= viewRect.y || item.y + panel.scrollOffset + item.height >= viewRect.y) {
                    if (isSelectable(item.type) && panel.firstVisible == -1) {
                        panel.firstVisible = itemIndex;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Mirror of `findFirstVisible`: scans backward for the last selectable entry whose box starts
     * at or above the view's bottom edge, storing `-1` when none does.
     */
    private static final void findLastVisible() {
        Panel panel = state.panels[state.selectedPanel];

        panel.lastVisible = -1;
        if (panel.type == 2 || panel.type == 5) {
            for (int rowIndex = panel.count - 1; rowIndex >= 0; --rowIndex) {
                Row row = panel.rows[rowIndex];

                if (row.y + panel.scrollOffset <= viewRect.y + viewRect.height || row.y + panel.scrollOffset + row.height <= viewRect.y + viewRect.height) {
                    if (row.menuCount > 0 && panel.lastVisible == -1) {
                        panel.lastVisible = rowIndex;
                        break;
                    }
                }
            }
        } else {
            for (int itemIndex = panel.count - 1; itemIndex >= 0; --itemIndex) {
                PanelItem item = panel.items[itemIndex];

                if (item.y + panel.scrollOffset <= viewRect.y + viewRect.height || item.y + panel.scrollOffset + item.height <= viewRect.y + viewRect.height) {
                    if (isSelectable(item.type) && panel.lastVisible == -1) {
                        panel.lastVisible = itemIndex;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Keeps the offset within `[-(contentHeight - viewHeight), 0]` when the content overflows, and
     * forces it to 0 otherwise, including when it is positive. With content 400 and a view height
     * of 200, -250 becomes -200 and 5 becomes 0.
     */
    private static final void clampScroll(Panel panel) {
        if (panel.contentHeight > viewRect.height && panel.scrollOffset <= 0) {
            if (panel.scrollOffset < -(panel.contentHeight - viewRect.height)) {
                panel.scrollOffset = -(panel.contentHeight - viewRect.height);
            }
        } else {
            panel.scrollOffset = 0;
        }

    }

    /**
     * Direction 13 pages forward and anything else pages back. Row panels select the last (or
     * first) visible row with a menu and scroll so that its top meets the view top (or its bottom
     * meets the view bottom). If no such row exists, `setSelectedIndex` turns -1 into 0. Item
     * panels keep the selection when nothing qualifies and shift by the view height less 12 px, so
     * 12 px of the old page stays in sight.
     */
    private static final void pageSelection(int direction) {
        Panel panel = state.panels[state.selectedPanel];

        if (panel.type == 2 || panel.type == 5) {
            // Runs while the old row is still selected, so its info images are freed before the
            // selection moves.
            releaseRowImages();

            Row selectedRow;
            if (direction == 13) {
                findLastVisible();
                setSelectedIndex(panel, panel.lastVisible);
                selectedRow = panel.rows[panel.selected];
                panel.scrollOffset = viewRect.y - selectedRow.y;
            } else {
                findFirstVisible();
                setSelectedIndex(panel, panel.firstVisible);
                selectedRow = panel.rows[panel.selected];
                panel.scrollOffset = viewRect.y + viewRect.height - (selectedRow.y + selectedRow.height);
            }
        } else if (panel.type == 1) {
            if (direction == 13) {
                findLastVisible();
                if (panel.lastVisible != -1) {
                    panel.selected = panel.lastVisible;
                }

                panel.scrollOffset -= viewRect.height - 12;
            } else {
                findFirstVisible();
                if (panel.firstVisible != -1) {
                    panel.selected = panel.firstVisible;
                }

                panel.scrollOffset += viewRect.height - 12;
            }
        }

        clampScroll(panel);
    }

    /**
     * Clamps the index to `[0, count - 1]`. An empty panel therefore ends up with -1, because the
     * upper clamp runs last.
     */
    private static final void setSelectedIndex(Panel panel, int index) {
        panel.selected = index;
        if (panel.selected < 0) {
            panel.selected = 0;
        }

        if (panel.selected >= panel.count - 1) {
            panel.selected = panel.count - 1;
        }

    }

    private static final boolean hasMenu(Panel panel, int index) {
        Row row = panel.rows[index];

        return row.menuCount > 0;
    }

    /**
     * Moves the selection one selectable entry in `direction`. Direction 0 revalidates it: for
     * rows it searches from the current index, and for items it picks the first selectable one
     * only while the selection is at or below 0. Row panels then scroll the row into view with a 6
     * px margin and stamp `lastFrame`. Item panels fall back to paging when nothing moved, and
     * limit each scroll jump to the view height less 12. Panels of other types return without
     * clamping or touching the flags.
     */
    private static final void scrollSelection(int direction) {
        Panel panel = state.panels[state.selectedPanel];
        int lastScrollOffset = panel.scrollOffset;
        int lastSelected = panel.selected;

        if (panel.type == 2 || panel.type == 5) {
            releaseRowImages();
            if (direction >= 0) {
                int rowIndex = panel.selected + direction;

                // If no row with a menu lies in the search direction, the selection stays where it
                // was.
                while (rowIndex < panel.count) {
                    if (hasMenu(panel, rowIndex)) {
                        setSelectedIndex(panel, rowIndex);
                        break;
                    }

                    ++rowIndex;
                }
            } else {
                int rowIndex = panel.selected + direction;

                while (rowIndex >= 0) {
                    if (hasMenu(panel, rowIndex)) {
                        setSelectedIndex(panel, rowIndex);
                        break;
                    }

                    --rowIndex;
                }
            }

            Row selectedRow = panel.rows[panel.selected];

            if (selectedRow.y + selectedRow.height + panel.scrollOffset > viewRect.y + viewRect.height) {
                panel.scrollOffset = viewRect.y + viewRect.height - selectedRow.y - selectedRow.height;
                panel.scrollOffset -= 6;
            } else if (selectedRow.y + panel.scrollOffset < viewRect.y) {
                panel.scrollOffset = viewRect.y - selectedRow.y;
                panel.scrollOffset += 6;
            }

            state.lastFrame = frameCounter;
        } else if (panel.type == 1) {
            PanelItem currentItem;

            if (direction < 0) {
                // Scanning down from the end and taking the first match below the current
                // selection picks the nearest selectable item above it.
                for (int startIndex = panel.count - 1; startIndex >= 0; --startIndex) {
                    currentItem = panel.items[startIndex];
                    if (isSelectable(currentItem.type) && startIndex < panel.selected) {
                        panel.selected = startIndex;
                        break;
                    }
                }
            } else {
                for (int currentItemIndex = 0; currentItemIndex < panel.count; ++currentItemIndex) {
                    currentItem = panel.items[currentItemIndex];
                    if (isSelectable(currentItem.type)) {
                        if (direction == 0) {
                            if (panel.selected <= 0) {
                                panel.selected = currentItemIndex;
                            }
                            break;
                        }

                        if (direction > 0 && currentItemIndex > panel.selected) {
                            panel.selected = currentItemIndex;
                            break;
                        }
                    }
                }
            }

            if (lastSelected == panel.selected) {
                if (direction < 0) {
                    pageSelection(12);
                } else if (direction > 0) {
                    pageSelection(13);
                }
            } else {
                currentItem = panel.items[panel.selected];
                if (currentItem.y + panel.scrollOffset + currentItem.height > viewRect.y + viewRect.height) {
                    panel.scrollOffset = viewRect.y - currentItem.y + viewRect.height - currentItem.height;
                    panel.scrollOffset -= 6;
                } else if (currentItem.y + panel.scrollOffset < viewRect.y) {
                    panel.scrollOffset = viewRect.y - currentItem.y;
                    panel.scrollOffset += 6;
                }
            }

            // Limits one step to the view height less 12 px. With a view height of 200, a jump
            // from 0 to -350 becomes -188.
            if (panel.scrollOffset - lastScrollOffset > viewRect.height) {
                panel.scrollOffset = lastScrollOffset + (viewRect.height - 12);
            } else if (panel.scrollOffset - lastScrollOffset < -viewRect.height) {
                panel.scrollOffset = lastScrollOffset - (viewRect.height - 12);
            }
        } else {
            return;
        }

        clampScroll(panel);
        updateFlags();
    }

    /**
     * Records the item that `applyInput` will write back to. The editor starts empty until the
     * user has entered text once (flag 1), after which it shows the current text. `handleAction`
     * passes `valueInfo.min` as the character limit.
     */
    private static final void openTextEditor(String title, PanelItem item, int inputType, int maxChars) {
        state.selectedItem = item;
        if (item.flag == 0) {
            openTextBox(title, "", inputType, maxChars);
        } else {
            openTextBox(title, item.text, inputType, maxChars);
        }

    }

    /**
     * The new text changes the item sizes, so every panel is laid out again, and state 200 redraws
     * the page from scratch on the next frame.
     */
    protected static final void applyInput(String value) {
        screenState = 200;
        if (state.selectedItem != null) {
            state.selectedItem.text = null;
            state.selectedItem.text = value;
            // flag 1 marks the text as entered by the user; openTextEditor, drawContent and
            // sendItemCommand read it.
            state.selectedItem.flag = 1;
        }

        layoutItems();
    }

    /**
     * With `null`, sends the page's help command with empty strings. Otherwise it gathers every
     * stepper value in panel order, up to `valueCount`, into `valueSlots` and a comma list such as
     * `"3,0,12"`, which becomes the first string. The texts of text boxes then fill whichever of
     * the three strings are still the initial empty literals, in order. Command 5400 drops the
     * first string unless the selected item holds user text.
     */
    private static final void sendItemCommand(PanelItem item) {
        int i = 0;
        String value1 = "";
        String value2 = "";
        String value3 = "";
        String values = "";

        if (item == null) {
            sendPageCommand(state.help.id, state.help.min, state.help.max, state.help.value, state.help.width, state.help.height, value1, value2, value3, true);
        } else {
            int panelIndex;

            if (state.valueCount > 0) {
                for (panelIndex = 0; panelIndex < state.panelCount; ++panelIndex) {
                    Panel panel = state.panels[panelIndex];

                    if (panel.type != 2 && panel.type != 5) {
                        for (int p = 0; p < panel.count; ++p) {
                            PanelItem capturedItem = panel.items[p];

                            if (capturedItem.type == 86 && i < state.valueCount) {
                                state.valueSlots[i] = capturedItem.valueInfo.value;
                                if (i == 0) {
                                    values = new StringBuffer().append(capturedItem.valueInfo.value).toString();
                                } else {
                                    values = new StringBuffer(String.valueOf(values)).append(",").append(capturedItem.valueInfo.value).toString();
                                }

                                ++i;
                            }
                        }
                    }
                }

                value1 = values;
            }

            for (panelIndex = 0; panelIndex < state.panelCount; ++panelIndex) {
                Panel panel = state.panels[panelIndex];

                if ((panel.type != 2 || panel.type == 5) && panel.items != null) {
                    for (int itemIndex = 0; itemIndex < panel.count; ++itemIndex) {
                        PanelItem currentItem = panel.items[itemIndex];

                        if (currentItem.type == 30 || currentItem.type == 35) {
                            if (value1 == "") {
                                value1 = currentItem.text;
                            } else if (value2 == "") {
                                value2 = currentItem.text;
                            } else {
                                if (value3 != "") {
                                    break;
                                }

                                value3 = currentItem.text;
                            }
                        }
                    }
                }
            }

            if (item.valueInfo.id == 5400 && (state.selectedItem == null || state.selectedItem.flag != 1)) {
                value1 = "";
            }

            sendPageCommand(item.valueInfo.id, item.valueInfo.min, item.valueInfo.max, item.valueInfo.value, item.valueInfo.width, item.valueInfo.height, value1, value2, value3, true);
        }
    }

    /**
     * Returns whether the action was consumed; for 14 and 15 a false result makes
     * `handlePageInput` switch tabs instead. For rows, activation dispatches a lone menu item
     * directly or opens a popup for several. For items, 14 and 15 step a stepper's value within
     * `[min, max]`, while 17 and 20 step it up, open a text editor, or fire a button.
     */
    private static final boolean handleAction(int action) {
        Panel panel = state.panels[state.selectedPanel];

        if (panel.type == 2 || panel.type == 5) {
            switch (action) {
                case 17:
                case 20:
                    Row selectedRow = panel.rows[panel.selected];

                    if (selectedRow.menuCount == 1) {
                        dispatchCommand(selectedRow.menuItems[0].action, true);
                    } else if (selectedRow.menuCount > 1) {
                        int popupWidth = 144;

                        if (panel.type == 5) {
                            popupWidth -= 80;
                        }

                        // The popup's y is the row's vertical centre on screen, and its x is 144,
                        // or 64 next to a type 5 info column.
                        int popupX = panel.scrollOffset + selectedRow.y + selectedRow.height / 2;

                        // Open the row's menu as a popup, moved up when it would run past the footer
                        popupMenu.items = selectedRow.menuItems;
                        popupMenu.count = selectedRow.menuCount;
                        popupMenu.x = popupWidth;
                        popupMenu.y = popupX;
                        popupMenu.selected = 0;
                        popupMenu.height = popupMenu.count * 17 + 5;
                        popupMenu.mode = 1;
                        // A popup whose bottom would pass `displayHeight - 30` opens above that
                        // point instead. Three items make it 56 high, so on a 320 px display a y
                        // of 250 (306 > 290) moves up to 194.
                        if (popupMenu.y + popupMenu.height > displayHeight - 30) {
                            popupMenu.y -= popupMenu.height;
                        }
                    }

                    return true;
                default:
                    return false;
            }
        } else if (panel.type == 1) {
            PanelItem item = panel.items[panel.selected];

            switch (action) {
                case 14:
                    if (item.type == 86) {
                        --item.valueInfo.value;
                        if (item.valueInfo.value <= item.valueInfo.min) {
                            item.valueInfo.value = item.valueInfo.min;
                        }

                        return true;
                    }
                    break;
                case 15:
                    if (item.type == 86) {
                        ++item.valueInfo.value;
                        if (item.valueInfo.value >= item.valueInfo.max) {
                            item.valueInfo.value = item.valueInfo.max;
                        }

                        return true;
                    }
                    break;
                case 17:
                case 20:
                    if (item.type == 86) {
                        ++item.valueInfo.value;
                        if (item.valueInfo.value >= item.valueInfo.max) {
                            item.valueInfo.value = item.valueInfo.max;
                        }
                    } else if (item.type == 30) {
                        // Type 30 opens the editor with input type 0 and type 35 with input type
                        // 1, both limited to `valueInfo.min` characters.
                        openTextEditor(panel.title, item, 0, item.valueInfo.min);
                    } else if (item.type == 35) {
                        openTextEditor(panel.title, item, 1, item.valueInfo.min);
                    } else if (item.type >= 50 && item.type <= 79) {
                        // In mode 10, activation resets the value and leaves this screen at once.
                        // releasePage releases the panels before openScreen runs; mode is 10 for
                        // that call and 7 after it.
                        if (state.mode == 10) {
                            selectBattleItem(item.valueInfo.min);
                            releasePage();
                            state.mode = 10;
                            openScreen(10);
                            state.mode = 7;
                        } else {
                            // Outside mode 10, the button stays active, and blinks in
                            // `drawContent`, until a full repaint finds no pending request.
                            sendItemCommand(item);
                            item.active = true;
                            state.activeItem = item;
                        }
                    }

                    return true;
            }
        }

        return false;
    }

    /**
     * Adds `delta` with wraparound, so -1 from panel 0 goes to the last panel, and +1 from the
     * last goes to 0. `initLayout` calls this with -1, so with three panels an `initialIndex` of 0
     * opens on panel 2.
     */
    private static final void switchTab(int delta, boolean activate) {
        // A lone panel is pinned to 0, and the delta then wraps back to 0.
        if (state.panelCount <= 1) {
            state.selectedPanel = 0;
        }

        state.selectedPanel += delta;
        if (state.selectedPanel < 0) {
            state.selectedPanel = state.panelCount - 1;
        }

        if (state.selectedPanel >= state.panelCount) {
            state.selectedPanel = 0;
        }

        // Activating a type 3 tab dispatches its command value as a command instead of
        // revalidating the selection.
        if (activate && state.panels[state.selectedPanel].type == 3) {
            dispatchCommand(state.panels[state.selectedPanel].command, true);
        } else {
            scrollSelection(0);
        }

    }

    /**
     * `eventType` 2 is a pointer hit at `(x, y)`, and 0 is a key whose code arrives in `x`.
     * Nothing is handled while a request is pending or during the intro. Pointer hits are
     * translated into the same key codes and fed back through this method: the footer's left 60 px
     * acts as 20, its right 60 px as 18, the middle zones and the right strip as 1 and 7. Tab hits
     * and list hits are handled directly.
     */
    protected static final void handlePageInput(int eventType, int x, int y) {
        if (!pendingRequest && screenState != 0) {
            if (eventType == 2) {
                // Set before dispatching so that whatever the pointer changes is drawn by a full
                // repaint on the next frame.
                screenState = 100;
                if (hitTest(setSharedRect(0, displayHeight - 30, 60, 30), x, y)) {
                    handlePageInput(0, 20, 0);
                    return;
                }

                int yy = y;
                int xx = x;
                Panel panel = state.panels[state.selectedPanel];

                // Everything above the panel, tabs included, counts as the tab area; a click on
                // the already selected tab does nothing.
                if (yy < 26 + headerOffset) {
                    if (state.panelCount <= 1) {
                        return;
                    }

                    for (int panelIndex = 0; panelIndex < state.panelCount; ++panelIndex) {
                        if (state.selectedPanel != panelIndex && hitTest(setSharedRect(state.panels[panelIndex].x, state.panels[panelIndex].y, 72, 17), xx, yy)) {
                            state.selectedPanel = panelIndex;
                            // `activate` is true here, so clicking a type 3 tab dispatches its
                            // command rather than selecting an entry.
                            switchTab(0, true);
                            return;
                        }
                    }
                } else {
                    Rect listArea = setSharedRect(viewRect.x, viewRect.y, viewRect.width, viewRect.height);

                    if (panel.type == 5) {
                        listArea = setSharedRect(viewRect.x, viewRect.y, viewRect.width - 80, viewRect.height);
                    }

                    if (hitTest(listArea, xx, yy)) {
                        // Layout positions are unscrolled, so the scroll offset is removed from
                        // the pointer y instead of being added to every box.
                        yy -= panel.scrollOffset;
                        if (panel.type != 2 && panel.type != 5) {
                            for (int itemIndex = 0; itemIndex < panel.count; ++itemIndex) {
                                PanelItem item = panel.items[itemIndex];

                                if (isSelectable(item.type) && hitTest(setSharedRect(item.x, item.y, item.width, item.height), xx, yy)) {
                                    panel.selected = itemIndex;
                                    handleAction(20);
                                    return;
                                }
                            }
                        } else {
                            for (int rowIndex = 0; rowIndex < panel.count; ++rowIndex) {
                                Row row = panel.rows[rowIndex];

                                if (hitTest(setSharedRect(row.x, row.y, row.width, row.height), xx, yy)) {
                                    if (row.menuCount > 0) {
                                        if (panel.selected != rowIndex) {
                                            releaseRowImages();
                                            panel.selected = rowIndex;
                                        }

                                        // Runs a frame in state 100 so that the new selection is
                                        // painted before its action or popup opens.
                                        updateState();
                                        handleAction(20);
                                    }

                                    return;
                                }
                            }
                        }
                    }
                }

                Rect leftArrowUp = newRect(60, displayHeight - 30, 60, 30);
                Rect leftArrowDown = newRect(120, displayHeight - 30, 60, 30);
                // The right-hand 20 px strip beside the list is split into up and down halves. For
                // type 5 it moves to just left of the info column.
                Rect rightArrowUp = newRect(220, viewRect.y, 20, viewRect.height / 2);
                Rect rightArrowDown = newRect(220, viewRect.y + viewRect.height / 2, 20, viewRect.height / 2);
                if (panel.type == 5) {
                    rightArrowUp = newRect(viewRect.x + viewRect.width - 80 - 4, viewRect.y, 20, viewRect.height / 2);
                    rightArrowDown = newRect(viewRect.x + viewRect.width - 80 - 4, viewRect.y + viewRect.height / 2, 20, viewRect.height / 2);
                }

                if (hitTest(setSharedRect(180, displayHeight - 30, 60, 30), xx, yy)) {
                    handlePageInput(0, 18, 0);
                } else if (hitTest(leftArrowUp, xx, yy) || hitTest(rightArrowUp, xx, yy)) {
                    handlePageInput(0, 1, 0);
                } else if (hitTest(leftArrowDown, xx, yy) || hitTest(rightArrowDown, xx, yy)) {
                    handlePageInput(0, 7, 0);
                }

                return;
            }

            if (eventType == 0) {
                switch (x) {
                    case 1:
                        pageSelection(12);
                        break;
                    case 7:
                        pageSelection(13);
                        break;
                    case 12:
                        scrollSelection(-1);
                        break;
                    case 13:
                        scrollSelection(1);
                        break;
                    case 14:
                        // Left and right first step a selected stepper; only when the action is
                        // not consumed do they change tab.
                        if (!handleAction(x)) {
                            switchTab(-1, true);
                        }
                        break;
                    case 15:
                        if (!handleAction(x)) {
                            switchTab(1, true);
                        }
                        break;
                    case 17:
                    case 20:
                        handleAction(x);
                        // Activation returns without setting state 100, so a popup or editor
                        // opened by `handleAction` is not painted over by a full repaint.
                        return;
                    case 18:
                        // Key 18 does nothing on pages without a secondary action, which
                        // `initLayout` decides from `state.code`.
                        if (!state.hasSecondary) {
                            return;
                        }
                        if (state.mode == 10) {
                            releasePage();
                            state.mode = 10;
                            openScreen(10);
                            state.mode = 7;
                            return;
                        }

                        // Without a help command and unless `result` is 1, leaving the page
                        // releases it, dispatches command 310 and opens screen 7.
                        if (state.help.id == 0 && state.result != 1) {
                            releasePage();
                            state.mode = 7;
                            dispatchCommand(310, false);
                            openScreen(7);
                            return;
                        }

                        sendItemCommand(null);
                        return;
                    default:
                        break;
                }

                screenState = 100;
            }
        }

    }

    /**
     * Width of the text starting at x = startX, capped to what fits before the view's right edge. With
     * a view at x 19 and 200 px wide, text starting at 120 gets at most 99 px.
     */
    private static final int measureTextWidth(String value, int startX, boolean wrapped) {
        int clipWidth = viewRect.x + viewRect.width - startX;
        int result = textWidth(value, 0);

        if (wrapped) {
            // With `wrapped` set, `minTextWidth` replaces the plain `textWidth` measure; the cap
            // to the view's edge applies either way.
            result = minTextWidth(value);
        }

        if (result > clipWidth) {
            result = clipWidth;
        }

        return result;
    }

    /**
     * Returns the line count times the line height, with a floor of one line: 3 lines at a font
     * height of 12 give 3 × 13 = 39, and an empty text still gets 13. With `wrapped` set, both the
     * count and the height come from the painter's native font.
     */
    private static final int measureTextHeight(String value, int width, boolean wrapped) {
        int result = wrappedLineCount(value, 0, width);
        int height = getFontHeight() + 1;

        if (wrapped) {
            result = ServiceLocator.getPainter().countWrappedLines(value, width);
            height = getNativeFontHeight();
        }

        result *= height;
        if (result < height) {
            result = height;
        }

        return result;
    }

    protected static final void layoutItems() {
        for (int activePanelIndex = 0; activePanelIndex < state.panelCount; ++activePanelIndex) {
            Panel panel = state.panels[activePanelIndex];
            int lineHeight = 0;
            int itemWidth = 36;
            int itemHeight = getFontHeight();
            Rect menuRect = GameScreen.spareRect;

            menuRect.x = viewRect.x;
            // Positions leave out the scrollOffset, which drawing and hit tests add.
            menuRect.y = viewRect.y;
            int measuredHeight;
            int rowIndex;
            if (panel.type == 2 || panel.type == 5) {
                for (rowIndex = 0; rowIndex < panel.count; ++rowIndex) {
                    Row row = panel.rows[rowIndex];

                    for (int cellIndex = 0; cellIndex < row.cellCount; ++cellIndex) {
                        RowCell cell = row.cells[cellIndex];

                        if (cell == null) {
                            break;
                        }

                        // In row panels the same line rules apply per cell, and the line state
                        // carries across rows, so a row continues on the line of the one before it
                        // unless one of its cells starts a new line.
                        if (cell.kind == 1 || cell.kind == 3) {
                            menuRect.x = viewRect.x;
                            menuRect.y += lineHeight + 6;
                            lineHeight = 0;
                        } else if (cell.kind == 2) {
                            menuRect.x = 120;
                        }

                        // Only text cells (types 10–29) are measured; other cells reuse the last
                        // measured size.
                        if (cell.type >= 10 && cell.type <= 29) {
                            itemWidth = measureTextWidth(cell.text, menuRect.x, false);
                            measuredHeight = menuRect.x;
                            itemHeight = measureTextHeight(cell.text, itemWidth, false);
                        }

                        cell.x = menuRect.x;
                        cell.y = menuRect.y;
                        cell.width = itemWidth;
                        cell.height = itemHeight;
                        menuRect.x += cell.width + 6;
                        if (cell.height > lineHeight) {
                            lineHeight = cell.height;
                        }
                    }

                    // Each row spans the full view width (80 px less for type 5). Its y is the
                    // line its last cell was placed on, and its height is the tallest cell of that
                    // line.
                    panel.rows[rowIndex].x = viewRect.x;
                    panel.rows[rowIndex].y = menuRect.y;
                    panel.rows[rowIndex].width = viewRect.width;
                    panel.rows[rowIndex].height = lineHeight;
                    if (panel.type == 5) {
                        panel.rows[rowIndex].width -= 80;
                    }
                }
            } else {
                for (rowIndex = 0; rowIndex < panel.count; ++rowIndex) {
                    PanelItem item = panel.items[rowIndex];

                    if (item.kind == 1 || item.kind == 3) {
                        menuRect.x = viewRect.x;
                        menuRect.y += lineHeight + 6;
                        lineHeight = 0;
                    } else if (item.kind == 2) {
                        menuRect.x = 120;
                    }

                    if (item.type >= 10 && item.type <= 29) {
                        itemWidth = measureTextWidth(item.text, menuRect.x, false);
                        measuredHeight = menuRect.x;
                        itemHeight = measureTextHeight(item.text, itemWidth, false);
                    } else if (item.type != 30 && item.type != 35) {
                        if (item.type >= 50 && item.type <= 69) {
                            itemWidth = stringWidthOf(item.text);
                            itemHeight = getFontHeight();
                            itemWidth += 2;
                        } else if (item.type >= 70 && item.type <= 79) {
                            itemWidth = stringWidthOf(item.text);
                            itemHeight = getFontHeight();
                        } else if (item.type == 80) {
                            itemWidth = 50;
                            itemHeight = 50;
                        } else if (item.type == 82) {
                            itemWidth = item.valueInfo.width;
                            itemHeight = item.valueInfo.height;
                        } else if (item.type == 86) {
                            // `valueCount` is increased once per stepper per layout pass, and
                            // `sendItemCommand` uses it to bound `valueSlots`.
                            ++state.valueCount;
                            int labelWidth = stringWidthOf(item.text);

                            // The label, 48 px for the two 24 px arrows, and 14 px per slot from
                            // countDigits.
                            itemWidth = labelWidth + (48 + countDigits(item.valueInfo.max) * 14);
                            itemHeight = 16;
                        }
                    } else {
                        itemWidth = measureTextWidth(item.text, menuRect.x, true);
                        measuredHeight = menuRect.x;
                        itemHeight = measureTextHeight(item.text, itemWidth, true);
                        // Text boxes are never narrower than 40 px, even when empty.
                        if (itemWidth < 40) {
                            itemWidth = 40;
                        }
                    }

                    item.x = menuRect.x;
                    item.y = menuRect.y;
                    item.width = itemWidth;
                    item.height = itemHeight;
                    menuRect.x += item.width + 6;
                    if (item.height > lineHeight) {
                        lineHeight = item.height;
                    }
                }
            }

            // With a view top of 38 and a last line at y 238 that is 14 high, this is 214, and
            // `contentHeight` becomes 218.
            measuredHeight = menuRect.y + lineHeight - viewRect.y;
            panel.contentHeight = measuredHeight + 4;
        }

        // The slot array is created only when none exists, so it keeps the size from the first
        // pass until `releasePage` nulls it.
        if (state.valueSlots == null && state.valueCount > 0) {
            state.valueSlots = new int[state.valueCount];
        }

    }

    /**
     * Prepares a freshly filled page and must run after `state.panels` and `panelCount` are set.
     * The order matters: rectangles first, because `switchTab` and `layoutItems` read `viewRect`,
     * then tab positions, then the selection and layout. It finishes by resetting `screenState` to
     * 0 so the intro plays.
     */
    protected static final void initLayout() {
        clearPointer();

        animStep = 1;
        // Mode 15 starts at step 13, skipping the wipe and the sliding bars.
        if (state.mode == 15) {
            animStep = 13;
        }

        if (state.panelCount > 1) {
            headerOffset = state.panelCount / 3 * 17;
            if (state.panelCount % 3 != 0) {
                headerOffset += 17;
            }
        } else {
            headerOffset = 0;
        }

        // Page codes 5400 and 8000–8500 hide the secondary action, which removes its footer label
        // and makes key 18 do nothing.
        if (state.code == 5400) {
            state.hasSecondary = false;
        } else if (state.code >= 8000 && state.code <= 8500) {
            state.hasSecondary = false;
        } else {
            state.hasSecondary = true;
        }

        // On a 320 px display with one panel, the panel spans y 26 to 292 (266 high), leaving 22
        // px for the footer plus 6 px. The view is then x 19, y 32, 200×254.
        setRect(panelRect, 3, 26 + headerOffset, 234, displayHeight - headerOffset - 26 - 22 - 6);
        setRect(itemRect, panelRect.x + 16, panelRect.y + 6, 200, panelRect.height - 12);
        setRect(viewRect, panelRect.x + 16, panelRect.y + 6, 200, panelRect.height - 12);
        state.selectedPanel = state.initialIndex;

        int row = 0;
        int panelCount = state.panelCount;
        int selected = state.selectedPanel;
        Panel[] panels = state.panels;
        int cols = panelCount / 3;
        int y = 26 + headerOffset;
        int x = 10;

        // Tabs go in rows of three, 72 px apart starting at x 12. Each row sits 17 px above the
        // previous one, so panels 0–2 end up in the lowest row. The last row of an uneven count is
        // shifted 36 px right, half a tab. With 4 panels, `headerOffset` is 34, panels 0–2 go at y
        // 43 and panel 3 at y 26, x 48.
        if (panelCount > 1) {
            if (panelCount % 3 != 0) {
                ++cols;
            }

            while (row < cols) {
                y -= 17;
                if (row == cols - 1 && panelCount % 3 != 0) {
                    x += 36;
                }

                for (int col = 0; col + row * 3 < panelCount && col < 3; ++col) {
                    int itemX = x + col * 72 + 2;
                    int panelIndex = col + row * 3;

                    if (panels[panelIndex] != null) {
                        panels[panelIndex].x = itemX;
                        panels[panelIndex].y = y;
                    }
                }

                ++row;
            }
        }

        switchTab(-1, false);
        layoutItems();
        screenState = 0;
    }

    /**
     * Bound once when the class initialises, so every method works on the same
     * `GameScreen.pageView` object.
     */
    private static PageView state = GameScreen.pageView;

    private static void releaseState(PageView page) { resetSafely(page); }
    private static void clearPointer() { resetPointerState(); }
    private static boolean hitRect(Rect rect, int x, int y, int w, int h) { return rectContainsOffset(rect, x, y, w, h); }
    private static void drawTile(int id, int x, int y, int w, int h, int flags, int srcX, int srcY) { drawHudSpriteAlpha(id, x, y, w, h, flags, srcX, srcY); }
    /**
     * The fourth argument is passed through to `drawRegion` as given.
     */
    private static void drawSprite(Object image, int x, int y, int unused, int w, int h, int flags, int srcX, int srcY) { drawRegion(image, x, y, unused, w, h, flags, srcX, srcY); }
    private static Object getImage(int id, int w, int h) { return getObject(id, w, h); }
    private static void drawEffect(int id, int pose, int frame, int xform, int x, int y, boolean anim) { drawModelFlat(id, pose, frame, xform, x, y, anim); }
    private static boolean freeImage(int code) { return unloadObject(code); }
    private static boolean freeModel(int code) { return unloadModelById(code); }
    private static void drawSeparator(int leftX, int rightX, int y) { drawEdgeBars(leftX, rightX, y); }
    private static void drawPageTitle(String title, int y) { drawTitleBar(title, y); }
    private static void drawCaption(String s, int x, int y, int color) { drawHudCenteredLabel(s, x, y, color); }
    private static int drawLabel(String s, int colorIndex, int x, int y, Rect rect) { return drawHudBoldText(s, colorIndex, x, y, rect); }
    /**
     * Draws the string so that it ends at `x`, subtracting its measured width first.
     */
    private static void drawRightAligned(String s, int x, int y, int color) { drawString(s, x - stringWidthOf(s), y, color); }
    private static void drawWrappedText(String s, int x, int y, Rect rect, int color, int style) { drawStringInRect(s, x, y, rect, color, style); }
    private static void drawHighlight(int x, int y, int w, int h, int color, boolean active) { drawHudPanel(x, y, w, h, color, active); }
    private static void drawBar(int x, int y, int w, int h, int fromColor, int toColor) { drawGradient(x, y, w, h, fromColor, toColor); }
    private static void drawGradient(int x1, int y1, int x2, int y2, int offset, int firstColor, int secondColor) { drawDoubleLine(x1, y1, x2, y2, offset, firstColor, secondColor); }
    private static void fillRect(int x, int y, int w, int h, int color, int ticks) { drawShadedPanel(x, y, w, h, color, ticks); }
    private static void strokeRect(int x, int y, int w, int h, int color) { drawRect(x, y, w, h, color); }
    private static int makeColor(int r, int g, int b) { return colorFromRgb(r, g, b); }
    private static int textWidth(String s, int start) { return stringWidthSingle(s, start); }
    private static int minTextWidth(String s) { return measureText(s); }
    private static int countDigits(int max) { return digitCount(max); }
    private static void openScreen(int screen) { setEngineState(screen); }
    private static void selectBattleItem(int choice) { onBattleItemSelected(choice); }
    /**
     * Passes all ten values unchanged to `sendCommand` and returns its result.
     */
    private static int sendPageCommand(int id, int a, int b, int c, int d, int e, String s1, String s2, String s3, boolean menu) { return sendCommand(id, a, b, c, d, e, s1, s2, s3, menu); }
    private static int dispatchCommand(Action action, boolean menu) { return dispatchMenuItem(action, menu); }
    /**
     * Spreads the six `ValueInfo` fields (`id`, `min`, `max`, `value`, `width`, `height`) into
     * `sendCommandArgs` in that order.
     */
    private static int dispatchCommand(ValueInfo action, boolean menu) { return sendCommandArgs(action.id, action.min, action.max, action.value, action.width, action.height, menu); }
}
