package unnamed;

public final class ScreenRenderer extends GameScreen {
	private static int selectedIndex;
	private static final int[] stepTimesB;
	private static final int[] palette;
	
	/**
	 * Синхронизировать значения прямоугольника с текущими характеристиками игрока.
	 */
	private static void updateDisplayRect() {
		// Level 0 would make the divisor zero, so it falls back to 1. Each stat is multiplied by
		// 36, divided by level*3, then scaled by (level+50)/150, with integer truncation at each
		// step. For example, level 10 with base+bonus 100 gives 3600/30 = 120, then 120*60/150 =
		// 48.
		final int divisor = (stats.level * 3) != 0 ? (stats.level * 3) : 1;
		final int scale = stats.level + 50;
		stats.effective.valueA = ((stats.baseA + stats.bonusA) * 36 / divisor) * scale / 150;
		stats.effective.valueB = ((stats.baseB + stats.bonusB) * 36 / divisor) * scale / 150;
		stats.effective.valueC = ((stats.baseC + stats.bonusC) * 36 / divisor) * scale / 150;
		stats.effective.valueD = ((stats.baseD + stats.bonusD) * 36 / divisor) * scale / 150;
	}
	
	protected static final void resetDisplay() {
		stats.cursor = menuRow = stats.effective.extra = stats.offset = 0;
		updateDisplayRect();
	}
	
	private static void collectActiveUnits() {
		listState.visibleUnits = null;
		listState.visibleUnits = new DetailInfo[listState.units.length];
		int i = 0;
		// The loop reads exactly 50 entries whatever units.length is, so units must hold at least
		// 50 non-null entries.
		for (int l = 0; l < 50; l++) {
			if (listState.units[l].count > 0)
				if (listState.units[l].row == menuRow) {
					listState.visibleUnits[i] = listState.units[l];
					i++;
				}

		}

		listState.scrollTop = 0;
		// rowCount is one more than the number of units collected.
		listState.rowCount = i + 1;
		scroll.offset = 0;
		listState.cursor = 0;
	}
	
	/**
	 * Сбросить поля элемента и связанное состояние.
	 */
	protected static final void resetSelection4() {
		listState.cursorX = listState.cursorY = menuRow = 0;
		redraw = false;
		scroll.offset = 0;
	}
	
	protected static final void updateLayoutRect() {
		int i = (sliderState.level * 3) != 0 ? (sliderState.level * 3) : 1;
		int j = sliderState.level + 50;
		// Same formula as updateDisplayRect, but from the bare stats with no bonus added.
		sliderState.effective.valueA = ((sliderState.statA * 36) / i) * j / 150;
		sliderState.effective.valueB = ((sliderState.statB * 36) / i) * j / 150;
		sliderState.effective.valueC = ((sliderState.statC * 36) / i) * j / 150;
		sliderState.effective.valueD = ((sliderState.statD * 36) / i) * j / 150;
	}
	
	protected static final void resetPanel() {
		sliderState.cursor = 0;
		sliderState.offset = 0;
		sliderState.effective.extra = 0;
		sliderState.timer = 0;
		menuRow = 0;
		redraw = false;
		pendingIndex = 0;
		scroll.offset = 0;
		if (sliderState.owner > 0)
			sliderState.selection = -1;
		else
			sliderState.selection = 0;
		
		// The tables are read only for typeIndex up to 8. Above that, stepTime and color keep
		// their previous values.
		if (sliderState.typeIndex <= 8) {
			sliderState.stepTime = stepTimesB[sliderState.typeIndex];
			sliderState.color = palette[sliderState.typeIndex];
		}
	}

	protected static final void openDialog(int slot) {
		resetUpgradeState();
		upgradeState.cursorX = upgradeState.cursorY = upgradeState.page = upgradeState.scrollOffset = 0;
		upgradeState.state = 5;
		upgradeState.slot = slot;
		upgradeState.label = "";
		upgradeState.itemValue = 0;
		// The first slot with a matching id wins. If no slot matches, itemValue stays 0.
		for (int i = 0; i < slotCount; i++)
			if (slots[i].slotId == upgradeState.slot) {
				upgradeState.itemValue = slots[i].value;
				break;
			}

		setScreen(4);
		upgradeState.phase = 1;
	}
	
	/**
	 * Сбросить текущий выбор.
	 */
	protected static final void clearSelection() {
		menuRow = selectedIndex = upgradeState.kind = upgradeState.itemValue = 0;
		secondaryText = null;
	}
	
	/**
	 * Установить строку ввода и пометить меню для перерисовки.
	 */
	protected static final void setInputText(String input) {
		inputText = input;
		redraw = false;
	}
	
	private static void clearInput() {
		inputText = null;
		secondaryText = null;
	}
	
