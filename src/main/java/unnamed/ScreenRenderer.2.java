package unnamed;

public final class ScreenRenderer extends GameScreen {
    private static int selectedIndex;
    private static HitArea[] cells;
    private static void drawSlotFrame(int x, int y, int w, boolean selected) {
        drawSprite(26, x, y, 24, 16, 0, 0, selected ? 16 : 0);
        drawSprite(26, x + 60, y, 24, 16, 0, 24, selected ? 16 : 0);
    }

    private static void drawMainPanel(boolean redraw) {
        fillRect(0, 50, layout.panelWidth, 178, 1250840);

        drawSprite(3, layout.panelWidth - 2, 50, 2, 20, 0, 1, 6);
        drawLine(layout.panelWidth - 2, 70, layout.panelWidth - 2, 208, 11253935);
        drawLine(layout.panelWidth - 1, 70, layout.panelWidth - 1, 208, 12305852);
        drawSprite(3, layout.panelWidth - 2, 208, 2, 20, 512, 1, 6);

        drawTitleBar(layout.panelWidth - 119, 44, 120);
        drawHeaderBar(layout.panelWidth - 119 + 1, 152, 116, 2);
        drawLine(layout.panelWidth - 119 + 5, 187, layout.panelWidth - 119 + 110, 187, 10461087);
        drawLine(layout.panelWidth - 119 + 6, 188, layout.panelWidth - 119 + 111, 188, 0);

        // contents are drawn only once the panel has fully slid open
        if(layout.panelWidth == 119) {
            int slot0 = 13158600;
            int slot1 = 13158600;
            int slot2 = 13158600;
            int slot3 = 13158600;
            drawCenteredInt(layout.headerValue, 79, 27, 16777215);

            drawText(getStringResource(91), 11, 57, 13158600);
            drawText(getStringResource(93), 11, 80, 13158600);
            drawText(getStringResource(92), 11, 103, 13158600);
            drawText(getStringResource(94), 11, 126, 13158600);

            drawSlotFrame(layout.panelWidth - 89, 55, 60, false);
            drawSlotFrame(layout.panelWidth - 89, 78, 60, false);
            drawSlotFrame(layout.panelWidth - 89, 101, 60, false);
            drawSlotFrame(layout.panelWidth - 89, 124, 60, false);

            // A nonzero bonus highlights that slot's combined base-plus-bonus value.
            if(redraw) {
                slot0 = layout.slot0Bonus == 0 ? 13158600 : 16777079;
                slot1 = layout.slot1Bonus == 0 ? 13158600 : 16777079;
                slot2 = layout.slot2Bonus == 0 ? 13158600 : 16777079;
                slot3 = layout.slot3Bonus == 0 ? 13158600 : 16777079;
            }

            drawSlotValue(layout.slot0Base + layout.slot0Bonus, 71, 57, slot0);
            drawSlotValue(layout.slot1Base + layout.slot1Bonus, 71, 80, slot1);
            drawSlotValue(layout.slot2Base + layout.slot2Bonus, 71, 103, slot2);
            drawSlotValue(layout.slot3Base + layout.slot3Bonus, 71, 126, slot3);

            drawText(getStringResource(85), 14, 158, 16423936);
            drawText(getStringResource(86), 14, 172, 16423936);
            // selectedItem values 0..3 map to string resources 87..90. Any other value draws no
            // description.
            if(selectedItem >= 0 && selectedItem <= 3) {
                setRect(menuRect, 8, 190, 105, 37);
                drawStyledText(getStringResource(87 + selectedItem), 14, 192, menuRect, 11842740, 2, 0);
            }

            drawInt(layout.leftInfo0, 53, 236, 16776960);
            drawInt(layout.leftInfo1, 53, 252, 16776960);
            drawInt(layout.leftInfo2, 53, 270, 16776960);
            drawInt(layout.rightInfo0, 164, 236, 16776960);
            drawInt(layout.rightInfo1, 164, 252, 16776960);
            if(layout.rightInfo2Hidden == 0) {
                drawInt(layout.rightInfo2, 164, 270, 16776960);
            }

            drawDoubleBar(142, 203, 40, 11, 32, 0);
            drawNumber(layout.barValue, 177, 209, 16776960);

            // A pass with redraw false sets needsRedraw. A redraw pass leaves the flag unchanged.
            if(!redraw) {
                needsRedraw = true;
            }
        }
    }

