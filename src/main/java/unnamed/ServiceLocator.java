package unnamed;

/**
 * Static registry of shared services. Each getter returns null until its setter has been called.
 */
public class ServiceLocator {
   private static ServerLink primaryListener = null;
   private static Resources profileSettings = null;
   private static Painter storage = null;
   private static Listener connection = null;
   private static String statusText = "";

   public static final void sendEvent(int eventCode, int payload) {
      GameScreen.setViewSize(eventCode, 101);
   }

   public static final void startSession() {
      Engine.initScreen();
   }

   public static final void stopSession() {
      Engine.resetPlayState();
   }

   public static final void shutdown() {
      PacketParser.startTimer();
      Engine.update();
   }

   public static final void sendPacket(int connectionId, int length, int packetType, int payloadId) {
      Engine.onInputEvent(0, length, packetType, payloadId);
   }

   public static final void setPrimaryListener(ServerLink listener) {
      primaryListener = listener;
   }

   public static final ServerLink getPrimaryListener() {
      return primaryListener;
   }

   public static final void resetInput(String filename) {
      DownloadScreen.markIdle();
   }

   public static final void setProfileSettings(Resources settings) {
      profileSettings = settings;
   }

   public static final Resources getProfileSettings() {
      return profileSettings;
   }

   public static final void setStorage(Painter s) {
      storage = s;
   }

   public static final Painter getStorage() {
      return storage;
   }

   public static final void setConnection(Listener conn) {
      connection = conn;
   }

   public static final Listener getConnection() {
      return connection;
   }

   /**
    * Stores the text, then raises engine event (-1, 6, 0, -1); notifyReady raises the same event
    * with 1.
    */
   public static final void setStatus(String status) {
      statusText = status;
      Engine.onInputEvent(-1, 6, 0, -1);
   }

   public static final String getStatus() {
      return statusText;
   }

   public static final void notifyReady() {
      Engine.onInputEvent(-1, 6, 1, -1);
   }
}
