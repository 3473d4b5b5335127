/*
 * Resumes a pickup-point lookup after a relogin: success calls ShopApi.getPickupPoints with the
 * stored coordinates, radius and callback, and failure reports null and calls
 * onSessionExpired(true).
 */
package unnamed;

public class PickupPointsRetry implements ResultCallback<ApiResult<Boolean>> {
    public final PickupPointsCallback owner;

    public PickupPointsRetry(PickupPointsCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {

        if (result.getValue()) {
            ShopApi.getPickupPoints(
                    owner.activity,
                    owner.latitude,
                    owner.longitude,
                    owner.radius,
                    owner.callback);
        }

        else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
