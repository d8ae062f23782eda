/*
 * Converts an app User into two resource models: a summary with id, username and email, and a
 * detailed record that also carries device id, auth token, premium info and status. toSummary and
 * toDetails only delegate to the Model variants, so each pair of names gives the same result.
 * Every field is copied from the User's getters.
 */
package pl.meltadex.app.sync;

import pl.meltadex.app.api.User;
import pl.meltadex.shared.premium.data.network.PremiumInfoResource;

import user.data.UserResource;
import usersummary.UserSummaryResource;

public abstract class UserMapper {

    public static final UserSummaryResource toSummary(User user) {
        return toSummaryModel(user);
    }

    public static final UserResource toDetails(User user) {
        return toDetailsModel(user);
    }

    public static final UserSummaryResource toSummaryModel(User user) {
        long id = user.getId();
        String username = user.getUsername();
        String email = user.getEmail();
        return new UserSummaryResource(id, username, email);
    }

    public static final UserResource toDetailsModel(User user) {
        long id = user.getId();
        String username = user.getUsername();
        String email = user.getEmail();
        String deviceId = user.getDeviceId();
        String authToken = user.getAuthToken();
        PremiumInfoResource premium = user.getPremium();
        String status = user.getStatus();
        return new UserResource(id, username, email, deviceId, authToken, premium, status);
    }
}
