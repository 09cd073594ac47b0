// Stand-in for the maker's config library (tv.belsario.config): a value the config store does not hold yet.
package tv.belsario.config.api;

public class ConfigDBException extends Exception {
    public ConfigDBException(String message) {
        super(message);
    }
}
