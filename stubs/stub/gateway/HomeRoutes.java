package stub.gateway;

/** The gateway stand-in's endpoints of home, catalog, favourites, drawer and push (J20-J31). */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void install(Gateway gateway) {
    }
}
