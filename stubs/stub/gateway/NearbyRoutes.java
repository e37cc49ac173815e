package stub.gateway;

/** The gateway stand-in's endpoints of nearby offices, location and QR reader (J104-J111). */
final class NearbyRoutes {

    private NearbyRoutes() {
    }

    static void install(Gateway gateway) {
    }
}