    private static void drawEntryName(int x, int y, int index) {
        String name = getStringResource(68);
        // Slot item ids are 1-based, and 0 or below means an empty slot, shown as resource 68. For
        // example, id 3 names items[2].
        if(state.slotItemIds[index] > 0) {
            name = state.items[state.slotItemIds[index] - 1].name;
        }
        drawString(name, x + 30, y + 3, 16777215);
    }

    /**
     * Returns the pixel height used: lineY - y + lineHeight + 2. For example, two lines at
     * lineHeight 12 give 12 + 12 + 2 = 26. It returns 0 for null or empty text, and also when the
     * text runs past the clip's bottom, so callers cannot tell overflow from empty input.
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
        // Wide mode steps one character at a time. Otherwise the string is walked as
        // default-charset bytes.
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
                // A negative byte has its high bit set, and it is taken as the lead of a two-byte
                // character.
                if(bytes[charOffset] < 0) {
                    charWidth = 2;
                }
                segment = new String(bytes, byteIndex, charWidth);
            }

            // two-character codes matching string resources 216..245 are drawn as 13px icons
            if(charOffset < length - 1) {
                String sub2 = text.substring(byteIndex, byteIndex + 2);
                for(int i = 0; i < 30; i++) {
                    if(sub2.equals(getStringResource(i + 216))) {
                        drawSprite(69, lineX, lineY - 1, 13, 13, 0, i * 13, 0);
                        lineX += 13;
                        skip = true;
                        // This extra step, plus charWidth at the bottom of the loop, moves past
                        // the whole two-character code.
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

            // Wrapping is checked after drawing, once the pen is within 12px of the clip's right
            // edge. It never wraps when two or fewer units remain, so a short tail stays on the
            // current line.
            if(lineX >= clip.x + clip.width - 12 && charOffset < length - 2) {
                lineY += lineHeight;
                lineX = clip.x;
                // Drawing stops at the first line that starts below the clip. Text already drawn
                // stays on screen.
                if(lineY > clip.y + clip.height) {
                    return 0;
                }
            }
            charOffset += charWidth;
            byteIndex += charWidth;
        }

        return lineY - y + lineHeight + 2;
    }

    private static void drawBox(int x, int y) {
        fillRect(x + 1, y + 1, 59, 15, 18777);
        drawOutline(x + 1, y + 1, 59, 15, 16777215);
    }

    private static void drawDetails(DetailInfo info) {
        // With no info, placeholder labels fill the same positions as the real fields.
        if(info == null) {
            drawText(getStringResource(68), 50, 205, 16776960);
            drawText(getStringResource(69), 50, 223, 16777215);
            drawText(getStringResource(69), 149, 223, 16777215);
            drawText(getStringResource(69), 50, 242, 16777215);
            drawText(getStringResource(69), 50, 261, 16777215);
            return;
        }

        Rect menuRect = GameScreen.menuRect;

        drawText(info.name, 50, 205, 16776960);
        drawInt(info.primaryValue, 50, 219, 16777215);
        drawInt(info.secondaryValue, 149, 219, 16777215);

        setRect(menuRect, 50, 218, 120, 70);
        drawTextInRect(info.description, 50, 233, menuRect, 16777215);

        setRect(menuRect, 5, 218, 166, 70);
        drawStyledText(info.effectText, 50, 247, menuRect, 16776960, 2, 0);

        // Each of flag bits 1, 2 and 4 draws the same marker, with the markers 16px apart.
        if((info.flags & 1) != 0) {
            drawSprite(31, 188, 208, 6, 6, 0, 14, 6);
        }
        if((info.flags & 2) != 0) {
            drawSprite(31, 204, 208, 6, 6, 0, 14, 6);
        }
        if((info.flags & 4) != 0) {
            drawSprite(31, 220, 208, 6, 6, 0, 14, 6);
        }

        drawIntCentered(info.iconId, 175, 225);
        drawIcon(info.iconId);
    }

    private static void drawMenuList() {
        int row = 0;
        drawScrollPanel(240 - scrollState.offset, 26, 82, 183, 82);

        if(selectedItem >= 0 && selectedItem <= 5) {
            drawText(getStringResource(70 + selectedItem), 268 - scrollState.offset, 39, 16777215);
        }

        StringBuffer sb = new StringBuffer(" xy_page_arming_type_sel_page_index=");
        sb.append(state.pageStart).toString();

        sb = new StringBuffer(" xy_page_arming_type_count=");
        sb.append(state.typeCount).toString();

        sb = new StringBuffer(" xy_sel_index=");
        sb.append(selectedItem).toString();

        // At most five entries from pageStart are listed. Index 0 is a fixed title row, and index
        // i maps to armingTypes[i - 1]. Types with no amount take no row, so fewer than five rows
        // may appear.
        for(int i = state.pageStart; i < state.typeCount && i < state.pageStart + 5; i++) {
            if(i == 0) {
                String title = getStringResource(76);
                int titleX = 256 - scrollState.offset;
                // With only the title entry there are no types, so resource 68 is shown instead,
                // shifted 20px right.
                if(state.typeCount == 1) {
                    title = getStringResource(68);
                    titleX = 256 - scrollState.offset + 20;
                }
                // While a request is pending, the title dims on even ticks.
                drawText(title, titleX, 81 + row * 20, pendingRequest && tick % 2 == 0 ? 6579300 : 16777215);
                row++;
                continue;
            }

            if(state.armingTypes[i - 1].amount > 0) {
                drawText(state.armingTypes[i - 1].name, 250 - scrollState.offset, 81 + row * 20, 16777215);
                row++;
            }
        }

        drawEdgeLine(242 - scrollState.offset, 58, 317 - scrollState.offset, 58, 1, 5329233, 0);
        drawEdgeLine(242 - scrollState.offset, 76, 317 - scrollState.offset, 76, -1, 8422018, 0);
        drawEdgeLine(242 - scrollState.offset, 180, 317 - scrollState.offset, 180, 1, 5329233, 0);
        drawEdgeLine(242 - scrollState.offset, 198, 317 - scrollState.offset, 198, -1, 8422018, 0);

        drawFooterStrips(266 - scrollState.offset, 64, 186);

        // needsRedraw is set once the list has scrolled to offset 81.
        if(scrollState.offset == 81 && !needsRedraw) {
            needsRedraw = true;
        }
    }

    private static void drawFrame() {
        fillRect(0, 28, 240, 167, 2173744);

        drawTile(30, 275 - state.slideX, 53, 256, 0, 0);
        drawTile(30, 304 - state.slideX, 53, 0, 0, 0);
        // Three nested fills, each inset a few pixels, shade the panel that follows slideX.
        fillRect(state.slideX - 103, 32, 100, 155, 5246976);
        fillRect(state.slideX - 98, 34, 90, 151, 6296576);
        fillRect(state.slideX - 94, 35, 82, 149, 8395008);
        drawBorder(state.slideX - 104, 31, 102, 157, colorFromRgb(48, 64, 64));
        drawBorder(state.slideX - 105, 30, 104, 159, colorFromRgb(112, 68, 60));
        drawBorder(state.slideX - 106, 29, 106, 161, colorFromRgb(208, 168, 160));

        drawSprite(29, state.slideX - 106, 29, 20, 17, 0, 0, 0);
        drawSprite(29, state.slideX - 106, 173, 22, 17, 512, 0, 0);
        drawSprite(29, state.slideX - 20, 29, 20, 17, 0, 52, 0);
        drawSprite(29, state.slideX - 20, 173, 20, 17, 512, 52, 0);
    }

    private static void drawStatsPage() {
        // The resource ids are listed in display order, top to bottom, not in numeric order.
        int[] labels = {95, 98, 96, 97, 99, 100};

        drawText(state.areaName, 162, 36, 16776960);
        drawStarRating(state.starCount, 80, 32);

        String label = formatOne(getStringResource(48), state.level);
        drawText(label, 175, 53, 16776960);

        for(int i = 0; i < 6; i++) {
            drawText(getStringResource(labels[i]), 148, 72 + i * 18, 16777215);
        }

        drawText(getStringResource(104), 144, 205, 9868950);

        drawSprite(31, 184, 205, 13, 13, 0, 0, 0);
        drawSprite(31, 200, 205, 13, 13, 0, 0, 0);
        drawSprite(31, 216, 205, 13, 13, 0, 0, 0);

        if(selectedItem >= 0 && selectedItem <= 5) {
            drawText(getStringResource(70 + selectedItem), 18, 205, 9868950);
        }

        drawText(getStringResource(101), 18, 219, 16777215);
        drawText(getStringResource(100), 108, 219, 16777215);
        drawText(getStringResource(102), 18, 233, 16777215);
        drawText(getStringResource(103), 18, 247, 16777215);
    }

    private static void drawTitle() {
        drawCenteredLabel(getStringResource(80), state.labelX - 22);
    }

    protected static final void drawPopupList() {
        if(listState.count <= 0) {
            return;
        }

        // The popup is not drawn while any dialog is open.
        if(dialogState.type != 0) {
            return;
        }

        if(listState.phase == 1) {
            // Each entry takes 17px, plus 5px of padding.
            int target = listState.count * 17 + 5;
            if(listState.height < target) {
                // The height grows by a third of the gap to count * 17 + 15, which is 10px beyond
                // the target, plus 3, and is then clamped. This guarantees it lands exactly on the
                // target. For count 3 the target is 56, and from 0 the heights run 25, 41, 52,
                // then 59, clamped to 56.
                listState.height += (listState.count * 17 + 15 - listState.height) / 3 + 3;
                if(listState.height > target) {
                    listState.height = target;
                }
            }

            fillRect(listState.x, listState.y, 80, listState.height, 2309697);
            drawBorder(2 + listState.x, 2 + listState.y, 76, listState.height - 3, colorFromRgb(117, 140, 141));

            // Row lines and labels are drawn only once, on the frame the height reaches the
            // target. Phase 2 then repaints only the highlighted row.
            if(listState.height == target) {
                for(int i = 0; i < listState.count; i++) {
                    int y = 3 + listState.y + i * 17;
                    drawLine(listState.x + 2, y, (listState.x + 80) - 3, y, 7703693);

                    if(listState.entries[i].label != null) {
                        drawString(listState.entries[i].label, listState.x + 40, y + 4, 16777215);
                    }
                }

                listState.phase = 2;
            }
        }

        if(listState.phase == 2) {
            int y = 3 + listState.y + listState.selected * 17;
            if(listState.selected < 0 || listState.selected >= listState.count) {
                listState.count = 0;
            }

            drawShadedBarDefault(2 + listState.x, 4 + listState.y + listState.selected * 17, 75, 15, 16776960);
            drawString(listState.entries[listState.selected].label, listState.x + 40, y + 4, pendingRequest && blinkTick % 2 != 0 ? 7829367 : 16777215);
        }
    }

    private static void drawStatRow(int x, int y, String label, int value) {
        drawText(label, x, y, 13158600);
        drawSprite(7, x + 35, y, 9, 15, 0, 0, 0);
        // The value alternates between two colours on odd and even blink ticks.
        drawInt(value, x + 55, y, blinkTick % 2 != 0 ? 15759360 : 16776960);
    }

    private static void drawStats(int y) {
        drawStatRow(15, y + 40, getStringResource(95), statsInfo.leftStat0);
        drawStatRow(15, y + 55, getStringResource(96), statsInfo.leftStat1);
        drawStatRow(15, y + 70, getStringResource(97), statsInfo.leftStat2);

        drawStatRow(125, y + 40, getStringResource(98), statsInfo.rightStat0);
        drawStatRow(125, y + 55, getStringResource(99), statsInfo.rightStat1);
        drawStatRow(125, y + 70, getStringResource(100), statsInfo.rightStat2);
    }

    protected static final void drawDialog() {
        if(dialogState.type == 17) {
            // This centres the dialog vertically below the 32px top band, using the full target
            // height.
            int baseY = 32 + panelY / 2 - dialogState.targetHeight / 2;

            if(dialogState.height < dialogState.targetHeight) {
                // Adding 20 before dividing makes every step add at least 6px. Growth therefore
                // never stalls short of the target. For target 120 from 0 the heights are 46, 77,
                // 94, 105, 111, 115, 118, then 125, clamped to 120.
                dialogState.height += (dialogState.targetHeight - dialogState.height + 20) / 3;
            }

            if(dialogState.height > dialogState.targetHeight) {
                dialogState.height = dialogState.targetHeight;
            }

            // In phase 0 only the growing frame is drawn each call. The full contents are drawn
            // once, on the call that reaches the target height, and then the phase becomes 1.
            if(dialogState.phase == 0) {
                int y = 32 + panelY / 2 - dialogState.height / 2;
                drawDialogFrame(y, dialogState.height);

                if(dialogState.height == dialogState.targetHeight) {
                    dialogState.phase = 1;

                    drawText(getStringResource(109), 108, y + 8, 16777215);

                    if(statsInfo != null) {
                        String label = formatOne(getStringResource(48), statsInfo.level);
                        drawCenteredText(label, 105, y + 22, 16777215);

                        label = formatOne(getStringResource(48), statsInfo.targetLevel);
                        drawText(label, 130, y + 22, 16777215);
                        drawSprite(7, 110, y + 23, 9, 15, 768, 0, 0);

                        drawStats(y);

                        drawNumber(statsInfo.caption, 120, y + 90, 16777215);

                        // A positive cost shows the first button and a cancel button. Otherwise
                        // only a single button from resource 34 is shown.
                        if(dialogState.cost.amount > 0) {
                            drawButton(dialogState.firstButton, 40, y + dialogState.targetHeight - 25, dialogState.selectedButton == 0 ? 1 : 0, 16777215, 205889);
                            drawButton(getStringResource(33), 136, y + dialogState.targetHeight - 25, dialogState.selectedButton == 1 ? 1 : 0, 16777215, 205889);
                        } else {
                            drawButton(getStringResource(34), 89, y + dialogState.targetHeight - 25, dialogState.selectedButton == 1 ? 1 : 0, 16777215, 205889);
                        }
                    }
                }
            } else if(pendingRequest) {
                drawString(dialogState.firstButton, 73, baseY + dialogState.targetHeight - 22, tick / 2 % 2 != 0 ? 16777215 : 5263440);
            } else {
                drawStats(baseY);
            }
        }
    }

    protected static final void drawDialogButtons() {
        // This clip is built before the type check, from the target height. It must be recomputed
        // if targetHeight changes.
        Rect textClip = new Rect(35, 128 - dialogState.targetHeight / 2 + 15, 180, viewWidth);

        if(dialogState.type == 0) {
            return;
        }

        // The grow-then-draw-once sequence here matches the one in drawDialog.
        if(dialogState.phase == 0) {
            if(dialogState.height < dialogState.targetHeight) {
                dialogState.height += (dialogState.targetHeight - dialogState.height + 20) / 3;
            }

            if(dialogState.height > dialogState.targetHeight) {
                dialogState.height = dialogState.targetHeight;
            }

            int y = 32 + panelY / 2 - dialogState.height / 2;
            drawDialogFrame(y, dialogState.height);

            if(dialogState.height == dialogState.targetHeight) {
                int textX = 35;
                dialogState.phase = 1;
                int baseWidth = stringWidthSingle(dialogState.message, 0);
                int fitWidth = stringWidthAt(dialogState.message, 0, 180);
                // The message is centred only when it fits in the 180px text column. For example,
                // a width of 100 gives textX = 35 + 40 = 75.
                if(baseWidth < 180 && fitWidth < 2) {
                    textX = 35 + (180 - baseWidth) / 2;
                }

                if(dialogState.imageId > 0) {
                    drawIntCentered(dialogState.imageId, 95, y + 15);
                }

                // When an image is shown, the message moves down 50px to make room for it.
                drawStyledText(dialogState.message, textX, y + 25 + (dialogState.imageId > 0 ? 50 : 0), textClip, 16777140, 2, 0);

                // Types 1 and 9 have a single unselectable button, so the method returns right
                // after drawing it.
                if(dialogState.type == 1 || dialogState.type == 9) {
                    drawButton(getStringResource(34), 89, y + dialogState.targetHeight - 25, 0, 16777215, 205889);
                    return;
                }

                if(dialogState.type == 2) {
                    drawButton(dialogState.firstButton, 40, y + dialogState.targetHeight - 25, dialogState.selectedButton == 0 ? 1 : 0, 16777215, 205889);
                    drawButton(getStringResource(33), 136, y + dialogState.targetHeight - 25, dialogState.selectedButton == 1 ? 1 : 0, 16777215, 205889);
                } else if(dialogState.type == 3) {
                    drawButton(dialogState.firstButton, 40, y + dialogState.targetHeight - 25, dialogState.selectedButton == 0 ? 1 : 0, 16777215, 205889);
                    drawButton(dialogState.secondButton, 136, y + dialogState.targetHeight - 25, dialogState.selectedButton == 1 ? 1 : 0, 16777215, 205889);
                } else if(dialogState.type == 4) {
                    drawButton(dialogState.firstButton, 10, y + dialogState.targetHeight - 25, dialogState.selectedButton == 0 ? 1 : 0, 16777215, 205889);
                    drawButton(dialogState.secondButton, 87, y + dialogState.targetHeight - 25, dialogState.selectedButton == 1 ? 1 : 0, 16777215, 205889);
                    drawButton(getStringResource(33), 164, y + dialogState.targetHeight - 25, dialogState.selectedButton == 2 ? 1 : 0, 16777215, 205889);
                } else if(dialogState.type == 5) {
                    drawButton(dialogState.firstButton, 89, y + dialogState.targetHeight - 25, 0, 16777215, 205889);
                } else if(dialogState.type == 100) {
                    drawButton(dialogState.firstButton, 40, y + dialogState.targetHeight - 25, dialogState.selectedButton == 0 ? 1 : 0, 16777215, 205889);
                    drawButton(dialogState.secondButton, 136, y + dialogState.targetHeight - 25, dialogState.selectedButton == 1 ? 1 : 0, 16777215, 205889);
                } else if(dialogState.type == 101) {
                    drawButton(dialogState.firstButton, 89, y + dialogState.targetHeight - 25, 1, 16777215, 205889);
                }
            }
        } else if(pendingRequest) {
            int y = 32 + panelY / 2 - dialogState.height / 2;
            // Because && binds tighter than ||, this reads as type 2 with any selection, or type 3
            // with the first button selected.
            if(dialogState.type == 2 || dialogState.type == 3 && dialogState.selectedButton == 0) {
                drawString(dialogState.firstButton, 73, y + dialogState.targetHeight - 23, tick / 2 % 2 != 0 ? 16777215 : 5263440);
            } else if(dialogState.type == 3 && dialogState.selectedButton == 1) {
                drawString(dialogState.secondButton, 169, y + dialogState.targetHeight - 23, tick / 2 % 2 != 0 ? 16777215 : 5263440);
            } else if(dialogState.type == 4) {
                if(dialogState.selectedButton == 0) {
                    drawString(dialogState.firstButton, 43, y + dialogState.targetHeight - 23, tick / 2 % 2 != 0 ? 16777215 : 5263440);
                } else if(dialogState.selectedButton == 1) {
                    drawString(dialogState.secondButton, 120, y + dialogState.targetHeight - 23, tick / 2 % 2 != 0 ? 16777215 : 5263440);
                }
            } else if(dialogState.type == 5) {
                drawString(dialogState.firstButton, 120, y + dialogState.targetHeight - 23, tick / 2 % 2 != 0 ? 16777215 : 5263440);
            }
        }
    }

    private static void drawHud() {
        // A zero maximum is replaced by 1 and stored back into hudState, so the divisions below
        // cannot divide by zero.
        if(hudState.firstMax == 0) {
            hudState.firstMax = 1;
        }

        if(hudState.secondMax == 0) {
            hudState.secondMax = 1;
        }

        // Values are scaled to a 65px bar. For example, 30 of 60 gives 32px. Values above the
        // maximum are clamped to 65 below.
        int width = hudState.firstValue * 65 / hudState.firstMax;
        int height = hudState.secondValue * 65 / hudState.secondMax;
        if(width > 65) {
            width = 65;
        }
        if(height > 65) {
            height = 65;
        }

        // a bar that is not full never shows as full
        if(hudState.firstValue < hudState.firstMax && width >= 64) {
            width = 63;
        }
        if(hudState.secondValue < hudState.secondMax && height >= 64) {
            height = 63;
        }

        drawTile(11, 0, 0, 256, 0, 0);
        drawImageRegion(11, 88, 0, 51, 32, 0, 0, 0);
        drawImageRegion(11, 139, 0, 37, 32, 0, 51, 0);
        fillRect(190, 0, 50, 32, 987925);

        fillRect(48, 12, 67, 7, 0);
        fillRect(47, 22, 67, 7, 0);

        drawLine(width + 48, 12, width + 48, 18, 16426662);
        drawLine(height + 47, 22, height + 47, 28, 11118330);
        drawSprite(12, 48, 12, width, 7, 256, 0, 0);
        drawSprite(12, 47, 22, height, 7, 256, 0, 7);

        drawTileBlock(8, 0, 0, 0, 0, 0);
        drawTileBlock(9, 106, 7, 0, 0, 0);
        drawTileBlock(10, 176, 0, 0, 0, 0);

        drawPortrait(hudState.owner.portraitId, 20, 16, 0);
        drawBadge(hudState.owner.badgeId, 37, 21, 1);
    }

}
