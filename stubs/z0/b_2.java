// Stand-in for the application base class that the app extends under an obfuscated name, from a
// library no registry serves: a plain Application.
package z0;

import android.app.Application;

public class b_2 extends Application {
}
