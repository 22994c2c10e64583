/*
 * The interface the screens call in place of the network. sendCommand takes a command id, five
 * ints, three strings and an urgent flag and returns an int; reset, clear and disconnect are
 * separate calls.
 */
package unnamed;

/**
 * The server connection as the screens see it: requests queued for the server, resource files
 * fetched in the background, and the session values sent with every request.
 */
public interface ServerLink {
    int sendCommand(int actId, int p1, int p2, int p3, int p4, int p5, String s1, String s2, String s3, boolean urgent);

    void sendBatch(int[] values, int count);

    void download(String fileName);

    void markDone(String fileName);

    void setUserId(int userId);

    void setZoneUrl(String url);

    void setParameter(String url);

    void submit(String url);

    void setSessionId(String sessionId);

    int getCurrentActId();

    void reset();

    void clear();

    void disconnect();
}
