package stub.gateway;

/** The gateway stand-in's endpoints of activation, login and session (jobs J4-J19). */
final class ActivationRoutes {

    private ActivationRoutes() {
    }

    static void install(Gateway gateway) {
    }
}
