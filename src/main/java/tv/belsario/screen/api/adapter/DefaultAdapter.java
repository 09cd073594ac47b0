package tv.belsario.screen.api.adapter;

/**
 * The end of the adapter chain: what reaches it is handled by no player (no-ops, no volume, no status).
 */
public class DefaultAdapter extends VZBAdapter {
}
