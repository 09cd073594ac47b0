// Stand-in for the maker's utils library (tv.belsario.utils): the answer of an asynchronous command.
package tv.belsario.utils;

public interface ICommandCallback<T> {
    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
