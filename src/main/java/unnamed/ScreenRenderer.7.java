package unnamed;

public final class ScreenRenderer extends GameScreen {
	
	// Moves the cursor back, skipping entries that don't belong to the current tab.
	private static void stepBack() {
		// In modes 0 and 1 a skipped entry restarts through a recursive call, while in mode 2 the
		// loop repeats. Either way pos stays 0, so only index moves until a matching entry is
		// found. offset changes only when one is found.
		while (true) {
			dirty = false;
			if (cursor.pos > 0) {
				cursor.pos--;
				return;
			}
			if (cursor.index <= 0) return;
			cursor.index--;
			
			if (cursor.mode == 0) {
				if (slots[cursor.index].item.count > 0) {
					cursor.offset--;
					return;
				}
				stepBack();
				return;
			}
			if (cursor.mode == 1) {
				if (units[cursor.index].score > 0 && units[cursor.index].side == 2) {
					cursor.offset--;
					return;
				}
				stepBack();
				return;
			}
			if (cursor.mode != 2) return;
			
			if (units[cursor.index].score > 0 && units[cursor.index].side == 1) {
				cursor.offset--;
				return;
			}
		}
	}
	
	// Moves the cursor forward, skipping entries that don't belong to the current tab.
	private static void stepForward() {
		while (true) {
			dirty = false;
			if (cursor.pos < cursor.pageSize - 1) {
				cursor.pos++;
				return;
			}
			// The cursor stops when the last page starts at offset total - pageSize.
			if (cursor.offset >= cursor.total - cursor.pageSize) {
				return;
			}
			cursor.index++;
			if (cursor.mode == 0) {
				if (slots[cursor.index].item.count > 0) {
					cursor.offset++;
					return;
				}
				stepForward();
				return;
			}
			if (cursor.mode == 1) {
				if (units[cursor.index].score > 0 && units[cursor.index].side == 2) {
					cursor.offset++;
					return;
				}
				stepForward();
				return;
			}
			if (cursor.mode != 2) return;
			if (units[cursor.index].score > 0 && units[cursor.index].side == 1) {
				cursor.offset++;
				return;
			}
		}
	}
	
	private static void nextStage() {
		// mode cycles 0, 1, 2 and then hands over to stage 0.
		if (++cursor.mode > 2) {
			setStage(0);
			return;
		}
		countTabItems();
		dirty = false;
	}
	
	private static void selectItem(Bounds target) {
		if (target.cmd > 0) dispatchMenuItem(target, true);
		else {
			setStage(0);
			setMode(7);
		}
	}
	
	private static void activateSelected() {
		if (panel.selected == -1) {
			if (panel.slots[panel.slotIndex].target.cmd > 0) {
				dispatchMenuItem(panel.slots[panel.slotIndex].target, true);
				return;
			}
		} else if (panel.selected >= 0 && panel.rows[panel.selected].target.cmd > 0) {
			dispatchMenuItem(panel.rows[panel.selected].target, true);
		}
	}
	
	private static void resetSelection2() {
		panel.selected = -9;
		dirty = false;
		selectItem(panel.backTarget);
	}
	
	private static void scrollDown() {
		int maxRows = panel.rowLen;
		int itemCount = panel.itemCount;
		int itemRows;
		// itemRows is the grid height, itemCount rounded up to whole rows of four. For example, 10
		// items give 3 rows.
		if (itemCount % 4 == 0) {
			itemRows = itemCount / 4;
		} else {
			itemRows = itemCount / 4 + 1;
		}
		// The scroll is capped so eight rows stay filled. With 3 grid rows and rowLen 20 the limit
		// is 23 and the scroll stops at 15.
		int scrollLimit = itemRows + maxRows;
		if (panel.selected < maxRows - 1) {
			int prevSel = panel.selected;
			panel.selected += 9;
			if (panel.selected > maxRows - 1) {
				panel.selected = maxRows - 1;
			}
			if (panel.selected + itemRows > panel.scroll + 8) {
				panel.scroll += 9;
				if (panel.scroll > scrollLimit - 8) {
					panel.scroll = scrollLimit - 8;
				}
			}
			panel.repaintTimer = 80;
			dirty = false;
		}
	}
	
