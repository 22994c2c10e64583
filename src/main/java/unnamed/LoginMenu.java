/*
 * Runs a menu screen with four modes that share one set of static fields: modes 0 and 1 collect an
 * account and password (mode 1 prefilled from stored resources and with two extra buttons), mode 2
 * edits a new password for the current account, and mode 3 lists three stored account slots. enter
 * resolves the mode and calls setMode, which lays out the hit rectangles and resets the selection.
 * drawScreen paints from the same rectangles, and handleInput turns taps into selections or
 * synthetic key events. Text boxes opened on key 20 send their result back through setInputText,
 * which routes it by the current mode and selection.
 */
package unnamed;

public final class LoginMenu extends GameScreen {
   /**
    * Fixed area for the mode's instruction text; the main panel is drawn starting at its bottom
    * edge, y 190.
    */
   private static final Rect textRect;
   /**
    * Field and button rectangles are mutable and are reset by setMode for each mode, with the
    * buttons collapsed to 0x0 in modes 0 and 2. drawScreen and handleInput read the same objects,
    * so drawing and hit-testing use one layout.
    */
   private static Rect accountRect;
   private static Rect accountButtonRect;
   private static Rect passwordRect;
   private static Rect passwordButtonRect;
   /**
    * Three 14-pixel rows starting at y 225, inside the 154x50 panel that mode 3 draws at (58,
    * 220); index i pairs with selection 10 + i.
    */
   private static Rect[] savedAccountRects;
   /**
    * Must stay 0 to 3 because it indexes selectionOrder and picks the branches in drawing, input
    * and setInputText.
    */
   private static int mode;
   /**
    * Focused element: 0 account field, 1 account button, 2 password field, 3 password button, 10
    * to 12 the stored slots; drawScreen and key 20 switch on it.
    */
   private static int selection;
   /**
    * Position of selection within selectionOrder[mode], used only by arrow keys; taps set
    * selection without touching it, so the next arrow key moves from the last key-chosen position.
    */
   private static int selectionIndex;
   // focusable elements of each mode, in navigation order
   private static final int[][] selectionOrder;
   private static String account;
   private static String password;
   private static String newPassword;
   /**
    * Filled from the resource keys ACCOUNT_0 to ACCOUNT_2 and PASSWORD_0 to PASSWORD_2 each time
    * mode 3 is entered, and null before that.
    */
   private static String[] savedAccounts;
   private static String[] savedPasswords;

   /**
    * Receives edited text. Selection 0 writes account and 2 writes password, matching the ids
    * passed to openTextInput. Mode 2 always writes newPassword, and mode 3 drops the text.
    */
   public static final void setInputText(String s) {
      // With selection 1 or 3 in modes 0 and 1, the text is dropped as well.
      if(mode == 0 || mode == 1) {
         if(selection == 0) {
            account = s;
            return;
         }

         if(selection == 2) {
            password = s;
            return;
         }
      } else if(mode == 2) {
         newPassword = s;
         return;
      }

   }

   /**
    * Three nested outlines around a filled interior. With corners, a 25x17 corner image lands flush
    * at each corner, e.g. x=10, w=220 puts the right corners at x=206.
    */
   private static void drawPanel(int x, int y, int w, int h, boolean corners) {
      // The fill is inset by 2 so the innermost outline, drawn last, sits on its edge inside the
      // two outer outlines.
      GameScreen.fillRect(x + 2, y + 2, w - 4, h - 4, 3746344);
      GameScreen.drawRect(x, y, w, h, 13608863);
      GameScreen.drawRect(x + 1, y + 1, w - 2, h - 2, 7357777);
      GameScreen.drawRect(x + 2, y + 2, w - 4, h - 4, 3424064);
      if(corners) {
         GameScreen.drawImageRegion(29, x, y, 25, 17, 0, 0, 17);
         GameScreen.drawImageRegion(29, x + w + 1 - 25, y, 25, 17, 0, 47, 17);
         GameScreen.drawImageRegion(29, x, y + h + 1 - 17, 25, 17, 512, 0, 17);
         GameScreen.drawImageRegion(29, x + w + 1 - 25, y + h + 1 - 17, 25, 17, 512, 47, 17);
      }

   }

