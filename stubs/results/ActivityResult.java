// Stand-in for the Google Mobile Ads InitializationStatus: the (empty) result of the SDK start.
package results;

public final class ActivityResult {
}