	private static void scrollUp() {
		int diff = panel.itemCount - panel.itemCount;
		
		if (panel.selected >= 0) {
			panel.scroll -= 9;
			if (panel.scroll <= 0) {
				panel.scroll = 0;
			}
			// Paging up moves the selection to the new top row.
			panel.selected = panel.scroll;
			panel.repaintTimer = 80;
			dirty = false;
		}
	}
	
	// For key events (type 1) keyOrX is the key code, for pointer events (type 3) the x position.
	protected static final void handlePageEvent(int type, int keyOrX, int y) {
		int visibleRows = (viewWidth - 176) / 16;
		if (pendingRequest) return;
		
		if (panel.minHeight < 112) return;
		
		if (type == 1) {
			switch (keyOrX) {
				case 17:
				case 20: {
					activateSelected();
					return;
				}
				case 18: {
					resetSelection2();
					return;
				}
				case 7: {
					panel.selected = -9;
					dirty = false;
					break;
				}
				case 12: {
					int perRow = panel.itemCount / 4 
							+ ((panel.itemCount % 4 != 0) ? 1 : 0);
					
					// selected -1 means the cursor is in the grid at slotIndex, and values from 0
					// up index the list. A top-row grid slot ignores Up.
					if (panel.selected == -1) {
						if (panel.slotIndex < 4) return;
						
						panel.slotIndex -= 4;
						panel.scroll   = 0;
						dirty = false;
						return;
					} 
					if (panel.selected >= 0) {
						panel.selected--;
						if (panel.selected < 0) {
							panel.selected = -1;
						}
						if (panel.selected + perRow < panel.scroll) {
							panel.scroll--;
						}
						// Leaving list row 0 upward returns to the grid. With an empty grid the
						// selection stays on row 0.
						if (panel.selected == -1) {
							panel.scroll = 0;
							if (panel.itemCount == 0) panel.selected = 0;
						}
						panel.repaintTimer = 80;
						dirty = false;
					}
					return;
				}
				case 13: {
					int perRow = panel.itemCount / 4 
							+ ((panel.itemCount % 4 != 0) ? 1 : 0);
					
					// Down moves a grid row if a slot exists four ahead, and otherwise enters the
					// list at row 0.
					if (panel.selected == -1) {
						if (panel.slotIndex + 4 < panel.itemCount) {
							panel.slotIndex += 4;
						} else {
							panel.selected = 0;
							panel.repaintTimer = 80;
						}
						dirty = false;
						return;
					}
					
					if (panel.selected < panel.rowLen - 1) {
						panel.selected++;
						if (panel.selected + perRow > panel.scroll + 8) {
							panel.scroll++;
						}
						panel.repaintTimer = 80;
						dirty = false;
					}
					return;
				}
				case 14: {
					if (panel.selected == -1 && panel.slotIndex > 0) {
						panel.slotIndex--;
						dirty = false;
					}
					return;
				}
				case 15: {
					if (panel.selected == -1 && panel.slotIndex < panel.itemCount - 1) {
						panel.slotIndex++;
						dirty = false;
					}
					return;
				}
			}
			
		} else if (type == 3) {
			// The bottom bar is split by x into activate, page up, page down and back.
			if (y > 288 + heightOffset) {
				if (keyOrX < 70) {
					activateSelected();
				} else if (keyOrX < 120) {
					scrollUp();
				} else if (keyOrX < 175) {
					scrollDown();
				} else {
					resetSelection2();
				}
				
			} else {
				// mid region
				if (y > 145 && keyOrX < 228) {
					int perRow = panel.itemCount / 4 + (int)(panel.itemCount % 4 == 0 ? 0 : 1);
					int rem = perRow - panel.scroll;
					
					// Rows are 16 px tall from y 145. The first perRow - scroll visible rows
					// belong to the four-column grid and the rest to the list. Example: scroll 0,
					// y 177, x 120 gives row 2, column 120 / 57 = 2, slot 2 * 4 + 2 = 10.
					int row0 = (y - 145) / 16;
					if (row0 < rem) {
						int col = (row0 + panel.scroll) << 2;
						int col2 = keyOrX / 57;
						// Taps past x 228 are cut off by the caller, so this clamp only matters
						// for x 228 itself.
						if (col2 >= 4) col2 = 3;
						
						col += col2;
						panel.selected = -1;
						if (col < panel.itemCount && panel.slots[col].target.cmd > 0) {
							panel.slotIndex = col;
							activateSelected();
							dirty = false;
						}
						
					} else {
						if (row0 + panel.scroll - perRow < panel.rowLen) {
							
							// The first tap on a list row selects it and a second tap on the same
							// row activates it.
							if (panel.selected == row0 + panel.scroll - perRow) {
								activateSelected();
							} else {
								panel.selected = row0 + panel.scroll - perRow;
								panel.repaintTimer = 80;
								
							}
							dirty = false;
						}
					}
					
					// mid-region, slider right
				} else if (y > 145 && keyOrX > 228) {
					int perRow = panel.itemCount / 4 + (int)(panel.itemCount % 4 == 0 ? 0 : 1);
					if (panel.rowLen > visibleRows - perRow) {
						// The thumb starts 117 * scroll / rowLen px below y 160 and is 936 /
						// rowLen px tall. For rowLen 18 that is 52 px, and a tap above or below it
						// pages by nine rows.
						int thumbTop = 160 + panel.scroll * 117 / panel.rowLen;
						int thumbHeight = 936 / panel.rowLen;
						
						if (y > thumbTop + thumbHeight) {
							scrollDown();
						} else if (y < thumbTop) {
							scrollUp();
						}
					}
				}
			}
			
		}
		
	}
	
