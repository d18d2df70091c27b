// Stand-in for Play's in-app review service client, internal to a library that no registry serves:
// holds what is needed to bind the store's review service.
package reviewservice;

import android.content.Context;
import android.content.Intent;

public class ServiceConnector {
    private final Context context;
    private final ReviewLogger logger;
    private final String serviceName;
    private final Intent bindIntent;
    private final ReviewServiceFactory factory;

    public ServiceConnector(Context context, ReviewLogger logger, String serviceName, Intent bindIntent,
                            ReviewServiceFactory factory, Object unused) {
        this.context = context;
        this.logger = logger;
        this.serviceName = serviceName;
        this.bindIntent = bindIntent;
        this.factory = factory;
    }
}
