package unnamed;

/**
 * Static input handlers for several screens, sharing GameScreen.selected as the cursor. In the
 * upgrade, slider, grid and inventory handlers, event type 1 carries a key code in x and type 3
 * carries a point in x and y. The menu and list handlers use types 0 and 2 for the same roles.
 * Every handler ignores input while GameScreen.pendingRequest is set.
 */
public final class ScreenRenderer extends GameScreen {

	private static final int[] buttonX;
	private static final int[] buttonY;

	protected static final void handleUpgradeInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}
		// Upgrade trading is ignored entirely below player version 119.
		if (GameScreen.player.version < 119) {
			return;
		}

		// Codes 14 and 15 trade between the selected resource and points one unit at a time. The
		// sum of the four resources and points never changes here, and neither side can go below
		// zero.
		if (eventType == 1) {
			switch (x) {
				case 12:
					if (GameScreen.selected > 0) {
						GameScreen.selected--;
						GameScreen.inputEnabled = false;
					}
					return;
				case 13:
					if (GameScreen.selected < 3) {
						GameScreen.selected++;
						GameScreen.inputEnabled = false;
					}
					return;
				case 14:
					switch (GameScreen.selected) {
						case 0:
							if (GameScreen.player.wood > 0) {
								GameScreen.player.wood--;
								GameScreen.player.points++;
								drawMainMenu();
							}
							return;
						case 1:
							if (GameScreen.player.stone > 0) {
								GameScreen.player.stone--;
								GameScreen.player.points++;
								drawMainMenu();
							}
							return;
						case 2:
							if (GameScreen.player.iron > 0) {
								GameScreen.player.iron--;
								GameScreen.player.points++;
								drawMainMenu();
							}
							return;
						case 3:
							if (GameScreen.player.gold > 0) {
								GameScreen.player.gold--;
								GameScreen.player.points++;
								drawMainMenu();
							}
							return;
					}
					return;
				case 15:
					switch (GameScreen.selected) {
						case 0:
							if (GameScreen.player.points > 0) {
								GameScreen.player.wood++;
								GameScreen.player.points--;
								drawMainMenu();
							}
							return;
						case 1:
							if (GameScreen.player.points > 0) {
								GameScreen.player.stone++;
								GameScreen.player.points--;
								drawMainMenu();
							}
							return;
						case 2:
							if (GameScreen.player.points > 0) {
								GameScreen.player.iron++;
								GameScreen.player.points--;
								drawMainMenu();
							}
							return;
						case 3:
							if (GameScreen.player.points > 0) {
								GameScreen.player.gold++;
								GameScreen.player.points--;
								drawMainMenu();
							}
							return;
					}
					return;
				case 17:
				case 20:
					GameScreen.openDialog(GameScreen.getStringResource(83), GameScreen.getStringResource(34), 721, GameScreen.player.iconId, GameScreen.player.wood, GameScreen.player.stone, GameScreen.player.iron, GameScreen.player.gold);
					return;
				case 18:
					drawDetails(GameScreen.player.detail);
					return;
				default:
			}
			return;
		}

		if (eventType != 3) {
			return;
		}

		// The two bottom corners repeat key codes 17/20 (dialog) and 18 (details). They are tested
		// first so they win over the grid below.
		if (x >= 0 && y >= 288 + GameScreen.bottomOffset && x <= 75 && y <= 320 + GameScreen.bottomOffset) {
			GameScreen.openDialog(GameScreen.getStringResource(83), GameScreen.getStringResource(34), 721, GameScreen.player.iconId, GameScreen.player.wood, GameScreen.player.stone, GameScreen.player.iron, GameScreen.player.gold);
			return;
		}
		if (x >= 170 && y >= 288 + GameScreen.bottomOffset && x <= 240 && y <= 320 + GameScreen.bottomOffset) {
			drawDetails(GameScreen.player.detail);
			return;
		}

		// The left column (x 25..60) trades a resource for a point and the right column (x
		// 85..120) a point for a resource. Rows are y 52..73, 75..97, 98..120 and 121..145. A
		// touch in the gaps (y 74) does nothing.
		if (x >= 25 && x <= 60) {
			if (y >= 52 && y <= 73) {
				GameScreen.selected = 0;
				GameScreen.inputEnabled = false;
				if (GameScreen.player.wood > 0) {
					GameScreen.player.wood--;
					GameScreen.player.points++;
					drawMainMenu();
				}
			} else if (y >= 75 && y <= 97) {
				GameScreen.selected = 1;
				GameScreen.inputEnabled = false;
				if (GameScreen.player.stone > 0) {
					GameScreen.player.stone--;
					GameScreen.player.points++;
					drawMainMenu();
				}
			} else if (y >= 98 && y <= 120) {
				GameScreen.selected = 2;
				GameScreen.inputEnabled = false;
				if (GameScreen.player.iron > 0) {
					GameScreen.player.iron--;
					GameScreen.player.points++;
					drawMainMenu();
				}
			} else if (y >= 121 && y <= 145) {
				GameScreen.selected = 3;
				GameScreen.inputEnabled = false;
				if (GameScreen.player.gold > 0) {
					GameScreen.player.gold--;
					GameScreen.player.points++;
					drawMainMenu();
				}
			}
		} else if (x >= 85 && x <= 120) {
			if (y >= 52 && y <= 73) {
				GameScreen.selected = 0;
				GameScreen.inputEnabled = false;
				if (GameScreen.player.points > 0) {
					GameScreen.player.wood++;
					GameScreen.player.points--;
					drawMainMenu();
				}
			} else if (y >= 75 && y <= 97) {
				GameScreen.selected = 1;
				GameScreen.inputEnabled = false;
				if (GameScreen.player.points > 0) {
					GameScreen.player.stone++;
					GameScreen.player.points--;
					drawMainMenu();
				}
			} else if (y >= 98 && y <= 120) {
				GameScreen.selected = 2;
				GameScreen.inputEnabled = false;
				if (GameScreen.player.points > 0) {
					GameScreen.player.iron++;
					GameScreen.player.points--;
					drawMainMenu();
				}
			} else if (y >= 121 && y <= 145) {
				GameScreen.selected = 3;
				GameScreen.inputEnabled = false;
				if (GameScreen.player.points > 0) {
					GameScreen.player.gold++;
					GameScreen.player.points--;
					drawMainMenu();
				}
			}
		}
	}

	private static void resetSliderSelection() {
		GameScreen.inputEnabled = false;
		GameScreen.state.cursor = 0;
	}

	private static void confirmSelection() {
		// A slot with no count sets phase 10, which makes handleSliderInput ignore all input. A
		// counted slot of kind 5 does nothing.
		if (GameScreen.craftMenu.slots[GameScreen.selected].count > 0) {
			if (GameScreen.craftMenu.slots[GameScreen.selected].kind != 5) {
				// The scroll position is saved before resetPanel and put back afterwards, so the
				// view keeps its place.
				int scrolledX = GameScreen.panel.scroll.scrollX;
				int scrolledY = GameScreen.panel.scroll.scrollY;
				GameScreen.resetPanel(GameScreen.panel);
				GameScreen.panel.scroll.scrollX = scrolledX;
				GameScreen.panel.scroll.scrollY = scrolledY;
				GameScreen.sendRequest(5, GameScreen.craftMenu.slots[GameScreen.selected].count, 0, 0, 0, GameScreen.viewHeight, true);
				GameScreen.state.delay = 193;
				return;
			}
		} else {
			GameScreen.craftMenu.phase = 10;
		}
	}

	private static void resetGridSelection() {
		GameScreen.inputEnabled = false;
		GameScreen.state.cursor = 0;
	}

	private static void sendGridChoice() {
		// selected 0..17 decodes row-major, six per row, to row 1..3 and column 1..6, with rows 2
		// and 3 swapped on the wire. For example, 8 gives row 2, sent as 3, and column 3.
		int row = GameScreen.selected / 6 + 1;
		int col = GameScreen.selected % 6 + 1;
		if (row == 3) {
			row = 2;
		} else if (row == 2) {
			row = 3;
		}
		// Only the request code depends on variant: 390 for variant 0, otherwise 392.
		if (GameScreen.variant == 0) {
			GameScreen.sendRequest(390, row, col, 0, 0, GameScreen.viewHeight, true);
		} else {
			GameScreen.sendRequest(392, row, col, 0, 0, GameScreen.viewHeight, true);
		}
		GameScreen.state.delay = 193;
	}

	protected static final void handleCommandKey(int eventType) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (GameScreen.inputEnabled) {
			if (eventType == 1) {
				GameScreen.changeScreen(1);
			} else if (eventType == 3) {
				GameScreen.changeScreen(1);
			}
		}
	}

	private static void attemptLogin() {
		if (!GameScreen.inputEnabled) {
			return;
		}
		switch (GameScreen.selected) {
			case 0: {
				String account = ServiceLocator.getProfileSettings().getValue("ACCOUNT");
				String password = ServiceLocator.getProfileSettings().getValue("PASSWORD");
				new StringBuffer("ACCOUNT = ").append(account).toString();
				new StringBuffer("PASSWORD = ").append(password).toString();
				// Stored credentials are sent only when both are present. Otherwise a type 7 login
				// goes out with empty strings.
				if (account != null && password != null) {
					GameScreen.sendLogin(2, 0, 0, 0, 0, GameScreen.viewHeight, account, password, "", true);
				} else {
					GameScreen.sendLogin(7, 0, 0, 0, 0, 0, "", "", "", true);
				}
				// Case 1 is not handled, so a repeated confirm does nothing until the selection
				// moves again.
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
				GameScreen.showMessage(GameScreen.getStringResource(274), GameScreen.getStringResource(34), GameScreen.getStringResource(33), 920);
				break;
			case 4:
				GameScreen.shutdownResources();
				break;
		}
	}

	protected static final void handleMenuInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (!GameScreen.inputEnabled) {
			return;
		}

		// Selections form a cross: 0 centre, 2 above, 5 below, 3 left, 4 right. Each code moves
		// one step from the centre and returns to 0 from the opposite arm. For example, 12 on 5
		// gives 0, and otherwise gives 2.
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
					attemptLogin();
					return;
				default:
			}
			return;
		}

		if (eventType != 2) {
			return;
		}

		// The rectangles match the cross layout. The first touch on an item selects it and a
		// second touch on the same item confirms it.
		if (GameScreen.inRect(GameScreen.setSharedRect(88, 228, 64, 64), x, y)) {
			if (GameScreen.selected != 0) {
				GameScreen.selected = 0;
			} else {
				attemptLogin();
			}
		} else if (GameScreen.inRect(GameScreen.setSharedRect(88, 180, 64, 40), x, y)) {
			if (GameScreen.selected != 2) {
				GameScreen.selected = 2;
			} else {
				attemptLogin();
			}
		} else if (GameScreen.inRect(GameScreen.setSharedRect(88, 280, 64, 40), x, y)) {
			if (GameScreen.selected != 5) {
				GameScreen.selected = 5;
			} else {
				attemptLogin();
			}
		} else if (GameScreen.inRect(GameScreen.setSharedRect(40, 210, 40, 90), x, y)) {
			if (GameScreen.selected != 3) {
				GameScreen.selected = 3;
			} else {
				attemptLogin();
			}
		} else if (GameScreen.inRect(GameScreen.setSharedRect(160, 210, 40, 90), x, y)) {
			if (GameScreen.selected != 4) {
				GameScreen.selected = 4;
			} else {
				attemptLogin();
			}
		}
	}

	/**
	 * Each selection change starts a cooldown of 70 and blocks input until inputEnabled is set
	 * again.
	 */
	private static void selectEntry(int index) {
		GameScreen.selected = index;
		GameScreen.listMenu.cooldown = 70;
		GameScreen.inputEnabled = false;
	}

	protected static final void handleListInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (!GameScreen.inputEnabled) {
			return;
		}

		if (eventType == 0) {
			switch (x) {
				case 12:
					// A page shows five entries starting at firstVisible. Stepping past either
					// edge of the page shifts it by a whole page of 5.
					if (GameScreen.selected - GameScreen.listMenu.firstVisible > 0) {
						selectEntry(GameScreen.selected - 1);
					} else if (GameScreen.selected > 0) {
						GameScreen.listMenu.firstVisible -= 5;
						selectEntry(GameScreen.selected - 1);
					}
					return;
				case 13:
					if (GameScreen.selected < GameScreen.listMenu.count - 1 && GameScreen.selected - GameScreen.listMenu.firstVisible < 4) {
						selectEntry(GameScreen.selected + 1);
					} else if (GameScreen.selected < GameScreen.listMenu.count - 1) {
						GameScreen.listMenu.firstVisible += 5;
						selectEntry(GameScreen.selected + 1);
					}
					return;
				case 14:
					if (GameScreen.listMenu.firstVisible >= 5) {
						GameScreen.listMenu.firstVisible -= 5;
						selectEntry(GameScreen.listMenu.firstVisible);
					}
					return;
				case 15:
					// For example, with count 12, a page at 5 advances to 10 because 9 < 12.
					if (GameScreen.listMenu.firstVisible + 4 < GameScreen.listMenu.count) {
						GameScreen.listMenu.firstVisible += 5;
						selectEntry(GameScreen.listMenu.firstVisible);
					}
					return;
				case 17:
				case 20:
					// A negative selected means no entry, so nothing is sent.
					if (GameScreen.selected >= 0) {
						GameScreen.selectedId = GameScreen.listMenu.items[GameScreen.selected].itemId;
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

		// The confirm, back and paging strips are tested before the rows.
		if (x > 80 && x < 160 && y > 280 + GameScreen.topOffset && y < 310 + GameScreen.topOffset) {
			if (GameScreen.selected >= 0) {
				GameScreen.selectedId = GameScreen.listMenu.items[GameScreen.selected].itemId;
				GameScreen.handleMenuCommand(3);
			}
			return;
		}

		if (y > 300 + GameScreen.topOffset && x > 200) {
			GameScreen.changeScreen(0);
			return;
		}

		if (y > 250 + GameScreen.topOffset && y < 280 + GameScreen.topOffset) {
			if (x < 80) {
				if (GameScreen.listMenu.firstVisible >= 5) {
					GameScreen.listMenu.firstVisible -= 5;
					selectEntry(GameScreen.listMenu.firstVisible);
				}
				return;
			}
			if (x > 160) {
				if (GameScreen.listMenu.firstVisible + 4 < GameScreen.listMenu.count) {
					GameScreen.listMenu.firstVisible += 5;
					selectEntry(GameScreen.listMenu.firstVisible);
				}
			}
			return;
		}

		int i;
		int rowTop;
		for (i = GameScreen.listMenu.firstVisible; i < GameScreen.listMenu.count && i < GameScreen.listMenu.firstVisible + 5; i++) {
			// Rows are 38 px tall from y 50. Visible row 2 spans y 126..164, exclusive, and the
			// fifth row ends at 240, above the paging strip at 250.
			rowTop = (i - GameScreen.listMenu.firstVisible) * 38 + 50;
			if (y > rowTop && y < rowTop + 38) {
				if (GameScreen.selected != i) {
					selectEntry(i);
				} else {
					GameScreen.selectedId = GameScreen.listMenu.items[GameScreen.selected].itemId;
					GameScreen.handleMenuCommand(3);
				}
				return;
			}
		}
	}

	protected static final void handleSliderInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (GameScreen.craftMenu.phase > 0) {
			return;
		}

		// Slider and grid input is accepted only while state.delay is above 15.
		if (GameScreen.state.delay <= 15) {
			return;
		}

		if (!GameScreen.inputEnabled) {
			return;
		}

		if (eventType == 1) {
			switch (x) {
				case 14:
					if (GameScreen.selected > 0) {
						GameScreen.selected--;
						resetSliderSelection();
					}
					return;
				case 15:
					if (GameScreen.selected < 2) {
						GameScreen.selected++;
						resetSliderSelection();
					}
					return;
				case 17:
				case 20:
					confirmSelection();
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

		// Within the strip y 196..289, x below 35 steps left, x from 35 to 210 confirms, and x
		// above 210 steps right.
		if (y > 195 && y < 290) {
			if (x < 35) {
				if (GameScreen.selected > 0) {
					GameScreen.selected--;
					resetSliderSelection();
				}
			} else if (x <= 210) {
				confirmSelection();
			} else if (GameScreen.selected < 2) {
				GameScreen.selected++;
				resetSliderSelection();
			}
		} else if (y > 298 && x > 200) {
			GameScreen.changeScreen(0);
		} else if (y > 30 && y < 135) {
			int index;
			// The top band splits at x 80 and 164 into the three choices. A touch on the current
			// choice confirms it.
			if (x < 80) {
				index = 0;
			} else if (x < 164) {
				index = 1;
			} else {
				index = 2;
			}

			if (index != GameScreen.selected) {
				GameScreen.selected = index;
				resetSliderSelection();
			} else {
				confirmSelection();
			}
		}
	}

	protected static final void handleGridInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}

		if (GameScreen.state.delay <= 15) {
			return;
		}

		if (!GameScreen.inputEnabled) {
			return;
		}

		if (eventType == 1) {
			switch (x) {
				case 12:
					if (GameScreen.selected > 0) {
						GameScreen.selected--;
						resetGridSelection();
					}
					return;
				case 13:
					if (GameScreen.selected < 17) {
						GameScreen.selected++;
						resetGridSelection();
					}
					return;
				case 14:
					// Vertical steps of 3 are bounded so selected stays within 0..17. For example,
					// 14 + 3 gives 17.
					if (GameScreen.selected > 2) {
						GameScreen.selected -= 3;
						resetGridSelection();
					}
					return;
				case 15:
					if (GameScreen.selected < 15) {
						GameScreen.selected += 3;
						resetGridSelection();
					}
					return;
				case 17:
				case 20:
					sendGridChoice();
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

		if (x > 200 && y > 300 + GameScreen.bottomOffset) {
			GameScreen.changeScreen(0);
			return;
		}

		// Any touch in y 41..119, or in the bottom-left corner, sends the current choice.
		if ((y > 40 && y < 120) || (x < 50 && y > 300 + GameScreen.bottomOffset)) {
			sendGridChoice();
			return;
		}

		int index = -1;
		// Each button is 36 by 26 px, centred on buttonX[col] and buttonY[row] plus topOffset. The
		// index is col * 3 + row, so column 2, row 1 gives 7. A later matching column overwrites
		// an earlier one.
		for (int col = 0; col < 6; col++) {
			if (x > buttonX[col] - 18 && x < buttonX[col] + 18) {
				for (int row = 0; row < 3; row++) {
					if (y > buttonY[row] + GameScreen.topOffset - 13 && y < buttonY[row] + GameScreen.topOffset + 13) {
						index = col * 3 + row;
						break;
					}
				}
			}
		}

		if (index >= 0) {
			if (index == GameScreen.selected) {
				sendGridChoice();
				return;
			}
			GameScreen.selected = index;
			resetGridSelection();
		}
	}

	private static void closePanel() {
		GameScreen.invGrid.active = false;
		GameScreen.screen.dirty = true;
		// State is reset only when loadStep is 0.
		if (GameScreen.loadStep == 0) {
			GameScreen.resetState();
		}
	}

	protected static final void handleInventoryInput(int eventType, int x, int y) {
		if (GameScreen.pendingRequest) {
			return;
		}

		// Mode 0 blocks all inventory input. Every successful pick and every cursor move sets it
		// back to 0.
		if (GameScreen.invGrid.mode == 0) {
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
					// Codes 1..9 pick cells 0..8 directly, and only non-empty ones.
					int slot = x;
					if (slot - 1 >= 0 && slot - 1 < 9 && GameScreen.invGrid.cells[slot - 1].item.amount > 0) {
						GameScreen.invGrid.cursor = slot - 1;
						GameScreen.invGrid.mode = 0;
						GameScreen.dispatchMenuItem(GameScreen.invGrid.cells[GameScreen.invGrid.cursor].item, true);
					}
					return;
				case 12:
					GameScreen.invGrid.cursor -= 3;
					// The range test comes first so the array is never read at a negative index. A
					// move onto an empty or out-of-range cell is undone. Steps of 1 wrap across
					// rows: moving left from 3 gives 2.
					if (GameScreen.invGrid.cursor < 0 || GameScreen.invGrid.cells[GameScreen.invGrid.cursor].item.amount == 0) {
						GameScreen.invGrid.cursor += 3;
					}
					GameScreen.invGrid.mode = 0;
					return;
				case 13:
					GameScreen.invGrid.cursor += 3;
					if (GameScreen.invGrid.cursor >= 9 || GameScreen.invGrid.cells[GameScreen.invGrid.cursor].item.amount == 0) {
						GameScreen.invGrid.cursor -= 3;
					}
					GameScreen.invGrid.mode = 0;
					return;
				case 14:
					GameScreen.invGrid.cursor--;
					if (GameScreen.invGrid.cursor < 0 || GameScreen.invGrid.cells[GameScreen.invGrid.cursor].item.amount == 0) {
						GameScreen.invGrid.cursor++;
					}
					GameScreen.invGrid.mode = 0;
					return;
				case 15:
					GameScreen.invGrid.cursor++;
					if (GameScreen.invGrid.cursor >= 9 || GameScreen.invGrid.cells[GameScreen.invGrid.cursor].item.amount == 0) {
						GameScreen.invGrid.cursor--;
					}
					GameScreen.invGrid.mode = 0;
					return;
				case 17:
				case 20:
					if (GameScreen.invGrid.cells[GameScreen.invGrid.cursor].item.amount > 0) {
						GameScreen.dispatchMenuItem(GameScreen.invGrid.cells[GameScreen.invGrid.cursor].item, true);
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
			// For example, cells are 80 by 48. A touch at (130, 150) gives column 1 and row (150 -
			// 73) / 48 = 1, so the cursor is 4. Column uses x directly because the area starts at
			// x 0. The cursor can land on an empty cell, but only a non-empty one is dispatched.
			int col = x / cellW;
			int row = (y - area.y) / cellH;
			GameScreen.invGrid.cursor = col + row * 3;
			if (GameScreen.invGrid.cells[GameScreen.invGrid.cursor].item.amount > 0) {
				GameScreen.invGrid.mode = 0;
				GameScreen.dispatchMenuItem(GameScreen.invGrid.cells[GameScreen.invGrid.cursor].item, true);
			}
		} else {
			// Any touch outside the grid closes the panel.
			closePanel();
		}
	}

}