   /**
    * Pads a 2-pixel border around the box, then draws the text 2 pixels in from the top-left,
    * passing the box's own rect as the wrapping bound.
    */
   private static void drawField(String s, int x, int y, int w, int h) {
      Rect r = new Rect(x, y, w, h);
      GameScreen.fillRect(x - 2, y - 2, w + 4, h + 4, 9868950);
      GameScreen.fillRect(x, y, w, h, 16777215);
      GameScreen.drawWrappedString(s, x + 2, y + 2, r, 0, 0);
   }

   /**
    * Used for the focused stored slot: a filled bar with the name on top, in place of the pulsing
    * outline the other elements get.
    */
   private static void drawLabeledButton(Rect r, String label) {
      GameScreen.fillRect(r.x, r.y, r.width, r.height, 7829367);
      GameScreen.drawString(label, r.x + 4, r.y + 1, 16777215);
   }

   /**
    * Outline 3 pixels outside the rect, whose colour pulses over 20 frames: c rises 0 to 10 and
    * falls back, e.g. frame 13 gives i 13, c 7, green 195 and blue 63, while red stays 255.
    */
   private static void drawHighlight(Rect r) {
      int x = r.x;
      int y = r.y;
      int w = r.width;
      int h = r.height;
      int i = GameScreen.frameCount % 20;
      int c = i > 10?20 - i:i;
      GameScreen.drawThickRect(x - 3, y - 3, w + 3 + 3, h + 3 + 3, GameScreen.colorFromRgb(255, c * 20 + 55, c * 9));
   }

   /**
    * Called on every frame, also in state 202, because the strip scrolls with frameCount; the
    * offset (frameCount % 1024) * 2 runs from 0 to 2046. Modes 1 and 3 share title text 2.
    */
   private static void drawTitle() {
      GameScreen.drawScrollingStrip(5, 0, 0, 240, 26, 86, 26, (GameScreen.frameCount % 1024) * 2, 512);
      GameScreen.drawHeaderBar(16);
      ScreenRenderer.drawFrameSides(-13, 217, 13);
      GameScreen.drawImage(36, 53, 24, 0, 0, 0);
      switch(mode) {
      case 0:
         GameScreen.drawTitleString(GameScreen.getText(259), 120, 28, 16776960);
         break;
      case 1:
      case 3:
         GameScreen.drawTitleString(GameScreen.getText(2), 120, 28, 16776960);
         break;
      case 2:
         GameScreen.drawTitleString(GameScreen.getText(270), 120, 28, 16776960);
      }

   }

   /**
    * The left label depends on mode (263 in modes 0 and 2, 267 in modes 1 and 3) and the right
    * label 35 is fixed; x 32 and 208 fall inside the 60-pixel tap zones that handleInput maps to
    * keys 17 and 18.
    */
   private static void drawFooter() {
      GameScreen.drawScrollingStrip(5, 0, GameScreen.screenHeight - 26, 240, 26, 86, 26, (GameScreen.frameCount % 1024) * 2, 0);
      GameScreen.drawFooterEdges(-12, 219, GameScreen.screenHeight - 44);
      switch(mode) {
      case 0:
         GameScreen.drawStringAligned(GameScreen.getText(263), 32, GameScreen.screenHeight - 20, 16777215, 0);
         break;
      case 1:
      case 3:
         GameScreen.drawStringAligned(GameScreen.getText(267), 32, GameScreen.screenHeight - 20, 16777215, 0);
         break;
      case 2:
         GameScreen.drawStringAligned(GameScreen.getText(263), 32, GameScreen.screenHeight - 20, 16777215, 0);
      }

      GameScreen.drawStringAligned(GameScreen.getText(35), 208, GameScreen.screenHeight - 20, 16777215, 0);
   }

