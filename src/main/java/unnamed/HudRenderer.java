/*
 * Static HUD drawing and resource helpers built on GameScreen's primitives. Sprites are fetched by
 * numeric id from the resources that ServiceLocator returns, and the text helpers center a string
 * on x by subtracting half of stringWidthOf before calling GameScreen.drawText. Models (".xya")
 * and object images (".xyp") come through loadBytes, which tries the jar, then the stored profile
 * files, and otherwise queues a download, so a first lookup can return nothing until the file
 * arrives. Loaded data lives in two fixed slot caches, 64 model slots and 32 object slots, and
 * their use counters decide which slot is evicted. The class also holds one frame-count wait and
 * one wall-clock timer in static fields, and it opens and answers the shared GameScreen.dialog
 * prompt by dispatching on the code given to openPrompt.
 */
package unnamed;

public final class HudRenderer extends GameScreen {
      /**
       * Frame-count wait set by startWait and checked by isWaitOver, both in GameScreen.frameCount
       * units.
       */
      private static int waitTicks = 0;
      private static int waitStart = 0;
      /**
       * Wall-clock timer in milliseconds truncated to int, set by startTimer and read by
       * isTimerOver.
       */
      private static int timeoutMillis = 0;
      private static int startMillis = 0;
      /**
       * Pixel offsets around a glyph. The first four entries are the up, right, left and down
       * neighbours used for the four-copy shadow. All eight, which add the diagonals, are used for
       * the full outline.
       */
      private static final int shadowDX[] = {0, 1, -1, 0, 1, -1, 1, -1};
      private static final int shadowDY[] = {-1, 0, 0, 1, -1, -1, 1, 1};
      /**
       * Text colors indexed by drawStyledText's colorIndex; the 20 entries match its 0 to 19 range
       * check.
       */
      private static final int[] colorTable;
      /**
       * Offset shadow colors for colorIndex 6 to 9, read at colorIndex - 6.
       */
      private static final int[] outlineColors;
      /**
       * 64 slots, all created in the static block. A slot's level holds the model handle, code
       * counts lookups, and level 0 marks the slot as free.
       */
      private static ModelSlot modelCache[];
      /**
       * Slot picked by the most recent allocation in getModel.
       */
      private static int modelCacheIndex = 0;
      /**
       * 32 slots created lazily in getObject, resetObjectSlot and clearObjectCache. id 0 marks a
       * free slot and uses counts lookups.
       */
      private static ObjectSlot objectCache[];
      private static int objectCacheIndex = 0;
      /**
       * Sprite reads, jar reads, stored-file reads and the store reset in this class all go
       * through this accessor.
       */
      private static final class ProfileSettings { static Resources getProfileSettings() { return ServiceLocator.getResources(); } }

      /**
       * Starting a wait replaces any previous one, because only one pair of fields exists.
       */
      protected final static void startWait(int ticks) {
            waitTicks = ticks;
            // Counts in update frames (frameCount), not milliseconds; startTimer is the wall-clock
            // variant.
            waitStart = frameCount;
      }

      /**
       * Checks whether the current wait has expired.
       * @return true if the wait timer has elapsed
       */
      protected final static boolean isWaitOver() {
            // The test is exact equality, so this is true only on the single frame where
            // frameCount reaches waitStart + waitTicks. For example, with waitStart 100 and 5
            // ticks it is true at frame 105 and false again at 106.
            if (waitStart + waitTicks == frameCount) {
                  return true;
            }
            return false;
      }

      /**
       * Replaces any timer that is already running.
       */
      protected final static void startTimer(int timeoutMillis) {
            HudRenderer.timeoutMillis = timeoutMillis;
            startMillis = (int) System.currentTimeMillis();
      }

      /**
       * Checks whether the wallclock timeout elapsed.
       * @return true if the timeout has elapsed
       */
      protected final static boolean isTimerOver() {
            // Both readings are truncated to int and subtracted in int arithmetic, which wraps the
            // same way for each. The difference therefore stays correct across the truncation
            // while the elapsed time is below 2^31 milliseconds.
            if ((int) System.currentTimeMillis() - startMillis >= timeoutMillis) {
                  return true;
            }
            return false;
      }

      /**
       * Returns whatever the resources hold for id. The drawSprite helpers below skip drawing when
       * either the sprite or its pixels are null.
       */
      private final static Sprite lookupSprite(int id) {
            return ProfileSettings.getProfileSettings().getSprite(id);
      }

      /**
       * Draws the whole sprite: its own width and height are passed as the drawn size, and
       * srcX/srcY give the start position inside the pixels.
       */
      protected final static void drawSprite(int id, int x, int y, int transform, int srcX, int srcY) {
            Sprite s;
            if ( (s = lookupSprite(id)) != null && s.pixels != null) {
                  GameScreen.drawImage(s.pixels, x, y, s.width, s.width, s.height, transform, srcX, srcY);
            }
      }

      /**
       * Same as drawSprite, except that the caller's w and h set the drawn size, so srcX/srcY and
       * w/h select one cell of a sprite sheet. The sprite's own width is still passed ahead of w
       * and h.
       */
      protected final static void drawSpriteArea(int id, int x, int y, int w, int h, int transform, int srcX, int srcY) {
            Sprite s;
            if ( (s = lookupSprite(id)) != null && s.pixels != null) {
                  GameScreen.drawImage(s.pixels, x, y, s.width, w, h, transform, srcX, srcY);
            }
      }

      /**
       * Draws the whole sprite through GameScreen.drawImageBlend, starting at source position 0,
       * 0.
       */
      private final static void drawSpriteBack(int id, int x, int y, int transform, int srcX, int srcY) {
            Sprite s;
            if ( (s = lookupSprite(id)) != null && s.pixels != null) {
                  GameScreen.drawImageBlend(s.pixels, x, y, s.width, s.width, s.height, transform, 0, 0);
            }
      }

      /**
       * Cell-drawing variant of drawSpriteArea that goes through drawImageBlend. Most cell and
       * mirrored-half drawing in this class uses it.
       */
      protected final static void drawSpriteAlpha(int id, int x, int y, int w, int h, int transform, int srcX, int srcY) {
            Sprite s;
            if ( (s = lookupSprite(id)) != null && s.pixels != null) {
                  GameScreen.drawImageBlend(s.pixels, x, y, s.width, w, h, transform, srcX, srcY);
            }
      }

      /**
       * Object images are drawn as fixed 50 by 50 cells. For that size, getObject returns a
       * placeholder sprite when the object image is missing.
       */
      protected final static void drawObjectIcon(int id, int x, int y) {
            Object pixels;
            if ( (pixels = getObject(id, 50, 50)) != null) {
                  GameScreen.drawImage(pixels, x, y, 50, 50, 50, 0, 0, 0);
            }
      }

