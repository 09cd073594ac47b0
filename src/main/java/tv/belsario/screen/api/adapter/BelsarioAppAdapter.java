package tv.belsario.screen.api.adapter;

/**
 * The app adapter that Belsario.initialize takes; the app implements it.
 */
public interface BelsarioAppAdapter extends IAppAdapter {
}