   /**
    * screenState 0, 100 or 200 forces a full repaint and then moves to 202. In 202 only the title,
    * highlight, footer and busy sprite are redrawn. Input sets 100 so the old highlight is wiped
    * on the next frame.
    */
   public static final void drawScreen() {
      ++GameScreen.frameCounter;
      switch(GameScreen.screenState) {
      case 0:
      case 100:
      case 200:
         // full repaint, afterwards only the animated parts are refreshed
         GameScreen.fillRect(0, 0, 240, GameScreen.screenHeight, 0);
         drawTitle();
         GameScreen.drawDivider(0, 45, 2);
         GameScreen.fillRect(0, 47, 240, GameScreen.screenHeight - 90, 2173744);
         GameScreen.drawImage(30, 20, 80, 256, 0, 0);
         GameScreen.drawImage(30, 49, 80, 0, 0, 0);
         // A 220-wide panel at x 10 leaves 10 pixels on each side of the 240-pixel screen; it runs
         // from y 190 to 250 and so encloses the rows at 202 and 224.
         byte xOffset = 10;
         switch(mode) {
         case 0:
            GameScreen.drawWrappedString(GameScreen.getText(262), textRect.x, textRect.y, textRect, 13158600, 2, 0);
            break;
         case 1:
         case 3:
            GameScreen.drawWrappedString(GameScreen.getText(266), textRect.x, textRect.y, textRect, 13158600, 2, 0);
            break;
         case 2:
            GameScreen.drawWrappedString(GameScreen.getText(273), textRect.x, textRect.y, textRect, 13158600, 2, 0);
         }

         drawPanel(xOffset, textRect.y + textRect.height, 220, 60, true);
         switch(mode) {
         case 0:
            GameScreen.drawString(GameScreen.getText(260), 20, accountRect.y + 2, 16777215);
            GameScreen.drawString(GameScreen.getText(261), 20, passwordRect.y + 2, 16777215);
            drawField(account, accountRect.x, accountRect.y, accountRect.width, accountRect.height);
            drawField(password, passwordRect.x, passwordRect.y, passwordRect.width, passwordRect.height);
            break;
         case 1:
            GameScreen.drawString(GameScreen.getText(260), 20, accountRect.y + 2, 16777215);
            GameScreen.drawString(GameScreen.getText(261), 20, passwordRect.y + 2, 16777215);
            drawField(account, accountRect.x, accountRect.y, accountRect.width, accountRect.height);
            GameScreen.drawButton(accountButtonRect.x, accountButtonRect.y, accountButtonRect.width, accountButtonRect.height, 2173744, false);
            GameScreen.drawCenteredString(GameScreen.getText(268), accountButtonRect.x + accountButtonRect.width / 2, accountButtonRect.y + 2, 16777215);
            drawField(password, passwordRect.x, passwordRect.y, passwordRect.width, passwordRect.height);
            GameScreen.drawButton(passwordButtonRect.x, passwordButtonRect.y, passwordButtonRect.width, passwordButtonRect.height, 2173744, false);
            GameScreen.drawCenteredString(GameScreen.getText(269), passwordButtonRect.x + passwordButtonRect.width / 2, passwordButtonRect.y + 2, 16777215);
            break;
         case 2:
            GameScreen.drawString(GameScreen.getText(260), 20, accountRect.y + 2, 16777215);
            GameScreen.drawString(GameScreen.getText(272), 20, passwordRect.y + 2, 16777215);
            // Mode 2 shows the account as plain text rather than a field, matching its selection
            // order, which leaves out element 0.
            GameScreen.drawString(account, accountRect.x, accountRect.y + 2, 16777215);
            drawField(newPassword, passwordRect.x, passwordRect.y, passwordRect.width, passwordRect.height);
            break;
         case 3:
            GameScreen.drawString(GameScreen.getText(260), 20, accountRect.y + 2, 16777215);
            GameScreen.drawString(GameScreen.getText(261), 20, passwordRect.y + 2, 16777215);
            drawField(account, accountRect.x, accountRect.y, accountRect.width, accountRect.height);
            GameScreen.drawButton(accountButtonRect.x, accountButtonRect.y, accountButtonRect.width, accountButtonRect.height, 2173744, false);
            GameScreen.drawCenteredString(GameScreen.getText(268), accountButtonRect.x + accountButtonRect.width / 2, accountButtonRect.y + 2, 16777215);
            // The stored-slot panel covers the password row, y 220 to 270, which is why mode 3
            // draws no password field or button.
            drawPanel(58, 220, 154, 50, false);

            for(int i = 0; i < savedAccounts.length; ++i) {
               GameScreen.drawString(savedAccounts[i], savedAccountRects[i].x + 4, savedAccountRects[i].y + 1, 16777215);
            }
         }

         GameScreen.drawDivider(0, GameScreen.screenHeight - 46, 2);
         drawFooter();
         GameScreen.screenState = 202;
         break;
      case 202:
         drawTitle();
         switch(selection) {
         case 0:
            drawHighlight(accountRect);
            break;
         case 1:
            drawHighlight(accountButtonRect);
            break;
         case 2:
            drawHighlight(passwordRect);
            break;
         case 3:
            drawHighlight(passwordButtonRect);
            break;
         case 10:
            // Selections 10 to 12 read savedAccounts, which setMode(3) fills before any of them
            // can be focused.
            drawLabeledButton(savedAccountRects[0], savedAccounts[0]);
            break;
         case 11:
            drawLabeledButton(savedAccountRects[1], savedAccounts[1]);
            break;
         case 12:
            drawLabeledButton(savedAccountRects[2], savedAccounts[2]);
         }

         drawFooter();
         if(GameScreen.pendingRequest) {
            // Busy animation at bottom centre while pendingRequest is set; handleInput ignores
            // every event during that time.
            GameScreen.drawSprite(9900011, 0, GameScreen.frameCount, 0, 120, GameScreen.screenHeight - 15, true);
         }
      }

   }