      /**
       * Centers sprite 2 on the point. For example, a 16 by 16 sprite at point (100, 60) is drawn
       * at (92, 52).
       */
      protected final static void drawCursor(int x, int y) {
            Sprite s = lookupSprite(2);
            GameScreen.drawImage(s.pixels, x - s.width / 2, y - s.height / 2, s.width, s.width, s.height, 0, 0, 0);
      }

      /**
       * Builds a 108 by 106 panel from one 54 by 53 cell of sprite 25, drawn in the four quadrants
       * with transform values 0, 256, 512 and 1024.
       */
      protected final static void drawMirroredPanel(int x, int y) {
            drawSpriteAlpha(25, x, y, 54, 53, 0, 0, 0);
            drawSpriteAlpha(25, x + 54, y, 54, 53, 256, 0, 0);
            drawSpriteAlpha(25, x, y + 53, 54, 53, 512, 0, 0);
            drawSpriteAlpha(25, x + 54, y + 53, 54, 53, 1024, 0, 0);
      }

      /**
       * Centers the text on x: text 40 pixels wide at x 120 starts at 100. The shadow uses only
       * the first four offsets, so its copies sit one pixel above, right, left and below, never
       * diagonal. The main copy is drawn last so it stays on top.
       */
      protected final static void drawShadowedText(String text, int x, int y, Rect rect, int color, int shadowColor) {
            int iStart = x - stringWidthOf(text) / 2;

            for (int i = 0; i < 4; i++) {
                  GameScreen.drawText(text, iStart + shadowDX[i], y + shadowDY[i], rect, shadowColor);
            }
            GameScreen.drawText(text, iStart, y, rect, color);
      }

      /**
       * drawShadowedText clipped to the shared dialog clip rect.
       */
      protected final static void drawPlainText(String text, int x, int y, int color, int shadowColor) {
            HudRenderer.drawShadowedText(text, x, y, GameScreen.dialogClipRect, color, shadowColor);
      }

      /**
       * Same centering as drawShadowedText, but all eight offsets, diagonals included, are drawn
       * in outlineColor, which gives a one-pixel ring around the glyphs.
       */
      protected final static void drawOutlinedText(String text, int x, int y, Rect rect, int color, int outlineColor) {
            int iStart = x - stringWidthOf(text) / 2;

            for (int i = 0; i < 8; i++) {
                  GameScreen.drawText(text, iStart + shadowDX[i], y + shadowDY[i], rect, outlineColor);
            }
            GameScreen.drawText(text, iStart, y, rect, color);
      }

      /**
       * Unclipped form of drawOutlinedText, using the drawText overload that takes no Rect.
       */
      protected final static void drawOutlinedTextRaw(String text, int x, int y, int color, int outlineColor) {
            int iStart = x - stringWidthOf(text) / 2;

            for (int i = 0; i < 8; i++) {
                  GameScreen.drawText(text, iStart + shadowDX[i], y + shadowDY[i], outlineColor);
            }
            GameScreen.drawText(text, iStart, y, color);
      }

      /**
       * Centered single copy, clipped to GameScreen.dialogClipRect.
       */
      protected final static void drawCenteredLabel(String text, int x, int y, int color) {
            Rect rect = GameScreen.dialogClipRect;
            GameScreen.drawText(text, x - stringWidthOf(text) / 2, y, rect, color);
      }

      /**
       * One shadow copy, one pixel down and right, is drawn before the centered main copy. No clip
       * rect is used.
       */
      protected final static void drawShadowText(String text, int x, int y, int color, int shadowColor) {
            int w = stringWidthOf(text);
            GameScreen.drawText(text, x - w / 2 + 1, y + 1, shadowColor);
            GameScreen.drawText(text, x - w / 2, y, color);
      }

      /**
       * Treats x as the left edge. The same integer half-width is added here and subtracted in
       * drawOutlinedText, so the text starts exactly at x even for odd widths. For example, width
       * 41 at x 10 gives a center of 30 and a start of 10.
       */
      protected final static void drawOutlinedTextLeft(String text, int x, int y, Rect rect, int color, int outlineColor) {
            int x2 = x + stringWidthOf(text) / 2;
            HudRenderer.drawOutlinedText(text, x2, y, rect, color, outlineColor);
      }

      /**
       * Draws the centered text twice, one pixel apart horizontally, which thickens the strokes.
       */
      protected final static void drawDoubleText(String text, int x, int y, int color) {
            int iStart = x - stringWidthOf(text) / 2;
            GameScreen.drawText(text, iStart, y, color);
            GameScreen.drawText(text, iStart + 1, y, color);
      }

      /**
       * Decimal form of n; negative values keep their minus sign.
       */
      private final static String intToString(int n) {
            return String.valueOf(n);
      }

      /**
       * Centered and thickened through drawDoubleText.
       */
      protected final static void drawNumber(int n, int x, int y, int color) {
            HudRenderer.drawDoubleText(intToString(n), x, y, color);
      }

      /**
       * Here x is the left edge, unlike in drawNumber.
       */
      protected final static void drawNumberPlain(int n, int x, int y, int color) {
            GameScreen.drawText(intToString(n), x, y, color);
      }

      /**
       * Left-edge version of drawNumber: the same two copies one pixel apart, without centering.
       */
      protected final static void drawNumberDouble(int n, int x, int y, int color) {
            String s = intToString(n);
            GameScreen.drawText(s, x, y, color);
            GameScreen.drawText(s, x + 1, y, color);
      }

      /**
       * Draws each character as a 7 by 7 cell from sprite 13, advancing 6 pixels per character.
       * align 2 right-aligns at x, align 1 centers on x, and any other value left-aligns.
       */
      protected final static void drawDigits(int n, int x, int y, int align) {
            String s = intToString(n);
            int len = s.length();
            switch (align) {
                  case 2 : { // right aligned
                        x = x - len * 6;
                        break;
                  }
                  case 1 : { // centered
                        x = x - len * 6 / 2;
                        break;
                  }
            }
            // The cell column is (character - '0') * 7, so digit 3 reads source x 21. For example,
            // n 123 with align 2 and x 100 starts at 82 and draws at 82, 88 and 94.
            for (int i = 0; i < len; i++) {
                  drawSpriteAlpha(13, x + i * 6, y, 7, 7, 0, (s.charAt(i) - 48) * 7, 0);
            }
      }

