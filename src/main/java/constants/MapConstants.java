package constants;

/**
 * Map settings shared by the map screens.
 */
public final class MapConstants {

    /** Default camera position: Madrid, Puerta del Sol. */
    public static final double DEFAULT_LATITUDE = 40.4168;
    public static final double DEFAULT_LONGITUDE = -3.7038;

    /** Padding in pixels kept around markers when the camera is fitted to them. */
    public static final int PADDING = 100;

    /** Search radius, in metres, of the nearby-stops request. */
    public static final int RADIUS = 500;

    private MapConstants() {}
}
