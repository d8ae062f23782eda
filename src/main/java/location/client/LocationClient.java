/*
 * Implements LocationApi with an empty body and declares no members.
 */
package location.client;

public final class LocationClient implements locationapi.LocationApi {

}