      /**
       * Returns the color used, or 0 without drawing when colorIndex is outside 0 to 19. The wrap
       * flag selects style 2 instead of 0 for the styled drawText overload.
       */
      private final static int drawStyledText(String text, int colorIndex, int x, int y, Rect rect, boolean wrap) {
            int style = 0;
            if (wrap) {
                  style = 2;
            }
            if (colorIndex < 0 || colorIndex > 19) {
                  return 0;
            }
            // Indices 6 to 9 first draw a copy one pixel down and right in their outlineColors
            // entry, while their colorTable entries are all 0xFFFFFF. For example, index 7 gets
            // shadow 40704 under the main copy.
            if (colorIndex >= 6 && colorIndex <= 9) {
                  GameScreen.drawText(text, x + 1, y + 1, rect, outlineColors[colorIndex - 6], style, 0);
            }
            // Index 18 goes through the wrapping text path, which takes no wrap flag.
            if (colorIndex == 18) {
                  ScreenRenderer.drawWrappedText(text, x, y, rect, colorTable[colorIndex], false);
            }
            else {
                  GameScreen.drawText(text, x, y, rect, colorTable[colorIndex], style, 0);
            }
            // The colorTable entry is returned for index 18 as well, although that text went
            // through drawWrappedText.
            return colorTable[colorIndex];
      }

      /**
       * Returns the color used, or 0 when the index is out of range.
       */
      protected final static int drawStyledTextWrapped(String text, int colorIndex, int x, int y, Rect rect) {
            return HudRenderer.drawStyledText(text, colorIndex, x, y, rect, true);
      }

      /**
       * Same without the wrap style; the returned color is discarded.
       */
      protected final static void drawStyledTextPlain(String text, int colorIndex, int x, int y, Rect rect) {
            HudRenderer.drawStyledText(text, colorIndex, x, y, rect, false);
      }

      /**
       * Two 120-wide cells of sprite 4 give a 240-wide bar, with the right cell drawn with
       * transform 256. h limits the height drawn from source row 9.
       */
      protected final static void drawWideBar(int x, int y, int h) {
            drawSpriteAlpha(4, x, y, 120, h, 0, 0, 9);
            drawSpriteAlpha(4, x + 120, y, 120, h, 256, 0, 9);
      }

      /**
       * Two copies of sprite 4, the second at x + 120 with transform 256, drawn at drawSprite's
       * full sprite size rather than drawWideBar's 120-wide cells.
       */
      protected final static void drawSplitBar(int x, int y) {
            drawSprite(4, x, y, 0, 0, 0);
            drawSprite(4, x + 120, y, 256, 0, 0);
      }

      /**
       * Sprite 9 is blended at two separate x positions, with transforms 512 and 1024.
       */
      protected final static void drawEdgeBars(int leftX, int rightX, int y) {
            drawSpriteBack(9, leftX, y, 512, 0, 0);
            drawSpriteBack(9, rightX, y, 1024, 0, 0);
      }

      /**
       * Sprite 28 is drawn at x 48, and with transform 256 at x 120. The title is centered on 120,
       * thickened, five pixels below y, in color 16776960.
       */
      protected final static void drawTitleBar(String title, int y) {
            drawSpriteBack(28, 48, y, 0, 0, 0);
            drawSpriteBack(28, 120, y, 256, 0, 0);
            HudRenderer.drawDoubleText(title, 120, y + 5, 16776960);
      }

      /**
       * Sprite 35 is drawn at x 0 with transform 256 and at x 184 untransformed.
       */
      protected final static void drawRule(int y) {
            drawSpriteBack(35, 0, y, 256, 0, 0);
            drawSpriteBack(35, 184, y, 0, 0, 0);
      }

      /**
       * Three copies of sprite 5, spaced 86 pixels apart, all with the same transform.
       */
      protected final static void drawTriplet(int x, int y, int transform) {
            for (int i = 0; i < 3; i++) {
                  drawSprite(5, x + i * 86, y, transform, 0, 0);
            }
      }

      /**
       * Picks a 13 by 13 cell at source x level * 13, so levels 0 to 5 address six cells. Levels
       * above 5 draw nothing.
       */
      protected final static void drawProgressPips(int level, int x, int y) {
            if (level <= 5) {
                  drawSpriteAlpha(6, x, y, 13, 13, 0, level * 13, 0);
            }
      }

      /**
       * Draws from left edge 0: the top argument is used as the y position and h as the height. The
       * sprite part is at most 26 tall, the rest is a solid fill, and a 2-pixel bar closes it at top
       * + h. For example, h 40 gives 26 sprite rows, 14 filled rows, and the bar at top + 40.
       */
      protected final static void drawLongBar(int top, int h) {
            final int capH = 26;
            // When h is 26 or less the sprite part covers the whole height and no fill is drawn.
            // For example, h 20 gives a 20-row sprite part plus the closing bar at top + 20.
            HudRenderer.drawWideBar(0, top, (h > capH) ? capH : h);
            if (h > capH) {
                  // The fill is 240 wide to match drawWideBar's two 120-wide halves.
                  GameScreen.fillRect(0, top + capH, 240, h - capH, 2107440);
            }
            HudRenderer.drawWideBar(0, top + h, 2);
      }

      /**
       * Returns without drawing when text is null. Style 0 uses sprite 14 and any other value uses
       * sprite 15. The second half is drawn at x + 33 with transform 256, and the label is
       * centered on x + 33, two pixels below y.
       */
      protected final static void drawButton(String text, int x, int y, int style, int color, int shadowColor) {
            if (text == null) {
                  return;
            }
            int id = 14;
            if (style != 0) {
                  id = 15;
            }
            HudRenderer.drawSprite(id, x, y, 0, 0, 0);
            HudRenderer.drawSprite(id, x + 33, y, 256, 0, 0);
            HudRenderer.drawPlainText(text, x + 33, y + 2, color, shadowColor);
      }

