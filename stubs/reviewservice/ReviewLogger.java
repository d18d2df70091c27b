// Stand-in for Play's in-app review service client, internal to a library that no registry serves:
// a tagged logger.
package reviewservice;

public class ReviewLogger {
    private final String tag;
    private final int flags;

    public ReviewLogger(String tag, int flags) {
        this.tag = tag;
        this.flags = flags;
    }
}
