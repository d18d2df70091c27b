// Stand-in for Play's in-app review service client, internal to a library that no registry serves:
// turns the bound service's binder into its interface.
package reviewservice;

import android.os.IBinder;

public interface ReviewServiceFactory {
    Object asInterface(IBinder binder);
}
