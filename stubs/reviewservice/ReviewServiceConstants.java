// Stand-in for Play's in-app review service client, internal to a library that no registry serves:
// a constant of the service stub.
package reviewservice;

public final class ReviewServiceConstants {
    public static final int STUB_FLAGS = 0;

    private ReviewServiceConstants() {
    }
}