      /**
       * Fills the rectangle, then draws pass nested outlines, each one pixel further in and two
       * pixels smaller on each axis. The top and left lines blend toward white, with weights 75
       * and 50, and the right and bottom lines blend toward black, with weights 50 and 75. invert
       * darkens the fill and swaps those white and black targets.
       */
      protected final static void drawFrame(int x, int y, int w, int h, int color, boolean invert, int pass) {
            int lightEdge = blendColors(color, 0xFFFFFF, 75);
            int shadowEdge = blendColors(color, 0, 50);
            int darkEdge = blendColors(color, 0, 75);
            int brightEdge = blendColors(color, 0xFFFFFF, 50);
            if (invert) {
                  // In invert mode the edge colors are derived from the fill that was just
                  // darkened, not from the original color.
                  color = blendColors(color, 0, 75);
                  lightEdge = blendColors(color, 0, 75);
                  shadowEdge = blendColors(color, 0xFFFFFF, 50);
                  darkEdge = blendColors(color, 0xFFFFFF, 75);
                  brightEdge = blendColors(color, 0, 50);
            }
            // The whole frame is shifted two pixels left of x. For example, with pass 2, x 10, y
            // 20, w 50 and h 30, the fill is at (8, 20), size 50 by 30. The first outline runs
            // from (8, 20) to (58, 50) and the second from (9, 21) to (57, 49).
            x -= 2;
            GameScreen.fillRect(x, y, w, h, color);
            for (int i = 0; i < pass; i++) {
                  GameScreen.drawLine(x, y, x + w, y, lightEdge);
                  GameScreen.drawLine(x + w, y, x + w, y + h, shadowEdge);
                  GameScreen.drawLine(x, y + h, x + w, y + h, darkEdge);
                  GameScreen.drawLine(x, y, x, y + h, brightEdge);
                  x++;
                  y++;
                  w -= 2;
                  h -= 2;
            }
      }

      /**
       * Draws a two-pass frame. With invert the color is darkened here and drawFrame darkens it
       * once more, so the fill is blended toward black twice.
       */
      protected final static void drawPanel(int x, int y, int w, int h, int color, boolean invert) {
            if (invert) {
                  color = blendColors(color, 0, 75);
            }
            drawFrame(x, y, w, h, color, invert, 2);
      }

      /**
       * A minW of 0 or less sizes the box to the label width plus 4, and minH is raised to at
       * least 16. The one-pass frame gets the label centered horizontally, two pixels below y.
       */
      protected final static void drawLabelBox(String label, int x, int y, int minW, int minH, int color, int textColor, boolean invert) {
            if (minW <= 0) {
                  minW = stringWidthOf(label) + 4;
            }
            if (minH <= 16) {
                  minH = 16;
            }
            if (invert) {
                  // textColor is computed before color changes, so it lightens the original box
                  // color.
                  textColor = blendColors(color, 0xFFFFFF, 75);
                  color = blendColors(color, 0, 75);
            }
            drawFrame(x, y, minW, minH, color, invert, 1);
            drawCenteredLabel(label, x + minW / 2, y + 2, textColor);
      }

      /**
       * Adds delta and clamps the sum to 0..max. For example, base 8 with max 10 gives 10 for
       * delta 5 and 0 for delta -12.
       */
      protected final static int clampValue(int base, int max, int delta) {
            base += delta;
            if (base < 0) {
                  base = 0;
            }
            else if (base > max) {
                  base = max;
            }
            return base;
      }

      /**
       * Type is 100 with a second button and 101 without one. The start time is truncated to int
       * like startTimer.
       */
      protected final static void openPrompt(String title, String message, String detail, int code) {
            // actionPending is cleared and the dialog is reset first; the fields below are then
            // written over it.
            GameScreen.dialog.actionPending = 0;
            GameScreen.resetSafely(GameScreen.dialog);
            GameScreen.dialog.text = title;
            GameScreen.dialog.subText = message;
            GameScreen.dialog.detail = detail;
            // closeAction stores the code that handlePromptAnswer dispatches on.
            GameScreen.dialog.closeAction = code;
            GameScreen.dialog.type = 100;
            if (GameScreen.dialog.detail == null) {
                  GameScreen.dialog.type = 101;
            }
            // The height grows with the number of wrapped title lines at width 175. For example, 3
            // lines with a font height of 12 give 3 * 13 + 57 = 96.
            int linesHeight = wrappedLineCount(title, 0, 175) * (getFontHeight() + 1);
            GameScreen.dialog.height = linesHeight + 57;
            // animTick, selection and openHeight are reset so each prompt opens from zero.
            GameScreen.dialog.animTick = 0;
            GameScreen.dialog.selection = 0;
            GameScreen.dialog.openHeight = 0;
            GameScreen.dialog.openedAt = (int) System.currentTimeMillis();
      }

      /**
       * Closes the shared dialog through GameScreen; handlePromptAnswer calls this before
       * dispatching.
       */
      private final static void resetDialog() {
            GameScreen.closeDialog();
      }

      /**
       * The dialog code chosen in openPrompt picks the handler. Code 920 with result 0 resets the
       * profile settings and opens a follow-up dialog with code 911, even if the reset threw.
       */
      protected final static void handlePromptAnswer(int answer) {
            // closeAction is read after the dialog is closed, so dispatch depends on that field
            // still holding the openPrompt code. Codes 702, 800 and 900 pass answer on to other
            // handlers. Any other code apart from 920 only closes the dialog.
            resetDialog();
            if (GameScreen.dialog.closeAction == 702) {
                  GameScreen.onDownloadResult(answer);
                  return;
            }
            if (GameScreen.dialog.closeAction == 800) {
                  GameScreen.handleDialogResult(answer);
                  return;
            }
            if (GameScreen.dialog.closeAction == 900) {
                  LoginMenu.openScreen(answer);
                  return;
            }
            if (GameScreen.dialog.closeAction == 920) {
                  // selected is cleared for every answer to code 920, but only answer 0 clears the
                  // store.
                  GameScreen.selected = 0;
                  if (answer == 0) {
                        try {
                              ProfileSettings.getProfileSettings().clearStore();
                        }
                        catch (Exception e) {
                              e.printStackTrace();
                        }
                        final String saveLine = getStringResource(275);
                        final String confirmLine = getStringResource(34);
                        // No detail is passed, so the follow-up prompt gets type 101.
                        HudRenderer.openPrompt(saveLine, confirmLine, null, 911);
                  }
            }
      }

      /**
       * Counts decimal digits by dividing by 10 until the value reaches 0. For example, 123
       * becomes 12, 1, then 0, and 3 is returned. 0 and single digits return 1. Java division
       * truncates toward zero, so negative values are counted by magnitude: -45 returns 2.
       */
      protected final static int digitCount(int n) {
            for (int i = 1; i < 10; i++) {
                  n /= 10;
                  if (n == 0) {
                        return i;
                  }
            }
            return 1;
      }

