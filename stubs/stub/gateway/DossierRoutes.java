package stub.gateway;

/** The gateway stand-in's endpoints of the personal dossier (J56-J86). */
final class DossierRoutes {

    private DossierRoutes() {
    }

    static void install(Gateway gateway) {
    }
}
