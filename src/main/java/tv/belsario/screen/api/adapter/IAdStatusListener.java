package tv.belsario.screen.api.adapter;

/** Told by the player of its ads. */
public interface IAdStatusListener {
    void onAdPodStart();

    void onAdPodEnd();

    void onAdStart(String guid);

    void onAdFirstQuartile();

    void onAdMidPoint();

    void onAdThirdQuartile();

    void onAdCompleted();
}
