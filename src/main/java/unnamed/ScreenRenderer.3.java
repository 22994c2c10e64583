package unnamed;

public final class ScreenRenderer extends GameScreen {

	private static int activeScreenId;

	private static int lastSelection;
	private static final int[] columnStarts;
	private static final int[] columnWidths;
	private static final int[] columnPositions;
	private static final int[] levelSteps;
	private static final int[] levelFlags;

	private static void drawStatusBar() {
		GameScreen.drawLine(0, GameScreen.viewWidth - 4, 240, GameScreen.viewWidth - 4, 3889252);
		GameScreen.fillRect(0, GameScreen.viewWidth - 4, 240, 4, 2173744);
		if (GameScreen.ticker.progress > 0) {
			// Progress is scaled from 0..500 to the 240 px width, so 250 gives 120 px. Values
			// above 500 would overrun the bar.
			int barWidth = GameScreen.ticker.progress * 240 / 500;
			GameScreen.drawBar(0, GameScreen.viewWidth - 3, barWidth, GameScreen.viewWidth - 3, 1, 16381184, 16381184);
			GameScreen.drawLine(0, GameScreen.viewWidth - 1, barWidth, GameScreen.viewWidth - 1, 9015591);
		}
		for (int x = 0; x < 240; x += 24)
			GameScreen.drawLine(x, GameScreen.viewWidth - 3, x, GameScreen.viewWidth - 1, 6447617);
	}

	private static void drawTabHeader(int top) {
		GameScreen.fillRect(0, top + 35, 240, GameScreen.viewWidth - (top + 35), 2173744);
		GameScreen.drawTabStrip(0, top);
		GameScreen.drawSprite(19, 116, top, 17, 22, 0, 0, 0);
		for (int tab = 0; tab < 5; tab++)
			GameScreen.drawSprite(19, 133 + tab * 25, top, 25, 22, 0, 17, 0);
		// Each bit is subtracted only when set, so clearing never borrows into another tab's bit.
		// This runs before the labels below, so in mode 0 the active tab's label never shows as
		// unread.
		if (GameScreen.panelState.mode == 0) {
			// highlight the active tab and clear its unread flag
			switch (GameScreen.panelState.activeTab) {
			case 0:
				GameScreen.drawSprite(19, 206, top, 40, 22, 0, 44, 0);
				if ((GameScreen.panelState.unreadFlags & 0x8) != 0)
					GameScreen.panelState.unreadFlags -= 8;
				break;
			case 1:
				GameScreen.drawSprite(19, 118, top, 40, 22, 0, 44, 0);
				if ((GameScreen.panelState.unreadFlags & 0x1) != 0)
					GameScreen.panelState.unreadFlags--;
				break;
			case 4:
				GameScreen.drawSprite(19, 147, top, 40, 22, 0, 44, 0);
				if ((GameScreen.panelState.unreadFlags & 0x2) != 0)
					GameScreen.panelState.unreadFlags -= 2;
				break;
			case 5:
				GameScreen.drawSprite(19, 176, top, 40, 22, 0, 44, 0);
				if ((GameScreen.panelState.unreadFlags & 0x4) != 0)
					GameScreen.panelState.unreadFlags -= 4;
				break;
			default:
				break;
			}
		}
		GameScreen.drawText(GameScreen.getStringResource(28), 140, top + 5,
				(GameScreen.panelState.unreadFlags & 0x1) != 0 ? 16711680 : 16777215);
		GameScreen.drawText(GameScreen.getStringResource(29), 168, top + 5,
				(GameScreen.panelState.unreadFlags & 0x2) != 0 ? 16711680 : 16777215);
		GameScreen.drawText(GameScreen.getStringResource(30), 196, top + 5,
				(GameScreen.panelState.unreadFlags & 0x4) != 0 ? 16711680 : 16777215);
		GameScreen.drawText(GameScreen.getStringResource(31), 224, top + 5,
				(GameScreen.panelState.unreadFlags & 0x8) != 0 ? 16711680 : 16777215);
	}

