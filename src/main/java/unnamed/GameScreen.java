/*
 * Holds the game's shared state and helpers as static fields and methods that other code reads and
 * writes directly. This covers layout sizes, input and dialog fields, panel and party objects, and
 * request bookkeeping. Utility code decodes little-endian bytes, fills %s and %d placeholders,
 * packs and blends RGB colours, and steps a Position along a straight line. Outgoing requests go
 * through sendCommand or sendBattleBatch, which record the last menu request, set pendingRequest
 * and start a 45-second timer; checkRequestTimeout and retryLastCommand then work from that
 * recorded state. The long tail of one-line methods forwards, often under several alias names, to
 * Engine, MapScreen, ScreenRenderer, HudRenderer, SpriteManager, BattleScreen, DownloadScreen,
 * PageLayout and the painter, resources, device and server link from ServiceLocator. setViewSize
 * has to run before layout code reads displayHeight or the clip rects, because only it switches
 * them to the 400-tall layout.
 */
package unnamed;

import java.util.Random;

/**
 * Every member is static, so all screens share one copy of this state. encodedStrings, read by
 * getStringResource, is not declared here and so must come through one of the two implemented
 * interfaces.
 */
public class GameScreen implements GameConstants, EncodedStrings
{
    /**
     * These defaults match a 320-tall view. setViewSize replaces them only for a 400-tall view.
     */
    protected static int clientVersion = 100;
    protected static int displayHeight = 320;
    /**
     * Kept equal to displayHeight / 2 by setViewSize, which means 160 here and 200 after a switch
     * to the 400-tall layout.
     */
    protected static int halfDisplayHeight = 160;
    /**
     * mapAreaHeight and bottomPanelY are set together: 208 and 240 for the 320 layout, 240 and 272
     * for the 400 layout.
     */
    protected static int mapAreaHeight = 208;
    protected static int bottomPanelY = 240;
    protected static int currentScreen = 0;
    protected static int previousScreen;
    protected static int frameCount;
    /**
     * These state objects are each created once when the class initialises and live for the whole
     * run; code elsewhere resets or refills them in place rather than replacing them.
     */
    protected static MapPackList mapPackList = new MapPackList();
    protected static DownloadList downloadList = new DownloadList();
    protected static HudState layoutState = new HudState();
    protected static PanelState primaryPanel = new PanelState();
    protected static PanelState secondaryPanel = new PanelState();
    protected static InputState inputState = new InputState();
    /**
     * Fixed capacity of three values; selectionCount is a separate counter and nothing here keeps
     * it within that size.
     */
    protected static int[] selectionValues = new int[3];
    protected static int selectionCount = 0;
    protected static TouchState touchState = new TouchState();
    protected static int cursorX;
    protected static int cursorY;
    /**
     * Sized from displayHeight when the class initialises, so it stays 320 tall until setViewSize
     * rebuilds it with setRect.
     */
    protected static Rect mainClipRect = new Rect(0, 0, 240, displayHeight);
    protected static ViewState viewState = new ViewState();
    protected static boolean viewChanged = false;
    protected static TravelGroup relayState = new TravelGroup();
    /**
     * Fixed pool of 24 Mover objects from Mover.createArray; moverCount is tracked separately from
     * the array length.
     */
    protected static Mover[] movers = Mover.createArray(24);
    protected static int moverCount;
    protected static Actor[] actors;
    /**
     * Gets the same 240 by displayHeight bounds as mainClipRect and is rebuilt alongside it by
     * setViewSize. drawString and drawHighlightedString use it as their default clip, so text
     * drawn through them is limited to the full view.
     */
    protected static Rect dialogClipRect = new Rect(0, 0, 240, displayHeight);
    /**
     * Shared argument record for requests built in handleMenuCommand. Command 100 writes y, width
     * and height here before sending; command 702 later sends whatever requestBounds.y then holds;
     * command 208 reads rowCount.
     */
    protected static Action requestBounds = new Action();
    protected static int scrollX = 0;
    protected static int scrollY = 0;
    /**
     * Pointer snapshot that handleMenuCommand reads for command 100. When pointerCount is zero,
     * zeros are sent instead of pointerId, pointerX and pointerY. resetPointerState clears all
     * five fields.
     */
    protected static int pointerCount = 0;
    protected static boolean pointerActive = false;
    protected static int pointerX = 0;
    protected static int pointerY = 0;
    protected static int pointerId = 0;
    /**
     * dialog starts as another reference to the same MessageBox, so the closeAction written
     * through dialog in checkRequestTimeout is also seen through response, as long as neither
     * field is reassigned.
     */
    protected static MessageBox response = new MessageBox();
    protected static MessageBox dialog = response;
    protected static boolean connected;
    /**
     * pendingRequest is set by a menu send or a battle batch and cleared only by
     * checkRequestTimeout. While it is set, sendCommand drops any request whose isMenuAction is
     * false and returns -1.
     */
    protected static boolean pendingRequest;
    protected static boolean sessionActive;
    protected static int offsetX;
    protected static int offsetY;
    protected static int limitX;
    protected static int limitY;
    protected static int pageIndex = 0;
    protected static TextState textState = new TextState();
    /**
     * transition starts as the same TextState as textState, so changes made through one name are
     * visible through the other until one of them is reassigned.
     */
    protected static TextState transition = textState;
    /**
     * Command 208 reads this mover's actor for the marker id and map position it sends.
     */
    protected static Mover playerMover = new Mover();
    protected static int partyMemberCount;
    /**
     * resetPartyMembers replaces this array with a new one, so a reference taken earlier keeps
     * pointing at the old array.
     */
    protected static Mover[] partyMembers = Mover.createArray(3);
    protected static boolean dragging;
    protected static int dragX;
    protected static int dragY;
    protected static int dialogType = 0;
    protected static boolean dialogVisible = false;
    protected static int dialogResult = 0;
    protected static String dialogText = null;
    protected static boolean menuDirty = false;
    protected static boolean hudDirty = false;
    protected static boolean mapDirty = false;
    protected static boolean panelDirty = false;
    protected static boolean dialogDirty = false;
    protected static LanguageTable languageTable = new LanguageTable();
    protected static PopupMenu listState = new PopupMenu();
    /**
     * popupMenu and listState start as the same PopupMenu object; likewise overlay and gridState
     * below share one GridState.
     */
    protected static PopupMenu popupMenu = listState;
    protected static GridState gridState = new GridState();
    protected static GridState overlay = gridState;
    protected static TabState tabState = new TabState();
    protected static ScrollState scrollState = new ScrollState();
    protected static int tabIndex;
    protected static boolean tabChanged = false;
    protected static int listTop;
    protected static int listCount;
    protected static int listSelection;
    protected static int gridColumns;
    protected static int gridRows;
    /**
     * Fixed pools of 25 record slots and 50 status rows; clearOutputs resets every slot in
     * recordSlots in place, and recordCount and statusRowCount are tracked separately.
     */
    protected static RecordSlot[] recordSlots = RecordSlot.createArray(25);
    protected static RecordSlot[] statusRows = RecordSlot.createArray(50);
    protected static int recordCount;
    protected static int statusRowCount;
    /**
     * Handed to the server link through setParameter just before command 3 is sent, so it must be
     * filled in before that command runs.
     */
    protected static String commandText = null;
    /**
     * Raised by one on each pass through checkRequestTimeout that finds a pending request; nothing
     * in this class resets it.
     */
    protected static int retryCounter = 0;
    /**
     * isTimedOut reports a timeout once at least this many milliseconds (45 seconds) have passed
     * since startTimer.
     */
    private static int requestTimeoutMillis = 45000;
    protected static String statusText = null;
    protected static String errorText = null;
    protected static AttributePage armingPage = null;
    protected static EquipmentPage equipMenu = null;
    protected static CharacterPage characterInfo = null;
    protected static WorldMap worldMap = null;
    protected static RoleList roleList = null;
    protected static ZoneList zoneList = null;
    protected static LevelUpInfo actionDialogInfo = null;
    protected static ColorTint sourceTint = ColorTint.primary;
    protected static ColorTint targetTint = ColorTint.secondary;
    protected static Rect sharedRect = new Rect();
    protected static Rect spareRect = new Rect();
    protected static int selectedZoneId = 0;
    /**
     * The command codes isKnownCode recognises; the check is a plain linear scan of these five
     * values.
     */
    private static final int[] trackedCommands = {100, 201, 500, 508, 702};
    /**
     * Set to 0 by each fresh send and each battle batch, raised by retryLastCommand, which returns
     * the new value. The first retry after a send therefore returns 1.
     */
    private static int resendCount = 0;
    /**
     * Counts timeouts handled without disconnecting. When it has reached 3, the next timeout
     * disconnects and sets it back to 0. stopTimer(true) also clears it.
     */
    private static int timeoutCount = 0;
    /**
     * Holds only the low 32 bits of currentTimeMillis. isTimedOut subtracts two such ints, and int
     * subtraction still gives the right elapsed time across a wrap as long as the interval stays
     * under about 24 days.
     */
    private static int timerStartMillis = 0;
    private static boolean timerRunning = false;
    /**
     * The last* fields record the most recent menu request so retryLastCommand can replay it.
     * Sends with isMenuAction false never touch them. Until the first menu send they hold command
     * 0, zero arguments and null texts.
     */
    private static int lastCommand = 0;
    private static int lastArg1 = 0;
    private static int lastArg2 = 0;
    private static int lastArg3 = 0;
    private static int lastArg4 = 0;
    private static int lastArg5 = 0;
    private static String lastText1 = null;
    private static String lastText2 = null;
    private static String lastText3 = null;
    /**
     * Four Actions of five values each, filled by sendBattleBatch and kept so the batch can be
     * resent.
     */
    private static int[] batchValues = new int[20];
    /**
     * Number of batchValues entries sendBattleBatch was told to send; it is passed to sendBatch
     * unchanged and is not checked against the array length of 20.
     */
    private static int batchSize = 0;
    /**
     * Produces the values for randomInt; seedRandom reseeds it from the current time.
     */
    private static Random random = new Random();
    protected static int phase;
    protected static int frameCounter;
    protected static int statusCode;
    protected static int sessionFlag;
    protected static int yOffset;
    protected static int extraHeight;
    protected static int inputCursor;
    protected static int screenState;
    protected static boolean inputPending;
    protected static boolean inputReceived;
    protected static String requestData;
    protected static String resourceName = "";
    protected static Resettable phaseImage;
    protected static Resettable menuImage;

    /**
     * Only a height of 400 switches the layout: displayHeight 400, halfDisplayHeight 200, mapAreaHeight 240,
     * bottomPanelY 272, and both clip rects are rebuilt. Any other height keeps the previous layout.
     * version always becomes clientVersion.
     */
    protected static final void setViewSize(int height, int version)
    {
        clientVersion = version;
        if (height == 400)
        {
            displayHeight = height;
            // displayHeight has just been set, so this gives 200; the order of these two
            // assignments matters.
            halfDisplayHeight = displayHeight / 2;
            mapAreaHeight = 240;
            bottomPanelY = 272;
            // setRect changes the existing Rect objects rather than creating new ones, so any code
            // already holding mainClipRect or dialogClipRect sees the 400 height at once.
            setRect(mainClipRect, 0, 0, 240, displayHeight);
            setRect(dialogClipRect, 0, 0, 240, displayHeight);
        }
    }

    /**
     * After this runs, pointerCount is 0, so command 100 in handleMenuCommand sends zeros for the
     * pointer id and position.
     */
    protected static void resetPointerState()
    {
        pointerActive = false;
        pointerCount = 0;
        pointerX = 0;
        pointerY = 0;
        pointerId = 0;
    }

    protected static void resetPartyMembers()
    {
        partyMemberCount = 0;
        // Builds a new array of three movers, then calls reset on each through resetAll.
        resetAll(partyMembers = Mover.createArray(3));
    }

    protected static void resetDragState()
    {
        dragging = false;
        dragX = 0;
        dragY = 0;
    }

    /**
     * Returns the dialog fields to their initial values: type 0, hidden, result 0, no text.
     */
    protected static void resetDialogState()
    {
        dialogType = 0;
        dialogVisible = false;
        dialogResult = 0;
        dialogText = null;
    }

    /**
     * Clears all five dirty flags at once; resetState is another name for the same call.
     */
    protected static void resetFlags()
    {
        menuDirty = false;
        hudDirty = false;
        mapDirty = false;
        panelDirty = false;
        dialogDirty = false;
    }