      /**
       * Parses a ".xya" model in this order: the sheet id, then three counted sections (image
       * rectangles, frames made of parts, and poses made of frame references), then optional
       * bounds and layer ids, and finally pixel data decoded from the rest. Each section count is
       * one unsigned byte, so a section holds at most 255 entries. Five bytes are skipped ahead of
       * each count. Returns null while loadBytes has no data.
       */
      private final static Model loadModel(int id) {
            final Model model = new Model();
            int pos = 0;
            ImageRect headers[] = null;
            ModelFrame groups[] = null;
            Pose frames[] = null;
            int headerCount = 0;
            // This local frameCount shadows the inherited frame counter that startWait uses. Here
            // it holds the pose count read from the file.
            int frameCount = 0;
            int itemCount = 0;
            byte data[] = loadBytes(null, id, ".xya");
            if (data == null) {
                  return null;
            }
            int len = data.length;
            // The first eight bytes are skipped, the sheet id is read from the two bytes at offset
            // 8, and two more bytes are skipped.
            pos += 8;
            int sheetId = GameScreen.shortFromBytes(data[pos], data[pos + 1]);
            pos += 2;
            pos += 2;
            model.sheetId = sheetId;
            // Five bytes are skipped, so the rectangle count is read at offset 17.
            pos += 5;
            headerCount = data[pos] & 0xFF;
            pos++;
            if (headerCount > 0) {
                  headers = new ImageRect[headerCount];
                  for (int i = 0; i < headerCount; i++) {
                        // Each rectangle is four unsigned bytes.
                        headers[i] = new ImageRect(data[pos] & 0xFF,
                                                     data[pos + 1] & 0xFF,
                                                     data[pos + 2] & 0xFF,
                                                     data[pos + 3] & 0xFF);
                        pos += 4;
                  }
            }
            pos += 5;
            itemCount = data[pos] & 0xFF;
            pos++;
            if (itemCount > 0) {
                  groups = new ModelFrame[itemCount];
                  for (int i = 0; i < itemCount; i++) {
                        groups[i] = new ModelFrame();
                        // Each frame starts with its part count. A count of 0 leaves the
                        // ModelFrame as constructed, with no parts assigned.
                        int n = data[pos] & 0xFF;
                        pos++;
                        if (n > 0) {
                              final FramePart items[] = new FramePart[n];
                              for (int j = 0; j < n; j++) {
                                    // The first byte of a part is unsigned. The other three stay
                                    // signed, so offsets can be negative.
                                    items[j] = new FramePart(data[pos] & 0xFF,
                                                  data[pos + 1],
                                                  data[pos + 2],
                                                  data[pos + 3]);
                                    pos += 4;
                              }
                              groups[i].count = n;
                              groups[i].items = items;
                        }
                  }
            }
            pos += 5;
            frameCount = data[pos] & 0xFF;
            pos++;
            if (frameCount > 0) {
                  frames = new Pose[frameCount];
                  for (int i = 0; i < frameCount; i++) {
                        frames[i] = new Pose();
                        int n = data[pos] & 0xFF;
                        pos++;
                        if (n > 0) {
                              final FrameRef refs[] = new FrameRef[n];
                              for (int j = 0; j < n; j++) {
                                    // Each frame reference is two unsigned bytes.
                                    refs[j] = new FrameRef(data[pos] & 0xFF,
                                                     data[pos + 1] & 0xFF);
                                    pos += 2;
                              }
                              frames[i].count = n;
                              frames[i].items = refs;
                        }
                  }
            }
            // Bounds and layers are read only when more than four bytes remain after the poses;
            // otherwise the defaults in the else branch apply.
            if (len - pos > 4) {
                  pos += 5;
                  model.top = data[pos];
                  pos++;
                  model.bottom = data[pos];
                  pos++;
                  model.left = data[pos];
                  pos++;
                  model.right = data[pos];
                  pos++;
                  // Bounds that are all zero are replaced with the default box: top -16, bottom 0,
                  // left -8, right 8.
                  if (model.top == 0 && model.bottom == 0 && model.left == 0 && model.right == 0) {
                        model.top = -16;
                        model.bottom = 0;
                        model.left = -8;
                        model.right = 8;
                  }
                  pos += 5;
                  // layerCount is read as a signed byte, and each following byte is one layer id.
                  model.layerCount = data[pos];
                  pos++;
                  for (int i = 0; i < model.layerCount; i++) {
                        model.layerIds[i] = data[pos];
                        pos++;
                  }
            }
            else {
                  model.top = -16;
                  model.bottom = 0;
                  model.left = -8;
                  model.right = 8;
                  model.layerCount = 1;
                  model.layerIds[0] = 0;
            }
            // Four bytes are skipped before the pixel data, which takes the rest of the array.
            pos += 4;
            model.pixels = GameScreen.decodeResource(data, pos, len - pos);
            model.poseCount = frameCount;
            model.poses = frames;
            model.modelFrameCount = itemCount;
            model.modelFrames = groups;
            model.imageRects = headers;
            return model;
      }

      /**
       * Maps rotation codes in swapped pairs: 0 with 0x100, 0x200 with 0x400, 0x300 with 0x700,
       * and 0x500 with 0x600. Applying it twice returns the input. Values outside these eight pass
       * through unchanged.
       */
      private final static int remapRotation(int rotation) {
            final int from[] = {0, 0x100, 0x200, 0x300, 0x400, 0x500, 0x600, 0x700};
            final int to[] = new int[8];
            // to[1] keeps its initial 0, so 0x100 maps to 0.
            to[0] = 0x100;
            to[2] = 0x400;
            to[3] = 0x700;
            to[4] = 0x200;
            to[5] = 0x600;
            to[6] = 0x500;
            to[7] = 0x300;
            for (int i = 0; i < 8; i++) {
                  if (rotation == from[i]) {
                        return to[i];
                  }
            }
            return rotation;
      }

      /**
       * Returns part 0 of the frame that pose frameGroup shows at frameIndex. frameIndex is taken
       * modulo the pose's entry count, so index 6 in a four-entry pose reads entry 2. Returns null
       * when the model is unavailable or frameGroup is not below poseCount. drawModelPart uses
       * this part as its overlay anchor.
       */
      protected final static FramePart getFramePart(int handle, int frameGroup, int frameIndex) {
            Model model = getModel(handle);
            if (model == null || frameGroup >= model.poseCount) {
                  return null;
            }
            Pose fg = model.poses[frameGroup];
            int fi = frameIndex % fg.count;
            FrameRef ref = fg.items[fi];
            ModelFrame ig;
            return (ig = model.modelFrames[ref.index]).items[0];
      }

      /**
       * True for 0x300, 0x500, 0x600 and 0x700. For these codes the part's height, rather than its
       * width, is used when an x offset is mirrored.
       */
      private final static boolean isQuarterTurn(int r) {
            if (r == 0x600 || r == 0x700 || r == 0x500 || r == 0x300) {
                  return true;
            }
            return false;
      }

