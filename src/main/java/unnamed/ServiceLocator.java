/*
 * Holds the objects the host installs (server link, resources, painter, device listener) in static
 * fields that other code fetches, and forwards host calls into the engine. tick runs
 * PacketParser.parsePacket before Engine.update on each call. submitText stores the text before
 * raising input event 6, so a handler reading getSubmittedText sees the new value.
 */
package unnamed;

public class ServiceLocator {
   private static ServerLink serverLink = null;
   private static Resources resources = null;
   private static Painter painter = null;
   private static Listener device = null;
   /**
    * Starts empty and only submitText changes it; cancelText leaves the previous text in place.
    */
   private static String submittedText = "";

   public static final void setScreenHeight(int screenHeight, int versionCode) {
      GameScreen.setViewSize(screenHeight, 101);
   }

   public static final void startSession() {
      Engine.initScreen();
   }

   public static final void resume() {
      Engine.resetPlayState();
   }

   public static final void tick() {
      PacketParser.parsePacket();
      Engine.update();
   }

   /**
    * The first argument is replaced by 0 before forwarding, while submitText and cancelText pass
    * -1 in that position.
    */
   public static final void postInput(int unused, int eventType, int x, int y) {
      Engine.onInputEvent(0, eventType, x, y);
   }

   public static final void setServerLink(ServerLink link) {
      serverLink = link;
   }

   public static final ServerLink getServerLink() {
      return serverLink;
   }

   public static final void downloadEnded(String fileName) {
      DownloadScreen.markIdle();
   }

   public static final void setResources(Resources res) {
      resources = res;
   }

   public static final Resources getResources() {
      return resources;
   }

   public static final void setPainter(Painter s) {
      painter = s;
   }

   public static final Painter getPainter() {
      return painter;
   }

   public static final void setDevice(Listener view) {
      device = view;
   }

   public static final Listener getDevice() {
      return device;
   }

   /**
    * Stores the text, then raises engine event (-1, 6, 0, -1); cancelText raises the same event
    * with 1.
    */
   public static final void submitText(String text) {
      submittedText = text;
      Engine.onInputEvent(-1, 6, 0, -1);
   }

   public static final String getSubmittedText() {
      return submittedText;
   }

   public static final void cancelText() {
      Engine.onInputEvent(-1, 6, 1, -1);
   }
}
