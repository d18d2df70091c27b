// Stand-in for the coroutines library's dispatched task, which the app's event loop queues under an
// obfuscated name: a task that runs once.
package app.coroutines;

public abstract class r_2<T> implements Runnable {
}