   /**
    * actionId 1 leads to screen 30 and any other value leads to 31, the two ids that enter turns
    * into modes 0 and 1.
    */
   public static final void openScreen(int actionId) {
      if(actionId == 1) {
         GameScreen.changeScreen(30);
      } else {
         GameScreen.changeScreen(31);
      }

   }

   /**
    * Ignores every event while a request is pending or before the first full paint (screenState
    * 0). eventType 2 is a tap at (keyOrX, y), and eventType 0 is a key code in keyOrX. A tap on
    * the element that is already selected re-enters as key 20 to activate it, while a tap on
    * another element only selects it.
    */
   public static final void handleInput(int eventType, int keyOrX, int y) {
      if(!GameScreen.pendingRequest && GameScreen.screenState != 0) {
         if(eventType == 2) {
            // Any tap forces a full repaint on the next frame, which erases the old highlight.
            GameScreen.screenState = 100;
            if(mode == 3) {
               for(int i = 0; i < savedAccountRects.length; ++i) {
                  if(GameScreen.containsPoint(savedAccountRects[i], keyOrX, y)) {
                     if(selection == i + 10) {
                        handleInput(0, 20, 0);
                     } else {
                        selection = i + 10;
                     }

                     return;
                  }
               }

               // In mode 3 a tap outside the three rows goes back to mode 1, so the soft-key zones
               // are never tested there.
               setMode(1);
               return;
            }

            if(GameScreen.containsPoint(accountRect, keyOrX, y)) {
               // In mode 2 a tap on the account text does nothing; being in this branch, it also
               // skips the other hit tests.
               if(mode != 2) {
                  if(selection == 0) {
                     handleInput(0, 20, 0);
                  } else {
                     selection = 0;
                  }

                  return;
               }
            } else {
               if(GameScreen.containsPoint(passwordRect, keyOrX, y)) {
                  if(selection == 2) {
                     handleInput(0, 20, 0);
                  } else {
                     selection = 2;
                  }

                  return;
               }

               if(GameScreen.containsPoint(accountButtonRect, keyOrX, y)) {
                  if(selection == 1) {
                     handleInput(0, 20, 0);
                  } else {
                     selection = 1;
                  }

                  return;
               }

               if(GameScreen.containsPoint(passwordButtonRect, keyOrX, y)) {
                  if(selection == 3) {
                     handleInput(0, 20, 0);
                  } else {
                     selection = 3;
                  }

                  return;
               }

               // Bottom 30 pixels: the left 60 act as key 17, and the right 60 from x 180 act as
               // key 18.
               if(GameScreen.containsPoint(GameScreen.setSharedRect(0, GameScreen.screenHeight - 30, 60, 30), keyOrX, y)) {
                  handleInput(0, 17, 0);
                  return;
               }

               if(GameScreen.containsPoint(GameScreen.setSharedRect(180, GameScreen.screenHeight - 30, 60, 30), keyOrX, y)) {
                  handleInput(0, 18, 0);
                  return;
               }
            }
         } else if(eventType == 0) {
            GameScreen.screenState = 100;
            switch(keyOrX) {
            case 12:
            case 14:
               // Keys 12 and 14 step backwards with wrap: in mode 1, index 0 becomes -1 and wraps
               // to 3, selecting the password button.
               --selectionIndex;
               if(selectionIndex < 0) {
                  selectionIndex = selectionOrder[mode].length - 1;
               }

               selection = selectionOrder[mode][selectionIndex];
               break;
            case 13:
            case 15:
               // Keys 13 and 15 step forwards with wrap: in mode 1, index 3 becomes 4 % 4 = 0.
               ++selectionIndex;
               selectionIndex %= selectionOrder[mode].length;
               selection = selectionOrder[mode][selectionIndex];
               break;
            // Key 17 submits. Modes 0 and 1 need more than 3 characters in both fields, so a
            // 4-letter account passes while a 3-letter one shows message 264 instead. Mode 2 sends
            // without checks, and mode 3 does nothing.
            case 17:
               switch(mode) {
               case 0:
                  if(account.length() > 3 && password.length() > 3) {
                     int sessionId = ServiceLocator.getDevice().getMemoryKb();
                     // Mode 0 passes the loginType that setMode chose, while mode 1 sends request
                     // 2 with 0 in that position.
                     GameScreen.sendRequest(6, GameScreen.loginType, 0, 0, sessionId, 0, account, password, "", true);
                  } else {
                     GameScreen.beginTask(GameScreen.getText(264), GameScreen.getText(34), null, 911);
                  }
                  break;
               case 1:
                  if(GameScreen.safeLength(account) > 3 && GameScreen.safeLength(password) > 3) {
                     int sessionId = ServiceLocator.getDevice().getMemoryKb();
                     GameScreen.sendRequest(2, 0, 0, 0, sessionId, 0, account, password, "", true);
                  } else {
                     GameScreen.beginTask(GameScreen.getText(264), GameScreen.getText(34), null, 911);
                  }
                  break;
               case 2:
                  GameScreen.sendRequest(9, 0, 0, 0, 0, 0, account, password, newPassword, true);
               }

               return;
            // Key 18 leaves mode 2 for mode 1, which reloads the stored account and password and
            // so replaces any edited values; from any other mode it changes to screen 1.
            case 18:
               if(mode == 2) {
                  setMode(1);
                  return;
               }

               GameScreen.changeScreen(1);
               break;
            // Key 20 activates the selection: the fields open a text box with id 0 or 2, which
            // matches setInputText's routing; button 1 opens the stored list and button 3 switches
            // to mode 2.
            case 20:
               switch(selection) {
               case 0:
                  GameScreen.openTextBox(GameScreen.getText(260), account, 0, 17);
                  return;
               case 1:
                  setMode(3);
                  return;
               case 2:
                  // In mode 2 the same id 2 edits newPassword, because setInputText routes by mode
                  // before selection.
                  if(mode == 1) {
                     GameScreen.openTextBox(GameScreen.getText(261), password, 2, 17);
                  } else if(mode == 2) {
                     GameScreen.openTextBox(GameScreen.getText(272), newPassword, 2, 17);
                  } else if(mode == 0) {
                     GameScreen.openTextBox(GameScreen.getText(261), password, 2, 17);
                  }

                  return;
               case 3:
                  setMode(2);
                  return;
               case 10:
                  // setMode(1) must come first because it reloads account and password from
                  // resources; the slot's values assigned afterwards replace them.
                  setMode(1);
                  account = savedAccounts[0];
                  password = savedPasswords[0];
                  return;
               case 11:
                  setMode(1);
                  account = savedAccounts[1];
                  password = savedPasswords[1];
                  return;
               case 12:
                  setMode(1);
                  account = savedAccounts[2];
                  password = savedPasswords[2];
               }
            }
         }

      }
   }