      /**
       * Draws the frame that pose frameGroup shows at frameIndex, one image per part. Nothing is
       * drawn when the model is unavailable, has no poses, the pose is empty, or the frame has no
       * parts.
       */
      private final static void drawModelParts(int handle, int frameGroup, int frameIndex, int xform, int x, int y, boolean withFirstPart) {
            Model model = getModel(handle);
            if (model == null || model.poseCount <= 0) {
                  return;
            }
            int fgIdx = frameGroup;
            // An out-of-range group uses the last pose: with 3 poses, frameGroup 7 draws pose 2.
            if (frameGroup >= model.poseCount - 1) {
                  fgIdx = model.poseCount - 1;
            }
            Pose fg = model.poses[fgIdx];
            if (fg.count == 0) {
                  return;
            }
            ModelFrame ig;
            int p = frameIndex % fg.count;
            FrameRef ref = fg.items[p];
            int groupIndex = ref.index;
            if ((ig = model.modelFrames[groupIndex]).items == null) {
                  return;
            }
            // Part 0 is skipped unless withFirstPart is true. drawModelPart uses part 0 as the anchor
            // for an overlay rather than drawing it.
            int start = 1;
            if (withFirstPart) {
                  start = 0;
            }
            for (int j = start; j < ig.count; j++) {
                  FramePart part = ig.items[j];
                  ImageRect hdr = model.imageRects[part.index];
                  // A part's flip byte becomes a rotation code by shifting it left 8 bits, so flip
                  // 3 gives 0x300.
                  int rot = part.flip << 8;
                  int px = part.x;
                  // A nonzero xform mirrors the part: its rotation code is remapped and its offset
                  // is negated around its drawn extent. For example, x 5 with width 10 becomes
                  // -15.
                  if (xform != 0) {
                        rot = remapRotation(rot);
                        if (isQuarterTurn(rot)) {
                              px = -(px + hdr.height);
                        }
                        else {
                              px = -(px + hdr.width);
                        }
                  }
                  GameScreen.drawImageBlend(model.pixels,
                                    x + px, y + part.y,
                                    model.sheetId, hdr.width, hdr.height, 0 | rot, hdr.originX, hdr.originY);
            }
      }

      /**
       * Draws every part of the frame, part 0 included.
       */
      protected final static void drawModelFlat(int xyaId, int pose, int frame, int xform, int x, int y, boolean anim) {
            drawModelParts(xyaId, pose, frame, xform, x, y, true);
      }

      /**
       * With overlayId 0 the base model is drawn in full. Otherwise the overlay model's pose 0 is
       * positioned on part 0 of the base frame, which acts as the anchor, and then the base is
       * drawn without part 0. If the anchor or the overlay model is unavailable, only the base
       * without part 0 is drawn.
       */
      protected final static void drawModelPart(int baseId, int overlayId, int frameGroup, int frameIndex, int xform, int x, int y) {
            if (overlayId == 0) {
                  drawModelFlat(baseId, frameGroup, frameIndex, xform, x, y, false);
                  return;
            }
            FramePart part = getFramePart(baseId, frameGroup, frameIndex);
            Model model = getModel(overlayId);
            if (model == null || part == null || model.poseCount <= 0) {
                  drawModelParts(baseId, frameGroup, frameIndex, xform, x, y, false);
                  return;
            }
            Pose fg = model.poses[0];
            int p = frameIndex % fg.count;
            FrameRef ref = fg.items[p];
            ModelFrame ig = model.modelFrames[ref.index];
            for (int i = 0; i < ig.count; i++) {
                  FramePart overlayPart = ig.items[i];
                  ImageRect hdr = model.imageRects[overlayPart.index];
                  // Overlay parts take the anchor's rotation code, not a code of their own.
                  int rot = part.flip << 8;
                  int px = overlayPart.x;
                  int py = overlayPart.y;
                  int oldX;
                  // Rotates the overlay part's offset into the anchor's orientation using the
                  // part's width and height; 0x400 and 0x600 get the same mapping. For example,
                  // under 0x100 an x of 3 with width 10 becomes -13 before the anchor's position
                  // is added.
                  switch (rot) {
                        case 0x100 :
                              px = -(px + hdr.width);
                              break;
                        case 0x200 :
                              py = -(py + hdr.height);
                              break;
                        case 0x300 :
                              oldX = px;
                              px = -(py + hdr.height);
                              py = oldX;
                              break;
                        case 0x400 :
                              oldX = px;
                              px = -(py + hdr.height);
                              py = -(oldX + hdr.width);
                              break;
                        case 0x600 :
                              oldX = px;
                              px = -(py + hdr.height);
                              py = -(oldX + hdr.width);
                              break;
                        case 0x500 :
                              oldX = px;
                              px = py;
                              py = -(oldX + hdr.width);
                              break;
                        case 0x700 :
                              oldX = px;
                              px = py;
                              py = oldX;
                              break;
                        case 0 :
                              break;
                        default :
                              break;
                  }
                  // The offsets are then moved to the anchor's position, and mirrored as in
                  // drawModelParts when xform is nonzero.
                  px += part.x;
                  py += part.y;
                  if (xform != 0) {
                        rot = remapRotation(rot);
                        if (isQuarterTurn(rot)) {
                              px = -(px + hdr.height);
                        }
                        else {
                              px = -(px + hdr.width);
                        }
                  }
                  // Overlay parts are drawn with drawImage, while base parts use drawImageBlend.
                  GameScreen.drawImage(model.pixels,
                                     x + px, y + py,
                                     model.sheetId, hdr.width, hdr.height, 0 | rot, hdr.originX, hdr.originY);
            }
            // The base is drawn after the overlay, so its parts cover the overlay where they
            // overlap.
            drawModelParts(baseId, frameGroup, frameIndex, xform, x, y, false);
      }

      /**
       * Centers rectangle 0 of the model on (x, y) and passes xform straight through as the
       * transform. Nothing is drawn while the model is unavailable.
       */
      protected final static void drawModelIcon(int xyaId, int x, int y, int xform) {
            final Model model = getModel(xyaId);
            if (model != null) {
                  final ImageRect hdr = model.imageRects[0];
                  GameScreen.drawImageBlend(model.pixels,
                                    x - hdr.width / 2,
                                    y - hdr.height / 2,
                                    model.sheetId, hdr.width, hdr.height, xform, hdr.originX, hdr.originY);
            }
      }

      /**
       * Number of frame entries in the pose, or 0 when the model is unavailable or pose is not
       * below poseCount. Like every getModel call, this counts as a lookup.
       */
      protected final static int getFrameCount(int xyaId, int pose) {
            final Model model = getModel(xyaId);
            if (model != null && pose < model.poseCount) {
                  return model.poses[pose].count;
            }
            return 0;
      }

