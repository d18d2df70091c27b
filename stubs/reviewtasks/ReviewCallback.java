// Stand-in for the task completion source of Play's in-app review client, internal to a library
// that no registry serves: it keeps the result the review service answered with.
package reviewtasks;

public class ReviewCallback {
    public Object result;

    public void setResult(Object result) {
        this.result = result;
    }
}
