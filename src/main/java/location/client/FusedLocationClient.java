/*
 * Implements FusedLocationApi with an empty body and no members of its own.
 */
package location.client;

import locationapi.FusedLocationApi;

public final class FusedLocationClient implements FusedLocationApi {

}
