// Stand-in for the maker's utils library (tv.belsario.utils): the error an ICommandCallback fails with.
package tv.belsario.utils;

public class BelsarioError {
    private final String message;

    public BelsarioError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BelsarioError(" + message + ")";
    }
}