      /**
       * Builds the file name from prefix plus ext, or from id plus ext when prefix is null: id
       * 1000005 with ".xya" gives "1000005.xya". The jar is tried first, then the files stored in
       * the profile. If the file is in neither, a download is queued and null is returned, so
       * callers see null until a stored copy exists.
       */
      protected final static byte[] loadBytes(String prefix, int id, String ext) {
            byte data[] = null;
            String name;
            if (prefix != null) {
                  name = new StringBuffer(String.valueOf(prefix)).append(ext).toString();
            }
            else {
                  name = new StringBuffer(String.valueOf(id)).append(ext).toString();
            }
            if ( (data = ProfileSettings.getProfileSettings().readJarFile(name)) == null) {
                  if (!hasResource(name)) {
                        requestResource(name);
                  }
                  else {
                        data = ProfileSettings.getProfileSettings().readStoredFile(name);
                  }
            }
            return data;
      }

      /**
       * A file counts as stored when GameScreen has a profile key with its name.
       */
      private final static boolean hasResource(String name) {
            return GameScreen.hasProfileKey(name);
      }

      /**
       * Queues the file for download by the primary listener; it is stored in the record store
       * when it arrives.
       */
      private final static void requestResource(String name) {
            ServiceLocator.getServerLink().download(name);
      }

      /**
       * Both edges are inclusive: a rect at x 10 with width 5 contains x 10 through 15.
       */
      protected final static boolean rectContains(Rect rect, int px, int py) {
            if (px >= rect.x && px <= rect.x + rect.width &&
                    py >= rect.y && py <= rect.y + rect.height) {
                  return true;
            }
            return false;
      }

      /**
       * True when both (x, y) and (x + w, y + h) lie inside, which for an axis-aligned rect puts
       * the whole box inside. The & operator evaluates both checks.
       */
      protected final static boolean rectContainsOffset(Rect rect, int x, int y, int w, int h) {
            boolean first;
            boolean second;
            first = true & rectContains(rect, x, y);
            second = first & rectContains(rect, x + w, y + h);
            return second;
      }

      /**
       * Returns a bit mask of which corners of second lie inside rect: 1 for (x, y), 2 for (x +
       * width, y), 4 for (x + width, y + height) and 8 for (x, y + height). 15 means every corner
       * is inside. 0 means no corner is inside, which also happens when rect lies wholly within
       * second.
       */
      protected final static int rectOverlapMask(Rect rect, Rect second) {
            int result = 0;
            if (HudRenderer.rectContains(rect, second.x, second.y)) {
                  result = 1;
            }
            if (HudRenderer.rectContains(rect, second.x + second.width, second.y)) {
                  result |= 2;
            }
            if (HudRenderer.rectContains(rect, second.x + second.width, second.y + second.height)) {
                  result |= 4;
            }
            if (HudRenderer.rectContains(rect, second.x, second.y + second.height)) {
                  result |= 8;
            }
            return result;
      }

      /**
       * Assigns the slot to handle with a zero use count and no payload; handle 0 frees the slot.
       * Out-of-range indexes are ignored, and the visible flag is left as it was.
       */
      private final static void resetModelSlot(int handle, int index) {
            if (index >= modelCache.length) {
                  return;
            }
            modelCache[index].level = handle;
            modelCache[index].code = 0;
            modelCache[index].payload = null;
      }

      /**
       * Returns the model for handle, loading it into a slot on demand. Handles below 1000000 give
       * null. Each lookup increments the slot's use count, which eviction reads.
       */
      protected final static Model getModel(int handle) {
            while (handle >= 1000000) {
                  for (int i = 0; i < modelCache.length; i++) {
                        if (modelCache[i].level == handle) {
                              modelCache[i].code++;
                              // After a failed load the visible flag stays set, so later lookups
                              // retry the load only when the count reaches 49, 99, 149 and so on.
                              // Each retry goes through loadBytes again and can pick up a file
                              // downloaded in the meantime.
                              if (modelCache[i].payload == null) {
                                    if (!modelCache[i].visible || modelCache[i].code % 50 == 49) {
                                          modelCache[i].payload = loadModel(handle);
                                    }
                                    modelCache[i].visible = false;
                              }
                              if (modelCache[i].payload != null) {
                                    return modelCache[i].payload;
                              }
                              modelCache[i].visible = true;
                              // While the model is not available, the lookup switches to handle
                              // 2000000 and returns that model in its place.
                              // While that one is not available either, it returns null.
                              if (handle == 2000000) {
                                    return null;
                              }
                              handle = 2000000;
                              break;
                        }
                  }
                  // When no slot holds the handle, the first free slot (level 0) is taken, or else
                  // the slot with the lowest use count, the earliest one on ties. The while loop
                  // then runs again to load the model into it. If every count is 0xFFFF or more,
                  // the previous modelCacheIndex is reused.
                  allocate:
                  {
                        int wantedHandle = handle;
                        int leastUsed = 0xFFFF;
                        for (int i = 0; i < modelCache.length; i++) {
                              // This check is reached after a fallback to 2000000 whose slot
                              // already exists; the loop then simply repeats the lookup.
                              if (modelCache[i].level == wantedHandle) {
                                    break allocate;
                              }
                        }
                        for (int i = 0; i < modelCache.length; i++) {
                              if (modelCache[i].level == 0) {
                                    resetModelSlot(wantedHandle, i);
                                    modelCacheIndex = i;
                                    break allocate;
                              }
                        }
                        for (int i = 0; i < modelCache.length; i++) {
                              if (modelCache[i].code < leastUsed) {
                                    leastUsed = modelCache[i].code;
                                    modelCacheIndex = i;
                              }
                        }
                        resetModelSlot(wantedHandle, modelCacheIndex);
                  }
            }
            return null;
      }

      /**
       * Clears the model's pose, frame, rectangle and pixel references element by element, then
       * frees the slot. A slot without a model is just freed.
       */
      private final static void unloadModel(int index) {
            Model model = modelCache[index].payload;
            if (model == null) {
                  resetModelSlot(0, index);
                  return;
            }
            for (int i = 0; i < model.poseCount; i++) {
                  if (model.poses != null) {
                        if (model.poses[i].items != null) {
                              for (int j = 0; j < model.poses[i].items.length; j++) {
                                    model.poses[i].items[j] = null;
                              }
                              model.poses[i].items = null;
                        }
                        model.poses[i] = null;
                  }
            }
            model.poses = null;
            for (int i = 0; i < model.modelFrameCount; i++) {
                  if (model.modelFrames != null && model.modelFrames[i].items != null) {
                        for (int j = 0; j < model.modelFrames[i].items.length; j++) {
                              model.modelFrames[i].items[j] = null;
                        }
                        model.modelFrames[i].items = null;
                  }
            }
            model.modelFrames = null;
            model.imageRects = null;
            model.pixels = null;
            resetModelSlot(0, index);
      }

