package tv.belsario.screen.api.messages;

import org.json.JSONObject;

/**
 * The user who signed in on a phone, from the data of a sign-in custom event.
 */
public class WelcomeEvent {

    private String userId;
    private String userLogin;
    private String userFullName;

    public void parse(JSONObject data) {
        if (data == null) {
            return;
        }
        userId = data.optString("userId", null);
        userLogin = data.optString("userLogin", null);
        userFullName = data.optString("userFullName", null);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public String getUserFullName() {
        return userFullName;
    }
}