	private static void submitName() {
		// An empty or zero-width name only shows a message; no request is sent.
		if (inputText == null || textWidth(inputText) == 0) {
			showMessage(getStringResource(82));
		} else {
			String s = "";
			// A null secondary text is sent as an empty string.
			if (secondaryText != null)
				s = secondaryText;
			dispatchRequest(260, detailInfo.type, selectionMode == 5 ? 0 : 1, 0, upgradeState.kind, upgradeState.itemValue, inputText, s, "", false);
		}
	}



	
	protected static final void drawScreen2() {
		Rect rect = menuRect;
		// A full repaint happens only while redraw is false. After that, each frame redraws just
		// the blinking cursor or the pulsing button until something clears redraw again.
		if (!redraw) {
			drawHud();
			fillRect(0, 32, 240, viewWidth - 32, 2173744);
			drawSpriteStrip(66, 150, 32, 72, 17, 512, 0, 17);
			int i;
			switch (detailInfo.type) {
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
			if (menuRow == 0) {
				drawGradient(0, 53, 240, 72, 0xfafa, 0);
				drawGradient(0, 125, 240, 15, 0, 0xfafa);
				drawHighlightBar(0, 52, 240, 52, 88, 0x878787, 0x878787);
			}
			drawText(getStringResource(60), 27, 56, menuRow != 0 ? 0xc8c8c8 : 0xffffff);
			fillRect(20, 71, 200, 63, 0xfae6b4);
			drawRectOutline(19, 70, 202, 65, 0);
			setRect(rect, 22, 73, 195, 59);
			drawWrappedText(inputText, 22, 73, rect, 0, true);
			if (menuRow == 1) {
				drawGradient(0, 140, 240, 67, 0xfafa, 0);
				drawGradient(0, 207, 240, 15, 0, 0xfafa);
				drawHighlightBar(0, 139, 240, 139, 83, 0x878787, 0x878787);
			}
			drawFrameBox(19, 144, 203, 74, 0x37494f, false);
			drawText(getStringResource(61), 27, 150, menuRow != 1 ? 0xc8c8c8 : 0xffffff);
			drawSpriteStrip(69, 25, 167, 195, 13, 0, 0, 0);
			drawSpriteStrip(69, 25, 191, 195, 13, 0, 195, 0);
			if (menuRow == 2) {
				drawGradient(0, 223, 240, 43, 0xfafa, 0);
				drawGradient(0, 265, 240, 10, 0, 0xfafa);
				drawHighlightBar(0, 222, 240, 222, 53, 0x878787, 0x878787);
			}
			drawFrameBox(19, 231, 203, 36, 0x37494f, false);
			drawText(getStringResource(62), 27, 242, menuRow != 2 ? 0xc8c8c8 : 0xffffff);
			drawFrameBox(157, 239, 56, 20, 0x202c30, false);
			if (upgradeState.kind <= 0 || upgradeState.itemValue <= 0) {
				drawText(getStringResource(68), 65, 244, 0xffffff);
				drawText(getStringResource(63), 173, 244, 0xffffff);
			} else {
				int k = upgradeState.kind;
				// Kind 5 shares the icon of kind 3. The sprite x is 13*(k-1)+390, so kind 1 is at
				// 390 and kind 3 at 416.
				if (k == 5)
					k = 3;
				drawSpriteStrip(69, 60, 243, 13, 13, 0, 13 * (k - 1) + 390, 0);
				if (secondaryText != null)
					drawText(secondaryText, 75, 242, 0xffffff);
				drawText(getStringResource(64), 173, 244, 0xffffff);
			}
			drawPrompt(getStringResource(36), 22, viewWidth - 29, 0, 0xffffff, 0x32441);
			drawPrompt(getStringResource(35), 155, viewWidth - 29, 0, 0xffffff, 0x32441);
			redraw = true;
			return;
		}
		if (menuRow == 1) {
			// мигающий курсор под выбранным символом
			int l = 25 + (selectedIndex % 15) * 13 + 2;
			int i1 = (selectedIndex > 14 ? 205 : 180) + (frameCounter / 2 % 2 != 0 ? 1 : 0);
			fillRect(26, 180, 192, 10, 0x37494f);
			fillRect(26, 205, 192, 10, 0x37494f);
			drawSpriteStrip(7, l, i1, 9, 9, 0, 0, 0);
			drawLine(l + 3, i1 + 8, l + 5, i1 + 8, 0);
		}
		if (menuRow == 2) {
			// Triangle wave over 20 frames, running 0 up to 10 and back. At 10 the colour is (255,
			// 255, 90).
			int j1 = frameCounter % 20;
			if (j1 > 10)
				 j1 = 20 - j1;
			int l1 = colorFromRgb(255, j1 * 20 + 55, j1 * 9);
			drawRectOutline(156, 238, 58, 22, l1);
			if (pendingRequest) {
				drawFrameBox(157, 239, 56, 20, 0x202c30, true);
				if (upgradeState.kind <= 0 || upgradeState.itemValue <= 0)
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
	private static void appendChar(int index) {
		// Only indices 0..29 map to characters, which are string resources 216..245.
		if (index >= 30) {
			return;
		} else {
			// The first character is always accepted. After that, appending stops once the text
			// width plus 6 reaches 102.
			inputText = inputText == null ? getStringResource(index + 216) : (textWidth(inputText) + 6 >= 102 ? inputText : (new StringBuffer(String.valueOf(inputText))).append(getStringResource(index + 216)).toString());
			return;
		}
	}
	
	protected static final void handleTouch(int type, int x, int y) {
		// Input is ignored while a request is pending and until the first full repaint has run.
		if (pendingRequest)
			return;
		if (!redraw)
			return;
		if (type == 0) {
			// In this branch x carries a key code, not a coordinate.
			switch (x) {
			case 20:
				if (menuRow == 0) {
					openTextInput(getStringResource(36), inputText == null ? "" : inputText, 0, 50);
					return;
				}
				if (menuRow == 1) {
					appendChar(selectedIndex);
					redraw = false;
					return;
				}
				if (menuRow == 2) {
					if (upgradeState.kind == 0 || upgradeState.itemValue == 0) {
						dispatchCommand(67, true);
						return;
					} else {
						upgradeState.kind = upgradeState.itemValue = 0;
						secondaryText = null;
						redraw = false;
						return;
					}
				}
				break;

			case 17:
				// The screen closes whether or not submitName sent anything, and the input is
				// cleared afterwards.
				submitName();
				setScreen(0);
				pushScreen(7);
				clearInput();
				break;

			case 15:
				// Keeps selectedIndex within 0..29.
				if (menuRow == 1 && selectedIndex < 29)
					selectedIndex++;
				break;

			case 13:
				if (menuRow == 1) {
					// Inside the grid, down first moves from the top line to the bottom line
					// before leaving row 1. Up below mirrors this.
					if (selectedIndex < 15) {
						selectedIndex += 15;
						break;
					}
					menuRow = 2;
					redraw = false;
				} else {
					menuRow++;
					if (menuRow > 2)
						menuRow = 2;
					redraw = false;
				}
				break;

			case 14:
				if (menuRow == 1 && selectedIndex > 0)
					selectedIndex--;
				break;

			case 12:
				if (menuRow == 1) {
					if (selectedIndex > 14) {
						selectedIndex -= 15;
						break;
					}
					menuRow = 0;
					redraw = false;
				} else {
					menuRow--;
					if (menuRow < 0)
						menuRow = 0;
					redraw = false;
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
			// The bottom 32 pixels hold the two prompts: right cancels, left submits.
			if (y > viewWidth - 32 && x > 150) {
				setScreen(0);
				pushScreen(7);
				clearInput();
				return;
			}
			if (y > viewWidth - 32 && x < 90) {
				submitName();
				pushScreen(7);
				clearInput();
				return;
			} else if (x > 18 && x < 220 && y > 75 && y < 133) {
				menuRow = 0;
				openTextInput(getStringResource(36), inputText == null ? "" : inputText, 0, 50);
				redraw = false;
				return;
			} else if (y > 140 && y < 220) {
				boolean flag = false;
				if (x > 25 && x < 220) {
					if (y > 162 && y < 186) {
						// Columns are 13 px wide from x = 25. Since x < 220, the column is at most
						// 194/13 = 14. A y of exactly 186 selects neither line.
						selectedIndex = (x - 25) / 13;
						flag = true;
					} else
					if (y > 186 && y < 212) {
						selectedIndex = (x - 25) / 13 + 15;
						flag = true;
					}
				}
				if (flag) {
					appendChar(selectedIndex);
					redraw = false;
				}
				if (menuRow != 1) {
					menuRow = 1;
					redraw = false;
					return;
				}
			} else if (y > 225 && y < 270) {
				if (x > 157 && x < 213 && y > 239 && y < 259) {
					if (upgradeState.kind == 0 || upgradeState.itemValue == 0) {
						dispatchCommand(67, true);
						menuRow = 2;
						redraw = false;
						return;
					} else {
						upgradeState.kind = upgradeState.itemValue = 0;
						secondaryText = null;
						redraw = false;
						return;
					}
				}
				if (menuRow != 2) {
					menuRow = 2;
					redraw = false;
					return;
				}
			}
		}
	}
}
