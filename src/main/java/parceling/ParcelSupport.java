package parceling;

public class ParcelSupport {

    public static int codecMarker;
}