      /**
       * Handles below 1300000 are never unloaded by this call and give false. Otherwise it returns
       * true when a slot held the handle.
       */
      protected final static boolean unloadModelById(int handle) {
            if (handle < 1300000) {
                  return false;
            }
            for (int i = 0; i < modelCache.length; i++) {
                  if (modelCache[i].level == handle) {
                        unloadModel(i);
                        return true;
                  }
            }
            return false;
      }

      /**
       * Frees all 64 slots and resets the allocation cursor.
       */
      protected final static void clearModelCache() {
            for (int i = 0; i < modelCache.length; i++) {
                  unloadModel(i);
            }
            modelCacheIndex = 0;
      }

      /**
       * Types 0 to 3 give top, bottom, left, right; other types or a missing model give 0.
       */
      protected final static int getModelAttribute(int handle, int type) {
            int result = 0;
            Model model;
            // The lookup counts as a use and may start a load or a download.
            if ( (model = getModel(handle)) != null) {
                  switch (type) {
                        case 0 :
                              result = model.top;
                              break;
                        case 1 :
                              result = model.bottom;
                              break;
                        case 2 :
                              result = model.left;
                              break;
                        case 3 :
                              result = model.right;
                              break;
                  }
            }
            return result;
      }

      /**
       * Same as resetModelSlot but for object slots, creating the slot first if it is still null;
       * id 0 frees the slot.
       */
      private final static void resetObjectSlot(int handle, int index) {
            if (index >= objectCache.length) {
                  return;
            }
            if (objectCache[index] == null) {
                  objectCache[index] = new ObjectSlot();
            }
            objectCache[index].id = handle;
            objectCache[index].uses = 0;
            objectCache[index].payload = null;
      }

      /**
       * Returns the decoded ".xyp" image for id, loading it into a slot on demand. Ids of 0 or
       * less give null.
       */
      protected final static Object getObject(int id, int w, int h) {
            while (id > 0) {
                  for (int i = 0; i < objectCache.length; i++) {
                        // This scan creates every missing slot, so the allocation loops below can
                        // read each slot's id.
                        if (objectCache[i] == null) {
                              objectCache[i] = new ObjectSlot();
                        }
                        if (objectCache[i].id == id) {
                              objectCache[i].uses++;
                              // There is no retry throttle here, unlike getModel: each lookup of
                              // an unloaded id calls loadBytes again.
                              if (objectCache[i].payload == null) {
                                    byte data[];
                                    if ( (data = loadBytes(null, id, ".xyp")) != null) {
                                          objectCache[i].payload = GameScreen.decodeResource(data, 0, data.length);
                                    }
                                    if (objectCache[i].payload == null) {
                                          // A 50 by 50 request gets a placeholder that is returned
                                          // but not cached: sprite 20 for ids 110000 to 119999 and
                                          // sprite 21 for the rest. Other sizes get null; w and h
                                          // have no other effect.
                                          if (w == 50 && h == 50) {
                                                Sprite s;
                                                if (id >= 110000 && id <= 119999) {
                                                      s = HudRenderer.lookupSprite(20);
                                                }
                                                else {
                                                      s = HudRenderer.lookupSprite(21);
                                                }
                                                return s.pixels;
                                          }
                                          return null;
                                    }
                              }
                              return objectCache[i].payload;
                        }
                  }
                  // Same allocation as in getModel: the first free slot, else the least-used one,
                  // after which the loop runs again to load into it.
                  int lowestUsage = 0xFFFF;
                  int wantedId = id;
                  allocate:
                  {
                        for (int i = 0; i < objectCache.length; i++) {
                              if (objectCache[i].id == wantedId) {
                                    break allocate;
                              }
                        }
                        for (int i = 0; i < objectCache.length; i++) {
                              if (objectCache[i].id == 0) {
                                    HudRenderer.resetObjectSlot(wantedId, i);
                                    objectCacheIndex = i;
                                    break allocate;
                              }
                        }
                        for (int i = 0; i < objectCache.length; i++) {
                              if (objectCache[i].uses < lowestUsage) {
                                    lowestUsage = objectCache[i].uses;
                                    objectCacheIndex = i;
                              }
                        }
                        HudRenderer.resetObjectSlot(wantedId, objectCacheIndex);
                  }
            }
            return null;
      }

      /**
       * Drops the payload and frees the slot.
       */
      private final static void clearObjectSlot(int index) {
            if (objectCache[index] != null) {
                  objectCache[index].payload = null;
            }
            resetObjectSlot(0, index);
      }

      /**
       * Scans the 32 slots for id and frees the first match, returning whether one was found.
       */
      protected final static boolean unloadObject(int id) {
            for (int i = 0; i < 32; i++) {
                  if (objectCache[i].id == id) {
                        clearObjectSlot(i);
                        return true;
                  }
            }
            return false;
      }

      /**
       * Frees every slot, then replaces each with a new ObjectSlot so the use counts start fresh.
       */
      protected final static void clearObjectCache() {
            for (int i = 0; i < objectCache.length; i++) {
                  clearObjectSlot(i);
            }
            objectCacheIndex = 0;
            for (int i = 0; i < objectCache.length; i++) {
                  objectCache[i] = new ObjectSlot();
            }
      }

      /**
       * Only the allocation cursor is reset; cached models stay loaded.
       */
      protected final static void resetModelIndex() {
            modelCacheIndex = 0;
      }

      static {
            // Twenty colors, one per drawStyledText index.
            colorTable = new int[] {
                  0xFFFFFF, 0, 16711680, 65280, 240, 16776960,
                  0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
                  13421772, 16737380, 6619120, 16756224, 6618980, 16750064, 16777060,
                  0xFFFFFF, 0xFFFFFF, 0xFFFFFF
            };
            outlineColors = new int[] {16711680, 40704, 240, 15790080};
            // Model slots are created up front, while object slots stay null until getObject or
            // resetObjectSlot creates them.
            modelCache = new ModelSlot[64];
            for (int i = 0; i < modelCache.length; i++) {
                  modelCache[i] = new ModelSlot();
            }
            modelCacheIndex = 0;
            objectCache = new ObjectSlot[32];
            objectCacheIndex = 0;
      }
}
