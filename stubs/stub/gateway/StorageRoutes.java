package stub.gateway;

/** The gateway stand-in's endpoints of electronic document storage and settings (J87-J103). */
final class StorageRoutes {

    private StorageRoutes() {
    }

    static void install(Gateway gateway) {
    }
}
