// Stand-in for Play's in-app review service client, internal to a library that no registry serves:
// the store's review service interface.
package reviewservice;

import android.os.IInterface;

public interface InAppReviewService extends IInterface {
}