    /**
     * Replaces only the first occurrence of pattern. A null str or pattern gives null, and a str
     * without the pattern comes back unchanged. For example, "Lv %d of %d" with pattern "%d" and
     * "3" gives "Lv 3 of %d". The formatting helpers below depend on this first-only behaviour.
     */
    private static final String replaceFirst(String str, String pattern, String replacement)
    {
        if (str == null || pattern == null)
        {
            return null;
        }
        int indexOf;
        if ((indexOf = str.indexOf(pattern)) < 0)
        {
            return str;
        }
        int length = pattern.length();
        // Joins the text before the match, the replacement and the text after the match; a null
        // replacement is appended by StringBuffer as the four letters null.
        return new StringBuffer(String.valueOf(str.substring(0, indexOf))).append(replacement).append(str.substring(indexOf + length, str.length())).toString();
    }

    /**
     * Masks off sign extension: the byte -1 gives 255 rather than -1.
     */
    public static final int unsignedByte(byte b)
    {
        return b & 0xFF;
    }

    /**
     * Little-endian: b1 is the low byte and b2 the high byte, each masked so a negative byte does
     * not spread ones. For example, b1 0x34 and b2 0x12 give 0x1234, which is 4660.
     */
    public static final int shortFromBytes(byte b1, byte b2)
    {
        return b2 << 8 & 0xFF00 | b1 & 0xFF;
    }

    /**
     * Little-endian over four bytes, with b4 as the top byte. The mask ~0xFFFFFF keeps only bits
     * 24 to 31 of the shifted b4, and the result is negative whenever b4 has its high bit set. For
     * example, 0x78, 0x56, 0x34, 0x12 give 0x12345678.
     */
    public static final int intFromBytes(byte b1, byte b2, byte b3, byte b4)
    {
        return b4 << 24 & ~0xFFFFFF | b3 << 16 & 0xFF0000 | b2 << 8 & 0xFF00 | b1 & 0xFF;
    }

    protected static final int colorFromRgb(int r, int g, int b)
    {
        return packRgb(r, g, b);
    }

    /**
     * Treats null as length 0 so callers need no separate null check.
     */
    protected static final int safeLength(String s)
    {
        if (s == null)
        {
            return 0;
        }
        return s.length();
    }

    /**
     * Gives the character count from safeLength, not a pixel width; charCount below does the same.
     */
    protected static final int textWidth(String s)
    {
        return safeLength(s);
    }

    protected static final int charCount(String s)
    {
        return safeLength(s);
    }

    protected static final void resetSafely(Resettable resettable)
    {
        if (resettable != null)
        {
            resettable.reset();
        }
    }

    /**
     * A null array is ignored, and null entries are skipped through resetSafely, so partly filled
     * pools can be passed in.
     */
    public static final void resetAll(Resettable[] array)
    {
        if (array == null)
        {
            return;
        }
        for (int j = 0; j < array.length; j++)
        {
            resetSafely(array[j]);
        }
    }

    /**
     * Does nothing for a null array; otherwise sets every element to 0 in place. clearStrings does
     * the same with null.
     */
    public static final void clearInts(int[] array)
    {
        if (array != null)
        {
            for (int j = 0; j < array.length; j++)
            {
                array[j] = 0;
            }
            return;
        }
    }

    public static final void clearStrings(String[] array)
    {
        if (array != null)
        {
            for (int j = 0; j < array.length; j++)
            {
                array[j] = null;
            }
            return;
        }
    }

    /**
     * Clears map actors and the HUD object cache first, then asks the device to exit, so cached
     * objects are released before the app closes.
     */
    protected static void shutdownResources()
    {
        MapScreen.clearActors();
        HudRenderer.clearObjectCache();
        ServiceLocator.getDevice().exitApp();
    }

    protected static final Object decodeResource(byte[] array, int offset, int length)
    {
        return ServiceLocator.getResources().decodeImage(array, offset, length);
    }

    protected static final void flushImageCache()
    {
        ServiceLocator.getResources().clearSpriteCache();
    }

    /**
     * Covers the full 240 by displayHeight area, so after setViewSize switches to 400 the taller
     * view is filled completely.
     */
    protected static final void clearScreen(int red, int green, int blue)
    {
        ServiceLocator.getPainter().fillRect(0, 0, 240, displayHeight, packRgb(0, 0, 0));
    }

    /**
     * An index outside encodedStrings, negative or too large, gives "" instead of throwing.
     */
    protected static final String getStringResource(int i)
    {
        if (i >= 0 && i < encodedStrings.length)
        {
            return encodedStrings[i];
        }
        return "";
    }

    protected static final void drawBox(int x, int y, int width, int height, int color)
    {
        drawRect(x, y, width, height, color);
    }

    protected static final void drawLineRgb(int x1, int y1, int x2, int y2, int r, int g, int b)
    {
        ServiceLocator.getPainter().drawLine(x1, y1, x2, y2, packRgb(r, g, b));
    }

    protected static final void setClip(int x, int y, int width, int height)
    {
        ServiceLocator.getPainter().setClip(x, y, width, height);
    }

    protected static final void setColor(int red, int green, int blue)
    {
        ServiceLocator.getPainter().setColor(red, green, blue);
    }

    protected static final void drawRegion(Object image, int x, int y, int unused, int width, int height, int transform, int srcX, int srcY)
    {
        // Passes every argument to the painter except the fourth.
        ServiceLocator.getPainter().drawImage(image, x, y, width, height, transform, srcX, srcY);
    }

    protected static final void drawImagePart(Object image, int x, int y, int unused, int width, int height, int transform, int srcX, int srcY)
    {
        drawRegion(image, x, y, unused, width, height, transform, srcX, srcY);
    }

    /**
     * Changes the given Rect in place; every holder of that Rect sees the new bounds.
     */
    protected static final void setRect(Rect rect, int x, int y, int w, int h)
    {
        rect.x = x;
        rect.y = y;
        rect.width = w;
        rect.height = h;
    }

    protected static final void setColorComponents(ColorTint components, int r, int g, int b)
    {
        components.red = r;
        components.green = g;
        components.blue = b;
    }

    protected static final void drawStringClipped(String s, int x, int y, Rect rect, int color, int anchor, int unused)
    {
        ServiceLocator.getPainter().drawString(s, x, y, rect, color, anchor, 0);
    }

    /**
     * Fills the first %s only; for example, "Go to %s" with "town" gives "Go to town".
     */
    protected static final String formatOne(String format, String s)
    {
        return replaceFirst(format, "%s", s);
    }

    protected static final String formatTwo(String format, String s, int i)
    {
        // Replaces %s first, then the first %d. For example, "%s is Lv %d" with "Hero" and 5 gives
        // "Hero is Lv 5". If s itself contains %d, the second replacement lands inside s.
        return replaceFirst(replaceFirst(format, "%s", s), "%d", String.valueOf(i));
    }

    protected static final String formatStringInt(String format, int i, String s)
    {
        // Same as formatTwo with the string and number parameters swapped in the call order.
        return formatTwo(format, s, i);
    }

    protected static final String formatInt(String format, int i)
    {
        return replaceFirst(format, "%d", String.valueOf(i));
    }

    protected static final String formatIntInt(String format, int i, int j)
    {
        // Each replace takes the first remaining %d, so i fills the first and j the second.
        // "%d/%d" with 3 and 10 gives "3/10". If there is only one %d, j is not used.
        return replaceFirst(replaceFirst(format, "%d", String.valueOf(i)), "%d", String.valueOf(j));
    }

    protected static final int wrappedLineCount(String s, int unused, int width)
    {
        return ServiceLocator.getPainter().countLines(s, 0, width);
    }

    protected static final int stringWidthOf(String s)
    {
        return stringWidthSingle(s, 0);
    }

    protected static final int stringWidthSingle(String s, int start)
    {
        return ServiceLocator.getPainter().stringWidth(s);
    }

    /**
     * The local j plays no part in the result, which comes straight from the painter.
     */
    protected static final int getFontHeight()
    {
        int j = 0;
        return ServiceLocator.getPainter().getFontHeight();
    }

    protected static final boolean isKnownCode(int code)
    {
        // isKnownCode(500) is true; isKnownCode(809) is false because 809 is not in
        // trackedCommands.
        for (int j = 0; j < trackedCommands.length; j++)
        {
            if (code == trackedCommands[j])
            {
                return true;
            }
        }
        return false;
    }