	protected static final void handleArmingEvent(int type, int keyOrX, int y) {
		if (pendingRequest) return;
		
		if (dialog.height < 90) return;
		if (type == 1) {
			new StringBuffer()
					.append(" xy_KeyHandler_ARMINGSET.xy_page_arming_set.xy_page_arming_sel_state=")
					.append(dialog.selState).toString();
			
			// selState 0 picks one of six arm slots (0 to 5) and selState 1 picks an entry from
			// the list for that slot.
			if (dialog.selState == 0) {
				switch (keyOrX) {
					case 17:
					case 20: {
						dialog.selState = 1;
						collectActiveUnits();
						dirty = false;
						return;
					}
					
					case 12: {
						if (selectedArm > 0) {
							selectedArm--;
							dirty = false;
						}
						
						return;
					}
					
					case 13: {
						if (selectedArm < 5) {
							selectedArm++;
							dirty = false;
						}
						return;
					}
					case 18: {
						selectItem(dialog.closeTarget);
						return;
					}
				}
			} else {
				
				switch (keyOrX) {
					case 17:
					case 20: {
						// List entry 0 is sent as item 0 and only when the slot's count is
						// nonzero. Entry n sends entries[n - 1].itemId.
						if (dialog.listIndex == 0) {
							if (dialog.counts[selectedArm] != 0) {
								sendCommand(732, 0, selectedArm, 0, 0, 0, true);
								
							}
							
						} else if (dialog.entries != null) {
							sendCommand(732, dialog.entries[dialog.listIndex - 1].itemId, 
									selectedArm, 0, 0, 0, true);
						}
						
						return;
					}
					
					case 12: {
						if (dialog.listIndex > 0) {
							dialog.listIndex--;
							// scrollTop follows listIndex so the selection stays inside the five
							// visible rows, scrollTop to scrollTop + 4.
							if (dialog.listIndex < dialog.scrollTop) {
								dialog.scrollTop = dialog.listIndex;
							}
							dirty = false;
						}
						return;
					}
					
					case 13: {
						if (dialog.listIndex < dialog.listLength - 1) {
							dialog.listIndex++;
							if (dialog.listIndex > dialog.scrollTop + 4) {
								dialog.scrollTop++;
							}
							dirty = false;
						}
						return;
					}
					
					case 18: {
						dialog.selState = 0;
						dirty = false;
						return;
					}
				}
			} // selState=1
			
		} else if (type == 3) {
			
			if (dialog.selState == 0) {
				// Okay pressed at state0
				if (keyOrX >= 0 && y >= 288 + heightOffset && keyOrX <= 75 && y <= 320 + heightOffset) {
					dialog.selState = 1;
					collectActiveUnits();
					dirty = false;
					return;
				}
				
				// Close pressed at state 0
				else if (keyOrX >= 170 && y >= 288 + heightOffset && keyOrX <= 240 && y <= 320 + heightOffset) {
					selectItem(dialog.closeTarget);
					return;
				}
				
				// arm position chosen
				else if (keyOrX >= 2 && y >= 35 && keyOrX <= 70 && y <= 60) {
					// Tapping the already selected slot opens its list, and a tap on another slot
					// only selects it.
					if (selectedArm == 0) {
						dialog.selState = 1;
						collectActiveUnits();
					}
					selectedArm = 0;
					dirty = false;
					return;
				} else if (keyOrX >= 63 && y >= 63 && keyOrX <= 133 && y <= 86) {
					if (selectedArm == 1) {
						dialog.selState = 1;
						collectActiveUnits();
					}
					selectedArm = 1;
					dirty = false;
					return;
				} else if (keyOrX >= 0 && y >= 75 && keyOrX <= 65 && y <= 95) {
					if (selectedArm == 2) {
						dialog.selState = 1;
						collectActiveUnits();
					}
					selectedArm = 2;
					dirty = false;
					return;
				} else if (keyOrX >= 28 && y >= 98 && keyOrX <= 103 && y <= 115) {
					if (selectedArm == 3) {
						dialog.selState = 1;
						collectActiveUnits();
					}
					selectedArm = 3;
					dirty = false;
					return;
				} else if (keyOrX >= 62 && y >= 119 && keyOrX <= 134 && y <= 137) {
					if (selectedArm == 4) {
						dialog.selState = 1;
						collectActiveUnits();
					}
					selectedArm = 4;
					dirty = false;
					return;
				} else if (keyOrX >= 30 && y >= 165 && keyOrX <= 100 && y <= 190) {
					if (selectedArm == 5) {
						dialog.selState = 1;
						collectActiveUnits();
					}
					selectedArm = 5;
					dirty = false;
					return;
				}
				
			} else {
				// state1
				
				if (keyOrX >= 0 && y >= 288 + heightOffset && keyOrX <= 75 && y <= 320 + heightOffset) {
					if (dialog.listIndex == 0) {
						if (dialog.counts[selectedArm] != 0) {
							sendCommand(732, 0, selectedArm, 0, 0, 0, true);
						}
					} else if (dialog.entries != null) {
						sendCommand(732, dialog.entries[dialog.listIndex - 1].itemId, 
								selectedArm, 0, 0, 0, true);
					}
					
				} else if (keyOrX >= 170 && y >= 288 + heightOffset && keyOrX <= 240 && y <= 320 + heightOffset
						|| keyOrX < 140) {
					// back to state0
					dialog.selState = 0;
					dirty = false;
					
				} else if (keyOrX >= 158 && y >= 58 && keyOrX <= 240 && y <= 75) {
					if (dialog.listIndex > 0) {
						dialog.listIndex -= 5;
						if (dialog.listIndex < 0) {
							dialog.listIndex = 0;
						}
						dialog.scrollTop = dialog.listIndex;
						dirty = false;
					}
					
				} else if (keyOrX >= 158 && y >= 181 && keyOrX <= 240 && y <= 197) {
					if (dialog.listIndex < dialog.listLength - 1) {
						dialog.listIndex += 5;
						if (dialog.listIndex > dialog.listLength - 1) {
							dialog.listIndex = dialog.listLength - 1;
						}
						// After paging down the selected entry becomes the last of the five
						// visible rows.
						dialog.scrollTop = dialog.listIndex - 4;
						dirty = false;
					}
					
				} else if (keyOrX >= 158 && y >= 76 && y < 178) {
					int idx = 0;
					for (int i = dialog.scrollTop; i < dialog.listLength 
							&& i < dialog.scrollTop + 5; i++) {
						// List rows are 20 px tall starting at y 75. A first tap selects a row and
						// a second tap on it sends the command.
						if (y >= 75 + idx * 20 && y < 95 + idx * 20) {
							
							if (dialog.listIndex != i) {
								dialog.listIndex = i;
								dirty = false;
								
							} else {
								if (dialog.listIndex == 0) {
									if (dialog.counts[selectedArm] != 0) {
										sendCommand(732, 0, selectedArm, 0, 0, 0, true);
									}
								} else if (dialog.entries != null) {
									sendCommand(732, dialog.entries[dialog.listIndex - 1].itemId, 
											selectedArm, 0, 0, 0, true);
								}
							}
						}
						idx++;
					}
				}
				
			} // selState
			
		} // pointer event
		
	}
	