   /**
    * Sets the mode, lays out the rectangles for it and focuses the first entry of its selection
    * order. Modes 0 and 1 also set loginType from the stored account: 0 when it has more than 3
    * characters, 1 otherwise, including when none is stored. Modes 2 and 3 leave account and
    * password as they are.
    */
   private static final void setMode(int newMode) {
      mode = newMode;
      switch(newMode) {
      case 0:
         account = ServiceLocator.getResources().getString("ACCOUNT");
         password = ServiceLocator.getResources().getString("PASSWORD");
         if(account != null && account.length() > 3) {
            GameScreen.loginType = 0;
         } else {
            GameScreen.loginType = 1;
         }

         // Mode 0 reads the stored values only to pick loginType, then starts with both fields
         // empty.
         account = "";
         password = "";
         accountRect.set(60, 202, 154, 16);
         passwordRect.set(60, 224, 154, 16);
         // The buttons are collapsed to 0x0 because modes 0 and 2 draw none.
         accountButtonRect.set(0, 0, 0, 0);
         passwordButtonRect.set(0, 0, 0, 0);
         selectionIndex = 0;
         selection = selectionOrder[mode][selectionIndex];
         break;
      case 1:
         account = ServiceLocator.getResources().getString("ACCOUNT");
         password = ServiceLocator.getResources().getString("PASSWORD");
         // With nothing stored yet, both fields start empty.
         if(account == null) {
            account = "";
         }
         if(password == null) {
            password = "";
         }
         if(account != null && account.length() > 3) {
            GameScreen.loginType = 0;
         } else {
            GameScreen.loginType = 1;
         }

         accountRect.set(60, 202, 114, 16);
         accountButtonRect.set(180, 202, 34, 16);
         passwordRect.set(60, 224, 114, 16);
         passwordButtonRect.set(180, 224, 34, 16);
         selectionIndex = 0;
         selection = selectionOrder[mode][selectionIndex];
         break;
      case 2:
         // The fields start at x 80 instead of 60 but still end at x 214.
         accountRect.set(80, 202, 134, 16);
         passwordRect.set(80, 224, 134, 16);
         accountButtonRect.set(0, 0, 0, 0);
         passwordButtonRect.set(0, 0, 0, 0);
         // newPassword starts as a copy of the current password.
         newPassword = password;
         selectionIndex = 0;
         selection = selectionOrder[mode][selectionIndex];
         break;
      case 3:
         accountRect.set(60, 202, 114, 16);
         accountButtonRect.set(180, 202, 34, 16);
         passwordRect.set(60, 224, 114, 16);
         passwordButtonRect.set(180, 224, 34, 16);
         selectionIndex = 0;
         selection = selectionOrder[mode][selectionIndex];

         // Three slots, matching savedAccountRects and selections 10 to 12.
         for(int i = 0; i < 3; ++i) {
            savedAccounts[i] = ServiceLocator.getResources().getString(new StringBuffer("ACCOUNT_").append(i).toString());
            savedPasswords[i] = ServiceLocator.getResources().getString(new StringBuffer("PASSWORD_").append(i).toString());
            // A slot with nothing stored yet is an empty pair.
            if(savedAccounts[i] == null) {
               savedAccounts[i] = "";
            }
            if(savedPasswords[i] == null) {
               savedPasswords[i] = "";
            }
            (new StringBuffer("...  acc[")).append(i).append("]=").append(savedAccounts[i]).toString();
            (new StringBuffer("... pass[")).append(i).append("]=").append(savedPasswords[i]).toString();
         }
      }

   }