    protected static final boolean isTimedOut()
    {
        // Only a running timer can time out. If the timer started at 1000 ms, this becomes true
        // from 46000 ms on and stays true until stopTimer or startTimer runs.
        if (timerRunning)
        {
            if ((int)System.currentTimeMillis() - timerStartMillis >= requestTimeoutMillis)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    private static void startTimer()
    {
        timerRunning = true;
        // Overwrites any earlier start time, so calling this again restarts the full 45-second
        // wait.
        timerStartMillis = (int)System.currentTimeMillis();
    }

    /**
     * Passing true also clears timeoutCount. checkRequestTimeout passes false so consecutive
     * timeouts keep counting.
     */
    protected static final void stopTimer(boolean reset)
    {
        timerRunning = false;
        timerStartMillis = 0;
        if (reset)
        {
            timeoutCount = 0;
        }
    }

    /**
     * Handles an expired request. If pendingRequest is set, the timer is restarted, retryCounter
     * rises and the request is dropped with a notice. The first three such timeouts show string
     * 254, set closeAction 101 and raise timeoutCount to 1, 2 and then 3. The fourth shows string
     * 255, sets closeAction 99, clears the count and disconnects the server link. With no pending
     * request the timer is simply stopped.
     */
    protected static final void checkRequestTimeout()
    {
        stopTimer(false);
        if (pendingRequest)
        {
            retryCounter++;
            // Restarting here leaves the timer running after both branches below, so isTimedOut
            // turns true again 45 seconds later unless stopTimer is called in between.
            startTimer();
            if (retryCounter > 0)
            {
                if (timeoutCount >= 3)
                {
                    String message;
                    Engine.showNotice(message = getStringResource(255));
                    // Written through dialog, which shares its object with response, so the close
                    // action shows up on whichever name the dialog code reads.
                    dialog.closeAction = 99;
                    pendingRequest = false;
                    timeoutCount = 0;
                    // Disconnect comes after pendingRequest and timeoutCount are cleared, so the
                    // state is consistent whatever the server link does next.
                    ServiceLocator.getServerLink().disconnect();
                    return;
                }
                String message;
                Engine.showNotice(message = getStringResource(254));
                dialog.closeAction = 101;
                pendingRequest = false;
                timeoutCount++;
            }
        }
    }

    /**
     * Action is reused as a command record. dispatchMenuItem sends x as the command id and y,
     * width, height, rowCount and colCount as its five arguments.
     */
    protected static final void setBounds(Action menuItems, int x, int y, int width, int height, int rowCount, int colCount)
    {
        menuItems.id = x;
        menuItems.y = y;
        menuItems.width = width;
        menuItems.height = height;
        menuItems.rowCount = rowCount;
        menuItems.colCount = colCount;
    }

    protected static int dispatchMenuItem(Action action, boolean isMenuAction)
    {
        // The Action's x value, stored in id by setBounds, becomes the command id; the other five
        // fields become the arguments.
        return sendCommandArgs(action.id, action.y, action.width, action.height, action.rowCount, action.colCount, isMenuAction);
    }

    protected static int sendCommandArgs(int commandId, int arg1, int arg2, int arg3, int arg4, int arg5, boolean isMenuAction)
    {
        // Fills the three text arguments with empty strings.
        return sendCommand(commandId, arg1, arg2, arg3, arg4, arg5, "", "", "", isMenuAction);
    }

    protected static int dispatchCommand(int commandId, boolean isMenuAction)
    {
        // Sends the command with all five numeric arguments as 0 and empty texts.
        return sendCommand(commandId, 0, 0, 0, 0, 0, "", "", "", isMenuAction);
    }

    /**
     * Builds and sends the request for one of five command codes; any other code does nothing.
     * Every case except 208 is sent as a menu action, so each of those is recorded for retry, sets
     * pendingRequest and starts the timer.
     */
    protected static void handleMenuCommand(int command)
    {
        switch (command)
        {
            case 100:
            {
                if (pointerCount == 0)
                {
                    // With no pointer down, zeros are stored and sent, and they stay in
                    // requestBounds for later reads, such as y by command 702.
                    requestBounds.y = 0;
                    requestBounds.width = 0;
                    requestBounds.height = 0;
                }
                else
                {
                    requestBounds.y = pointerId;
                    requestBounds.width = pointerX;
                    requestBounds.height = pointerY;
                }
                sendCommandArgs(100, requestBounds.y, requestBounds.width, requestBounds.height, 0, 0, true);
                return;
            }
            // Sent with isMenuAction false, so it is dropped with -1 while a request is pending
            // and does not replace the recorded command that retryLastCommand replays.
            case 208:
            {
                // Sends the player's marker (as act 200 does) and position together with
                // requestBounds.rowCount and the current map id.
                sendCommandArgs(208, playerMover.actor.markerId, playerMover.actor.x, playerMover.actor.y, requestBounds.rowCount, MapScreen.getMapId(), false);
                return;
            }
            case 3:
            {
                // The text parameter reaches the listener before the command is sent. The command
                // carries selectedZoneId and the view area: 240 by displayHeight, plus clientVersion.
                ServiceLocator.getServerLink().setParameter(commandText);
                sendCommandArgs(3, selectedZoneId, 0, 240, displayHeight, clientVersion, true);
                return;
            }
            case 503:
            {
                sendCommandArgs(503, 0, 0, 0, 0, 0, true);
                return;
            }
            case 702:
            {
                // Sends requestBounds.y, so the value is whatever the last command 100, or another
                // writer of requestBounds, left there.
                sendCommandArgs(702, requestBounds.y, 0, 0, 0, 0, true);
                break;
            }
        }
    }

    /**
     * Routes a request down one of three paths. Command 809 never reaches the server link: it
     * tears down locally, sets engine state 0 and returns 0. Any other non-menu request while one
     * is pending is dropped with -1 and is not queued. Otherwise the request is sent and the
     * link's result returned. A menu request is recorded in the last* fields first, whichever path
     * it takes, so an 809 sent as a menu action is also what a retry repeats.
     */
    protected static int sendCommand(int command, int arg1, int arg2, int arg3, int arg4, int arg5, String s1, String s2, String s3, boolean isMenuAction)
    {
        int dispatchResult = -1;
        if (isMenuAction)
        {
            lastCommand = command;
            lastArg1 = arg1;
            lastArg2 = arg2;
            lastArg3 = arg3;
            lastArg4 = arg4;
            lastArg5 = arg5;
            lastText1 = s1;
            lastText2 = s2;
            lastText3 = s3;
        }
        if (command == 809)
        {
            // The level is unloaded before releaseAll, and only when the engine is in state 7.
            if (Engine.getState() == 7)
            {
                MapScreen.unloadLevel();
            }
            Engine.releaseAll();
            int unused = 0;
            Engine.setState(0);
            dispatchResult = 0;
        }
        else if (pendingRequest && !isMenuAction)
        {
            dispatchResult = -1;
        }
        else
        {
            resendCount = 0;
            // Assigns as it tests: a menu request sets pendingRequest and restarts the timer. A
            // non-menu request that gets this far clears pendingRequest, which was already false
            // here. A menu request is accepted even while another is pending, and it replaces the
            // earlier one's timer.
            if ((pendingRequest = isMenuAction) != false)
            {
                startTimer();
            }
            dispatchResult = ServiceLocator.getServerLink().sendCommand(command, arg1, arg2, arg3, arg4, arg5, s1, s2, s3, isMenuAction);
        }
        return dispatchResult;
    }

    /**
     * Sends a 508 batch built from four Actions. The last* fields are set to command 508 with empty
     * arguments, so retryLastCommand resends this batch and not an earlier command. Each Action
     * adds five values in the order y, width, height, rowCount, colCount (x is not sent), filling
     * batchValues[0..19]. size is passed through as the batch size. As with any menu
     * action, the timer is started and pendingRequest is set before the send.
     */
    protected static void sendBattleBatch(Action action1, Action action2, Action action3, Action action4, int size)
    {
        // Recording 508 here replaces any earlier recorded menu command, so a later retry resends
        // this batch.
        lastCommand = 508;
        lastArg1 = 0;
        lastArg2 = 0;
        lastArg3 = 0;
        lastArg4 = 0;
        lastArg5 = 0;
        lastText1 = "";
        lastText2 = "";
        lastText3 = "";
        batchValues[0] = action1.y;
        batchValues[1] = action1.width;
        batchValues[2] = action1.height;
        batchValues[3] = action1.rowCount;
        batchValues[4] = action1.colCount;
        batchValues[5] = action2.y;
        batchValues[6] = action2.width;
        batchValues[7] = action2.height;
        batchValues[8] = action2.rowCount;
        batchValues[9] = action2.colCount;
        batchValues[10] = action3.y;
        batchValues[11] = action3.width;
        batchValues[12] = action3.height;
        batchValues[13] = action3.rowCount;
        batchValues[14] = action3.colCount;
        batchValues[15] = action4.y;
        batchValues[16] = action4.width;
        batchValues[17] = action4.height;
        batchValues[18] = action4.rowCount;
        batchValues[19] = action4.colCount;
        // The batch size is stored with the values so retryLastCommand can resend exactly the same
        // payload.
        batchSize = size;
        resendCount = 0;
        startTimer();
        pendingRequest = true;
        // Goes to sendBatch rather than through sendCommand, so the pending check there does not
        // apply: a batch goes out even while another request is pending.
        ServiceLocator.getServerLink().sendBatch(batchValues, batchSize);
    }

    /**
     * Replays the last recorded menu request and returns how many times it has now been resent. A
     * 508 batch is resent as is, with no timer restart and no change to pendingRequest. Any other
     * command goes back through sendCommand as a menu action, which restarts the timer and sets
     * pendingRequest. For example, after a fresh send the first retry returns 1 and the second 2.
     * A later menu send restarts the count from 0.
     */
    protected static int retryLastCommand()
    {
        if (lastCommand == 508)
        {
            ServiceLocator.getServerLink().sendBatch(batchValues, batchSize);
        }
        else
        {
            // sendCommand starts the count afresh; a resend keeps counting.
            int resent = resendCount;
            sendCommand(lastCommand, lastArg1, lastArg2, lastArg3, lastArg4, lastArg5, lastText1, lastText2, lastText3, true);
            resendCount = resent;
        }
        return ++resendCount;
    }

    protected static final void openTextBox(String label, String text, int type, int maxLength)
    {
        // Only text, type and maxLength reach the device; the label is not passed on.
        ServiceLocator.getDevice().openTextBox(text, type, maxLength);
    }

    /**
     * The methods from here to tickBattle hand their calls to BattleScreen; updateAfterBattle only
     * draws the busy indicator.
     */
    protected static void startBattleTurn()
    {
        BattleScreen.startRound();
    }

    protected static void resetBattle()
    {
        BattleScreen.resetBattle();
    }

    protected static void setBattleMessage(String s)
    {
        BattleScreen.setMessage(s);
    }

    protected static void renderBattle()
    {
        BattleScreen.render();
    }

    protected static void handleBattlePointer(int type, int x, int y, int id)
    {
        BattleScreen.handleInput(type, x, y, id);
    }

    protected static void onBattleItemSelected(int item)
    {
        BattleScreen.onItemSelected(item);
    }

    protected static void drawBattleBusyIndicator()
    {
        BattleScreen.drawWaitingEffect();
    }

    protected static void updateAfterBattle()
    {
        drawBattleBusyIndicator();
    }

    protected static void tickBattle()
    {
        BattleScreen.onDialogClosed();
    }

    protected static boolean downloadFileExists(String name, int id, String ext)
    {
        return DownloadScreen.fileExists(name, id, ext);
    }

    protected static void startDownload(String url)
    {
        DownloadScreen.startDownload(url);
    }

    protected static void onDownloadResult(int result)
    {
        DownloadScreen.onDownloadResult(result);
    }

    protected static void drawDownloadScreen()
    {
        DownloadScreen.drawScreen();
    }

    /**
     * The type argument is not forwarded; only the remaining three values reach DownloadScreen.
     */
    protected static void handleDownloadTouch(int type, int first, int second, int third)
    {
        DownloadScreen.handleTouch(first, second, third);
    }

    protected static void saveDownloadState()
    {
        DownloadScreen.saveState();
    }

    protected static void resetDownload()
    {
        DownloadScreen.reset();
    }

    protected static void drawDownloadPage()
    {
        DownloadScreen.drawDownloadPage();
    }

    protected static void startDownloads()
    {
        DownloadScreen.startDownloads();
    }

    /**
     * These methods up to closePopupMenu pass straight through to Engine; openMessageBox sends the
     * fixed command 721 in place of its command argument.
     */
    protected static void setEngineState(int state)
    {
        Engine.setState(state);
    }

    protected static int getEngineState()
    {
        return Engine.getState();
    }

    protected static void setEnginePhase(int status)
    {
        Engine.setPhase(status);
    }

    protected static void openMessageBox(String title, String message, int command, int arg1, int arg2, int arg3, int arg4, int arg5)
    {
        Engine.openMessageBox(title, message, 721, arg1, arg2, arg3, arg4, arg5);
    }

    protected static void showNotice(String msg)
    {
        Engine.showNotice(msg);
    }

    protected static void closeDialog()
    {
        Engine.closeDialog();
    }

    protected static void releaseActionDialogInfo()
    {
        Engine.releaseActionDialogInfo();
    }

    protected static void releaseEquipMenu()
    {
        Engine.releaseEquipMenu();
    }

    protected static void releaseCharacterInfo()
    {
        Engine.releaseCharacterInfo();
    }

    protected static void releaseHudImage()
    {
        Engine.releaseHudImage();
    }

    protected static void releaseMenuImage()
    {
        Engine.releaseMenuImage();
    }

    protected static void resetNpcTalk()
    {
        Engine.resetNpcTalk();
    }

    protected static void closePopupMenu()
    {
        Engine.closePopupMenu();
    }

    /**
     * The sprite methods that follow pass through to SpriteManager.
     */
    protected static void startSpriteTimer()
    {
        SpriteManager.clearSprites();
    }

    protected static Effect createSprite(int type, int imageId, int pose, int xform, int x, int y)
    {
        return SpriteManager.createSprite(type, imageId, pose, xform, x, y);
    }

    protected static void setSpriteTracking(Effect effect, Actor actor, Fighter program, int trackingMode)
    {
        SpriteManager.setTracking(effect, actor, program, trackingMode);
    }

    protected static void addSprite(Effect sprite, int repeatCount, boolean removeOnDone)
    {
        SpriteManager.addSprite(sprite, repeatCount, removeOnDone);
    }

    protected static Effect findSprite(int id)
    {
        return SpriteManager.findSprite(id);
    }

    protected static boolean removeSpriteIfDone(int id)
    {
        return SpriteManager.removeIfDone(id);
    }

    protected static void setSpriteDelay(Effect sprite, int delay)
    {
        SpriteManager.setFrameCount(sprite, 12);
    }

    protected static void updateSprites(int layer)
    {
        SpriteManager.updateSprites(layer);
    }

    /**
     * PageLayout calls; handleLayoutInput drops its key argument and forwards type, x and y.
     */
    protected static void initLayout()
    {
        PageLayout.initLayout();
    }

    protected static void updateLayoutState()
    {
        PageLayout.updateState();
    }

    protected static void handleLayoutInput(int key, int type, int x, int y)
    {
        PageLayout.handlePageInput(type, x, y);
    }

    protected static void tearDownLayout()
    {
        PageLayout.releasePage();
    }

    protected static void applyLayoutInput(String param)
    {
        PageLayout.applyInput(param);
    }

    /**
     * The map methods from here to cancelMapAction forward to MapScreen. Some pass fixed values,
     * such as drawLoadingBar, centerMapView and handleMapInput.
     */
    protected static void enterMap()
    {
        MapScreen.enterMap();
    }

    protected static void unloadLevel()
    {
        MapScreen.unloadLevel();
    }

    protected static boolean loadMap(int mapId)
    {
        return MapScreen.loadMap(mapId);
    }

    protected static boolean loadMapData(int mapId, int nextPercent)
    {
        return MapScreen.loadMapData(mapId, nextPercent);
    }

    protected static void resetLevel()
    {
        MapScreen.resetLevel();
    }

    protected static void releaseMapData()
    {
        MapScreen.releaseMapData();
    }

    protected static void clearMapEvents()
    {
        MapScreen.clearActors();
    }

    protected static int toScreenX(int worldX)
    {
        return MapScreen.toScreenX(worldX);
    }

    protected static int toScreenY(int worldY)
    {
        return MapScreen.toScreenY(worldY);
    }

    protected static void setMapViewSize(int width, int height)
    {
        MapScreen.setViewportSize(width, height);
    }

    protected static void drawMapRect(int x, int y, int width, int height)
    {
        MapScreen.setMainClip(x, y, width, height);
    }

    protected static void centerMapView(int xCenter, int yCenter, int verticalOffset)
    {
        MapScreen.centerView(xCenter, yCenter, 0);
    }

    protected static void setMapBounds(int x, int y, int width, int height)
    {
        MapScreen.setMapBounds(x, y, width, height);
    }

    protected static void drawMap()
    {
        MapScreen.drawMap();
    }

    protected static void updateGame()
    {
        MapScreen.updateGame();
    }

    protected static void drawMinimap()
    {
        MapScreen.drawMinimap();
    }

    protected static void drawIndicators()
    {
        MapScreen.drawIndicators();
    }

    protected static void onMapTouch(int type, int x, int y, int id)
    {
        MapScreen.onTouch(type, x, y, id);
    }

    protected static void onMapStateChange(int state)
    {
        MapScreen.onStateChange(state);
    }

    protected static boolean renderMapHud()
    {
        return MapScreen.renderHud();
    }

    protected static void placePlayerNear()
    {
        MapScreen.placePlayerNear();
    }

    protected static void stopHeroActions()
    {
        MapScreen.cancelWalkAndMenu();
    }

    protected static void syncPlayerPosition()
    {
        MapScreen.syncPlayerPosition();
    }

    protected static void movePlayer()
    {
        MapScreen.freeScene();
    }

    protected static void handleMapInput(boolean newScreen)
    {
        MapScreen.playTransfer(false);
    }

    protected static void updateActors()
    {
        MapScreen.updateActorStates();
    }

    protected static void updateActorPositions()
    {
        MapScreen.updateActorPositions();
    }

    protected static void spawnArrivalEffect(int actorId, int x, int y)
    {
        MapScreen.spawnArrivalEffect(actorId, x, y);
    }

    protected static void initMapMenu()
    {
        MapScreen.initCloudTravel();
    }

    protected static void drawLoading()
    {
        MapScreen.drawLoading();
    }

    protected static void drawFade()
    {
        MapScreen.drawFade();
    }

    protected static void drawCloudTravel()
    {
        MapScreen.drawCloudTravel();
    }

    protected static void drawLoadingBar(int x, int y)
    {
        MapScreen.drawLoadingBar(120, 280);
    }

    protected static int stepLoad()
    {
        return MapScreen.stepLoad();
    }

    protected static void cancelMapAction()
    {
        MapScreen.cancelAction();
    }

    protected static void autoRoute(Mover mover)
    {
        AutoRouter.autoRoute(mover);
    }

    /**
     * The ScreenRenderer handlers below drop their first int and forward only the other three
     * values, each to the screen-specific method named in the body.
     */
    protected static void renderScreen()
    {
        ScreenRenderer.renderScreen();
    }

    protected static void handleScreenInput(int type, int first, int second, int third)
    {
        ScreenRenderer.handleInput(first, second, third);
    }

    protected static void handleUpgradeInput(int type, int first, int second, int third)
    {
        ScreenRenderer.handleUpgradeInput(first, second, third);
    }

    protected static void handleArmingEvent(int type, int first, int second, int third)
    {
        ScreenRenderer.handleEquipmentInput(first, second, third);
    }

    protected static void handleInventoryInput(int type, int first, int second, int third)
    {
        ScreenRenderer.handleInventoryInput(first, second, third);
    }

    protected static void handlePageEvent(int type, int first, int second, int third)
    {
        ScreenRenderer.handleCharacterInput(first, second, third);
    }

    protected static void handleSelectionEvent(int type, int first, int second, int third)
    {
        ScreenRenderer.handleWorldMapInput(first, second, third);
    }

    protected static void handleGridInput(int type, int first, int second, int third)
    {
        ScreenRenderer.handleCreateRoleInput(first, second, third);
    }

    protected static void handleSliderInput(int type, int first, int second, int third)
    {
        ScreenRenderer.handleRoleSelectInput(first, second, third);
    }

    protected static void handleListInput(int type, int first, int second, int third)
    {
        ScreenRenderer.handleZoneListInput(first, second, third);
    }

    protected static void handleCommandKey(int type, int key, int second, int third)
    {
        ScreenRenderer.handleCommandKey(key);
    }

    protected static void handleMenuInput(int type, int first, int second, int third)
    {
        ScreenRenderer.handleMainMenuInput(first, second, third);
    }

    protected static void drawCreateRole()
    {
        ScreenRenderer.drawCreateRoleScreen();
    }

    protected static void drawZoneList()
    {
        ScreenRenderer.drawZoneList();
    }

    protected static void drawSelectRole()
    {
        ScreenRenderer.drawRoleSelectScreen();
    }

    protected static void drawAttributePoints()
    {
        ScreenRenderer.drawAttributeScreen();
    }

    protected static void drawEquipment()
    {
        ScreenRenderer.drawEquipmentScreen();
    }

    protected static void drawCharacterInfo()
    {
        ScreenRenderer.drawCharacterScreen();
    }

    protected static void drawWorld()
    {
        ScreenRenderer.drawWorld();
    }

    protected static void showTitle()
    {
        ScreenRenderer.drawTitleScreen();
    }

    protected static void drawMainMenuScreen()
    {
        ScreenRenderer.drawMainMenu();
    }

    protected static void drawChatCompose()
    {
        ScreenRenderer.drawChatScreen();
    }

    protected static void clearScreenSelection()
    {
        ScreenRenderer.clearSelection();
    }

    protected static void drawInventoryPanel()
    {
        ScreenRenderer.drawMessagePanel();
    }

    protected static void handleScreenTabInput(int state, int first, int second, int third)
    {
        ScreenRenderer.handleTabInput(first, second, third);
    }

    protected static void drawItemGrid()
    {
        ScreenRenderer.drawRecordGrid();
    }

    protected static void renderIdle()
    {
        ScreenRenderer.renderIdle();
    }

    protected static void drawDialog()
    {
        ScreenRenderer.drawDialog();
    }

    protected static void drawDialogButtons()
    {
        ScreenRenderer.drawDialogButtons();
    }

    protected static void drawPopupMenu()
    {
        ScreenRenderer.drawPopupList();
    }

    protected static void layoutItems()
    {
        ScreenRenderer.layoutItems();
    }

    protected static void resetList()
    {
        ScreenRenderer.resetActivePanel();
    }

    protected static void resetScreenMenu()
    {
        ScreenRenderer.resetMenu();
    }

    protected static void countTabItems()
    {
        ScreenRenderer.initTabs();
    }

    protected static void resetScreenSelection()
    {
        ScreenRenderer.resetProfilePanel();
    }

    protected static void resetStats()
    {
        ScreenRenderer.resetAttributeScreen();
    }

    protected static void resetSecondarySelection()
    {
        ScreenRenderer.resetEquipmentScreen();
    }

    protected static void resetPanel()
    {
        ScreenRenderer.resetPanel();
    }

    protected static void layoutWorldMap()
    {
        ScreenRenderer.enterWorldMap();
    }

    protected static void resetInfoPanel()
    {
        ScreenRenderer.resetInfoPanel();
    }

    protected static void updateLayoutRect()
    {
        ScreenRenderer.updateCharacterChart();
    }

    protected static void resetPanelState()
    {
        ScreenRenderer.resetPanelState();
    }

    protected static void setInputText(String s)
    {
        ScreenRenderer.setInputText(s);
    }

    protected static void buildMenu()
    {
        ScreenRenderer.buildMenu();
    }

    protected static void openDialog(int panel)
    {
        ScreenRenderer.openTalk(panel);
    }

    protected static void handleScreenTouch(int type, int first, int second, int third)
    {
        ScreenRenderer.handleChatComposeInput(first, second, third);
    }

    protected static void drawShadedPanel(int x, int y, int width, int height, int color, int ticks)
    {
        ScreenRenderer.drawShadedPanel(x, y, width, height, color, ticks);
    }

    protected static void drawGradient(int x, int y, int w, int h, int fromColor, int toColor)
    {
        ScreenRenderer.drawGradient(x, y, w, h, fromColor, toColor);
    }

    protected static void fillTiled(int imageId, int x, int y, int width, int height, int tileWidth, int tileHeight, int offsetX, int flags)
    {
        ScreenRenderer.fillTiled(5, 0, y, 240, 26, 86, offsetX, flags);
    }

    protected static void drawLabelButton(String label, int x, int y, int width, boolean center, int color, int background)
    {
        ScreenRenderer.drawLabelButton(label, x, y, 50, center ? 1 : 0, 16777215, 0);
    }

    /**
     * HUD helpers from here forward to HudRenderer. Several pass fixed values instead of some of
     * their parameters, so check the body before relying on an argument.
     */
    protected static void startHudTimer(int duration)
    {
        HudRenderer.startTimer(60000);
    }

    protected static boolean isHudTimedOut()
    {
        return HudRenderer.isTimerOver();
    }

    protected static void startHudWait(int duration)
    {
        HudRenderer.startWait(2);
    }

    protected static boolean isHudWaitOver()
    {
        return HudRenderer.isWaitOver();
    }

    protected static void drawHudImage(int id, int x, int y, int transform, int srcX, int srcY)
    {
        HudRenderer.drawSprite(id, x, y, transform, 0, 0);
    }

    protected static void drawHudSpriteFlipped(int id, int x, int y, int width, int height, int transform, int srcX, int srcY)
    {
        HudRenderer.drawSpriteArea(id, x, y, width, height, transform, srcX, srcY);
    }

    protected static void drawHudSprite(int id, int x, int y, int transform, int srcX, int srcY)
    {
        HudRenderer.drawSprite(id, x, y, transform, 0, 0);
    }

    protected static void drawHudSpriteAlpha(int id, int x, int y, int width, int height, int transform, int srcX, int srcY)
    {
        HudRenderer.drawSpriteAlpha(id, x, y, width, height, transform, srcX, srcY);
    }

    protected static void drawPicture(int id, int x, int y)
    {
        HudRenderer.drawObjectIcon(id, x, y);
    }

    protected static void drawCursor(int x, int y)
    {
        HudRenderer.drawCursor(x, y);
    }

    protected static void drawTileGrid(int x, int y)
    {
        HudRenderer.drawMirroredPanel(x, y);
    }

    /**
     * Packs the channels as (red << 16) | (green << 8) | blue through nested shifts. For example,
     * 255, 128, 0 gives 16744448. Channels are not masked, so each must be 0 to 255 or it spills
     * into the neighbouring field.
     */
    protected static final int packColorToInt(ColorTint color)
    {
        int red;
        int redShifted;
        int redGreen;
        int redGreenShifted;
        int rgb;
        return rgb = (redGreenShifted = (redGreen = (redShifted = (red = 0 | color.red) << 8) | color.green) << 8) | color.blue;
    }

    protected static final int packRgb(int r, int g, int b)
    {
        int red;
        int redShifted;
        int redGreen;
        int redGreenShifted;
        int rgb;
        // Same packing as packColorToInt from three plain ints; for example, 0, 0, 255 gives 255.
        // The intermediate locals only hold the partial results.
        return rgb = (redGreenShifted = (redGreen = (redShifted = (red = 0 | r) << 8) | g) << 8) | b;
    }

    protected static final ColorTint unpackColor(ColorTint outColor, int packed)
    {
        // Writes the three channels into outColor in place and returns the same object. For
        // example, 0x336699 gives 51, 102 and 153.
        setColorComponents(outColor, packed >> 16 & 0xFF, packed >> 8 & 0xFF, packed & 0xFF);
        return outColor;
    }

    protected static final int blendWithBackground(int color, int factor)
    {
        // Adds each channel of color to the matching channel of the fixed colour 3289650 and caps
        // every sum at 250, so a red total of 300 comes out as 250. The factor argument is not
        // used. Both inputs are unpacked into the shared sourceTint and targetTint objects, which
        // each call overwrites.
        ColorTint src = unpackColor(sourceTint, color);
        ColorTint dst = unpackColor(targetTint, 3289650);
        int red = src.red + dst.red;
        int green = src.green + dst.green;
        int blue = src.blue + dst.blue;
        return packRgb(red > 250 ? 250 : red, green > 250 ? 250 : green, blue > 250 ? 250 : blue);
    }

    // Linear interpolation from start towards end by percent (0-100)
    private static int interpolate(int start, int end, int percent)
    {
        // Integer division truncates toward zero. For example, start 10, end 0, percent 33 gives
        // 10 + (-330 / 100) = 10 - 3 = 7.
        return start + (end - start) * percent / 100;
    }

    /**
     * percent 0 returns fromColor's channels and 100 returns toColor's. For example, a red channel
     * going from 0 to 200 at 25 becomes 50. Values outside 0 to 100 extrapolate past the ends, and
     * sourceTint and targetTint are overwritten along the way.
     */
    protected static final int blendColors(int fromColor, int toColor, int percent)
    {
        ColorTint from = unpackColor(sourceTint, fromColor);
        ColorTint to = unpackColor(targetTint, toColor);
        return packRgb(interpolate(from.red, to.red, percent), interpolate(from.green, to.green, percent), interpolate(from.blue, to.blue, percent));
    }

    protected static void fillRect(int x, int y, int w, int h, int color)
    {
        ServiceLocator.getPainter().fillRect(x, y, w, h, color);
    }

    protected static void drawLine(int x1, int y1, int x2, int y2, int color)
    {
        ServiceLocator.getPainter().drawLine(x1, y1, x2, y2, color);
    }

    protected static void drawDoubleLine(int x1, int y1, int x2, int y2, int offset, int firstColor, int secondColor)
    {
        // The second line is the first one moved down by offset pixels in a second colour; the x
        // values are the same.
        drawLine(x1, y1, x2, y2, firstColor);
        drawLine(x1, y1 + offset, x2, y2 + offset, secondColor);
    }

    protected static final void drawRect(int x, int y, int width, int height, int color)
    {
        ServiceLocator.getPainter().drawRect(x, y, width, height, color);
    }

    protected static void drawHighlightBox(int x, int y, int width, int height, int gradientWidth, int first, int second, int third)
    {
        // The gradient covers only the first gradientWidth pixels, while the outline spans the
        // full width; the last three ints are not used.
        drawGradient(x, y, gradientWidth, height, 6745087, 102);
        drawRect(x, y, width, height, 16777215);
    }

    protected static final void drawFramedBox(int x, int y, int width, int height)
    {
        // Draws two nested outlines, the second inset by one pixel, then HUD sprite 33 at the four
        // corners, each with its own transform value and placed 14 or 10 pixels in from the right
        // and bottom edges.
        drawBox(x, y, width, height, packRgb(192, 182, 182));
        drawBox(x + 1, y + 1, width - 2, height - 2, packRgb(192, 182, 182));
        drawHudSprite(33, x, y, 0, 0, 0);
        drawHudSprite(33, x + width - 14, y, 256, 0, 0);
        drawHudSprite(33, x + width - 14, y + height - 10, 1024, 0, 0);
        drawHudSprite(33, x, y + height - 14, 1280, 0, 0);
    }

    protected static Rect newRect(int x, int y, int w, int h)
    {
        // Allocates a new Rect on every call, unlike setSharedRect, which reuses one object.
        Rect rect = new Rect(x, y, w, h);
        return rect;
    }

    protected static Rect setSharedRect(int x, int y, int width, int height)
    {
        // Every call returns the same sharedRect, so a Rect received from an earlier call changes
        // when this runs again; copy the values if they must last.
        setRect(sharedRect, x, y, width, height);
        return sharedRect;
    }

    protected static final int measureText(String s)
    {
        return ServiceLocator.getPainter().minTextWidth(s);
    }

    protected static final int getNativeFontHeight()
    {
        return ServiceLocator.getPainter().getSystemFontHeight();
    }

    protected static final void drawStringInRect(String s, int x, int y, Rect rect, int color, int anchor)
    {
        ServiceLocator.getPainter().drawText(s, x, y, rect, color, anchor);
    }

    protected static final void drawStringSimple(String s, int x, int y, Rect rect, int color)
    {
        // Draws with anchor 0, clipped to the given rect.
        drawStringClipped(s, x, y, rect, color, 0, 0);
    }

    protected static final void drawString(String s, int x, int y, int color)
    {
        // Clips to dialogClipRect, which covers the whole 240 by displayHeight view.
        drawStringClipped(s, x, y, dialogClipRect, color, 0, 0);
    }

    protected static void drawBoldString(String s, int x, int y, int color)
    {
        // Draws the same string twice, one pixel apart horizontally, which thickens the strokes.
        drawString(s, x, y, color);
        drawString(s, x + 1, y, color);
    }

    protected static void drawHighlightedString(String s, int x, int y, int color)
    {
        ServiceLocator.getPainter().drawStringRight(s, x, y, dialogClipRect, color, 0, 0);
    }

    protected static void drawHudStyledText(String text, int x, int y, Rect rect, int color, int style)
    {
        HudRenderer.drawShadowedText(text, x, y, rect, color, style);
    }

    protected static void drawHudPlainText(String text, int x, int y, int color, int style)
    {
        HudRenderer.drawPlainText(text, x, y, color, style);
    }

    protected static void drawHudCenteredText(String text, int x, int y, Rect rect, int color, int style)
    {
        HudRenderer.drawOutlinedTextLeft(text, x, 27, rect, 16777215, style);
    }

    protected static void drawHudOutlinedText(String s, int x, int y, Rect rect, int color, int style)
    {
        HudRenderer.drawOutlinedText(s, x, y, rect, 16777215, 0);
    }

    protected static void drawHudShadowedText(String s, int x, int y, int color, int style)
    {
        HudRenderer.drawPlainText(s, x, y, color, style);
    }

    protected static void drawHudCenteredLabel(String s, int x, int y, int color)
    {
        HudRenderer.drawCenteredLabel(s, x, y, color);
    }

    protected static void drawHudShadowText(String s, int x, int y, int color, int style)
    {
        HudRenderer.drawShadowText(s, x, y, color, 0);
    }

    protected static void drawHudDoubleText(String s, int x, int y, int color)
    {
        HudRenderer.drawDoubleText(s, x, y, color);
    }

    protected static void drawHudNumber(int value, int x, int y, int color)
    {
        HudRenderer.drawNumber(value, 71, y, color);
    }

    protected static void drawHudNumberPlain(int value, int x, int y, int color)
    {
        HudRenderer.drawNumberPlain(value, x, y, color);
    }

    protected static void drawHudNumberDouble(int value, int x, int y, int color)
    {
        HudRenderer.drawNumberDouble(value, 79, 27, 16777215);
    }

    protected static void drawHudDigits(int value, int digits, int x, int y)
    {
        HudRenderer.drawDigits(value, digits, x, y);
    }

    protected static int drawHudBoldText(String text, int colorIndex, int x, int y, Rect rect)
    {
        return HudRenderer.drawStyledTextWrapped(text, colorIndex, x, y, rect);
    }

    protected static void drawHudTextPlain(String text, int colorIndex, int x, int y, Rect rect)
    {
        HudRenderer.drawStyledTextPlain(text, colorIndex, x, y, rect);
    }

    protected static void drawWideBar(int x, int y, int h)
    {
        HudRenderer.drawWideBar(0, y, h);
    }

    protected static void drawSplitBar(int x, int y)
    {
        HudRenderer.drawSplitBar(0, y);
    }

    protected static void drawEdgeBars(int x, int y, int w)
    {
        HudRenderer.drawEdgeBars(x, y, w);
    }

    protected static void drawTitleBar(String titleKey, int delay)
    {
        HudRenderer.drawTitleBar(titleKey, delay);
    }

    protected static void drawRule(int y)
    {
        HudRenderer.drawRule(y);
    }

    protected static void drawTriplet(int x, int y, int w)
    {
        HudRenderer.drawTriplet(x, y, w);
    }

    protected static void drawProgressPips(int x, int y, int w)
    {
        HudRenderer.drawProgressPips(x, y, w);
    }

    protected static void drawLongBar(int x, int y)
    {
        HudRenderer.drawLongBar(x, y);
    }

    protected static void drawHudButton(String label, int x, int y, int w, int color, int background)
    {
        HudRenderer.drawButton(label, x, y, w, 16777215, 205889);
    }

    protected static void drawHudFrame(int x, int y, int w, int h, int color, boolean encode, int mode)
    {
        HudRenderer.drawFrame(x, y, w, 20, 13626103, false, 1);
    }

    protected static void drawLabelBox(String label, int x, int y, int minW, int minH, int color, int textColor, boolean invert)
    {
        HudRenderer.drawLabelBox(label, x, y, 0, 0, 15786098, 0, invert);
    }

    protected static void drawHudPanel(int x, int y, int w, int h, int color, boolean invert)
    {
        HudRenderer.drawPanel(x, y, w, h, color, invert);
    }

    protected static int clampValue(int base, int unused, int max, int delta)
    {
        // The second argument is not forwarded; HudRenderer clamps with base, max and delta.
        return HudRenderer.clampValue(base, max, delta);
    }

    protected static void beginTask(String title, String message, String detail, int code)
    {
        HudRenderer.openPrompt(title, message, detail, code);
    }

    protected static void handleTaskResult(int result)
    {
        HudRenderer.handlePromptAnswer(result);
    }

    protected static int digitCount(int value)
    {
        return HudRenderer.digitCount(value);
    }

    protected static FramePart getFramePart(int mode, int group, int frame, int unused)
    {
        return HudRenderer.getFramePart(9900007, group, frame);
    }

    protected static void drawModelPart(int baseId, int overlayId, int frameGroup, int frameIndex, int xform, int x, int y)
    {
        HudRenderer.drawModelPart(baseId, overlayId, frameGroup, frameIndex, xform, x, y);
    }

    protected static void drawModelFlat(int modelId, int pose, int frame, int xform, int x, int y, boolean anim)
    {
        HudRenderer.drawModelFlat(modelId, pose, frame, xform, x, y, anim);
    }

    protected static void drawModelIcon(int dataId, int x, int y, int flags)
    {
        HudRenderer.drawModelIcon(dataId, x, y, flags);
    }

    protected static int getFrameCount(int modelId, int pose)
    {
        return HudRenderer.getFrameCount(modelId, pose);
    }

    protected static void seedRandom()
    {
        // Reseeding from the clock makes later randomInt results differ between runs.
        random.setSeed(System.currentTimeMillis());
    }

    protected static int randomInt(int max)
    {
        // Returns 0 to max - 1; java.util.Random throws IllegalArgumentException when max is 0 or
        // less.
        return random.nextInt(max);
    }

    // Moves the position up to 'remain' grid steps along a straight line towards (tx, ty); true if already there
    protected static boolean stepTowards(Position position, int tx, int ty, int remain)
    {
        int sx = position.getX();
        int sy = position.getY();
        int sum = 0;
        if (sx == tx && sy == ty)
        {
            return true;
        }
        int dx;
        int dy;
        float adx;
        // Picks the longer axis; adx becomes the distance along it, and that distance is also the
        // number of loop steps.
        if (Math.abs(dx = tx - sx) >= Math.abs(dy = ty - sy))
        {
            int retVal;
            adx = Math.abs(retVal = tx - sx);
        }
        else
        {
            int retVal;
            adx = Math.abs(retVal = ty - sy);
        }
        if (adx < 1.0F)
        {
            return true;
        }
        // Along the longer axis the step is exactly +1 or -1 and the other axis moves by a
        // fraction, so every pass changes the rounded position and sum rises by one. remain is
        // therefore a plain step count, and a remain of 0 or less still moves one step.
        float xStep = (tx - sx) / adx;
        float yStep = (ty - sy) / adx;
        float curX = sx;
        float curY = sy;
        for (int s = 1; s <= adx; s++)
        {
            curX += xStep;
            curY += yStep;
            // The casts truncate toward zero, so on a negative shorter axis -0.5 becomes 0. For
            // example, from (0,0) toward (4,-2) the y values run 0, -1, -1, -2.
            int ix = (int)curX;
            int iy = (int)curY;
            if (sx != ix || sy != iy)
            {
                sx = ix;
                sy = iy;
                sum++;
            }
            // For example, moving from (0,0) toward (4,2) with remain 2 stops at (2,1) and returns
            // false. With remain 10 it reaches (4,2) and still returns false, because true comes
            // only when the call starts on the target.
            if (sum >= remain)
            {
                position.setX((int)curX);
                position.setY((int)curY);
                return false;
            }
        }
        position.setX((int)curX);
        position.setY((int)curY);
        return false;
    }

    protected static final boolean hasProfileKey(String key)
    {
        return ServiceLocator.getResources().hasFile(key);
    }

    protected static byte[] loadBytes(String prefix, int id, String ext, int unused)
    {
        // The last argument is not forwarded; HudRenderer loads by prefix, id and extension.
        return HudRenderer.loadBytes(prefix, id, ext);
    }

    protected static boolean rectContains(Rect rect, int x, int y)
    {
        return HudRenderer.rectContains(rect, x, y);
    }

    protected static boolean rectContainsOffset(Rect rect, int x, int y, int w, int h)
    {
        return HudRenderer.rectContainsOffset(rect, x, y, w, h);
    }

    protected static int rectOverlapMask(Rect first, Rect second)
    {
        return HudRenderer.rectOverlapMask(first, second);
    }

    protected static void resetModelIndex()
    {
        HudRenderer.resetModelIndex();
    }

    protected static boolean unloadModelById(int index)
    {
        return HudRenderer.unloadModelById(index);
    }

    protected static Model getModel(int id)
    {
        return HudRenderer.getModel(id);
    }

    protected static void clearModelCache()
    {
        HudRenderer.clearModelCache();
    }

    protected static int getModelAttribute(int id, int attribute)
    {
        // The attribute argument is not forwarded; 0 is passed in its place.
        return HudRenderer.getModelAttribute(id, 0);
    }

    protected static boolean unloadObject(int index)
    {
        return HudRenderer.unloadObject(index);
    }

    protected static Object getObject(int id, int w, int h)
    {
        return HudRenderer.getObject(id, w, h);
    }

    protected static void clearObjectCache()
    {
        HudRenderer.clearObjectCache();
    }

    /**
     * Battle objects created once; clearTeam, clearRuleSet and clearMessageList reset them in
     * place through resetSafely, which ignores null.
     */
    protected static Team mainTeam = new Team();
    protected static Team otherTeam = new Team();
    protected static RoundReport ruleSet = new RoundReport();
    protected static BattleResults messageList = new BattleResults();
    protected static int[] presetIds = new int[3];
    protected static int pendingChoice;
    protected static boolean animationDone;
    /**
     * The one-line helpers below are extra names over the methods above and the renderer classes;
     * each body is a single call or assignment, so behaviour and any fixed values come from the
     * method it calls.
     */
    protected static Effect createEffect(int type, int imageId, int pose, int xform, int x, int y) { return createSprite(type, imageId, pose, xform, x, y); }
    protected static void setEffectParam(Effect effect, int delay) { setSpriteDelay(effect, delay); }
    protected static int getSpriteHeight(int id, int type) { return getModelAttribute(id, type); }
    protected static void drawUnitSprite(int bodyId, int headId, int pose, int frame, int xform, int x, int y) { drawModelPart(bodyId, headId, pose, frame, xform, x, y); }
    protected static void drawSpriteAt(int id, int x, int y, int xform) { drawModelIcon(id, x, y, xform); }
    protected static Object loadIcon(int id, int w, int h) { return getObject(id, w, h); }
    protected static void drawScaledImage(Object image, int x, int y, int unused, int w, int h, int flags, int srcX, int srcY) { drawRegion(image, x, y, unused, w, h, flags, srcX, srcY); }
    protected static boolean hitTest(Rect rect, int x, int y) { return rectContains(rect, x, y); }
    protected static void fillBackdrop(int x, int y, int w, int h) { drawMapRect(x, y, w, h); }
    protected static void placeCamera(int x, int y, int yOffset) { centerMapView(x, y, yOffset); }
    protected static void drawWindow(int id, int x, int y, int flags, int a, int b) { drawHudImage(id, x, y, flags, a, b); }
    protected static void drawIconFrame(int id, int x, int y, int flags, int a, int b) { drawHudImage(id, x, y, flags, a, b); }
    protected static void drawSpriteRegion(int id, int x, int y, int w, int h, int flags, int srcX, int srcY) { drawHudSpriteFlipped(id, x, y, w, h, flags, srcX, srcY); }
    protected static void drawImageRegion(int id, int x, int y, int w, int h, int flags, int srcX, int srcY) { drawHudSpriteAlpha(id, x, y, w, h, flags, srcX, srcY); }
    /**
     * Forwards to fillTiled, which itself draws with fixed values in place of several of these
     * arguments.
     */
    protected static void drawSpriteTile(int id, int x, int y, int w, int h, int tileW, int unused, int offsetX, int flags) { fillTiled(id, x, y, w, h, tileW, unused, offsetX, flags); }
    protected static void drawOverlay(int x, int y, int h) { drawWideBar(x, y, h); }
    protected static void drawStrip(int x, int y, int flags) { drawTriplet(x, y, flags); }
    protected static void drawTopBorder(int y) { drawRule(y); }
    protected static void drawCorner(int x, int y) { drawTileGrid(x, y); }
    protected static void drawBackdropAt(int leftX, int rightX, int y) { drawEdgeBars(leftX, rightX, y); }
    protected static void drawBanner(String title, int y) { drawTitleBar(title, y); }
    protected static void fillBox(int x, int y, int w, int h, int color, int ticks) { drawShadedPanel(x, y, w, h, color, ticks); }
    protected static void drawIconBox(String s, int x, int y, Rect rect, int color, int outlineColor) { HudRenderer.drawOutlinedText(s, x, y, rect, color, outlineColor); }
    protected static void drawItemIcon(int element, int x, int y) { drawProgressPips(element, x, y); }
    protected static void drawBar(int x, int y, int w, int h, int color) { drawRect(x, y, w, h, color); }
    protected static void fillScreen(int r, int g, int b) { clearScreen(r, g, b); }
    protected static void drawLabelText(String s, int x, int y, int color, int shadowColor) { HudRenderer.drawShadowText(s, x, y, color, shadowColor); }
    protected static void drawLabelText(String s, int x, int y, int color) { drawHudCenteredLabel(s, x, y, color); }
    protected static void drawText(String s, int x, int y, int color, int shadowColor) { HudRenderer.drawPlainText(s, x, y, color, shadowColor); }
    /**
     * Forwards to handleScreenTabInput, which drops key and passes type, x and y to
     * ScreenRenderer.handleTabInput.
     */
    protected static void handlePointer(int key, int type, int x, int y) { handleScreenTabInput(key, type, x, y); }
    protected static void clearTeam(Team team) { resetSafely(team); }
    protected static void clearRuleSet(RoundReport rules) { resetSafely(rules); }
    protected static void clearMessageList(BattleResults list) { resetSafely(list); }
    protected static void clearPresets(int[] values) { clearInts(values); }
    /**
     * Changing the counter starts a new battle round through BattleScreen.startRound.
     */
    protected static void onCounterChanged() { startBattleTurn(); }

    protected static int loginType;
    /**
     * Same ten-argument path as sendCommand, including its 809 handling, the pending check and
     * recording for retry.
     */
    protected static int sendRequest(int command, int a, int b, int c, int d, int e, String s1, String s2, String s3, boolean isMenuAction) { return sendCommand(command, a, b, c, d, e, s1, s2, s3, isMenuAction); }
    protected static void drawScrollingStrip(int id, int x, int y, int w, int h, int tileWidth, int tileHeight, int offset, int flags) { fillTiled(id, x, y, w, h, tileWidth, tileHeight, offset, flags); }
    protected static void drawHeaderBar(int y) { drawRule(y); }
    protected static void drawFooterEdges(int leftX, int rightX, int y) { drawEdgeBars(leftX, rightX, y); }
    protected static void drawTitleString(String s, int x, int y, int color) { drawHudDoubleText(s, x, y, color); }
    protected static void drawCenteredString(String s, int x, int y, int color) { drawHudCenteredLabel(s, x, y, color); }
    protected static void drawStringAligned(String s, int x, int y, int color, int shadowColor) { drawHudShadowText(s, x, y, color, shadowColor); }
    protected static void drawWrappedString(String s, int x, int y, Rect rect, int color, int style) { drawStringInRect(s, x, y, rect, color, style); }
    protected static void drawWrappedString(String s, int x, int y, Rect rect, int color, int style, int unused) { drawStringClipped(s, x, y, rect, color, style, unused); }
    protected static void drawButton(int x, int y, int w, int h, int color, boolean invert) { drawHudPanel(x, y, w, h, color, invert); }
    protected static void drawThickRect(int x, int y, int w, int h, int color) { drawRect(x, y, w, h, color); }
    /**
     * Calls startHudTimer; the HUD timer is then polled with isHudTimedOut.
     */
    protected static void delay(int millis) { startHudTimer(millis); }

    protected static PageView pageView = new PageView();
    protected static int baseX;
    protected static int baseY;
    protected static int partyLeader;
    protected static int flashCounter;
    protected static boolean routeArrived;
    protected static int presetIndex;
    protected static boolean portalClosed;
    protected static int groupCount;
    protected static int waitCounter;
    protected static String selectedGroupName;
    protected static Actor[] npcs;
    protected static Action profileIcon = new Action();
    protected static int getState() { return getEngineState(); }
    protected static void setState(int state) { setEngineState(state); }
    protected static void setSubState(int phase) { setEnginePhase(phase); }
    protected static int toColor(int r, int g, int b) { return colorFromRgb(r, g, b); }
    protected static void closeOverlayKeepState() { resetLevel(); }
    protected static void resetGroupView() { resetPartyMembers(); }
    protected static void releaseGroup(ZoneList group) { resetSafely(group); }
    protected static void clearMessage() { releaseActionDialogInfo(); }
    /**
     * Resets every entry of layoutState.entries in place, skipping nulls.
     */
    protected static void clearDeviceStates() { resetAll(layoutState.entries); }
    protected static void clearItems(MessageSlot[] items) { resetAll(items); }
    protected static void resetBaseInfo() { stopHeroActions(); }
    protected static void applyBaseInfo(boolean arriving) { handleMapInput(arriving); }
    protected static void clearPanel(ScenePanel page) { resetSafely(page); }
    protected static void refreshNearbyActors() { updateActorPositions(); }
    protected static void refreshNpcs() { updateActors(); }
    /**
     * Only clears the dialogPending flag; nothing is redrawn or closed here.
     */
    protected static void clearNotice() { dialogPending = false; }
    /**
     * Looks up sprite 9900006 and resets it; if findSprite gives null, resetSafely just skips it.
     */
    protected static void clearTarget() { clearEffect(findSprite(9900006)); }
    protected static void startRouting() { MapScreen.walkToTarget(); }
    protected static void closeMenu() { tearDownLayout(); }
    protected static void showActorChange(int id, int x, int y) { spawnArrivalEffect(id, x, y); }
    protected static void clearParty() { resetPartyMembers(); }
    protected static void clearOutputs() { resetAll(recordSlots); }
    protected static void clearRelayGroup(TravelGroup group) { resetSafely(group); }
    /**
     * Moves the engine to phase 4 through setEnginePhase rather than opening anything directly.
     */
    protected static void openNpcTalk() { setEnginePhase(4); }
    protected static void refreshNpcTalk() { renderScreen(); }
    protected static void clearPageView(PageView page) { resetSafely(page); }
    protected static void beginDownloads() { startDownloads(); }
    protected static void applyIcon(Action action, boolean menu) { dispatchMenuItem(action, menu); }
    protected static void releaseArmingPage(AttributePage page) { resetSafely(page); }
    protected static void showArmingPage() { resetStats(); }
    protected static void releaseArmingSetPage() { releaseEquipMenu(); }
    protected static void showArmingSetPage() { resetSecondarySelection(); }
    protected static void releaseSystemConfig() { releaseCharacterInfo(); }
    /**
     * Calls ScreenRenderer directly, with the same result as resetScreenSelection.
     */
    protected static void showSystemConfig() { ScreenRenderer.resetProfilePanel(); }
    protected static void refreshSystemConfig() { updateLayoutRect(); }
    protected static void resetPlayerView() { cancelMapAction(); }
    protected static void refreshStatus() { renderMapHud(); }

    protected static void drawText(String s, int x, int y, Rect rect, int color) { drawStringSimple(s, x, y, rect, color); }
    protected static void drawText(String s, int x, int y, int color) { drawString(s, x, y, color); }
    protected static void drawText(String s, int x, int y, Rect rect, int color, int style, int unused) { drawStringClipped(s, x, y, rect, color, style, unused); }
    protected static void drawImage(Object image, int x, int y, int unused, int w, int h, int flags, int srcX, int srcY) { drawRegion(image, x, y, unused, w, h, flags, srcX, srcY); }
    protected static void drawImageBlend(Object image, int x, int y, int unused, int w, int h, int flags, int srcX, int srcY) { drawImagePart(image, x, y, unused, w, h, flags, srcX, srcY); }

    /**
     * Resets a single effect; a null effect is skipped.
     */
    protected static void clearEffect(Effect effect) { resetSafely(effect); }
    protected static void clearEffects(Effect[] effects) { resetAll(effects); }
    protected static void drawSprite(int id, int pose, int frame, int xform, int x, int y, boolean anim) { drawModelFlat(id, pose, frame, xform, x, y, anim); }
    protected static void drawSprite(int bodyId, int headId, int pose, int frame, int xform, int x, int y) { drawModelPart(bodyId, headId, pose, frame, xform, x, y); }

    protected static int selected;
    protected static int cursor;
    protected static int nameScroll;
    protected static boolean screenDrawn;
    protected static String secondaryText;
    protected static void drawNumber(int value, int x, int y, int color) { HudRenderer.drawNumber(value, x, y, color); }
    protected static void changeScreen(int a0) { setEngineState(a0); }
    protected static void clearHitAreas(Resettable[] a0) { resetAll(a0); }
    protected static int colorValue(ColorTint a0) { return packColorToInt(a0); }
    protected static boolean containsPoint(Rect a0, int a1, int a2) { return rectContains(a0, a1, a2); }
    protected static int dispatchCommandArgs(int a0, int a1, int a2, int a3, int a4, int a5, boolean a6) { return sendCommandArgs(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawAnimation(int a0, int a1, int a2, int a3, int a4, int a5, boolean a6) { drawModelFlat(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawAvatar(int a0, int a1, int a2) { drawPicture(a0, a1, a2); }
    protected static void drawBadge(int a0, int a1, int a2) { drawPicture(a0, a1, a2); }
    protected static void drawBadge(int a0, int a1, int a2, int a3) { drawModelIcon(a0, a1, a2, a3); }
    protected static void drawBanner(int a0, int a1, int a2) { drawTriplet(a0, a1, a2); }
    protected static void drawBar(int a0, int a1, int a2, int a3, int a4, int a5, int a6) { drawDoubleLine(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawBlendLine(int a0, int a1, int a2, int a3, int a4, int a5, int a6) { drawDoubleLine(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawBorder(int a0, int a1, int a2, int a3, int a4) { drawRect(a0, a1, a2, a3, a4); }
    protected static void drawButton(String a0, int a1, int a2, int a3, int a4, int a5) { drawHudButton(a0, a1, a2, a3, a4, a5); }
    protected static void drawCenteredClippedText(String a0, int a1, int a2, Rect a3, int a4, int a5) { drawHudOutlinedText(a0, a1, a2, a3, a4, a5); }
    protected static void drawCenteredInt(int a0, int a1, int a2, int a3) { drawHudNumberDouble(a0, a1, a2, a3); }
    protected static void drawCenteredLabel(String a0, int a1) { drawTitleBar(a0, a1); }
    protected static void drawCenteredText(String a0, int a1, int a2, int a3) { drawHudCenteredLabel(a0, a1, a2, a3); }
    protected static void drawClippedText(String a0, int a1, int a2, Rect a3, int a4) { drawStringSimple(a0, a1, a2, a3, a4); }
    protected static void drawDialogFrame(int a0, int a1) { drawLongBar(a0, a1); }
    protected static void drawDirectionPad(int a0, int a1) { drawTileGrid(a0, a1); }
    protected static void drawDivider(int a0, int a1, int a2) { drawWideBar(a0, a1, a2); }
    protected static void drawEdge(int a0, int a1, int a2) { drawEdgeBars(a0, a1, a2); }
    protected static void drawEdgeLine(int a0, int a1, int a2, int a3, int a4, int a5, int a6) { drawDoubleLine(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawEntryText(String a0, int a1, int a2, int a3, int a4) { drawHudPlainText(a0, a1, a2, a3, a4); }
    protected static void drawFrame(int a0, int a1, int a2, int a3) { drawFramedBox(a0, a1, a2, a3); }
    protected static void drawFrameBox(int a0, int a1, int a2, int a3, int a4, boolean a5) { drawHudPanel(a0, a1, a2, a3, a4, a5); }
    protected static void drawFrameColor(int a0, int a1, int a2, int a3, int a4) { drawRect(a0, a1, a2, a3, a4); }
    protected static void drawFrameRect(int a0, int a1, int a2, int a3, int a4) { drawRect(a0, a1, a2, a3, a4); }
    protected static void drawGradientLine(int a0, int a1, int a2, int a3, int a4, int a5, int a6) { drawDoubleLine(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawHeader(String a0, int a1) { drawTitleBar(a0, a1); }
    protected static void drawHighlightBar(int a0, int a1, int a2, int a3, int a4, int a5, int a6) { drawDoubleLine(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawHighlightText(String a0, int a1, int a2, int a3) { drawHighlightedString(a0, a1, a2, a3); }
    protected static void drawIcon(int a0, int a1, int a2) { drawPicture(a0, a1, a2); }
    protected static void drawIcon(int a0, int a1, int a2, int a3) { drawModelIcon(a0, a1, a2, a3); }
    protected static void drawIcon(int a0, int a1, int a2, int a3, int a4, int a5) { drawHudImage(a0, a1, a2, a3, a4, a5); }
    protected static void drawImage(int a0, int a1, int a2, int a3, int a4, int a5) { drawHudSprite(a0, a1, a2, a3, a4, a5); }
    protected static void drawImageRegion(Object a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8) { drawRegion(a0, a1, a2, a3, a4, a5, a6, a7, a8); }
    protected static void drawInt(int a0, int a1, int a2, int a3) { drawHudNumberPlain(a0, a1, a2, a3); }
    protected static void drawIntAt(int a0, int a1, int a2, int a3) { drawHudNumberPlain(a0, a1, a2, a3); }
    protected static void drawLabel(String a0, int a1, int a2, int a3, int a4) { drawHudPlainText(a0, a1, a2, a3, a4); }
    protected static void drawLine(int a0, int a1, int a2, int a3, int a4, int a5, int a6) { drawDoubleLine(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawOutline(int a0, int a1, int a2, int a3, int a4) { drawRect(a0, a1, a2, a3, a4); }
    protected static void drawOutlinedText(String a0, int a1, int a2, int a3, int a4) { drawHudShadowedText(a0, a1, a2, a3, a4); }
    protected static void drawOutlinedText(String a0, int a1, int a2, Rect a3, int a4, int a5) { drawHudCenteredText(a0, a1, a2, a3, a4, a5); }
    protected static void drawOverlayImage(int a0, int a1, int a2, int a3, int a4, int a5) { drawHudImage(a0, a1, a2, a3, a4, a5); }
    protected static void drawPortrait(int a0, int a1, int a2) { drawPicture(a0, a1, a2); }
    protected static void drawPortrait(int a0, int a1, int a2, int a3) { drawModelIcon(a0, a1, a2, a3); }
    protected static void drawPrompt(String a0, int a1, int a2, int a3, int a4, int a5) { drawHudButton(a0, a1, a2, a3, a4, a5); }
    protected static void drawRegion(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { drawHudSpriteFlipped(a0, a1, a2, a3, a4, a5, a6, a7); }
    protected static void drawShadowLine(int a0, int a1, int a2) { drawWideBar(a0, a1, a2); }
    protected static void drawShadowText(String a0, int a1, int a2, int a3, int a4) { drawHudShadowText(a0, a1, a2, a3, a4); }
    protected static void drawSideBar(int a0, int a1, int a2) { drawEdgeBars(a0, a1, a2); }
    protected static void drawSlidingPanel(int a0, int a1) { drawTileGrid(a0, a1); }
    protected static void drawSlotValue(int a0, int a1, int a2, int a3) { drawHudNumber(a0, a1, a2, a3); }
    protected static void drawSprite(int a0, int a1, int a2, int a3) { drawModelIcon(a0, a1, a2, a3); }
    protected static void drawSprite(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { drawHudSpriteFlipped(a0, a1, a2, a3, a4, a5, a6, a7); }
    protected static void drawSpriteAt(int a0, int a1, int a2, int a3, int a4, int a5) { drawHudImage(a0, a1, a2, a3, a4, a5); }
    protected static void drawSpriteStrip(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { drawHudSpriteFlipped(a0, a1, a2, a3, a4, a5, a6, a7); }
    protected static void drawStatValue(int a0, int a1, int a2, int a3) { drawHudNumberPlain(a0, a1, a2, a3); }
    protected static void drawStringBox(String a0, int a1, int a2, int a3, Rect a4) { drawHudTextPlain(a0, a1, a2, a3, a4); }
    protected static void drawStringClipped(String a0, int a1, int a2, Rect a3, int a4) { drawStringSimple(a0, a1, a2, a3, a4); }
    protected static void drawStringWithFont(String a0, int a1, int a2, Rect a3, int a4) { drawStringSimple(a0, a1, a2, a3, a4); }
    protected static void drawStrip(int a0, int a1) { drawSplitBar(a0, a1); }
    protected static void drawStyledText(String a0, int a1, int a2, int a3, Rect a4) { drawHudTextPlain(a0, a1, a2, a3, a4); }
    protected static void drawStyledText(String a0, int a1, int a2, Rect a3, int a4, int a5, int a6) { drawStringClipped(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawTabStrip(int a0, int a1) { drawSplitBar(a0, a1); }
    protected static void drawTextAt(String a0, int a1, int a2, int a3, int a4) { drawHudShadowText(a0, a1, a2, a3, a4); }
    protected static void drawTextBlock(String a0, int a1, int a2, Rect a3, int a4, int a5, int a6) { drawStringClipped(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawTextCentered(String a0, int a1, int a2, int a3) { drawHudCenteredLabel(a0, a1, a2, a3); }
    protected static void drawTextEx(String a0, int a1, int a2, int a3, int a4) { drawHudShadowedText(a0, a1, a2, a3, a4); }
    protected static void drawTextInRect(String a0, int a1, int a2, Rect a3, int a4) { drawStringSimple(a0, a1, a2, a3, a4); }
    protected static void drawTexture(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { drawHudSpriteAlpha(a0, a1, a2, a3, a4, a5, a6, a7); }
    protected static void drawTile(int a0, int a1, int a2, int a3, int a4, int a5) { drawHudImage(a0, a1, a2, a3, a4, a5); }
    protected static void drawTileBlock(int a0, int a1, int a2, int a3, int a4, int a5) { drawHudImage(a0, a1, a2, a3, a4, a5); }
    protected static void drawTitle(String a0, int a1) { drawTitleBar(a0, a1); }
    protected static void drawToggle(int a0, int a1, int a2, int a3, int a4, int a5, boolean a6) { drawModelFlat(a0, a1, a2, a3, a4, a5, a6); }
    protected static void drawValue(String a0, int a1, int a2, int a3) { drawHudCenteredLabel(a0, a1, a2, a3); }
    protected static void drawValueAt(int a0, int a1, int a2, int a3) { drawHudNumberDouble(a0, a1, a2, a3); }
    protected static void drawWideTextInRect(String a0, int a1, int a2, Rect a3, int a4, int a5) { drawStringInRect(a0, a1, a2, a3, a4, a5); }
    protected static void drawWrappedText(String a0, int a1, int a2, Rect a3, int a4, int a5, int a6) { drawStringClipped(a0, a1, a2, a3, a4, a5, a6); }
    protected static void fillBand(int a0, int a1, int a2) { drawWideBar(a0, a1, a2); }
    /**
     * Fills only the first %d in a0 with a1.
     */
    protected static String format(String a0, int a1) { return formatInt(a0, a1); }
    protected static Object getScaledPortrait(int a0, int a1, int a2) { return getObject(a0, a1, a2); }
    protected static int getScreenMode() { return getEngineState(); }
    protected static String getText(int a0) { return getStringResource(a0); }
    protected static int getWideLineHeight() { return getNativeFontHeight(); }
    protected static void goToScreen(int a0) { setEnginePhase(a0); }
    protected static boolean inRect(Rect a0, int a1, int a2) { return rectContains(a0, a1, a2); }
    /**
     * Overload with the message-box arguments; openDialog(int) with one argument opens a talk
     * panel instead.
     */
    protected static void openDialog(String a0, String a1, int a2, int a3, int a4, int a5, int a6, int a7) { openMessageBox(a0, a1, a2, a3, a4, a5, a6, a7); }
    protected static int openEntry(int a0, int a1, int a2, int a3, int a4, int a5, boolean a6) { return sendCommandArgs(a0, a1, a2, a3, a4, a5, a6); }
    protected static void pushScreen(int a0) { setEngineState(a0); }
    protected static void restoreArea(int a0, int a1, int a2, int a3, int a4) { fillRect(a0, a1, a2, a3, a4); }
    protected static int rgb(int a0, int a1, int a2) { return packRgb(a0, a1, a2); }
    protected static int runAction(Action a0, boolean a1) { return dispatchMenuItem(a0, a1); }
    /**
     * Seven-argument overload: sends the command with three empty text arguments, unlike the
     * ten-argument sendCommand it sits beside.
     */
    protected static int sendCommand(int a0, int a1, int a2, int a3, int a4, int a5, boolean a6) { return sendCommandArgs(a0, a1, a2, a3, a4, a5, a6); }
    protected static int sendLogin(int a0, int a1, int a2, int a3, int a4, int a5, String a6, String a7, String a8, boolean a9) { return sendCommand(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9); }
    protected static int sendRequest(int a0, int a1, int a2, int a3, int a4, int a5, boolean a6) { return sendCommandArgs(a0, a1, a2, a3, a4, a5, a6); }
    /**
     * Unlike setClip with four ints, this only rewrites the Rect's fields and does not change the
     * painter's clip.
     */
    protected static void setClip(Rect a0, int a1, int a2, int a3, int a4) { setRect(a0, a1, a2, a3, a4); }
    protected static void setDefaultColor(int a0, int a1, int a2) { setColor(a0, a1, a2); }
    protected static void setMenuCommand(int a0) { handleMenuCommand(a0); }
    protected static void setPenColor(ColorTint a0, int a1, int a2, int a3) { setColorComponents(a0, a1, a2, a3); }
    protected static void setRgb(ColorTint a0, int a1, int a2, int a3) { setColorComponents(a0, a1, a2, a3); }
    protected static int textLength(String a0) { return safeLength(a0); }
    protected static int wideStringWidth(String a0) { return measureText(a0); }

    protected static ScenePanel scene = new ScenePanel();
    protected static int actorCount;
    protected static int screenMode;
    protected static int respawnId;
    protected static boolean sceneReceived;
    protected static boolean menuActive;
    protected static boolean menuFlag;
    protected static boolean hasPendingInit;
    protected static boolean trackingActive;
    protected static int trackX;
    protected static int trackY;
    protected static int popupMode;
    protected static int popupArg;
    protected static String noticeText;
    protected static int noticeMode;
    protected static boolean hasNoticeText;
    protected static int noticeId;
    protected static int alertAnimId;
    protected static boolean dialogPending;
    protected static int tileCols;
    protected static int tileRows;
    protected static boolean dialogOpen;
    protected static Effect spawnEffect(int type, int imageId, int pose, int xform, int x, int y) { return createSprite(type, imageId, pose, xform, x, y); }
    protected static void playEffect(Effect effect, int repeatCount, boolean removeOnDone) { addSprite(effect, repeatCount, removeOnDone); }
    protected static Effect getEffect(int type) { return findSprite(type); }
    protected static void attachEffect(Effect effect, Actor actor, Fighter program, int trackingMode) { SpriteManager.setTracking(effect, actor, program, trackingMode); }
    protected static void setLayer(int layer) { updateSprites(layer); }
    protected static void drawSpriteFrame(int id, int pose, int frame, int xform, int x, int y, boolean anim) { drawModelFlat(id, pose, frame, xform, x, y, anim); }
    protected static Model getItemData(int id) { return getModel(id); }
    protected static int getFrameHeight(int id, int type) { return getModelAttribute(id, type); }
    protected static int getItemCount(int id, int pose) { return getFrameCount(id, pose); }
    protected static FramePart getFrameInfo(int id, int pose, int frame, int unused) { return HudRenderer.getFramePart(id, pose, frame); }
    protected static Object loadImage(int id, int w, int h) { return getObject(id, w, h); }
    protected static Object decodeImage(byte[] data, int offset, int length) { return decodeResource(data, offset, length); }
    protected static boolean releaseSprite(int id) { return unloadModelById(id); }
    protected static void resetGraphics() { clearModelCache(); }
    protected static void flushCaches() { flushImageCache(); }
    /**
     * Asks DownloadScreen whether the named downloaded file exists.
     */
    protected static boolean fileExists(String name, int id, String ext) { return downloadFileExists(name, id, ext); }
    protected static void releaseSlots(Resettable[] slots) { resetAll(slots); }
    protected static void releaseActors(Resettable[] actors) { resetAll(actors); }
    protected static void releaseMovers(Resettable[] movers) { resetAll(movers); }
    protected static void resetPoints(Resettable[] points) { resetAll(points); }
    protected static void releaseMover(Resettable mover) { resetSafely(mover); }
    protected static void releaseMap(Resettable map) { resetSafely(map); }
    protected static void releaseScene(Resettable scene) { resetSafely(scene); }
    protected static void computePath(Mover mover) { autoRoute(mover); }
    /**
     * moveActorToward, moveItemToward and movePointToward all run the same stepTowards logic, with
     * the same return rule.
     */
    protected static boolean moveActorToward(Position p, int x, int y, int steps) { return stepTowards(p, x, y, steps); }
    protected static boolean moveItemToward(Position p, int x, int y, int steps) { return stepTowards(p, x, y, steps); }
    protected static boolean movePointToward(Position p, int x, int y, int steps) { return stepTowards(p, x, y, steps); }
    protected static int rectOverlapCode(Rect first, Rect second) { return rectOverlapMask(first, second); }
    protected static boolean hitTestRect(Rect rect, int x, int y) { return rectContains(rect, x, y); }
    /**
     * Hands back the shared sharedRect, so the result is overwritten by the next getRect or
     * setSharedRect call.
     */
    protected static Rect getRect(int x, int y, int width, int height) { return setSharedRect(x, y, width, height); }
    protected static int textWidthOf(String s) { return stringWidthOf(s); }
    protected static int getScreenState() { return getEngineState(); }
    protected static void setScreen(int state) { setEngineState(state); }
    protected static int sendEvent(int command, int a, int b, int c, int d, int e, boolean isMenuAction) { return sendCommandArgs(command, a, b, c, d, e, isMenuAction); }
    /**
     * Sends the command with all arguments zero through dispatchCommand.
     */
    protected static int sendPacket(int command, boolean isMenuAction) { return dispatchCommand(command, isMenuAction); }
    protected static void handleDialogResult(int result) { onMapStateChange(result); }
    protected static void setOpponentName(String name) { setBattleMessage(name); }
    protected static void drawLabel(String s, int x, int y, Rect rect, int color, int outlineColor) { HudRenderer.drawOutlinedText(s, x, y, rect, color, outlineColor); }
    protected static void drawPanelImage(int id, int x, int y, int w, int h, int flags, int srcX, int srcY) { HudRenderer.drawSpriteArea(id, x, y, w, h, flags, srcX, srcY); }
    protected static void drawTileImage(Object image, int x, int y, int unused, int w, int h, int flags, int srcX, int srcY) { drawRegion(image, x, y, unused, w, h, flags, srcX, srcY); }
    protected static void drawPixelColor(int x, int y, int color) { fillRect(x, y, 1, 1, color); }
    protected static void drawRectOutline(int x, int y, int w, int h, int color) { drawRect(x, y, w, h, color); }
    protected static void drawProgressBar(int x, int y, int w, int h, int fill, int first, int second, int third) { drawHighlightBox(x, y, w, h, fill, first, second, third); }
    protected static void drawCenteredText(String s, int x, int y, int color, int shadowColor) { HudRenderer.drawShadowText(s, x, y, color, shadowColor); }
    protected static void drawTitle(String s, int x, int y, int color) { drawHudCenteredLabel(s, x, y, color); }
    protected static void drawStyledLabel(String s, int colorIndex, int x, int y, Rect rect) { drawHudTextPlain(s, colorIndex, x, y, rect); }

    protected static int loadStep = 0;
    /**
     * Overload with an int: fills the first %d, not %s, unlike formatOne(String, String).
     */
    protected static String formatOne(String format, int i) { return formatInt(format, i); }
    protected static void resetState() { resetFlags(); }
    protected static String titleText;
    protected static int choiceTop;
    protected static int toggleState;
    protected static int arrowState;
    protected static int layoutStage;
    protected static int variant;
    protected static Fighter selectedProgram;
    protected static Ticker ticker = new Ticker();
    protected static ScreenEffect effect = new ScreenEffect();
    protected static void drawHeader(int x, int y) { drawSplitBar(x, y); }
    protected static void drawNumberAt(int value, int x, int y) { drawHudDigits(value, x, y, 0); }
    protected static void drawPanelTitle(int x, int y) { drawTileGrid(x, y); }

    /**
     * release(Resettable) resets one object and release(Resettable[]) resets each non-null
     * element; both ignore null.
     */
    protected static void release(Resettable resettable) { resetSafely(resettable); }
    protected static void release(Resettable[] array) { resetAll(array); }
    /**
     * Same as setBounds, so x ends up in the Action's id field and becomes the command id when the
     * Action is sent.
     */
    protected static void setAction(Action action, int x, int y, int width, int height, int rowCount, int colCount) { setBounds(action, x, y, width, height, rowCount, colCount); }
    protected static void clearArea(int x, int y, int w, int h, int color) { fillRect(x, y, w, h, color); }
    /**
     * The update* methods that follow each redraw one screen by calling the drawing or rendering
     * helper it is paired with.
     */
    protected static void repaintAll() { renderIdle(); }
    protected static void updateTitle() { showTitle(); }
    protected static void updateMainMenu() { drawMainMenuScreen(); }
    protected static void updateZoneList() { drawZoneList(); }
    protected static void updateCreateRole() { drawCreateRole(); }
    protected static void updateSelectRole() { drawSelectRole(); }
    protected static void updateMapFade() { drawFade(); }
    protected static void updateCloudTravel() { drawCloudTravel(); }
    protected static void updateOverlay() { drawItemGrid(); }
    protected static void updatePhase() { renderScreen(); }
    protected static void updateMapLoading() { drawLoading(); }
    protected static void updateBattleScreen() { renderBattle(); }
    protected static void updateAttributePoints() { drawAttributePoints(); }
    protected static void updateEquipment() { drawEquipment(); }
    protected static void updateCharacterInfo() { drawCharacterInfo(); }
    protected static void updateServerPage() { updateLayoutState(); }
    protected static void updateMapInstaller() { drawDownloadScreen(); }
    protected static void updateDownloading() { drawDownloadPage(); }
    /**
     * Download waiting reuses the HUD wait started by startDownloadWait through startHudWait.
     */
    protected static boolean isDownloadWaitOver() { return isHudWaitOver(); }
    protected static void updateWorldMap() { drawWorld(); }
    protected static void updateChatCompose() { drawChatCompose(); }
    protected static void updatePopupMenu() { ScreenRenderer.drawPopupList(); }
    protected static void updateActionDialog() { drawDialog(); }
    protected static void updateDialog() { drawDialogButtons(); }
    /**
     * The input aliases pass key where the inner method expects its type slot. For the title
     * screen only key reaches ScreenRenderer.handleCommandKey. The game and battle handlers pass
     * all four values on, in order. The other ScreenRenderer and download handlers drop key and
     * forward type, x and y. The server page handler also drops key.
     */
    protected static void handleTitleInput(int key, int type, int x, int y) { handleCommandKey(key, type, x, y); }
    protected static void handleMainMenuInput(int key, int type, int x, int y) { handleMenuInput(key, type, x, y); }
    protected static void handleZoneListInput(int key, int type, int x, int y) { handleListInput(key, type, x, y); }
    protected static void handleCreateRoleInput(int key, int type, int x, int y) { handleGridInput(key, type, x, y); }
    protected static void handleSelectRoleInput(int key, int type, int x, int y) { handleSliderInput(key, type, x, y); }
    protected static void handleOverlayInput(int key, int type, int x, int y) { handleInventoryInput(key, type, x, y); }
    protected static void handleGameInput(int key, int type, int x, int y) { onMapTouch(key, type, x, y); }
    protected static void handlePhaseInput(int key, int type, int x, int y) { handleScreenInput(key, type, x, y); }
    protected static void handleBattleScreenInput(int key, int type, int x, int y) { handleBattlePointer(key, type, x, y); }
    protected static void handleEquipmentInput(int key, int type, int x, int y) { handleArmingEvent(key, type, x, y); }
    protected static void handleCharacterInfoInput(int key, int type, int x, int y) { handlePageEvent(key, type, x, y); }
    protected static void handleServerPageInput(int key, int type, int x, int y) { handleLayoutInput(key, type, x, y); }
    protected static void handleMapInstallerInput(int key, int type, int x, int y) { handleDownloadTouch(key, type, x, y); }
    protected static void handleChatComposeInput(int key, int type, int x, int y) { handleScreenTouch(key, type, x, y); }
    protected static void enterCloudTravel() { initMapMenu(); }
    protected static void enterGame() { enterMap(); }
    /**
     * Entering the battle screen resets the battle through BattleScreen.resetBattle.
     */
    protected static void enterBattleScreen() { resetBattle(); }
    protected static void onBattleDialogClosed() { tickBattle(); }
    protected static void enterServerPage() { initLayout(); }
    protected static void enterMapInstaller() { resetDownload(); }
    /**
     * Entering the downloading screen starts the download run.
     */
    protected static void enterDownloading() { startDownloads(); }
    protected static void startDownloadWait(int ticks) { startHudWait(ticks); }
    protected static void pauseGame() { stopHeroActions(); }
    protected static void openMenuPhase() { resetList(); }
    protected static void openStatusPhase() { resetScreenMenu(); }
    protected static void openNearbyPhase() { countTabItems(); }
    protected static void openChatPhase() { resetPanel(); }
    /**
     * resetGameView and refreshGameView reuse cancelMapAction and renderMapHud; the boolean
     * renderMapHud returns is ignored.
     */
    protected static void resetGameView() { cancelMapAction(); }
    protected static void refreshGameView() { renderMapHud(); }
    protected static void clearDialogState() { resetDialogState(); }
    protected static void submitServerPageText(String text) { applyLayoutInput(text); }
    protected static void submitChatComposeText(String text) { setInputText(text); }
    protected static void answerPrompt(int result) { handleTaskResult(result); }
    /**
     * Replays the last recorded request through retryLastCommand and ignores the returned resend
     * count.
     */
    protected static void applyCode() { retryLastCommand(); }
}