	protected static final void drawMessagePanel() {
		int offset = 0;
		Rect rect = GameScreen.scratchRect;
		// Fires once every 260 frames. The delay is raised only for screen mode 10 and is always
		// reset to 0 after the overlay.
		if (GameScreen.frame % 260 == 19) {
			if (GameScreen.getScreenMode() == 10)
				GameScreen.effectTimer.delay = 20000;
			GameScreen.drawOverlay(208);
			GameScreen.effectTimer.delay = 0;
		}
		if (GameScreen.flashCounter > 0) {
			int color = 16777215;
			GameScreen.flashCounter--;
			GameScreen.drawLine(0, GameScreen.viewWidth - 4, 240, GameScreen.viewWidth - 4, 3889252);
			// Odd counts draw yellow and even counts white, so the strip flashes while the counter
			// runs down.
			if (GameScreen.flashCounter % 2 != 0)
				color = 16776960;
			GameScreen.drawLine(0, GameScreen.viewWidth - 3, 240, GameScreen.viewWidth - 3, color);
			GameScreen.drawLine(0, GameScreen.viewWidth - 2, 240, GameScreen.viewWidth - 2, color);
			GameScreen.drawLine(0, GameScreen.viewWidth - 1, 240, GameScreen.viewWidth - 1, color);
			for (int x = 0; x < 240; x += 24)
				GameScreen.drawLine(x, GameScreen.viewWidth - 3, x, GameScreen.viewWidth - 1, 6447617);
			// At 30 the normal status bar is drawn over the flash lines, and the effect starts
			// only for a selected program above level 1.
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
		if (GameScreen.panelState.dirty || GameScreen.screenState == 200) {
			GameScreen.setRect(rect, 6, GameScreen.panelState.top + 25, 200,
					GameScreen.viewWidth - 4 - GameScreen.panelState.top - 25);
			drawTabHeader(GameScreen.panelState.top);
			if (GameScreen.getScreenMode() == 7 && GameScreen.panelState.activeTab != 0)
				GameScreen.drawSpriteAt(17, 218, GameScreen.viewWidth - 44, 0, 0, 0);
			// Stops once the next row would start within 15 px of the bottom edge; drawWrappedText
			// returning 0 stops it as well.
			for (int i = 0; i < GameScreen.panelState.messageCount
					&& GameScreen.panelState.top + 25 + offset < GameScreen.viewWidth - 15; i++) {
				if (GameScreen.panelState.messages[i].tab == GameScreen.panelState.activeTab
						&& GameScreen.panelState.messages[i].lifetime > 0) {
					GameScreen.drawStringClipped(GameScreen.panelState.messages[i].time, 6,
							GameScreen.panelState.top + 25 + offset, rect, 16777215);
					GameScreen.drawStringClipped(GameScreen.panelState.messages[i].sender, 47,
							GameScreen.panelState.top + 25 + offset, rect, 16776960);
					int senderWidth = GameScreen.stringWidthOf(GameScreen.panelState.messages[i].sender);
					GameScreen.getFontHeight();
					int textHeight;
					// a zero height means the text no longer fits in the panel
					if ((textHeight = drawWrappedText(GameScreen.panelState.messages[i].text, 47 + senderWidth,
							GameScreen.panelState.top + 25 + offset, rect, 16777215, false)) == 0)
						break;
					offset += textHeight;
					if (GameScreen.panelState.messages[i].iconType > 0 && GameScreen.panelState.messages[i].iconCount > 0) {
						if (GameScreen.panelState.top + 25 + offset < GameScreen.viewWidth - 15) {
							int icon;
							// Icon type 5 reuses the sprite of type 3. Sprite rows start at 390
							// and are 13 px apart, so type 1 reads 390 and type 3 reads 416.
							if ((icon = GameScreen.panelState.messages[i].iconType) == 5)
								icon = 3;
							GameScreen.drawSprite(69, 20, GameScreen.panelState.top + 25 + offset, 13, 13, 0, 13 * (icon - 1)
									+ 390, 0);
							if (GameScreen.panelState.messages[i].iconLabel != null)
								GameScreen.drawStringClipped(GameScreen.panelState.messages[i].iconLabel, 38,
										GameScreen.panelState.top + 25 + offset, rect, 16777215);
						}
						// The icon row uses 14 px even when it is too low to be drawn, so the loop
						// bound then ends the list.
						offset += 14;
					}
				}
			}
			if (GameScreen.arrowState == 0 && GameScreen.getScreenMode() == 7) {
				GameScreen.drawSprite(68, 7, GameScreen.panelState.top + 13, 12, 12, 0, 0, 0);
				GameScreen.drawSprite(68, 65, GameScreen.panelState.top + 13, 12, 12, 0, 12, 0);
			}
			// Cleared only after a full redraw, so the panel is drawn again only when something
			// sets dirty or screenState is 200.
			GameScreen.panelState.dirty = false;
			drawStatusBar();
		}
	}

	private static void selectTab(int tab) {
		// Marks dirty only on a real change, so tapping the active tab causes no redraw.
		if (GameScreen.panelState.activeTab != tab) {
			GameScreen.panelState.activeTab = tab;
			GameScreen.panelState.dirty = true;
		}
	}

	protected static final void handleTabInput(int action, int x, int y) {
		if (action == 1) {
			switch (x) {
			// Cycles 0, 1, 4, 5 and back to 0, and always marks the panel dirty. Any other tab
			// value stays unchanged.
			case 0:
				// cycle through the tabs
				switch (GameScreen.panelState.activeTab) {
				case 0:
					GameScreen.panelState.activeTab = 1;
					break;
				case 1:
					GameScreen.panelState.activeTab = 4;
					break;
				case 4:
					GameScreen.panelState.activeTab = 5;
					break;
				case 5:
					GameScreen.panelState.activeTab = 0;
					break;
				default:
					break;
				}
				GameScreen.panelState.dirty = true;
			default:
				break;
			}
		} else if (action == 3
				&& GameScreen.containsPoint(GameScreen.setSharedRect(110, GameScreen.panelState.top, 130, 22), x, y)) {
			// Hit areas follow the highlight sprite positions drawn in drawTabHeader; anything
			// left of 148 inside the strip selects tab 1.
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

	protected static final void drawRecordGrid() {
		// When height is 190 this equals frameTop in phase 0, so the cursor highlight lines up
		// with the grid.
		int gridTop = 32 + GameScreen.panelY / 2 - 95;
		if (GameScreen.recordGrid.phase == 0) {
			// opening animation: grow the frame, then pull the slots together
			if (GameScreen.recordGrid.height < 190)
				GameScreen.recordGrid.height += (190 - GameScreen.recordGrid.height + 20) / 3;
			if (GameScreen.recordGrid.height > 190)
				GameScreen.recordGrid.height = 190;
			int frameTop;
			GameScreen.drawPanelFrame(frameTop = 32 + GameScreen.panelY / 2 - GameScreen.recordGrid.height / 2,
					GameScreen.recordGrid.height);
			if (GameScreen.recordGrid.height == 190) {
				if (GameScreen.recordGrid.offset > 0)
					GameScreen.recordGrid.offset -= (GameScreen.recordGrid.offset + 12) / 4;
				if (GameScreen.recordGrid.offset < 0)
					GameScreen.recordGrid.offset = 0;
				for (int slot = 0; slot < 9; slot++) {
					if (GameScreen.recordGrid.slots[slot].bounds.width > 0) {
						// (slot % 3 - 1) is -1, 0 or 1, so offset pushes the outer columns and
						// rows away from the centre slot, and they close in as offset shrinks.
						int x = 12 + slot % 3 * 76 + (slot % 3 - 1) * GameScreen.recordGrid.offset;
						int y = frameTop + 32 + slot / 3 * 48 + (slot / 3 - 1) * GameScreen.recordGrid.offset;
						int sprite = 39;
						// Grades 1..8 select sprites 39..46, 9 and above select 47, and grades 0
						// or below keep 39.
						if (GameScreen.recordGrid.slots[slot].grade > 0 && GameScreen.recordGrid.slots[slot].grade <= 8)
							sprite += GameScreen.recordGrid.slots[slot].grade - 1;
						else if (GameScreen.recordGrid.slots[slot].grade >= 9)
							sprite = 47;
						GameScreen.drawSpriteAt(sprite, x, y, 0, 0, 0);
						GameScreen.drawString(GameScreen.recordGrid.slots[slot].label, x + 38, y + 14, 16777215);
					}
				}
				if (GameScreen.recordGrid.offset == 0)
					GameScreen.recordGrid.phase = 1;
				GameScreen.drawString(GameScreen.getStringResource(35), 205, frameTop + 174, 10987431);
				GameScreen.drawTextCentered(GameScreen.getStringResource(77), 120, frameTop + 8, 16777215);
			}
		} else if (GameScreen.recordGrid.cursor < 9
				&& GameScreen.recordGrid.slots[GameScreen.recordGrid.cursor].bounds.width > 0) {
			int x = 12 + GameScreen.recordGrid.cursor % 3 * 76;
			int y = gridTop + 32 + GameScreen.recordGrid.cursor / 3 * 48;
			int sprite = 39;
			if (GameScreen.recordGrid.slots[GameScreen.recordGrid.cursor].grade > 0
					&& GameScreen.recordGrid.slots[GameScreen.recordGrid.cursor].grade <= 8)
				sprite += GameScreen.recordGrid.slots[GameScreen.recordGrid.cursor].grade - 1;
			else if (GameScreen.recordGrid.slots[GameScreen.recordGrid.cursor].grade >= 9)
				sprite = 47;
			drawShadedBar(x - 3, y - 4, 74, 40, 255, GameScreen.frame, 500, false);
			GameScreen.drawBorder(x - 4, y - 5, 76, 42, 7829367);
			GameScreen.drawSpriteAt(sprite, x, y, 0, 0, 0);
			GameScreen.drawTextEx(GameScreen.recordGrid.slots[GameScreen.recordGrid.cursor].label, x + 50, y + 14,
					GameScreen.pendingRequest && GameScreen.blinkCounter % 2 == 1 ? 7829367 : 16777215, 16728064);
		}
		GameScreen.blinkCounter++;
	}

	private static void drawMenuEntry(RecordSlot slot, int x, int y, int highlight) {
		// pulse rises 0..10 and falls back over 20 frames, sliding the side arrows in and out.
		int pulse = GameScreen.blinkCounter % 20;
		int baseStyle = slot.right;
		Rect rect;
		GameScreen.setRect(rect = GameScreen.scratchRect, 15, 40, 135, 130);
		if (pulse > 10)
			pulse = 20 - pulse;
		drawSeparator(x - 5, y + 16, 100, 2);
		if (highlight > 0) {
			GameScreen.drawSprite(22, x - 20 + pulse, y, 60 + 8 - pulse, 14, 0, 0, 0);
			GameScreen.drawSprite(22, x + 38, y, 60 + 8 - pulse, 14, 256, 0, 0);
		}
		// While a request is pending the selected entry alternates between style 0 and 2 on even
		// frames.
		final int style = (highlight > 0 && GameScreen.pendingRequest && GameScreen.blinkCounter % 2 == 0)
				? ((slot.right == 2) ? 0 : 2)
				: baseStyle;
		GameScreen.drawStringBox(slot.label, style, x, y + 3, rect);
		if (highlight > 0 && slot.bounds.width > 0)
			GameScreen.drawSpriteAt(24, x + GameScreen.stringWidthOf(slot.label) + 6, y + 5, 0, 0, 0);
	}

	private static void drawScrollingTitle() {
		if (activeScreenId == 26 && GameScreen.dialogOpen) {
			int titleWidth = GameScreen.stringWidthOf(GameScreen.titleText);
			int phase;
			// phase runs from -12 to 11, so shade goes 240 down to 0 and back, pulsing the tint
			// between red and near white.
			int shade = Math.abs(phase = GameScreen.blinkCounter % 24 - 12) * 20;
			ColorTint tint;
			GameScreen.setColorComponents(tint = GameScreen.tintScratch, 255, shade, shade);
			int x;
			// titles wider than the screen scroll horizontally
			if (titleWidth > 230) {
				// recordGrid.offset is reused here as the scroll position. Resetting it to -50
				// keeps x at 10 for 50 frames, pausing the title before it scrolls again.
				if (GameScreen.recordGrid.offset < 0)
					x = 10;
				else
					x = -GameScreen.recordGrid.offset + 10;
				GameScreen.recordGrid.offset++;
				if (GameScreen.recordGrid.offset > titleWidth - 150)
					GameScreen.recordGrid.offset = -50;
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
		// Kinds 3 and 4 share a color; unknown kinds draw white.
		case 4:
			color = 16448150;
			break;
		default:
			break;
		}
		return color;
	}

	private static void drawEntryRow(int iconId, String name, int y, int color) {
		GameScreen.drawIcon(iconId, 240 - GameScreen.metrics.width + 20, y + 3, 2);
		GameScreen.drawString(name, 240 - GameScreen.metrics.width + 22, y, color);
	}

	private static void drawItemRow(int amount, String name, int y, int color) {
		// Amounts above 5000000 get an extra marker sprite before the name.
		if (amount > 5000000)
			GameScreen.drawSprite(51, 240 - GameScreen.metrics.width + 3, y, 13, 13, 0, 26, 0);
		GameScreen.drawString(name, 240 - GameScreen.metrics.width + 17, y, color);
	}

	// pass 0 draws the list, pass 1 redraws the selected row blinking, pass 2 activates the selected row
	private static void drawTabList(int pass) {
		int index = 0;
		int row = 0;
		int top = GameScreen.panelState.top - 195;
		if (GameScreen.tabState.tab == 0) {
			if (pass == 0)
				GameScreen.drawString(GameScreen.getStringResource(38), 258 - GameScreen.metrics.width, top + 13, 16777215);
			for (index = GameScreen.tabState.firstIndex; index < 24; index++) {
				if (row >= GameScreen.tabState.visibleRows)
					break;
				// Index 0 is the text input row. Entries are read at index - 1, so at most 23 are
				// reachable before the limit of 24.
				if (index == 0) {
					if (pass == 2) {
						// With an empty input the selected row 0 does nothing and the loop
						// continues.
						if (GameScreen.tabState.selected == 0 && GameScreen.textWidth(GameScreen.tabState.inputText) > 0) {
							GameScreen.dispatchCommand(717, true);
							return;
						}
					} else if (pass == 1) {
						if (GameScreen.tabState.selected == 0) {
							GameScreen.drawString(GameScreen.tabState.inputText, 240 - GameScreen.metrics.width + 10,
									top + 55 + row * 20,
									(GameScreen.pendingRequest && GameScreen.blinkCounter % 2 == 0) ? 7829367 : 16776960);
							return;
						}
					} else
						GameScreen.drawString(GameScreen.tabState.inputText, 240 - GameScreen.metrics.width + 10,
								top + 55 + row * 20, 16776960);
					row++;
				} else if (GameScreen.entries[index - 1].point.count != 0) {
					if (pass == 2) {
						if (GameScreen.tabState.selected == row) {
							GameScreen.dispatchCommandArgs(780, GameScreen.entries[index - 1].point.count, 0, 0, 0, 0, true);
							return;
						}
					} else if (pass == 1) {
						if (GameScreen.tabState.selected == row) {
							drawEntryRow(GameScreen.entries[index - 1].point.id, GameScreen.entries[index - 1].point.name,
									top + 55 + row * 20,
									(GameScreen.pendingRequest && GameScreen.blinkCounter % 2 == 0) ? 7829367 : 16777215);
							return;
						}
					} else
						drawEntryRow(GameScreen.entries[index - 1].point.id, GameScreen.entries[index - 1].point.name,
								top + 55 + row * 20, 16777215);
					row++;
				}
			}
		} else if (GameScreen.tabState.tab == 1) {
			if (pass == 0)
				GameScreen.drawString(GameScreen.getStringResource(39), 258 - GameScreen.metrics.width, top + 13, 16448100);
			// Tab 1 lists only kind 2 items and tab 2 lists only kind 1 items, both with a
			// positive count.
			for (int item = GameScreen.tabState.firstIndex; item < GameScreen.itemCount; item++) {
				if (row >= GameScreen.tabState.visibleRows)
					break;
				if (GameScreen.items[item].count <= 0 || GameScreen.items[item].kind != 2)
					continue;
				if (pass == 2) {
					if (GameScreen.tabState.selected == row) {
						GameScreen.dispatchCommandArgs(231, GameScreen.items[item].count, 0, 0, 0, 0, true);
						return;
					}
				} else if (pass == 1) {
					if (GameScreen.tabState.selected == row) {
						int color = colorForKind(GameScreen.items[item].kind);
						if (GameScreen.pendingRequest && GameScreen.blinkCounter % 2 == 0)
							color = 16777215;
						drawItemRow(GameScreen.items[item].amount, GameScreen.items[item].name, top + 55 + row * 20,
								color);
						break;
					}
				} else {
					int color = colorForKind(GameScreen.items[item].kind);
					drawItemRow(GameScreen.items[item].amount, GameScreen.items[item].name, top + 55 + row * 20, color);
				}
				row++;
			}
		} else if (GameScreen.tabState.tab == 2) {
			if (pass == 0)
				GameScreen.drawString(GameScreen.getStringResource(40), 258 - GameScreen.metrics.width, top + 13, 16711680);
			for (int item = GameScreen.tabState.firstIndex; item < GameScreen.itemCount; item++) {
				if (row >= GameScreen.tabState.visibleRows)
					break;
				if (GameScreen.items[item].count <= 0 || GameScreen.items[item].kind != 1)
					continue;
				if (pass == 2) {
					if (GameScreen.tabState.selected == row) {
						GameScreen.dispatchCommandArgs(715, GameScreen.items[item].count, 0, 0, 0, 0, true);
						return;
					}
				} else if (pass == 1) {
					if (GameScreen.tabState.selected == row) {
						GameScreen.drawString(GameScreen.items[item].name, 240 - GameScreen.metrics.width + 17,
								top + 55 + row * 20,
								(GameScreen.pendingRequest && GameScreen.blinkCounter % 2 == 0) ? 16777215 : 16422550);
						break;
					}
				} else
					GameScreen.drawString(GameScreen.items[item].name, 240 - GameScreen.metrics.width + 17,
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
		GameScreen.drawPanelFrame(frameTop = 32 + (GameScreen.panelY - height) / 2, height);
		GameScreen.drawLine(0, frameTop + height + 2, 240, frameTop + height + 2, 0);
		drawFrameSides(-13, 217, frameTop);
	}

	private static void drawListItem(int index, int x, int y, Rect clip, int color) {
		GameScreen.drawStringClipped(GameScreen.listLayout.rows[index].label, x
				+ (GameScreen.listLayout.rows[index].icon != 0 ? 35 : 25), y + 5, clip, color);
		if (GameScreen.listLayout.rows[index].icon > 0 && GameScreen.listLayout.rows[index].icon <= 4)
			GameScreen.drawSprite(51, x + 15, y + 3, 13, 13, 0, 13 * (GameScreen.listLayout.rows[index].icon - 1), 0);
	}

	private static void drawListSelection(int arrowX, int color) {
		int y = GameScreen.halfWidth;
		int x = (240 - GameScreen.listLayout.width) / 2;
		Rect rect;
		GameScreen.setRect(rect = GameScreen.scratchRect, x + 5, y, GameScreen.listLayout.width - 10,
				GameScreen.listLayout.height);
		// At most 8 rows. Only the selected row is drawn, but y still advances 20 px for every
		// row.
		for (int index = 0; index < 8; index++) {
			if (index >= GameScreen.listLayout.count)
				break;
			if (GameScreen.listLayout.selectedIndex == index) {
				drawShadedBarDefault(x + 3, y + 1, GameScreen.listLayout.width - 6, 18, 240);
				GameScreen.drawBar(x + 3, y, x + GameScreen.listLayout.width - 6, y, 20, 0, 0);
				drawListItem(index, x, y, rect, color);
				GameScreen.drawSpriteAt(24, x + arrowX, y + 6, 0, 0, 0);
			}
			y += 20;
		}
	}

	private static void drawListBox(int x, int y) {
		GameScreen.fillRect(x, y - 10, GameScreen.listLayout.width, GameScreen.listLayout.height, 989470);
		GameScreen.drawFrameColor(x, y - 10, GameScreen.listLayout.width, GameScreen.listLayout.height,
				GameScreen.colorFromRgb(175, 175, 189));
		GameScreen.drawFrameColor(x + 2, y - 8, GameScreen.listLayout.width - 4, GameScreen.listLayout.height - 4,
				GameScreen.colorFromRgb(95, 95, 99));
	}

	protected static final void resetPanel() {
		// -1 marks no selection. This also forces the background and the message panel to be
		// redrawn.
		lastSelection = -1;
		GameScreen.panelState.scrollTarget = GameScreen.panelState.top - 5;
		GameScreen.backgroundDrawn = false;
		GameScreen.panelState.dirty = true;
	}

	/**
	 * Callers set backgroundDrawn themselves after drawing.
	 */
	private static void drawBackground() {
		if (GameScreen.backgroundDrawn)
			return;
		GameScreen.fillRect(0, 0, 240, GameScreen.viewWidth, 14998493);
		GameScreen.drawImage(55, 0, 0, 0, 0, 0);
		GameScreen.drawImage(56, 120, 0, 0, 0, 0);
		GameScreen.drawImage(57, 0, 180, 0, 0, 0);
	}

	protected static final void drawLoadingScreen() {
		drawBackground();
		GameScreen.drawTextEx(GameScreen.getStringResource(18), 120, 230, 16777215, 0);
		ServiceLocator.getConnection().begin();
		// Set after the connection is started, so the background is drawn every frame until then.
		GameScreen.backgroundDrawn = true;
	}

	protected static final void drawToggleScreen() {
		int state;
		// States 0 and 1 follow pendingRequest every frame; values above 1 are kept as set.
		if ((state = GameScreen.toggleState) <= 1)
			GameScreen.toggleState = state = GameScreen.pendingRequest ? 1 : 0;
		if (!GameScreen.backgroundDrawn) {
			drawBackground();
			GameScreen.backgroundDrawn = true;
		} else {
			// After the first full draw, only the lower image and the strip from y 320 down are
			// repainted.
			GameScreen.drawImage(57, 0, 180, 0, 0, 0);
			GameScreen.fillRect(0, 320, 240, GameScreen.viewWidth - 320, 14998493);
		}
		GameScreen.drawToggle(9900015, state, GameScreen.frame, 0, 120, 256, true);
		GameScreen.drawToggle(9900016, GameScreen.toggleState, GameScreen.frame, 0, 120, 256, true);
	}
}