   /**
    * Screen ids 30 and 31 map to modes 0 and 1; any other id is used directly as the mode and must
    * be 0..3. screenState 0 makes the next paint a full repaint.
    */
   public static final void enter(int screenId) {
      GameScreen.clearObjectCache();
      GameScreen.clearModelCache();
      selection = 0;
      selectionIndex = 0;
      GameScreen.screenState = 0;
      int resolvedMode = screenId;
      if(screenId == 30) {
         resolvedMode = 0;
      } else if(screenId == 31) {
         resolvedMode = 1;
      }

      setMode(resolvedMode);
   }

   static {
      // The initial rectangles match the mode 1 layout; setMode overwrites the four field and
      // button rects for every mode.
      textRect = new Rect(88, 90, 142, 100);
      accountRect = new Rect(60, 202, 114, 16);
      accountButtonRect = new Rect(180, 202, 34, 16);
      passwordRect = new Rect(60, 224, 114, 16);
      passwordButtonRect = new Rect(180, 224, 34, 16);
      savedAccountRects = new Rect[]{new Rect(61, 225, 149, 14), new Rect(61, 239, 149, 14), new Rect(61, 253, 149, 14)};
      mode = 0;
      selection = 0;
      selectionIndex = 0;
      selectionOrder = new int[][]{{0, 2}, {0, 1, 2, 3}, {2}, {10, 11, 12}};
      account = "";
      password = "";
      newPassword = "";
      savedAccounts = new String[3];
      savedPasswords = new String[3];
   }
}
