package unnamed;

public final class ScreenRenderer extends GameScreen
{

	private static int panelY2 = 0;
	private static int panelHeight2 = 0;

	private static int mapTouchState;

	private static HitArea[] cells;

	private static final int[] slotX;
	private static final int[] slotY;
	private static final int[] menuOrder;

	/**
	 * For touchState 1, key is a key code. For touchState 2, key is the horizontal touch position
	 * and selectedItem the vertical one, as the hit tests below compare them with column widths
	 * and row tops.
	 */
	protected static final void handleInput(int touchState, int key, int selectedItem)
	{
		// All input is dropped while a request is pending.
		if(pendingRequest)
			return;
		
		if(touchState == 1)//按下
		{
			if(screenState == 1 && inputAccepted)
			{
				switch(key)
				{
				case 12://UP
					// Mode 0 moves cursor through the root list. Other modes move mapTouchState
					// through the sub list. Both wrap within firstIndex..firstIndex+count-1; with
					// firstIndex 3 and count 4, UP from 3 goes to 6.
					if(activePanel.mode == 0)
					{
						cursor--;
						if(cursor < activePanel.firstIndex)
							cursor = activePanel.count + activePanel.firstIndex - 1;
					}
					else if(--mapTouchState < activePanel.firstIndex)
						mapTouchState = activePanel.count + activePanel.firstIndex - 1;
					
					// Clearing inputAccepted blocks further key handling in this state until it is
					// set again.
					inputAccepted = false;
					return;
				case 13://DOWN
					if(activePanel.mode == 0)
					{
						cursor++;
						if(cursor >= activePanel.firstIndex + activePanel.count)
							cursor = activePanel.firstIndex;
					}
					else if(++mapTouchState >= activePanel.firstIndex + activePanel.count)
						mapTouchState = activePanel.firstIndex;
					
					inputAccepted = false;
					return;
				case 14://LEFT
					if(activePanel.mode > 0)
					{
						activePanel.mode = 0;
						activePanel.level = 1;
						layoutItems();

						activePanel.dirty = 1;
						inputAccepted = false;
						return;
					}
					return;
				case 15://RIGHT

					if(activePanel.mode == 0)
					{
						if(activePanel.items[cursor].ref.effect == 0)
							useSelectedItem();
					}
					return;
				case 17:
				case 18:
					if(activePanel.mode > 0)
					{
						activePanel.mode = 0;
						activePanel.level = 1;
						layoutItems();

						activePanel.dirty = 1;
						inputAccepted = false;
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
			else if(screenState == 2 && inputAccepted)
			{
				switch(key)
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

						inputAccepted = false;
						return;
					}
					return;
				case 13://DOWN
					if(cursor < listCount - 1)
					{
						cursor++;
						// The list shows 6 rows. Moving past the last visible row makes it the
						// bottom row. Example: listTop 0 and cursor 6 give listTop 1, showing rows
						// 1 to 6.
						if(cursor > (listTop + 6) - 1)
							listTop = cursor - 5;

						inputAccepted = false;
						return;
					}
					return;
				case 14://LEFT
					if(tabIndex > 0)
					{
						tabIndex--;

						buildMenu();

						inputAccepted = false;

						// The sign of pendingOffset follows the tab direction: -25 to the left,
						// +25 to the right.
						pendingOffset = -25;

						return;
					}
					return;
				case 15://RIGHT
					if(tabIndex < tabCount && tabCount > 0)
					{
						tabIndex++;

						buildMenu();

						inputAccepted = false;

						pendingOffset = 25;
						return;
					}
					return;
				case 17:
				case 20:
					if(listItems[cursor].item.flags > 0)
					{
						dispatchMenuItem(listItems[cursor].item, true);
						// An amount of 999 marks the extra first row built by buildMenu for a
						// pending dialog. Using that row clears dialogKind.
						if(listItems[cursor].amount == 999)
							dialogKind = 0;
						
						return;
					}
					return;
				default:
					return;
				}
			}
			else if(screenState == 4 && menuPanel.dirty != 0 && menuPanel.busy == 0)
			{
				switch(key)
				{
				case 12://UP
					menuPanel.index--;
					if(menuPanel.index < 0)
					{
						menuPanel.index = 0;
						return;
					}
					// This branch only runs while dirty is nonzero, so clearing it ignores further
					// keys until dirty is set again. At either end the index is clamped, not
					// wrapped, and dirty stays set.
					menuPanel.dirty = 0;
					return;
				case 13://DOWN
					menuPanel.index++;
					if(menuPanel.index > menuPanel.count - 1)
					{
						menuPanel.index = menuPanel.count - 1;
						return;
					}
					menuPanel.dirty = 0;
					return;
				case 18:
					goToScreen(0);
					return;
				case 20:
					if(menuPanel.kind == 0)
					{
						advanceLevel();
						return;
					}
					useCurrentSkill();
					return;
				}
				return;
			}
			else if(screenState == 3 && inputAccepted)
			{
				switch(key)
				{
				case 3:
					nextStage();
					break;
				case 12:
					stepBack();
					return;
				case 13:
					stepForward();
					return;
				case 17:
				case 20:
					resetPlayState();
					return;
				case 18:
					goToScreen(0);
					return;
				}
				return;
			}
			else
			{
				if(screenState == 5 && inputAccepted)
				{
					switch(key)
					{
					case 0:
					case 15://RIGHT
					{
						// Sort modes cycle 0, 1, 4, 5 and back to 0; LEFT runs the same cycle
						// backwards. Any other mode is left as it is. Resetting mapTouchState to
						// -1 drops the cell selection.
						switch(layoutState.sortMode)
						{
						case 0:
							layoutState.sortMode = 1;
							break;
						case 1:
							layoutState.sortMode = 4;
							break;
						case 4:
							layoutState.sortMode = 5;
							break;
						case 5:
							layoutState.sortMode = 0;
							break;
						}
	
						mapTouchState = -1;
	
						layoutState.dirty = true;
						return;
					}
					case 10:
					case 18:
						goToScreen(0);
						return;
					case 12://UP
						if(mapTouchState > 0)
						{
							mapTouchState--;
							inputAccepted = false;
							return;
						}
						return;
					case 13://DOWN
						mapTouchState++;
						// an empty cell marks the end of the list
						if(cells[mapTouchState].top == 0 && cells[mapTouchState].bottom == 0)
						{
							mapTouchState--;
							return;
						}
	
						inputAccepted = false;
						break;
					case 14://LEFT
						switch(layoutState.sortMode)
						{
						case 0:
							layoutState.sortMode = 5;
							break;
						case 1:
							layoutState.sortMode = 0;
							break;
						case 4:
							layoutState.sortMode = 1;
							break;
						case 5:
							layoutState.sortMode = 4;
							break;
						}
	
						mapTouchState = -1;
	
						layoutState.dirty = true;
						return;
					case 17:
						if(layoutState.sortMode != 0)
						{
							clearSelection();
							changeScreen(21);
						}
						return;
					case 20:
						if(mapTouchState >= 0)
						{
							// Cell indexes of 100 and up name entries[index - 100], opened with
							// 6600. Indexes 40 to 99 fall back to entry 0. Lower indexes open the
							// entry label with 780.
							cursor = cells[mapTouchState].index;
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
							// With no cell selected (-1), select sends command 66 instead of
							// opening an entry.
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
		else if(touchState == 2)//触摸点击
		{
			switch(screenState)
			{
			case 1:
			{
				// && binds tighter than ||, so this closes the menu either for a root-mode tap
				// below layoutState.height or for any tap right of the open columns. Each column
				// is 82 wide, so at level 2 any x above 164 closes it.
				if(activePanel.mode == 0 && selectedItem > layoutState.height || key > 82 * activePanel.level)
				{
					goToScreen(0);
					break;
				}
				int left = 82 * (activePanel.level - 1);
				int rootCount = 0;
				for(int n = 0; n < activePanel.itemCount; n++)
					if(activePanel.items[n].group == 0)
						rootCount++;
				// Root rows are 21 high, stacked above a 25+7 bottom margin. Example: height 320
				// and 3 roots gives 225, so rows are hit between y 250 and 313.
				int rootTop = layoutState.height - 25 - 7 - rootCount * 21;
				if(activePanel.mode > 0)
				{
					if(key <= left || key >= left + 82
							|| selectedItem <= activePanel.top + 25
							|| selectedItem >= activePanel.top + 25 + 21 * activePanel.count)
					{
						activePanel.mode = 0;
						activePanel.level = 1;
						layoutItems();
						activePanel.dirty = 1;
						inputAccepted = false;
						break;
					}
					int row = (selectedItem - activePanel.top - 25) / 21;
					if(row < activePanel.count)
					{
						mapTouchState = activePanel.firstIndex + row;
						useSelectedItem();
						inputAccepted = false;
					}
				}
				else if(key < 82 && selectedItem > rootTop + 25 && selectedItem < rootTop + 25 + rootCount * 21)
				{
					int row = (selectedItem - rootTop - 25) / 21;
					if(row < rootCount)
					{
						cursor = row;
						useSelectedItem();
						inputAccepted = false;
					}
				}
				return;
			}
			case 3:
				// The list column starts at 240 minus the panel scroll, and j anchors the rows 195
				// above layoutState.height.
				int i = 240 - activePanel.scroll;
				int j = layoutState.height - 195;
				if(selectedItem < 32 && key > 180)
				{
					nextStage();
					break;
				}
				if(key >= i
						&& selectedItem > j + 30 && selectedItem < j + 50)
				{
					stepBack();
					break;
				}
				if(key >= i
						&& selectedItem > j + 170 && selectedItem < j + 190)
				{
					stepForward();
					break;
				}
				if(key >= i
						&& selectedItem >= j + 50 && selectedItem <= j + 170)
				{
					// Six rows of 20 span j+50 to j+170. A tap exactly at j+170 gives k = 6, which
					// the visible check rejects because visible is at most 6.
					int k = (selectedItem - j - 50) / 20;
					if(k >= 0 && k < tabState.visible)
					{
						tabState.selected = k;
						resetPlayState();
					}
					break;
				}

				goToScreen(0);
				break;
			case 2:
				if(selectedItem > 200)
				{
					goToScreen(0);
					return;
				}
				if(selectedItem > 82 && selectedItem < 135 && key > 136 && key < 168)
				{
					if(tabIndex > 0)
					{
						tabIndex--;
	
						buildMenu();
						inputAccepted = false;
						pendingOffset = -25;
					}
					break;
				}
				if(selectedItem > 82 && selectedItem < 135 && key > 216)
				{
					if(tabIndex < tabCount && tabCount > 0)
					{
						tabIndex++;

						buildMenu();
						inputAccepted = false;
						pendingOffset = 25;
					}
					break;
				}
				if(selectedItem > 13 && selectedItem < 33 && key > 9 && key < 95)
				{
					if(cursor > 0)
					{
						cursor--;

						if(cursor < listTop)
							listTop = cursor;

						inputAccepted = false;
					}
					break;
				}
				if(selectedItem > 160 && selectedItem < 182 && key > 50 && key < 138)
				{
					if(cursor < listCount - 1)
					{
						cursor++;
						if(cursor > (listTop + 6) - 1)
							listTop = cursor - 5;

						inputAccepted = false;
					}
					break;
				}
				if(selectedItem > 36 && selectedItem < 158 && key < 135)
				{

					int l = 0;
					for(int i1 = listTop; i1 < listCount && i1 < 6 + listTop; i1++)
					{
						// Rows are 20 high. A row with null text uses none of the six visible
						// slots, because l is not advanced for it.
						int j1 = l * 20 + 40 + (panelY2 - 208);
						if(listItems[i1].text == null)
							continue;
						
						if(selectedItem > j1 && selectedItem < j1 + 19)
						{
							// The first tap on a row selects it; a second tap on the selected row
							// uses it.
							if(cursor != i1)
							{
								cursor = i1;
								inputAccepted = false;
							}
							else if(listItems[cursor].item.flags > 0)
							{
								dispatchMenuItem(listItems[cursor].item, true);
								if(listItems[cursor].amount == 999)
									dialogKind = 0;
							}
						}
						
						l++;
					}
				}
				break;
			case 4:
				if(menuPanel.busy == 0)
				{
					if(menuPanel.kind == 0)
					{
						if(selectedItem >= 50 && selectedItem <= 220)
						{
							advanceLevel();
							break;
						}

						goToScreen(0);
						break;
					}
					int k1 = menuTop;
					// The hit column is centred in the 240-wide screen. Example: height 100
					// accepts x 70 to 170. At most 8 rows of 20 are tested, starting at menuTop.
					int i2 = (240 - menuPanel.height) / 2;
					if(key >= i2
							&& key <= i2 + menuPanel.height)
						for(int j2 = 0; j2 < 8 && j2 < menuPanel.count; j2++)
						{
							if(selectedItem > k1 && selectedItem < k1 + 20)
							{
								if(menuPanel.index != j2)
								{
									menuPanel.index = j2;
									menuPanel.dirty = 0;
								}
								else
									useCurrentSkill();
								break;
							}
							k1 += 20;
						}
				}

				break;
			case 5:
				if(inputAccepted)
				{
					if(selectedItem < 20)
					{
						goToScreen(0);
						break;
					}
					// The strip from screenHeight-29 to screenHeight-5 holds three buttons,
					// handled in the else branch by x range.
					if(selectedItem < screenHeight - 29
							|| selectedItem > screenHeight - 5)
					{
						if(selectedItem >= 30 && selectedItem <= 54 && key >= 118)
						{
							if(key > 205)
							{
								setTab(0);
								break;
							}
							if(key > 176)
							{
								setTab(5);
								break;
							}
							if(key > 147)
							{
								setTab(4);
								break;
							}

							setTab(1);
							break;
						}
						// The scan stops at the first cell whose top is 0, or after 20 cells. Here
						// top and bottom bound the horizontal value and left and right the
						// vertical one.
						for(int n = 0; n < 20 && cells[n].top != 0; n++)
						{
							if(key >= cells[n].top
									&& key <= cells[n].bottom
									&&
									selectedItem >= cells[n].left
									&& selectedItem <= cells[n].right)
							{
								cursor = cells[n].index;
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
						if(key >= 8 && key <= 75 && layoutState.sortMode != 0)
						{
							clearSelection();
							changeScreen(21);
							showMessage(getStringResource(36), "", 0, 100);
							
						}
						else if(key >= 88 && key <= 153)
						{
							dispatchCommand(66, false);
							layoutState.phase = 1;
						}
						else if(key >= 167 && key <= 233)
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

	/**
	 * Counts the items whose group equals mode. firstIndex is set only in a sub mode, so in root
	 * mode cursor addresses items 0..count-1 directly.
	 */
	protected static final void layoutItems()
	{
		activePanel.firstIndex = 0;
		activePanel.count = 0;
		for(int i = 0; i < activePanel.itemCount; i++)
		{
			if(activePanel.items[i].group == activePanel.mode)
			{
				if(activePanel.firstIndex == 0 && activePanel.mode > 0)
					activePanel.firstIndex = i;
				activePanel.count++;
			}
		}
		if(activePanel.level > 1)
		{
			int rootCount = 0;
			for(int n = 0; n < activePanel.itemCount; n++)
			{
				if(activePanel.items[n].group == 0)
					rootCount++;
			}
			// The sub list starts 10 above the root row under the cursor, then is pulled up so it
			// ends 25 above the bottom. Example: height 320, 4 roots, cursor 1 gives 222; with 5
			// sub items 222+105+25 = 352 > 320, so top becomes 190.
			activePanel.top = layoutState.height - 25 - rootCount * 21 + cursor * 21 - 10;
			// keep the sub list above the bottom edge
			if(activePanel.top + activePanel.count * 21 + 25 > layoutState.height)
				activePanel.top = layoutState.height - 25 - activePanel.count * 21;
			return;
		}
	}

	protected static final void resetActivePanel()
	{
		activePanel.scroll = 0;
		activePanel.level = 1;
		activePanel.mode = 0;
		activePanel.count = 0;
		cursor = 0;
		mapTouchState = 0;
		layoutItems();
	}
	
	protected static final void buildMenu()
	{
		int m = 0;

		listCount = 0;
		cursor = 0;
		listTop = 0;

		populateList(listItems);

		if(tabIndex == 0)
		{
			// Tab 0 lists active items named from lang. Other tabs list inactive items named from
			// languages[tabIndex - 1]. Items with amount 0 or less are left out.
			menuPanel.title = formatInt(getStringResource(50), lang.stat.value);
			// When dialogKind is 1 to 5, row 0 is a dialog row and source items start at row 1.
			if(dialogKind > 0 && dialogKind <= 5)
			{
				listItems[0].amount = 999;
				listItems[0].textMode = 0;
				listItems[0].active = 1;
				listItems[0].itemKind = 5;
				clearItem(listItems[0].item, 0, 0, 0, 0, 0, 0);
				listItems[0].text = "";
				switch(dialogKind)
				{
				case 1:
					listItems[0].item.flags = 1023;
					listItems[0].text = getStringResource(15);
					listItems[0].item.param = dialogParam;
					break;
				case 2:
					listItems[0].item.flags = 1023;
					listItems[0].text = getStringResource(15);
					listItems[0].item.param = dialogParam;
					break;
				case 3:
					listItems[0].item.flags = 1171;
					listItems[0].text = getStringResource(15);
					break;
				case 5:
					listItems[0].item.flags = 91;
					listItems[0].text = getStringResource(15);
					listItems[0].item.param = dialogParam;
					break;
				}
				listCount++;
				m++;
			}
			for(int k = 0; k < sourceCount; k++)
			{
				if(sourceItems[k].active == 0 || sourceItems[k].amount <= 0)
					continue;
				
				listItems[m].amount = sourceItems[k].amount;
				listItems[m].textMode = sourceItems[k].textMode;
				listItems[m].active = sourceItems[k].active;
				listItems[m].itemKind = sourceItems[k].itemKind;
				listItems[m].item = sourceItems[k].item;
				listItems[m].text = "";
				switch(listItems[m].textMode)
				{
				case 0:
					listItems[m].text = sourceItems[k].text;
					break;
				case 1:
					listItems[m].text = formatOne(sourceItems[k].text, lang.names);
					break;
				case 2:
					listItems[m].text = formatOne(sourceItems[k].text, lang.descriptions);
					break;
				case 3:
					listItems[m].text = formatOne(sourceItems[k].text, lang.stat.label);
					break;
				case 4:
					listItems[m].text = formatOne(sourceItems[k].text, lang.tags);
					break;
				case 5:
					listItems[m].text = formatOne(sourceItems[k].text, lang.effects);
					break;
				case 6:
					listItems[m].text = formatOne(sourceItems[k].text, lang.flavor);
					break;
				}
				listCount++;
				m++;
			}

			return;
		}
		menuPanel.title = formatInt(getStringResource(50), languages[tabIndex - 1].stat.value);
		for(int l = 0; l < sourceCount; l++)
		{
			if(sourceItems[l].active != 0 || sourceItems[l].amount <= 0)
				continue;
			
			listItems[m].amount = sourceItems[l].amount;
			listItems[m].textMode = sourceItems[l].textMode;
			listItems[m].active = sourceItems[l].active;
			listItems[m].itemKind = sourceItems[l].itemKind;
			listItems[m].item = sourceItems[l].item;
			listItems[m].text = "";
			switch(listItems[m].textMode)
			{
			case 0:
				listItems[m].text = sourceItems[l].text;
				break;
			case 1:
				listItems[m].text = formatOne(sourceItems[l].text, languages[tabIndex - 1].names);
				break;
			case 2:
				listItems[m].text = formatOne(sourceItems[l].text, languages[tabIndex - 1].names);
				break;
			case 3:
				listItems[m].text = formatOne(sourceItems[l].text, languages[tabIndex - 1].stat.label);
				break;
			case 4:
				listItems[m].text = formatOne(sourceItems[l].text, languages[tabIndex - 1].tags);
				break;
			case 5:
				listItems[m].text = formatOne(sourceItems[l].text, languages[tabIndex - 1].effects);
				break;
			case 6:
				listItems[m].text = formatOne(sourceItems[l].text, languages[tabIndex - 1].flavor);
				break;
			}
			listCount++;
			m++;
		}


	}

	protected static final void initTabs()
	{
		activePanel.scroll = 0;
		inputAccepted = false;
		tabState.selected = 0;
		tabState.scrollTop = 0;
		tabState.total = 0;
		tabState.scrollOffset = 0;
		if(tabState.source == 0)
		{
			for(int i = 0; i < 24; i++)
			{
				if(profiles[i].stat.value != 0)
					tabState.total++;
			}
			// The profile source gets one row beyond the profiles with a nonzero value.
			tabState.total++;
		}
		else if(tabState.source == 1)
		{
			for(int i = 0; i < statCount; i++)
			{
				if(stats[i].value > 0 && stats[i].kind == 2)
					tabState.total++;
			}
		}
		else if(tabState.source == 2)
		{
			for(int i = 0; i < statCount; i++)
			{
				if(stats[i].value > 0 && stats[i].kind == 1)
					tabState.total++;
			}
		}
		// At most 6 rows are visible, matching the six 20-high rows in the touch handler.
		tabState.visible = tabState.total < 6 ? tabState.total : 6;
	}
	
	protected static final void resetMenu()
	{
		panelY2 = 0;
		panelHeight2 = 0;
		cursor = 0;
		dialogFrame.scrollOffset = -50;
		listTop = 0;
		buildMenu();
	}
	
	protected static final void drawScreen()
	{
		if(mapView.pendingSlot > 0)
		{
			// Layout waits while the pending slot cannot be used. The slot is cleared once it is
			// no longer locked.
			if(!canUseSlot(mapView.pendingSlot, 20))
				return;

			if(!isSlotLocked(mapView.pendingSlot))
				mapView.pendingSlot = 0;
		}
		layoutPanel(240, screenHeight - 82 - bottomPad);
		fillRegion(0, 32, 240, screenHeight - 50);
		mapView.handle = makeHandle(5191000, 84, 23);
		if(mapView.mode == 0 || mapView.mode == 1)
		{
			for(int i = 0; i < 12; i++)
			{
				int j = slotX[i];
				int k = slotY[i] + 250;
				int l = menuOrder[i];
				int i1 = k;
				int j1 = j;
				int k1 = i;
				mapView.slots[k1].x = j1;
				mapView.slots[k1].y = i1;
				mapView.slots[k1].icon = l;
			}

		}
		// If no node matches focusId, the previous focusIndex is kept.
		for(int k = 0; k < mapView.nodeCount; k++)
			if(mapView.nodes[k].id == mapView.focusId)
			{
				mapView.focusIndex = k;
				break;
			}
		// Offsets place the focus node at 120, 130 on screen.
		mapView.offsetX = mapView.nodes[mapView.focusIndex].x - 120;
		mapView.offsetY = mapView.nodes[mapView.focusIndex].y - 130;
		setDefaultColor(0, 0, 0);
		inputAccepted = false;
	}

	protected static final void resetPanelState()
	{
		menuPanel.pageIndex = 0;
		inputAccepted = false;
		menuPanel.listOffset = 0;
		cursor = 0;
		menuPanel.height = 20;
		resetInputState();
	}

	protected static final void resetInfoPanel()
	{
		menuPanel.pageIndex = 0;
		inputAccepted = false;
		menuPanel.listOffset = 0;
		cursor = 0;
		sideView.mode = 0;
		resetInputState();
	}
}