	/**
	 * Direction 1 keeps only nodes with smaller y, 2 smaller x, 3 larger y, 4 larger x. Distance
	 * counts the travel axis in full and the cross axis at half, so for current (100,100) and
	 * candidate (130,60) going 1: 40 + 30/2 = 55.
	 */
	private static void moveToNearest(int direction) {
		int minDist = 9999;
		int bestIdx = -1;
		
		for (int i = 0; i < nav.count; i++) {
			if (i == nav.current) continue;
			
			switch (direction) {
				case 1: {
					if (nav.nodes[i].y >= nav.nodes[nav.current].y) {
						continue;
					}
					break;
				}
				
				case 2: {
					if (nav.nodes[i].x >= nav.nodes[nav.current].x) {
						continue;
					}
					break;
				}
				
				case 3: {
					if (nav.nodes[i].y <= nav.nodes[nav.current].y) {
						continue;
					}
					break;
				}
				
				case 4: {
					if (nav.nodes[i].x <= nav.nodes[nav.current].x) {
						continue;
					}
					break;
				}
			}
			
			int dist;
			if (direction == 1 || direction == 3) {
				dist = Math.abs(nav.nodes[i].y - nav.nodes[nav.current].y)
						+ Math.abs(nav.nodes[i].x - nav.nodes[nav.current].x) / 2;
				
			} else {
				dist = Math.abs(nav.nodes[i].x - nav.nodes[nav.current].x)
						+ Math.abs(nav.nodes[i].y - nav.nodes[nav.current].y) / 2;
			}
			if (dist < minDist) {
				minDist = dist;
				bestIdx = i;
			}
		}
		// With no candidate in that direction the current node and scroll stay unchanged.
		// Otherwise the view offsets the chosen node by 120 and 130.
		if (bestIdx >= 0) {
			nav.current = bestIdx;
			nav.scrollX = nav.nodes[nav.current].x - 120;
			nav.scrollY = nav.nodes[nav.current].y - 130;
		}
	}
	
	/**
	 * Keys and taps are handled only while dirty is true, the opposite of the other handlers,
	 * which set it false after acting. Codes 14, 15, 12 and 13 map to moveToNearest directions 2,
	 * 4, 1 and 3.
	 */
	protected static final void handleSelectionEvent(int type, int keyOrX, int y) {
		if (nav == null) return;
		if (pendingRequest) return;
		
		if (dirty) {
			if (type == 1) {
				switch (keyOrX) {
					case 20: {
						// ok
						sendCommand(232, nav.nodes[nav.current].id, 0, 0, 0, 0, true);
						return;
					}
					case 18: {
						// back
						setMenuCommand(100);
						return;
					}
					case 14: {
						moveToNearest(2);
						return;
					}
					case 15: {
						moveToNearest(4);
						return;
					}
					case 12: {
						moveToNearest(1);
						return;
					}
					case 13: {
						moveToNearest(3);
						return;
					}
					
				}
				
			} else if (type == 3) {
				if (y > viewWidth - 20 && keyOrX > 180) {
					setMenuCommand(100);
					return;
				}
				if (keyOrX < 80) {
					moveToNearest(2);
					return;
				}
				if (keyOrX > 160) {
					moveToNearest(4);
					return;
				}
			}
		}
		
	}
}
