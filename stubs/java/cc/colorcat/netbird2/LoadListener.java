// Stand-in for cc.colorcat.netbird2.LoadListener (netbird2 HTTP client, not served by any registry).
package cc.colorcat.netbird2;

/**
 * Download progress, called on the main thread each time the percentage changes. total is -1 when
 * the server sends no length; progress is then 0.
 */
public interface LoadListener {
    void onChanged(long current, long total, int progress);
}
