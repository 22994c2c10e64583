/*
 * Tracks one batch of file downloads; reset clears the file list, the current name, the counters
 * and the ready flag, so the object can start a new batch.
 */
package unnamed;

/**
 * Progress of DownloadScreen's file batch: the files, the one being fetched, how far the batch has
 * got and how many tries the current file has used.
 */
public final class DownloadProgress implements Resettable {
    public String[] files;
    public String currentFile;
    public int index;
    public int total;
    public int percent;
    /**
     * retries goes back to 0 on reset along with the other counters.
     */
    public int retries;
    public boolean ready;

    public final void reset() {
        files = null;
        currentFile = null;
        index = 0;
        total = 0;
        percent = 0;
        retries = 0;
        ready = false;
    }
}
