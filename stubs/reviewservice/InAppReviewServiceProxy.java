// Stand-in for Play's in-app review service client, internal to a library that no registry serves:
// the proxy that calls the store's review service over a binder of another process.
package reviewservice;

import android.os.IBinder;

public class InAppReviewServiceProxy implements InAppReviewService {
    private final IBinder remote;

    public InAppReviewServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
