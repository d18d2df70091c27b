// Stand-in for the coroutines library's dispatcher base, which the app's event loop extends under
// an obfuscated name.
package app.coroutines;

public abstract class l_2 {
}
