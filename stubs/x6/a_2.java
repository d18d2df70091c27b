// Stand-in for the coroutines library's array queue, which the app's event loop reaches under an
// obfuscated name: a ring buffer of elements a (power-of-two length), head b and tail c.
package x6;

public class a_2<T> {
    public Object[] a = new Object[16];
    public int b;
    public int c;
}
