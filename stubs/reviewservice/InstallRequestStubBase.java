// Stand-in for Play's in-app review service client, internal to a library that no registry serves:
// the base of the callback that the review service answers an install request through.
package reviewservice;

public class InstallRequestStubBase {
    public InstallRequestStubBase() {
    }
}
