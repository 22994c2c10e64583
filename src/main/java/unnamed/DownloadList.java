/*
 * A plain holder with no methods; fileCount is kept beside files and nothing ties it to the
 * array's length.
 */
package unnamed;

/**
 * The download list of record 702: heading, message, badge id and file names, plus the state that
 * Engine's state 18 returns to once the files are fetched.
 */
public final class DownloadList {
    public String heading;
    public String message;
    public int badgeId;
    public int fileCount;
    public String[] files;
    public int returnState;
}
